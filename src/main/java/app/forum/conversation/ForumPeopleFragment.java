/*
 * Shows a paged list of a forum module's users, and tapping a row opens that user's profile. The
 * paging state lives in currentPage, pageSize, hasMore and loading. The scroll listener starts a
 * new LoadPeopleTask when the last row comes into view, and the refresh menu item resets that
 * state and reloads from page 0. Each task fetches page currentPage + 1, then creates or appends
 * to the PeopleAdapter. It advances currentPage only on success and removes the loading footer
 * once a page comes back short. The adapter binds the name, subtitle and a Fresco-loaded avatar to
 * each row.
 */
package app.forum.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import app.common.BackgroundTask;
import app.common.MenuIconTinter;
import app.model.forum.ForumUser;
import app.model.forum.ForumUserPage;
import ads.banner.ForumApi;
import app.util.ColorUtils;
import app.util.PixelLog;

import java.util.List;

public class ForumPeopleFragment extends Fragment {

	public ApplicationContext appContext;
	/**
	 * Index of the last page loaded, where -1 means none. Requests ask for currentPage + 1, so the
	 * first request is page 0.
	 */
	public int currentPage = -1;
	public int pageSize = 20;
	/**
	 * Becomes false once a page returns fewer than pageSize users. For example, pages of 20 and
	 * then 7 stop further loads.
	 */
	public boolean hasMore = true;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so scrolling cannot start a second request
	 * while one is running.
	 */
	public boolean loading = false;
	/**
	 * The loading row at the bottom of the list; it is removed when hasMore turns false and added
	 * back on refresh.
	 */
	public View footerView;
	public long moduleId;
	public LoadPeopleTask loadTask;
	public PeopleAdapter adapter;
	public ListView listView;
	public TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_people, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The whole setup sits in one try, so a failure at any step (such as no action bar or no
		// arguments) is logged, and the remaining setup is skipped.
		View view = getView();
		try

		{

			final ActionBar ab = ((AppCompatActivity) getActivity())
					.getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);

			Bundle args = this.getArguments();
			long moduleId = args.getLong("ARG_MODULE_ID");
			this.moduleId = moduleId;
			this.appContext.moduleManager.setCurrentModule(moduleId);

			emptyView = view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(
						R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(
						R.color.main_text_light));
			}

			listView = view.findViewById(R.id.list);
			listView.setVisibility(View.GONE);

