/*
 * Shows one forum user's profile as a card of label and value rows. The module id and an optional
 * user name or id come from the fragment arguments, and the module's forum info is looked up once
 * the activity exists. LoadProfileTask fetches the profile off the main thread, logging in with
 * stored credentials when no user is given. Its onPostExecute stores the result in the profile
 * field and turns the fields into Header rows. A ProfileStatsCard then renders the rows, reading
 * profile back for its header title and avatar. A refresh menu item and a result with request code
 * 111 re-run the load, and a submitted search opens ForumSearchActivity for this module.
 */
package app.forum.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.net.model.Header;
import app.core.data.forum.ForumInfo;
import app.main.model.forum.ProfileInfo;
import ads.banner.ForumApi.ServiceResult;
import app.common.BackgroundTask;
import app.common.MenuIconTinter;
import app.util.ColorUtils;
import app.util.DateTimeUtils;
import app.util.PixelLog;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ForumProfileFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	/**
	 * Set from the application context in onCreate, so every later callback that reaches
	 * forumManager, themeManager or preferences depends on onCreate having run first.
	 */
	public ApplicationContext context;
	public TextView emptyView;
	public LoadProfileTask loadTask;

	/**
	 * Either of userId and userName selects whose profile is loaded; when both stay null, the
	 * signed-in user's own profile is loaded.
	 */
	public String userId;
	public String userName;
	public long moduleId;
	public ForumInfo forumInfo;
	public CardViewNative statsCard;

	/**
	 * Written by onPostExecute before the stats card is built, because initCardHeader reads it for
	 * the title and avatar.
	 */
	public ProfileInfo profile;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing ARG_MODULE_ID makes getLong return 0, and forumInfo is then looked up for
		// module 0.
		Bundle args = getArguments();
		moduleId = args.getLong("ARG_MODULE_ID");

		if (args.containsKey("ARG_USER_NAME")) {
			userName = args.getString("ARG_USER_NAME");
		}

		if (args.containsKey("ARG_USER_ID")) {
			userId = args.getString("ARG_USER_ID");
		}

		forumInfo = context.forumManager.getForumInfo(moduleId);

		// Both views are looked up through the activity rather than this fragment's view, and both
		// stay hidden until a load decides which one to show.
		statsCard = getActivity().findViewById(R.id.card_profile_stats);
		statsCard.setVisibility(View.GONE);

		emptyView = getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadProfileTask();
		loadTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Any result with request code 111 reloads the profile, whatever the result code is.
		case 111:
			loadTask = new LoadProfileTask();
			loadTask.execute();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu
		inflater.inflate(R.menu.forum_profile_option_menu, menu);

		// Change menu icon
		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
			// The tint follows the contrast colour of the action bar background: white for a white
			// contrast, otherwise grey600. A failure is only logged, so the menu is still shown.
			int contrastColor = ColorUtils.getContrastColorForHex(context.themeManager.getTheme().ActionBarBgColor);
			if (contrastColor == Color.WHITE) {
				menuRefresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(context, menuRefresh, R.color.white);
			} else {
				menuRefresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(context, menuRefresh, R.color.grey600);
			}
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is picked by theme, and both variants must contain the progress view used by
		// showLoading and hideLoading.
		if (context.themeManager.isDarkTheme()) {
			return inflater.inflate(R.layout.forum_profile_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_profile_light, null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Only one load runs at a time: a tap while a task is still pending or running is
			// ignored. The item is not consumed here, because the super result is returned.
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadProfileTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public boolean onClose() {
		// Returning false leaves close handling to SearchView's default behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Each submit opens a separate search screen scoped to this module; returning true marks
		// the query as handled.
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(intent);
		return true;
	}

	/**
	 * The order is fixed: onPreExecute shows the progress bar, doInBackground returns a result or
	 * null, and onPostExecute fills the card or the empty view and then hides the bar.
	 */
	public class LoadProfileTask extends BackgroundTask<Void, Void, ServiceResult<ProfileInfo>> {
		@Override
		public void onPreExecute() {
			showLoading();
		}

		@Override
		public ServiceResult<ProfileInfo> doInBackground(Void... params) {
			// retrieve profile
			ServiceResult<ProfileInfo> result = null;
			try {
				// The forum config is loaded lazily before any profile request is made.
				if (forumInfo.config == null) {
					context.forumManager.loadForumInfo(moduleId);
				}

				// An explicit user takes priority and returns straight away, without any login
				// attempt.
				if (userName != null || userId != null) {
					result = context.forumManager.getUserProfile(moduleId, userName, userId);
					return result;
				}

				// No user given: load the signed-in user's own profile
				if (forumInfo.user == null) {
					// Credentials are read from preferences for this forum; the current user is
					// loaded whether or not a login was needed.
					if (!context.forumManager.isLoggedIn()) {
						// Do login
						String username = context.preferences.getForumUserName(forumInfo);
						String password = context.preferences.getForumPassword(forumInfo);
						context.forumManager.login(username, password);
					}

					context.forumManager.loadCurrentUser(moduleId);
				}

				// If the user is still not signed in, result stays null, and onPostExecute shows
				// the empty view without a toast.
				if (forumInfo.isSignedIn()) {
					result = context.forumManager.getUserProfile(moduleId, forumInfo.user.userName, forumInfo.user.userId);
				}
			} catch (Exception ex) {
				// Any exception is treated like a failed request, so the empty view is shown.
				result = null;
				PixelLog.logException(ex);
			}
			return result;
		}

		@Override
		public void onPostExecute(ServiceResult<ProfileInfo> result) {
			// The task can finish after the fragment is detached; the getString and getActivity
			// calls below need it to be added.
			if (!isAdded()) {
				return;
			}

			// Success needs all three: a result, its success flag, and data.
			if (result != null && result.success && result.data != null) {
				profile = result.data;

				// Rows are added in a fixed order: online, last activity, registered on, post
				// count, following, follower, then custom fields. A field that is null adds no
				// row. For example, a profile with only postCount 42 and one custom field gives
				// two rows.
				List<Header> headers = new ArrayList<>();
				if (profile.online != null) {
					Header header = new Header();
					header.name = getString(R.string.online);
					// online is a nullable Boolean, so null adds no row and true or false becomes
					// the yes or no string.
					header.value = profile.online ? getString(R.string.yes) : getString(R.string.no);
					headers.add(header);
				}
				if (profile.lastActivity != null) {
					Header header = new Header();
					header.name = getString(R.string.last_activity);
					// Dates are formatted in the device's default time zone.
					header.value = DateTimeUtils.formatDateShort(context, profile.lastActivity, TimeZone.getDefault());
					headers.add(header);
				}
				if (profile.registeredOn != null) {
					Header header = new Header();
					header.name = getString(R.string.register_on);
					header.value = DateTimeUtils.formatDateShort(context, profile.registeredOn, TimeZone.getDefault());
					headers.add(header);
				}
				if (profile.postCount != null) {
					Header header = new Header();
					header.name = getString(R.string.post_count);
					header.value = profile.postCount.toString();
					headers.add(header);
				}
				if (profile.followingCount != null) {
					Header header = new Header();
					header.name = getString(R.string.following_count);
					header.value = profile.followingCount.toString();
					headers.add(header);
				}
				if (profile.followerCount != null) {
					Header header = new Header();
					header.name = getString(R.string.follower_count);
					header.value = profile.followerCount.toString();
					headers.add(header);
				}

				// Extra Headers
				if (profile.customFields != null) {
					for (Header cp : profile.customFields) {
						// Custom fields with an empty name or value are skipped, so no row is ever
						// blank.
						if (TextUtils.isEmpty(cp.name) || TextUtils.isEmpty(cp.value)) {
							continue;
						}
						Header header = new Header();
						header.name = cp.name;
						header.value = cp.value;
						headers.add(header);
					}
				}

				// A successful load that yields zero rows still shows the empty view.
				if (headers.size() > 0) {
					ProfileStatsCard statsCard = new ProfileStatsCard(context);
					statsCard.setItems(headers);

					// The first load sets the card, and any later load (refresh or request 111)
					// replaces it in the same view.
					if (getStatsCard(ForumProfileFragment.this).getCard() == null) {
						getStatsCard(ForumProfileFragment.this).setCard(statsCard);
					} else {
						getStatsCard(ForumProfileFragment.this).replaceCard(statsCard);
					}
					getStatsCard(ForumProfileFragment.this).setVisibility(View.VISIBLE);
					getEmptyView(ForumProfileFragment.this).setVisibility(View.GONE);
				} else {
					getStatsCard(ForumProfileFragment.this).setVisibility(View.GONE);
					getEmptyView(ForumProfileFragment.this).setVisibility(View.VISIBLE);
				}
			} else {
				getStatsCard(ForumProfileFragment.this).setVisibility(View.GONE);
				getEmptyView(ForumProfileFragment.this).setVisibility(View.VISIBLE);

				// A toast is shown only when the failed result carries a non-empty message.
				if (result != null && result.message != null && result.message.length() > 0) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				}
			}

			// Every path past the isAdded check ends here, so the bar is hidden on both success
			// and failure.
			hideLoading();
		}

		@Override
		public void onProgressUpdate(Void... params) {
		}
	}

	/**
	 * Hides the bar once the fade ends; without this the bar would be visible again after the
	 * animation.
	 */
	public class FadeOutListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public final void hideLoading() {
		try {
			// Skipped when the view is gone, so a late call does nothing.
			if (getView() != null) {
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				fadeOut.setAnimationListener(new FadeOutListener(progressBar));
				progressBar.startAnimation(fadeOut);
			}
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	public final void showLoading() {
		try {
			// There is no null check here: when the view is missing, the resulting exception is
			// only logged.
			ProgressBar progressBar = getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	/**
	 * setItems stores the rows before calling init(), and init() is where initChildren reads them,
	 * so the rows must be set before that call.
	 */
	public class ProfileStatsCard extends CardWithList {
		public List<CardWithList.ListObject> cards;
		public List<Header> headers;

		public class ProfileHeaderCard extends CardHeader {
			public String avatarUrl;

			public ProfileHeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				if (view != null) {
					SimpleDraweeView avatarView = view.findViewById(R.id.card_header_ico);
					if (avatarView != null) {
						try {
							// An empty avatarUrl falls back to the theme's default avatar
							// drawable. In every branch animations do not autoplay, and the old
							// controller is passed to the builder.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (context.themeManager.isDarkTheme()) {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
									builder.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build());
									builder.setAutoPlayAnimations(false);
									builder.setOldController(avatarView.getController());
									avatarView.setController(builder.build());
								} else {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
									builder.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build());
									builder.setAutoPlayAnimations(false);
									builder.setOldController(avatarView.getController());
									avatarView.setController(builder.build());
								}
							} else {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(avatarUrl));
								builder.setAutoPlayAnimations(false);
								builder.setOldController(avatarView.getController());
								avatarView.setController(builder.build());
							}
						} catch (Exception ex) {
							PixelLog.logException(ex);
						}
					}
					TextView textView = view.findViewById(R.id.card_header_title);
					if (textView != null) {
						// header title held by the card header
						textView.setText(mTitle);
						if (context.themeManager.isDarkTheme()) {
							textView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Tapping a row toasts the full value, which matters because setupChildView may cut it
		 * short.
		 */
		public class ProfileRowCard extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public ProfileRowCard(Card parentCard) {
				super(parentCard);
				bindActions();
			}

			public final void bindActions() {
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject item) {
						ProfileRowCard rowCard = (ProfileRowCard) item;
						Toast.makeText(context, rowCard.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		public ProfileStatsCard(Context context) {
			super(context);
		}

		public void setItems(List<Header> headers) {
			this.headers = headers;
			init();
		}

		@Override
		public int getChildLayoutId() {
			if (context.themeManager.isDarkTheme()) {
				return R.layout.forum_profile_cardwithlist_item_dark;
			} else {
				return R.layout.forum_profile_cardwithlist_item_light;
			}
		}

		@Override
		public void initCard() {
		}

		@Override
		public CardHeader initCardHeader() {
			ProfileStatsCard.ProfileHeaderCard header = new ProfileStatsCard.ProfileHeaderCard(getContext());
			// The title is the display name, or the info string when there is no profile or the
			// name is empty. avatarUrl is nulled when empty so that setupInnerViewElements uses
			// the default image.
			if (getProfile(ForumProfileFragment.this) != null && !TextUtils.isEmpty(getProfile(ForumProfileFragment.this).displayName)) {
				header.setTitle(getProfile(ForumProfileFragment.this).displayName);
			} else {
				header.setTitle(getString(R.string.info));
			}
			if (getProfile(ForumProfileFragment.this) != null && !TextUtils.isEmpty(getProfile(ForumProfileFragment.this).avatarUrl)) {
				header.avatarUrl = getProfile(ForumProfileFragment.this).avatarUrl;
			} else {
				header.avatarUrl = null;
			}
			return header;
		}

		@Override
		public List<CardWithList.ListObject> initChildren() {
			cards = new ArrayList<>();

			for (Header header : headers) {
				ProfileStatsCard.ProfileRowCard profileRowCard = new ProfileStatsCard.ProfileRowCard(this);
				profileRowCard.label = header.name;
				profileRowCard.value = header.value;
				// Every row gets the same icon.
				profileRowCard.iconRes = R.drawable.label_variant_outline;
				cards.add(profileRowCard);
			}

			return cards;
		}

		@Override
		public View setupChildView(int position, CardWithList.ListObject card, View convertView, ViewGroup parent) {
			TextView row_label = convertView.findViewById(R.id.row_label);
			TextView row_value = convertView.findViewById(R.id.row_value);
			ImageView icon = convertView.findViewById(R.id.icon);

			ProfileStatsCard.ProfileRowCard rowCard = (ProfileRowCard) card;
			row_label.setText(rowCard.label);
			// Values longer than 20 characters are cut to their first 19 plus "...". For example,
			// a 25-character value shows as 22 characters, while a value of exactly 20 is shown
			// whole.
			if (rowCard.value.length() > 20) {
				row_value.setText(rowCard.value.substring(0, 19) + "...");
			} else {
				row_value.setText(rowCard.value);
			}
			icon.setImageResource(rowCard.iconRes);
			// The icon is tinted to the value's text colour, so it follows whichever themed row
			// layout is in use.
			icon.setColorFilter(row_value.getCurrentTextColor());
			return convertView;
		}
	}

	/**
	 * Static accessors that the inner classes call with ForumProfileFragment.this to read and
	 * write the fragment's fields.
	 */
	public static ForumInfo getForumInfo(ForumProfileFragment fragment) {
		return fragment.forumInfo;
	}

	public static String getUserName(ForumProfileFragment fragment) {
		return fragment.userName;
	}

	public static String getUserId(ForumProfileFragment fragment) {
		return fragment.userId;
	}

	public static ProfileInfo getProfile(ForumProfileFragment fragment) {
		return fragment.profile;
	}

	public static ProfileInfo setProfile(ForumProfileFragment fragment, ProfileInfo profile) {
		fragment.profile = profile;
		return profile;
	}

	public static CardViewNative getStatsCard(ForumProfileFragment fragment) {
		return fragment.statsCard;
	}

	public static TextView getEmptyView(ForumProfileFragment fragment) {
		return fragment.emptyView;
	}

	public static void hideLoading(ForumProfileFragment fragment) {
		fragment.hideLoading();
	}

	public static void showLoading(ForumProfileFragment fragment) {
		fragment.showLoading();
	}
}
