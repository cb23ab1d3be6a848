/*
 * Loads one forum module's statistics and shows them as rows in a card, or shows an empty view
 * when nothing comes back. onCreate stores the application context, which every later step relies
 * on. onActivityCreated resolves the module from the fragment arguments, hides both result views
 * and starts LoadStatsTask. That task shows the progress bar and, if the module has no forum list
 * yet, loads forum topics before fetching the statistics. It then turns each non-null count into a
 * Header row for StatsCardWithList and fades the progress bar out. The refresh menu item and
 * request code 111 both start a new load.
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

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import ads.banner.ForumApi.ServiceResult;
import app.common.BackgroundTask;
import app.common.MenuIconTinter;
import app.net.model.Header;
import app.core.data.forum.ForumInfo;
import app.base.data.model.ForumStatistics;
import app.util.ColorUtils;
import app.util.PixelLog;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ForumStatisticsFragment extends Fragment {

    /**
     * Set in onCreate and read by nearly every other method and inner class, so it must be
     * assigned before the view or task code runs; the fragment lifecycle calls onCreate first.
     */
    public ApplicationContext appContext;
    public long moduleId;
    /**
     * Holds the most recent load; the refresh handler checks its status so loads don't overlap.
     */
    public LoadStatsTask statsTask;
    public ForumInfo module;
    /**
     * Found in the activity's view hierarchy, not in this fragment's own view.
     */
    public CardViewNative statsCard;
    public TextView emptyView;

    public ForumStatisticsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, and this line throws if the fragment
        // was created without arguments.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        module = this.appContext.forumManager.getForumInfo(moduleId);

        this.statsCard = (CardViewNative) this.getActivity()
                .findViewById(R.id.card_statistics_stats);
        // The card and the empty view both stay hidden until the first result decides which one to
        // show.
        this.statsCard.setVisibility(View.GONE);

        emptyView = getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // load tasks
        statsTask = new LoadStatsTask();
        statsTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 111 reloads the statistics, whatever resultCode is; other
        // request codes are ignored.
        if (requestCode == 111) {
            statsTask = new LoadStatsTask();
            statsTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
        // The cast throws ClassCastException unless the app's Application class is
        // ApplicationContext.
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            final MenuItem item = menu.findItem(R.id.menu_refresh);

            // If white is the contrasting colour for the action bar background, the icon is tinted
            // white; otherwise it is tinted grey600. Both branches set the same drawable. Any
            // failure here, such as a missing menu item, is logged so the rest of the menu still
            // shows.
            if (ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                item.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, item, R.color.white);
            } else {
                item.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, item, R.color.grey600);
            }

        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the dark or light layout from the current theme. Inflating with a null parent
        // means the root's XML layout params are not applied.
        if (appContext.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_refresh) {
            // Taps during a running load are ignored. A new task starts only when none exists or
            // the previous one has finished. The super call still runs for every item.
            if ((statsTask == null) || (statsTask.getStatus() == BackgroundTask.TaskStatus.FINISHED)) {
                statsTask = new LoadStatsTask();
                statsTask.execute();
            }
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        this.setMenuVisibility(true);
    }

    public class LoadStatsTask extends BackgroundTask<Void, Void, ServiceResult<ForumStatistics>> {

        @Override
        public void onPreExecute() {
            // Shows the progress bar before the background work starts. displayProgress logs,
            // rather than throws, if the view is not there yet.
            displayProgress();
        }

        @Override
        public ServiceResult<ForumStatistics> doInBackground(Void... arg0) {
            try {
                // load forums info
                if (module.forums == null) {
                    appContext.forumManager.loadForumTopics(moduleId);
                }

                // call service
                return appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                // Any exception is logged and turned into a null result. onPostExecute treats null
                // as a failure with no message: it shows the empty view and no toast.
                PixelLog.logException(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(ServiceResult<ForumStatistics> result) {
            // When the fragment is no longer attached, getString and the view updates below would
            // fail, so the result is dropped. The progress bar is then not faded either.
            if (!isAdded()) {
                return;
            }

            if ((result != null) && result.success && (result.data != null)) {
                // Uses the default locale's number pattern. For example, 12345 becomes "12,345" in
                // an English locale.
                DecimalFormat formatter = new DecimalFormat();

                List<Header> stats = new ArrayList<Header>();

                // Total threads
                if (result.data.totalThreads != null) {
                    Header s = new Header();
                    s.name = getString(R.string.total_threads);
                    s.value = formatter.format(result.data.totalThreads);
                    stats.add(s);
                }

                // Total posts
                if (result.data.totalPosts != null) {
                    Header s = new Header();
                    s.name = getString(R.string.total_posts);
                    s.value = formatter.format(result.data.totalPosts);
                    stats.add(s);
                }

                // Total members
                if (result.data.totalMembers != null) {
                    Header s = new Header();
                    s.name = getString(R.string.total_members);
                    s.value = formatter.format(result.data.totalMembers);
                    stats.add(s);
                }

                // Active members
                if (result.data.activeMembers != null) {
                    Header s = new Header();
                    s.name = getString(R.string.active_members);
                    s.value = formatter.format(result.data.activeMembers);
                    stats.add(s);
                }

                // Total Online
                if (result.data.totalOnline != null) {
                    Header s = new Header();
                    s.name = getString(R.string.total_online);
                    s.value = formatter.format(result.data.totalOnline);
                    stats.add(s);
                }

                // Guest Online
                if (result.data.guestOnline != null) {
                    Header s = new Header();
                    s.name = getString(R.string.guest_online);
                    s.value = formatter.format(result.data.guestOnline);
                    stats.add(s);
                }

                // A successful result whose counts are all null gives zero rows, so the empty view
                // is shown as for a failure.
                if (stats.size() > 0) {
                    StatsCardWithList card = new StatsCardWithList(appContext);
                    card.setStats(stats);

                    // transition cards
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(card);
                    } else {
                        statsCard.replaceCard(card);
                    }

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                if (result != null) {
                    // A toast is shown only for a failed result that carries a non-empty message.
                    if (result.message != null && result.message.length() > 0) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Runs after both the success and the failure branch, so the progress bar shown in
            // onPreExecute is always faded once the fragment is attached.
            fadeOutProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

    }

    public final void fadeOutProgress() {
        try {
            // With no view, there is no progress bar to fade, so nothing happens. The fade alone
            // would not hide the bar, so HideProgressListener sets it to GONE when the animation
            // ends.
            if (getView() != null) {
                final ProgressBar progress = getView().findViewById(R.id.progress);
                Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_out_fast);
                HideProgressListener listener = new HideProgressListener(progress);
                fadeAnimation.setAnimationListener(listener);
                progress.startAnimation(fadeAnimation);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    public final void displayProgress() {
        try {
            // getView() is null before onCreateView returns. The NullPointerException that follows
            // is caught and logged.
            ProgressBar progress = getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    // Card view with list


    public class StatsCardWithList extends CardWithList {

        /**
         * Rebuilt from stats each time initChildren runs.
         */
        public List<CardWithList.ListObject> rows;
        public List<Header> stats;

        public StatsCardWithList(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            // The row layout follows the theme, matching the dark or light fragment layout.
            if (ForumStatisticsFragment.this.appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }

        }

        /**
         * init() builds the header and the children from the current stats, so stats must be
         * assigned first; initChildren iterates stats and fails if it is null.
         */
        public void setStats(List<Header> stats) {
            this.stats = stats;
            init();
        }

        @Override
        public CardHeader initCardHeader() {
            final StatsHeaderCard header = new StatsHeaderCard(getContext());
            header.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
            return header;
        }

        @Override
        public void initCard() {
        }

        @Override
        public List<ListObject> initChildren() {
            // Each Header maps to one row with its name as the label, its formatted value and the
            // same outline icon.
            rows = new ArrayList<ListObject>();

            // rows
            for (Header s : stats) {
                StatsRowCard row = new StatsRowCard(this);
                row.label = s.name;
                row.value = s.value;
                row.iconRes = R.drawable.label_variant_outline;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public View setupChildView(int position, ListObject object, View convertView,
                         ViewGroup parent) {

            TextView label = convertView.findViewById(R.id.row_label);
            TextView value = convertView.findViewById(R.id.row_value);
            ImageView ico = convertView.findViewById(R.id.icon);

            StatsRowCard p = (StatsRowCard) object;
            label.setText(p.label);

            // Values longer than 20 characters show their first 19 plus "...". For example, a
            // 25-character value is shown as 22 characters. A value of exactly 20 characters is
            // shown whole.
            if (p.value.length() > 20) {
                value.setText(p.value.substring(0, 19) + "...");
            } else {
                value.setText(p.value);
            }

            ico.setImageResource(p.iconRes);
            // Tints the icon with the value's current text colour, so it follows the theme's row
            // text colour.
            ico.setColorFilter(value.getCurrentTextColor());

            return convertView;
        }

        /**
         * This class represents the main header Card.
         */
        public class StatsHeaderCard extends CardHeader {

            public String iconUrl;

            public StatsHeaderCard(Context context) {
                // Uses the shared header layout. Title and icon are bound in
                // setupInnerViewElements.
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            /**
             * Binds the header icon and title.
             */
            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {

                if (view != null) {
                    SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // An empty or null iconUrl hides the icon view instead of starting a
                        // request.
                        if (TextUtils.isEmpty(iconUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the existing controller lets Fresco reuse it. Animated
                                // images are not started automatically. A malformed URI or a
                                // request error is logged and leaves the icon as it was.
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                                ImageRequest request = ImageRequestBuilder
                                        .newBuilderWithSource(Uri.parse(iconUrl))
                                        .build();
                                builder.setImageRequest(request);
                                builder.setAutoPlayAnimations(false);
                                builder.setOldController(ico.getController());
                                ico.setController(builder.build());
                            } catch (Exception ex) {
                                PixelLog.logException(ex);
                            }
                        }
                    }

                    TextView mTextViewTitle = view.findViewById(R.id.card_header_title);
                    if (mTextViewTitle != null) {
                        // mTitle holds the text passed to setTitle in initCardHeader, and its
                        // colour is taken from the theme's title colour resource.
                        mTextViewTitle.setText(mTitle);

                        if (ForumStatisticsFragment.this.appContext.themeManager.isDarkTheme()) {
                            mTextViewTitle.setTextColor(ForumStatisticsFragment.this
                                .appContext.getResources()
                                .getColor(R.color.theme_dark_title));
                        } else {
                            mTextViewTitle.setTextColor(ForumStatisticsFragment.this
                                .appContext.getResources()
                                .getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        // stats card
        public class StatsRowCard extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatsRowCard(Card parentCard) {
                super(parentCard);

                // Every row gets a listener that toasts the full value, which is the only way to
                // read a value cut short to 19 characters in the row.
                setupClickListener();
            }

            public final void setupClickListener() {
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int i, ListObject listObject) {
                        StatsRowCard p = (StatsRowCard) listObject;
                        Toast.makeText(appContext, p.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

    /**
     * Hides the progress bar once its fade-out ends. Without this, the bar would become visible
     * again when the animation finishes.
     */
    public class HideProgressListener implements Animation.AnimationListener {

        public ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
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

}