			// Opens the profile for the tapped row; openProfileAt ignores a tap on the footer row.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					openProfileAt(position);
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Load the next page once the last row becomes visible
					if (hasMore && visibleItemCount > 0
							&& totalItemCount > 0
							&& firstVisibleItem + visibleItemCount
									- 1 == totalItemCount - 1) {
						// A scroll starts a load only after an earlier task has finished and none
						// is running. A null loadTask means the initial load has not begun, so
						// scrolling never starts it.
						if (!loading && loadTask != null
								&& loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
							loadTask = new LoadPeopleTask();
							loadTask.execute();
						}
					}
				}
			});

			// The footer is added only while more pages may exist, and this happens before any
			// adapter is set in this method.
			if (hasMore) {
				footerView = LayoutInflater.from(this.getActivity()).inflate(
						R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}

			// A non-null task means this instance loaded before and its view is being rebuilt, so
			// the existing adapter is rebound. If that task is still running, its onPostExecute
			// will fill the list.
			if (loadTask != null) {
				if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// First time for this instance, so the first page (page 0) is fetched.
				this.loadTask = new LoadPeopleTask();
				this.loadTask.execute();
			}
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		appContext = (ApplicationContext)getActivity().getApplicationContext();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_people_option_menu, menu);

		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

			// The refresh icon is tinted white when white contrasts with the action bar color, and
			// grey otherwise.
			if (ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshMenuItem, R.color.white);
			} else {
				refreshMenuItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshMenuItem, R.color.grey600);
			}
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_refresh) {
			// Refresh is ignored while a load is running, so two tasks never run at once.
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				// Resets paging so the next task fetches page 0.
				currentPage = -1;
				// The footer was removed only when hasMore went false, so it is added back only in
				// that case.
				if (!hasMore) {
					hasMore = true;
					listView.addFooterView(footerView);
				}
				loadTask = new LoadPeopleTask();
				loadTask.execute();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setMenuVisibility(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.menu_refresh).setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	public class PersonViewHolder {
		public TextView userName;
		public SimpleDraweeView iconView;
		public TextView displayText;
	}

	/**
	 * ArrayAdapter keeps the given list itself, so items is the same list that addAll and clear
	 * change; getView reads rows from it.
	 */
	public class PeopleAdapter extends ArrayAdapter<ForumUser> {
		public ApplicationContext appContext;
		public List<ForumUser> items;
		public int layoutRes;
		public android.view.LayoutInflater inflater;

		/**
		 * resource goes only to the superclass, while layoutRes is the layout actually inflated
		 * for each row.
		 */
		public PeopleAdapter(Context context, int resource,
				List<ForumUser> objects, int layoutRes) {
			super(context, resource, objects);
			this.appContext = (ApplicationContext) context
					.getApplicationContext();
			items = objects;
			this.layoutRes = layoutRes;
			inflater = (LayoutInflater) this.appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			PersonViewHolder holder;

			View rowView = v;
			try {
				// A new row is inflated and its views are cached in a holder, while a recycled row
				// reuses the holder stored in its tag.
				if (rowView == null) {
					rowView = inflater.inflate(layoutRes, null, false);

					holder = new PersonViewHolder();
					holder.userName = (TextView) rowView
							.findViewById(R.id.user_name);
					holder.displayText = (TextView) rowView
							.findViewById(R.id.display_text);
					holder.iconView = (SimpleDraweeView) rowView
							.findViewById(R.id.icon_url);
					rowView.setTag(holder);

				} else {
					holder = (PersonViewHolder) rowView.getTag();
				}

				final ForumUser item = items.get(position);
				if (item.avatarUrl != null && item.avatarUrl.length() > 0) {

					Uri iconUri = Uri.parse(item.avatarUrl);
					AbstractDraweeControllerBuilder controllerBuilder = Fresco
							.newDraweeControllerBuilder().setUri(iconUri);
					controllerBuilder.setAutoPlayAnimations(true);
					// Passing the old controller lets Fresco reuse it when a recycled row shows a
					// different avatar.
					controllerBuilder.setOldController(holder.iconView.getController());
					AbstractDraweeController controller = controllerBuilder
							.build();
					holder.iconView.setController(controller);
				} else {
					// With no avatar URL, a bundled default avatar matching the theme is shown.
					if (appContext.themeManager.isDarkTheme()) {
						holder.iconView
								.setImageResource(R.drawable.default_avatar_dark);
					}
					else
					{
						holder.iconView
								.setImageResource(R.drawable.default_avatar_light);
					}
				}

				if (appContext.themeManager.isDarkTheme()) {
					holder.userName.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_title));
					holder.displayText.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_footer));
				} else {
					holder.userName.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_title));
					holder.displayText.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_footer));
				}
				// Shows the display name, falls back to the user name, and hides the label if both
				// are empty.
				String displayName = null;
				if (item.displayName != null && item.displayName.length() > 0) {
					displayName = item.displayName;
				} else if (item.userName != null && item.userName.length() > 0) {
					displayName = item.userName;
				}
				if (displayName != null && displayName.length() > 0) {
					holder.userName.setVisibility(View.VISIBLE);
					holder.userName.setText(displayName);
				} else {
					holder.userName.setVisibility(View.GONE);
				}

				// The second line is hidden when the user has no subtitle.
				if (item.subtitle != null && item.subtitle.length() > 0) {
					holder.displayText.setVisibility(View.VISIBLE);
					holder.displayText.setText(item.subtitle);
				} else {
					holder.displayText.setVisibility(View.GONE);
				}
				return rowView;
			} catch (Exception ex) {
				PixelLog.logException(ex);
				return rowView;
			}
		}

	}

	public class LoadPeopleTask
			extends
			BackgroundTask<Void, Void, ForumApi.ServiceResult<ForumUserPage>> {

		@Override
		public void onPreExecute() {

			emptyView.setVisibility(View.GONE);
			loading = true;

			// The central spinner appears only when the list is empty; later pages rely on the
			// footer row instead.
			if (adapter == null || adapter.getCount() == 0) {
				showProgress();
			}

		}

		@Override
		public ForumApi.ServiceResult<ForumUserPage> doInBackground(
				Void... params) {

			try {
				// currentPage is not changed here, so a failed request leaves it as it was, and
				// the next attempt asks for the same page.
				int page = currentPage;
				page++;
				return appContext.forumManager.getForumUsers(moduleId, page,
						pageSize);
			} catch (Exception ex) {
				PixelLog.logException(ex);
				return null;
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(
				final ForumApi.ServiceResult<ForumUserPage> result) {

			// Skips all UI work if the fragment was detached while the request ran.
			if (!isAdded()) return;

			if (result == null || !result.success || result.data == null
					|| result.data.users == null || result.data.users.size() < 0) {

				loading = false;
				// Rows that are already loaded stay visible when a later page fails; the empty
				// view appears only if nothing has loaded.
				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				String errorMsg;
				if (result == null || result.message == null
						|| result.message.length() == 0) {
					errorMsg = getString(R.string.standard_error_message);
				} else {
					errorMsg = result.message;
				}
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG)
						.show();

			} else {

				// Advances only after a good response. For example, from -1 it becomes 0 after the
				// first page.
				currentPage++;

				// The first page creates the adapter, with a dark or light card layout chosen by
				// the current theme.
				if (adapter == null) {
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new PeopleAdapter(appContext,
								R.layout.forum_people, result.data.users,
								R.layout.forum_people_card_dark);
					} else {
						adapter = new PeopleAdapter(appContext,
								R.layout.forum_people, result.data.users,
								R.layout.forum_people_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					// Later pages are appended to the same backing list, and ArrayAdapter
					// refreshes the list view.
					adapter.addAll(result.data.users);
					if (listView.getAdapter() == null)
						listView.setAdapter(adapter);
				}

				// A page shorter than pageSize means the server has no more users, so
				// scroll-triggered loading stops.
				if (result.data.users.size() < pageSize) {
					hasMore = false;
				}
				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// After the first page, the list scrolls back to its top.
				if (currentPage == 0) {
					listView.setSelectionAfterHeaderView();
				}

				loading = false;

				fadeOutProgress();

			}

			fadeOutProgress();

		}

	}

	/**
	 * Hides the progress bar once its fade ends, so it stays hidden afterwards.
	 */
	public class HideProgressListener implements Animation.AnimationListener {

		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	public final void fadeOutProgress() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fade_out_fast);
				fadeOut.setAnimationListener(new HideProgressListener(
						progressBar));
				progressBar.startAnimation(fadeOut);
			}
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	/**
	 * With no view, the exception is logged and nothing is shown.
	 */
	public final void showProgress() {
		try {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(
					R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}
	}

	public final void openProfileAt(int position) {
		// Positions at or beyond the user count belong to the footer row. For example, with 20
		// users the footer is at position 20, and a tap there is ignored.
		if (position >= adapter.getCount())
			return;
		final ForumUser item = adapter.getItem(position);
		try {
			// Passes the module id, user name and user id to the profile screen under the same
			// keys this fragment uses for its arguments.
			Intent intent = new Intent(appContext,
					ForumProfileActivity.class);
			intent.putExtra("ARG_MODULE_ID",
					this.moduleId);
			intent.putExtra("ARG_USER_NAME",
					item.userName);
			intent.putExtra("ARG_USER_ID", item.userId);
			startActivity(intent);

		} catch (Exception ex) {
			PixelLog.logException(ex);
		} catch (Error er) {
			PixelLog.logError(er);
		}
	}
}
