/*
 * Builds a forum screen from two cards. The account card's rows depend on whether the session is
 * signed in, and the tools card offers people and statistics rows. onActivityCreated reads the
 * module id, looks up the shared session object, hides both card views and starts LoadAccountTask.
 * That task loads forum config and the current user off the main thread, then rebuilds both cards
 * from the session's flags and shows them while the progress bar fades out. Row clicks are
 * dispatched by each item's string key to the matching activity, always passing the module id.
 * Sign-out clears the stored credentials, runs SignOutTask, then reopens the module or reloads the
 * cards; the options menu adds refresh and, when allowed, a search view.
 */
package app.forum.conversation;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.data.forum.ForumInfo;
import app.util.ColorUtils;
import app.util.PixelLog;
import app.common.BackgroundTask;
import app.common.MenuIconTinter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the forum account card (sign in, sign up, messages, profile, sign out)
 * and the forum tools card (people, statistics).
 */
public class AccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Set in onCreate. onCreateView, onActivityCreated, the menu code and both cards read its
     * managers, so it must be assigned before any of them run.
     */
    public ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument and passed as ARG_MODULE_ID to every activity this
     * fragment starts.
     */
    public long moduleId;
    /**
     * Forum info for moduleId, obtained from forumManager. The load task, card builders and click
     * handlers read its config, user and feature flags, and sign-out sets its user to null.
     */
    public ForumInfo session;
    public SearchView searchView;

    /**
     * Card views are looked up in the activity's hierarchy rather than in this fragment's own
     * view; they stay hidden until the first load finishes.
     */
    public CardViewNative accountCard;
    public CardViewNative toolsCard;

    /**
     * Stays null until the options menu is created, which is why onQueryTextSubmit checks it
     * before collapsing.
     */
    public MenuItem searchMenuItem = null;
    /**
     * Most recently started load. Refresh starts a new one only when this is null or finished, but
     * onActivityCreated, onActivityResult and sign-out replace it without checking.
     */
    public LoadAccountTask loadTask;

    public AccountFragment() {
        // Required empty public constructor

    }

    /**
     * Arguments must be present: getLong returns 0 when ARG_MODULE_ID is missing, and that id is
     * then used as is for the session lookup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.session = appContext.forumManager.getForumInfo(moduleId);

        accountCard = ((CardViewNative) getActivity().findViewById(R.id.card_account));
        // Hidden here and made visible again only in LoadAccountTask.onPostExecute once the card
        // content exists.
        accountCard.setVisibility(View.GONE);

        toolsCard = ((CardViewNative) getActivity().findViewById(R.id.card_forum));
        toolsCard.setVisibility(View.GONE);

        // The first load starts as soon as the session and card views are resolved.
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    /**
     * Only request code 111 causes a reload. The result code and data are ignored, so any outcome
     * for that code rebuilds the cards, while other codes fall through to the superclass only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
        // The cast requires the application object to be ApplicationContext; every later use of
        // appContext depends on this assignment.
        appContext = ((ApplicationContext) getActivity().getApplicationContext());
    }

    /**
     * Search is shown only when guests may search or the session is signed in, and only when
     * hosted by MainActivity. Any exception while configuring the menu is logged, leaving the
     * items as far as they were set up.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Example: a guest session without guest search inside MainActivity hides search, and
            // a signed-in session in another activity also hides it.
            if ((session.isGuestSearchAllowed() || session.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);

                searchView = (SearchView) searchMenuItem.getActionView();
                setupSearchView();

                // When the contrast color for the theme's action bar background is white, both
                // icons are tinted white; any other result tints them grey600. The refresh icon is
                // set and tinted only in this branch; otherwise it keeps the icon from the menu
                // resource.
                if (ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                    menuRefresh.setIcon(R.drawable.refresh);
                    MenuIconTinter.tint(appContext, menuRefresh, R.color.white);
                    searchMenuItem.setIcon(R.drawable.magnify);
                    MenuIconTinter.tint(appContext, searchMenuItem, R.color.white);
                } else {
                    menuRefresh.setIcon(R.drawable.refresh);
                    MenuIconTinter.tint(appContext, menuRefresh, R.color.grey600);
                    searchMenuItem.setIcon(R.drawable.magnify);
                    MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
                }

            } else {
                searchMenuItem.setVisible(false);
            }


        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * The layout is chosen by theme and must contain the R.id.progress bar used by showProgressBar
     * and fadeOutProgressBar. Because it is inflated with a null parent, the root's layout params
     * are not resolved against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (appContext.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    /**
     * Refresh is ignored while a load is still pending or running, so two loads never overlap
     * through this path. It always returns the superclass result, so the item is not reported as
     * consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // reload unless a load is still running
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables this fragment's menu items each time it resumes.
        this.setMenuVisibility(true);
    }

    /**
     * Opens the search activity with the module id and the raw query, then collapses the expanded
     * search item. Returning true tells SearchView the submit was handled, so it does not launch
     * its own search intent.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);

        appContext.startActivity(intent);

        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded())
            searchMenuItem.collapseActionView();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Does nothing when the fragment has no view. The bar keeps fading until the animation ends,
     * and FadeOutListener hides it then; errors are logged.
     */
    public final void fadeOutProgressBar() {
        try {
            if (getView() != null) {
                final ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);

                fade_out.setAnimationListener(new FadeOutListener(progressBar));

                progressBar.startAnimation(fade_out);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Holds the progress bar so it can be set to GONE when the fade ends. The animation only
     * changes how the bar is drawn, and this visibility change is what removes it from the layout.
     */
    public class FadeOutListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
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
        public void onAnimationRepeat(Animation animations) {
        }
    }


    /**
     * Requires searchView to be set, which onCreateOptionsMenu does just before calling this.
     * Searchable info comes from the hosting activity's component and is skipped if no
     * SearchManager is returned; this fragment then receives both query and close callbacks.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true /* iconified by default */);
            searchView.setQueryHint(getString(R.string.search));
            // Assumes current activity is the searchable activity
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (null != searchManager) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
            }
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Unlike fadeOutProgressBar there is no view check; if getView() is null the exception is
     * caught and logged.
     */
    public final void showProgressBar() {
        try {
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    /**
     * Loads the session data the cards need, off the main thread, then rebuilds both cards. The
     * Boolean result is not read in onPostExecute, so the cards are rebuilt even after a failure,
     * from whatever the session holds at that point.
     */
    public class LoadAccountTask extends BackgroundTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            showProgressBar();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Config is loaded only while it is still null, so repeat loads skip this network
                // step.
                if (session.config == null) {
                    appContext.forumManager.loadForumInfo(moduleId);
                }

                // The user is fetched only while absent. If the forum manager is not logged in,
                // the stored user name and password for this session are passed to login as they
                // are, and the current user is then loaded. Clearing session.user at sign-out
                // makes the next load run this block again.
                if (session.user == null) {
                    if (!appContext.forumManager.isLoggedIn()) {
                        String userName = appContext.preferences.getForumUserName(session);
                        String password = appContext.preferences.getForumPassword(session);
                        appContext.forumManager.login(userName, password);
                    }

                    appContext.forumManager.loadCurrentUser(moduleId);
                }

                // True only when every step above completed. Any exception is logged and false is
                // returned instead.
                return true;
            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
            return false;
        }

        @Override
        public void onProgressUpdate(Void... progress) {
        }

        /**
         * The isAdded check stops card building, which needs getString and the fragment's views,
         * when the task finishes after the fragment has been detached.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (!isAdded())
                return;

            // init builds the header and rows through the overrides below, reading the session at
            // this moment; new card objects are created on every load.
            AccountCard accountCard = new AccountCard(appContext);
            accountCard.init();

            // The first load attaches the card; later loads call replaceCard so the existing view
            // shows the new content.
            if (AccountFragment.this.accountCard.getCard() == null)
                AccountFragment.this.accountCard.setCard(accountCard);
            else
                AccountFragment.this.accountCard.replaceCard(accountCard);
            AccountFragment.this.accountCard.setVisibility(View.VISIBLE);


            ForumToolsCard toolsCard = new ForumToolsCard(appContext);
            toolsCard.init();

            if (AccountFragment.this.toolsCard.getCard() == null)
                AccountFragment.this.toolsCard.setCard(toolsCard);
            else
                AccountFragment.this.toolsCard.replaceCard(toolsCard);
            AccountFragment.this.toolsCard.setVisibility(View.VISIBLE);

            // The progress bar starts fading only after both cards are visible.
            fadeOutProgressBar();
        }
    }

    /**
     * Account card whose rows are chosen from the session's sign-in state and feature flags. items
     * holds the last list built by initChildren.
     */
    public class AccountCard extends CardWithList {

        public List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * Header showing the signed-in user's avatar, or a default avatar that matches the theme,
         * next to a title colored for the theme.
         */
        public class AccountCardHeader extends CardHeader {
            public String avatarUrl;
            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView iconImageView = view.findViewById(R.id.card_header_ico);
                    if (iconImageView != null) {
                        try {
                            // Example: a null or empty avatarUrl loads default_avatar_dark or
                            // default_avatar_light depending on the theme, while a non-empty value
                            // is parsed as a URI and fetched. Passing the old controller lets
                            // Fresco reuse it, and image loading errors are logged without
                            // affecting the title.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.themeManager.isDarkTheme()) {
                                    AbstractDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
                                    draweeControllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build());
                                    draweeControllerBuilder.setAutoPlayAnimations(false);
                                    draweeControllerBuilder.setOldController(iconImageView.getController());
                                    iconImageView.setController(draweeControllerBuilder.build());
                                } else {
                                    AbstractDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
                                    draweeControllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build());
                                    draweeControllerBuilder.setAutoPlayAnimations(false);
                                    draweeControllerBuilder.setOldController(iconImageView.getController());
                                    iconImageView.setController(draweeControllerBuilder.build());
                                }
                            } else {
                                AbstractDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
                                draweeControllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
                                draweeControllerBuilder.setAutoPlayAnimations(false);
                                draweeControllerBuilder.setOldController(iconImageView.getController());
                                iconImageView.setController(draweeControllerBuilder.build());
                            }
                        } catch (Exception ex) {
                            PixelLog.logException(ex);
                        }
                    }

                    TextView txt = view.findViewById(R.id.card_header_title);
                    if (txt != null) {
                        // mTitle is whatever initCardHeader passed to setTitle.
                        txt.setText(mTitle);
                        if (appContext.themeManager.isDarkTheme()) {
                            txt.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            txt.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                }
            }
        }

        /**
         * Row layout by theme. Both layouts must provide row_label, row_value and icon for
         * setupChildView.
         */
        @Override
        public int getChildLayoutId() {
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * The user name becomes the title only when signed in with a non-empty name. Otherwise the
         * generic account title is used and avatarUrl stays null, so the default avatar is shown.
         */
        @Override
        public CardHeader initCardHeader() {
            AccountCardHeader header = new AccountCardHeader(getContext());
            if (session.isSignedIn() && !TextUtils.isEmpty(session.user.userName)) {
                header.setTitle(session.user.userName);
                header.avatarUrl = session.user.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }
            return header;
        }

        /**
         * Rows are added in a fixed order. Example: signed out with sign-up enabled gives SIGNIN,
         * SIGNUP, while signed in with private messages and conversations gives MESSAGE,
         * CONVERSATION, PROFILE, SETTINGS, SIGNOUT. A signed-out session always has SIGNIN and a
         * signed-in one always has the last three rows, so the list is never empty.
         */
        @Override
        public List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();

            if (!session.isSignedIn()) {
                AccountCardItem mainCardItem4 = new AccountCardItem(this);
                mainCardItem4.title = getString(R.string.sign_in);
                mainCardItem4.key = "SIGNIN";
                mainCardItem4.iconRes = R.drawable.account_outline;
                items.add(mainCardItem4);
            }

            if (!session.isSignedIn() && session.isSignUpEnabled()) {
                AccountCardItem mainCardItem5 = new AccountCardItem(this);
                mainCardItem5.title = getString(R.string.sign_up);
                mainCardItem5.key = "SIGNUP";
                mainCardItem5.iconRes = R.drawable.account_outline;
                items.add(mainCardItem5);
            }

            if (session.isSignedIn() && session.isPrivateMessageEnabled()) {
                AccountCardItem mainCardItem5 = new AccountCardItem(this);
                mainCardItem5.title = getString(R.string.messages);
                mainCardItem5.key = "MESSAGE";
                mainCardItem5.iconRes = R.drawable.message_text_outline;
                items.add(mainCardItem5);
            }

            if (session.isSignedIn() && session.isConversationSupported()) {
                AccountCardItem mainCardItem7 = new AccountCardItem(this);
                mainCardItem7.title = getString(R.string.conversations);
                mainCardItem7.key = "CONVERSATION";
                mainCardItem7.iconRes = R.drawable.message_text_outline;
                items.add(mainCardItem7);
            }

            if (session.isSignedIn()) {
                AccountCardItem accountCardItem3 = new AccountCardItem(this);
                accountCardItem3.title = getString(R.string.profile);
                accountCardItem3.key = "PROFILE";
                accountCardItem3.iconRes = R.drawable.account_outline;
                items.add(accountCardItem3);
            }

            if (session.isSignedIn()) {
                AccountCardItem settingsItem = new AccountCardItem(this);
                settingsItem.title = getString(R.string.forum_settings);
                settingsItem.key = "SETTINGS";
                settingsItem.iconRes = R.drawable.pencil_outline;
                items.add(settingsItem);
            }

            if (session.isSignedIn()) {
                AccountCardItem accountCardItem1 = new AccountCardItem(this);
                accountCardItem1.title = getString(R.string.sign_out);
                accountCardItem1.key = "SIGNOUT";
                accountCardItem1.iconRes = R.drawable.logout_variant;
                items.add(accountCardItem1);
            }

            return items;
        }

        /**
         * The cast holds because initChildren adds only AccountCardItem rows. subtitle is never
         * assigned in initChildren, so the value text is set to null.
         */
        @Override
        public View setupChildView(int position, CardWithList.ListObject card, View view, ViewGroup parent) {

            TextView titleView = view.findViewById(R.id.row_label);
            TextView subTitleView = view.findViewById(R.id.row_value);
            ImageView imageView = view.findViewById(R.id.icon);

            AccountCardItem accountItem = (AccountCardItem) card;

            titleView.setText(accountItem.title);
            subTitleView.setText(accountItem.subtitle);
            imageView.setImageResource(accountItem.iconRes);
            // The icon takes the value view's text color, so it follows the color set in the
            // theme's row layout.
            imageView.setColorFilter(subTitleView.getCurrentTextColor());

            return view;
        }

        @Override
        public void initCard() {
        }


        /**
         * key is what the click handler dispatches on, title is the row label and iconRes the
         * drawable shown.
         */
        public class AccountCardItem extends CardWithList.DefaultListObject {
            public String title;
            public String subtitle;
            public int iconRes;
            public String key;

            /**
             * Each row registers its own click listener as soon as it is constructed.
             */
            public AccountCardItem(Card parentCard) {
                super(parentCard);
                setupClickListener();
            }

            /**
             * Compares the clicked row's key against fixed strings and starts the matching
             * activity; an unmatched key does nothing. Every row built by initChildren sets key,
             * which these equals calls rely on.
             */
            public final void setupClickListener() {
                CardWithList.OnItemClickListener listener = new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int position, CardWithList.ListObject listObject) {
                        AccountCardItem acardItem = (AccountCardItem) listObject;
                        if (acardItem.key.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);

                            appContext.startActivity(intent);

                        } else if (acardItem.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);

                            appContext.startActivity(intent);

                        } else if (acardItem.key.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);

                            appContext.startActivity(intent);

                        } else if (acardItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);

                            appContext.startActivity(intent);

                        } else if (acardItem.key.equals("PROFILE")) {
                            // Sign-in is checked again at click time because the session can
                            // change after the card was built.
                            if (session.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", session.user.userName);
                                intent.putExtra("ARG_USER_ID", session.user.userId);

                                appContext.startActivity(intent);
                            }

                        } else if (acardItem.key.equals("SIGNIN")) {
                            // Sign-in and sign-up are started through the host activity with
                            // request codes 3 and 7, so their results are delivered to that
                            // activity.
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);

                            getActivity().startActivityForResult(intent, 3);

                        } else if (acardItem.key.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);

                            getActivity().startActivityForResult(intent, 7);

                        } else if (acardItem.key.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the No button only dismisses
                            // the dialog.
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                            builder
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The user and saved credentials are cleared on the
                                            // main thread before anything is rebuilt, so the next
                                            // card build reads the cleared state; the forum
                                            // manager calls run in SignOutTask.
                                            session.user = null;
                                            appContext.preferences.setForumUserName(session, null);
                                            appContext.preferences.setForumPassword(session, null);
                                            new SignOutTask().execute();

                                            // Inside MainActivity the module is reopened through
                                            // the activity; any other host reloads the cards in
                                            // place.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).openModule(true, false, moduleId);
                                            } else {
                                                loadTask = new LoadAccountTask();
                                                loadTask.execute();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                };

                this.setOnItemClickListener(listener);
            }
        }
    }

    /**
     * Runs the forum manager's sign-out for this module, then clears its session, off the main
     * thread. No result is produced, and onPostExecute only checks that the fragment is still
     * added.
     */
    public class SignOutTask extends BackgroundTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            appContext.forumManager.signOut(moduleId);
            appContext.forumManager.clearSession();

            return null;
        }

        @Override
        public void onProgressUpdate(Void... progress) {
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                if (!isAdded())
                    return;


            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
        }
    }

    /**
     * Tools card with the same structure as the account card. Its header has a fixed title, and
     * its rows depend only on the people and statistics flags.
     */
    public class ForumToolsCard extends CardWithList {

        public List<CardWithList.ListObject> items;

        public ForumToolsCard(Context context) {
            super(context);
        }

        /**
         * initCardHeader never assigns avatarUrl, so this header hides its icon view; the URI
         * branch runs only if a value is set from elsewhere.
         */
        public class ToolsCardHeader extends CardHeader {
            public String avatarUrl;

            public ToolsCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView iconImageView = view.findViewById(R.id.card_header_ico);
                    if (iconImageView != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            iconImageView.setVisibility(View.GONE);
                        } else {
                            try {
                                AbstractDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
                                draweeControllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
                                draweeControllerBuilder.setAutoPlayAnimations(false);
                                draweeControllerBuilder.setOldController(iconImageView.getController());
                                iconImageView.setController(draweeControllerBuilder.build());
                            } catch (Exception ex) {
                                PixelLog.logException(ex);
                            }
                        }
                    }

                    TextView txt = view.findViewById(R.id.card_header_title);
                    if (txt != null) {
                        txt.setText(mTitle);
                        if (appContext.themeManager.isDarkTheme()) {
                            txt.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            txt.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * The title is always the forum string and does not depend on the sign-in state.
         */
        @Override
        public CardHeader initCardHeader() {
            ToolsCardHeader header = new ToolsCardHeader(getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        /**
         * People comes before statistics. With both flags off the list is empty and the card is
         * still shown, with no rows.
         */
        @Override
        public List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();

            if (session.isPeopleEnabled()) {
                ToolsCardItem toolsCardItem2 = new ToolsCardItem(this);
                toolsCardItem2.title = getString(R.string.people);
                toolsCardItem2.key = "PEOPLE";
                toolsCardItem2.iconRes = R.drawable.account_outline;
                items.add(toolsCardItem2);
            }


            if (session.isStatisticsEnabled()) {
                ToolsCardItem toolsCardItem6 = new ToolsCardItem(this);
                toolsCardItem6.title = getString(R.string.statistics);
                toolsCardItem6.key = "STATISTICS";
                toolsCardItem6.iconRes = R.drawable.label_variant_outline;
                items.add(toolsCardItem6);
            }

            return items;
        }

        @Override
        public void initCard() {
        }

        /**
         * The cast holds because initChildren adds only ToolsCardItem rows; the icon tint follows
         * the value text color as in the account card.
         */
        @Override
        public View setupChildView(int position, CardWithList.ListObject card, View view, ViewGroup parent) {

            TextView titleView = view.findViewById(R.id.row_label);
            TextView subTitleView = view.findViewById(R.id.row_value);
            ImageView imageView = view.findViewById(R.id.icon);

            ToolsCardItem toolCard = (ToolsCardItem) card;

            titleView.setText(toolCard.title);
            subTitleView.setText(toolCard.subtitle);
            imageView.setImageResource(toolCard.iconRes);
            imageView.setColorFilter(subTitleView.getCurrentTextColor());

            return view;
        }

        /**
         * Same fields as AccountCardItem; key selects the activity that opens on click.
         */
        public class ToolsCardItem extends CardWithList.DefaultListObject {
            public String title;
            public String subtitle;
            public int iconRes;
            public String key;

            public ToolsCardItem(Card parentCard) {
                super(parentCard);
                setupClickListener();
            }

            /**
             * Handles only the STATISTICS and PEOPLE keys, passing the module id to either
             * activity; any other key is ignored.
             */
            public final void setupClickListener() {
                CardWithList.OnItemClickListener listener = new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int position, CardWithList.ListObject listObject) {
                        ToolsCardItem tcardItem = (ToolsCardItem) listObject;
                        if (tcardItem.key.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (tcardItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        }
                    }
                };

                this.setOnItemClickListener(listener);
            }
        }
    }
}
