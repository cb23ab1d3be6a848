/*
 * Shows one forum module's conversations as a paged, infinitely scrolling list, loading each page
 * in the background through the application's forum manager. LoadConversationsTask requests page +
 * 1 with pageSize items. On success it advances page, creates or extends ConversationAdapter, and
 * removes the loading footer once a short page arrives. The scroll listener starts the next task
 * when the last row comes into view and the previous task has finished. Refresh, and a new
 * conversation result, reset page to -1 and reload from the start. Tapping a row stores that
 * conversation in the forum manager and passes its id to the hosting activity through
 * OnConversationOpenedListener.
 */
package app.forum.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import ads.banner.ForumApi;
import app.common.BackgroundTask;
import app.common.MenuIconTinter;
import app.model.forum.ConversationListResponse;
import app.model.forum.ForumConversation;
import app.core.data.forum.ForumInfo;
import app.util.ColorUtils;
import app.util.DateTimeUtils;
import app.util.DimensionUtils;
import app.util.PixelLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Expects an arguments bundle carrying ARG_MODULE_ID, and a host that is an AppCompatActivity
 * implementing OnConversationOpenedListener.
 */
public class ForumConversationBoxFragment extends Fragment {


    // ArrayAdapter for the conversation items
    public ConversationAdapter adapter;


    /**
     * Shown instead of the list whenever a load finishes with no conversations in the adapter.
     */
    public TextView emptyView;
    public ListView listView;
    /**
     * Loading row at the bottom of the list. It is removed once hasMore turns false and added
     * again when a reload starts from the first page.
     */
    public View footerView;

    /**
     * Index of the last page loaded successfully; -1 means nothing is loaded yet. Each request
     * asks for page + 1, so the first request is for page 0.
     */
    public int page = -1;
    public int pageSize = 20;
    /**
     * Cleared when a page returns fewer than pageSize items. For example, pages of 20 and then 7
     * leave page at 1 and stop further scroll loads.
     */
    public boolean hasMore = true;
    public boolean isLoading = false;

    /**
     * Also serves as the in-flight marker: a new load starts only when this is null or its status
     * is FINISHED.
     */
    public LoadConversationsTask loadTask;


    // The module ID for this forum's module
    public long moduleId;

    // The ForumModule that this conversationbox belongs to
    public ForumInfo forumModule;



    /**
     * Set in onCreate, so every later lifecycle callback and the inner classes can reach the forum
     * and theme managers through it.
     */
    public ApplicationContext appContext;

    // Callback interface implemented by any activity that hosts this fragment.
    public OnConversationOpenedListener listener;





    // Returns the current actionbar height for positioning views
    public int getActionBarHeight() {
        // The TypedValue is only read for its data field, which is passed as the style resource;
        // the action bar size itself is resolved from attrs.
        TypedValue tv = new TypedValue();
        final int[] attrs = {
                R.attr.actionBarSize
        };
        TypedArray values = this.getActivity().obtainStyledAttributes(tv.data, attrs);

        // Falls back to -1 when the attribute does not resolve to a dimension. Recycling
        // afterwards returns the TypedArray for reuse.
        int actionBarHeight = values.getDimensionPixelSize(0, -1);
        values.recycle();

        return actionBarHeight;
    }


    /**
     * Fades the progress bar out over the fast fade animation, and FadeOutListener hides it once
     * the animation ends. It does nothing if the view is already gone.
     */
    public final void fadeOutProgressBar() {
        try {
            if (this.getView() != null) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new FadeOutListener(progressBar));
                progressBar.startAnimation(fadeOut);
            }
        } catch (Exception e) {
            PixelLog.logException(e);
        }
    }


    /**
     * The list has a spacer header at position 0, so adapter items sit one position later and
     * position - 1 is the item index. When the footer is present its position is getCount() + 1,
     * so the guard ignores taps on it.
     */
    public final void openConversation(int position)
    {
        if (position > this.adapter.getCount())
            return;
        ForumConversation conversation = this.adapter.getItem(position-1);
        // Stored before notifying the host, so whatever the listener opens can read the full
        // conversation from the forum manager.
        appContext.forumManager.currentConversation = conversation;
        listener.onConversationOpened(this.moduleId, conversation.id);
    }

    // Shows the loading indicator
    public final void showProgressBar() {
        try {
            // If the fragment has no view yet, getView() returns null and the resulting exception
            // is only logged.
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            PixelLog.logException(e);
        }
    }




    /**
     * Runs after onCreate, so appContext is available here. Builds the list chrome and then either
     * restores the existing results or starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View v = getView();

        try {

            // Prepare the Action Bar
            final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Casts the activity to AppCompatActivity for its support action bar. Any failure here
            // is caught and logged by the outer try.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);

            this.moduleId = getArguments().getLong("ARG_MODULE_ID");
            this.forumModule = appContext.forumManager.getForumInfo(this.moduleId);


            // Both the list and the empty view start hidden, and the first load result decides
            // which one to show.
            this.emptyView = v.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);
            if (appContext.themeManager.isDarkTheme())
                this.emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            else
                this.emptyView.setTextColor(getResources().getColor(R.color.main_text_light));

            listView = v.findViewById(R.id.list);
            listView.setVisibility(View.GONE);
            // Spacer header as tall as the action bar plus 2 dp. It pushes the first conversation
            // below that height and shifts every adapter position by one.
            View view = new View(getActivity());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimensionUtils.dpToPx(this.appContext, 2.0f)));
            view.setMinimumHeight(getActionBarHeight());
            view.setClickable(true);
            listView.addHeaderView(view);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    openConversation(position);
                }

            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // totalItemCount includes the header and footer rows. For example, first
                    // visible 15 plus 7 visible equals a total of 22, so the bottom is reached and
                    // another page is requested.
                    boolean loadMore =
                            hasMore && visibleItemCount > 0 && (totalItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount);

                    // Requires a finished earlier task. This stops scroll events from stacking
                    // loads while a page is in flight, and stops them from starting the very first
                    // load.
                    if (loadMore && !isLoading && (null != loadTask) &&
                            loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                        loadTask = new LoadConversationsTask();
                        loadTask.execute();
                    }

                }
            });

            // Add footer for list view
            if (this.hasMore) {
                this.footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(this.footerView);
            }

            // A task that already exists means the fragment kept its state across view recreation.
            // A finished task has its adapter reattached here; a running one attaches the adapter
            // itself in onPostExecute.
            if (this.loadTask != null) {
                if (this.loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (this.adapter != null) {
                        if (this.adapter.getCount() > 0) {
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
                this.loadTask = new LoadConversationsTask();
                this.loadTask.execute();
            }



        }
        catch (Exception e)
        {
            PixelLog.logException(e);
        }
    }


    /**
     * Request code 8 matches the one used when the new conversation screen is launched from the
     * options menu.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                //Reload after a new conversation was created

                if (resultCode == Activity.RESULT_FIRST_USER) {
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();

                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    // Resetting page to -1 makes the next request fetch page 0 again. The old task
                    // is cancelled without interrupting it before the replacement starts.
                    page = -1;
                    loadTask.cancel(false);
                    loadTask = new LoadConversationsTask();
                    loadTask.execute();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast when attached to an activity without the callback, instead of failing
            // later on the first row tap.
            this.listener = (OnConversationOpenedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnConversationOpenedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The application context is assumed to be ApplicationContext, which carries the forum and
        // theme managers used throughout.
        this.appContext = (ApplicationContext)this.getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        try{
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            MenuItem menuNewConversation = menu.findItem(R.id.menu_new_conversation);

            // Icons are tinted white when white contrasts with the configured action bar
            // background, and grey600 otherwise, so they stay visible on either.
            if (ColorUtils.getContrastColorForHex((this.appContext.themeManager.getTheme().ActionBarBgColor)) == Color.WHITE) {
                menuRefresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(this.appContext, menuRefresh, R.color.white);

                menuNewConversation.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(this.appContext, menuNewConversation, R.color.white);
            }
            else {
                menuRefresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(this.appContext, menuRefresh, R.color.grey600);

                menuNewConversation.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(this.appContext, menuNewConversation, R.color.grey600);
            }
        }
        catch (Exception e)
        {
            PixelLog.logException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case R.id.menu_new_conversation:
                // A user who is not signed in is sent to the sign-in screen. Only a signed-in user
                // reaches the new conversation screen, whose result reloads the list.
                if (!this.forumModule.isSignedIn()) {
                    Intent intent = new Intent(this.appContext, ForumSignInActivity.class);
                    intent.putExtra("ARG_MODULE_ID", this.moduleId);
                    this.appContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(this.appContext, ForumNewConversationActivity.class);
                    intent.putExtra("ARG_MODULE_ID", this.moduleId);
                    getActivity().startActivityForResult(intent, 8);
                }

                break;

            case R.id.menu_refresh:
                // Ignored while a load is running, so a refresh never overlaps an in-flight page
                // request. Otherwise it clears the rows and reloads from page 0.
                if (this.loadTask == null || this.loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (this.adapter != null) {
                        this.adapter.clear();
                        this.adapter.notifyDataSetChanged();

                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    this.page = -1;
                    this.loadTask = new LoadConversationsTask();
                    this.loadTask.execute();
                }
                break;


        }

        // Handled items still fall through to the superclass, and its return value is what gets
        // reported.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

        // The refresh item is enabled every time the menu is prepared, whatever the loading state.
        menuRefresh.setEnabled(true);

        super.onPrepareOptionsMenu(menu);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Makes this fragment's options items visible again each time it resumes.
        setMenuVisibility(true);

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    // Adapter used to show a list of conversations
    public class ConversationAdapter extends ArrayAdapter<ForumConversation> {

        /**
         * A reference to the system-level layout inflater service
         */
        public LayoutInflater inflater;

        /**
         * getView reads rows from this list, which is the same list handed to the ArrayAdapter
         * constructor.
         */
        public List<ForumConversation> conversations;

        public ApplicationContext appContext;

        /**
         * The row layout actually inflated in getView, chosen as the dark or light card when the
         * adapter is created. The tvId passed to the superclass is not used for rows.
         */
        public int layoutResId;

        /**
         * The constructor
         *
         * @param context   The Context in which this adapter exists
         * @param tvId      The XML layout resource id
         * @param conversations The list of objects in the adapter
         */
        public ConversationAdapter(final Context context, final int tvId, List<ForumConversation> conversations, int layoutResId) {
            super(context, tvId, conversations);
            this.appContext = (ApplicationContext) context.getApplicationContext();
            this.conversations = conversations;
            this.layoutResId = layoutResId;
            this.inflater = (LayoutInflater) this.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {

                ViewHolder holder;

                // If a view isn't recycled, inflate a new one
                if (convertView == null) {
                    // Inflate a custom view
                    convertView = this.inflater.inflate(this.layoutResId, null, false);

                    // Get the holder object and build the view
                    holder = new ViewHolder();
                    // The lookups run only for freshly inflated rows. Recycled rows reuse the
                    // holder stored in their tag.
                    holder.authorView = convertView.findViewById(R.id.conversationauthor);
                    holder.timeView = convertView.findViewById(R.id.conversationtime);
                    holder.titleView = convertView.findViewById(R.id.conversationtitle);
                    holder.contentView = convertView.findViewById(R.id.shortcontent);

                    holder.avatarView = convertView.findViewById(R.id.usericon);

                    // Store the holder with the view
                    convertView.setTag(holder);
                }
                else {
                    // Hold instance of the constructed view
                    holder = (ViewHolder) convertView.getTag();

                }

                // Get the current ForumConversation object
                ForumConversation conversation = this.conversations.get(position);

                // Author data comes from the conversation's authors map, keyed by the
                // conversation's author value. Each entry is a map that may hold icon_url as a
                // String and username as raw bytes.
                String authorName = null;
                String authorIcon = null;

                if (conversation.authors != null) {

                    if (conversation.authors.containsKey(conversation.author)) {

                        HashMap<String, Object> aut = (HashMap<String, Object>) conversation.authors.get(conversation.author);

                        if (aut.containsKey("icon_url")) {
                            authorIcon = (String) aut.get("icon_url");
                        }

                        if (aut.containsKey("username")) {
                            // The username bytes are decoded with the platform default charset.
                            authorName = new String((byte[]) aut.get("username"));
                        }

                    }

                    if (authorIcon != null && authorIcon.length() > 0) {

                        // Passing the old controller lets Fresco reuse it when this recycled row
                        // switches to another avatar URL.
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.parse(authorIcon))
                                .setAutoPlayAnimations(true)
                                .setOldController(holder.avatarView.getController())
                                .build();

                        holder.avatarView.setController(controller);


                    } else {
                        // Rows without an icon URL get the theme's default avatar. Without this, a
                        // recycled row would keep the previous author's picture.
                        if (this.appContext.themeManager.isDarkTheme())
                            holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
                        else
                            holder.avatarView.setImageResource(R.drawable.default_avatar_light);

                    }

                    // Falls back to the raw author value when no username was found in the authors
                    // map.
                    if (authorName == null)
                        authorName = conversation.author;
                }
                else
                {
                    authorName = conversation.author;
                    holder.avatarView.setImageResource(this.appContext.themeManager.isDarkTheme() ? R.drawable.default_avatar_dark : R.drawable.default_avatar_light);
                }

                // Show the author
                holder.authorView.setText(authorName);


                // Show the time and date
                if (conversation.date != null) {

                    holder.timeView.setVisibility(View.VISIBLE);
                    // Same-day conversations show only the time, and older ones show a short date.
                    // Both are formatted in the device's default time zone.
                    if (DateTimeUtils.isSameDay(conversation.date, new Date())) {
                        holder.timeView.setText(DateTimeUtils.formatTime(this.appContext, conversation.date, TimeZone.getDefault()));
                    } else {
                        holder.timeView.setText(DateTimeUtils.formatDateShort(this.appContext, conversation.date, TimeZone.getDefault()));

                    }
                }
                else {
                    // A missing date blanks the text rather than hiding the view, so recycled rows
                    // do not keep an earlier time.
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText("");

                }


                // Text colors are set on every bind to match the current theme. The content view
                // is only colored here and is never given text.
                if (this.appContext.themeManager.isDarkTheme()) {
                    holder.titleView.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_title));
                    holder.timeView.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.authorView.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.contentView.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    holder.titleView.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_title));
                    holder.timeView.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.authorView.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.contentView.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_footer));
                }



                if (null != conversation.title && conversation.title.length() > 0)
                {
                    holder.titleView.setVisibility(View.VISIBLE);

                    holder.titleView.setText(conversation.title);
                }
                else
                {
                    // An empty or null title is hidden entirely instead of leaving a blank line.
                    holder.titleView.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                // Binding errors are logged and the row is still returned, possibly only partly
                // filled.
                PixelLog.logException(e);
            }


            return convertView;
        }

    }

    // Holder object for each view
    public class ViewHolder {
        /**
         * Filled once per inflated row in getView and stored as the row's tag, so recycled rows
         * skip the findViewById lookups.
         */
        public TextView titleView;
        public TextView authorView;
        public SimpleDraweeView avatarView;
        public TextView contentView;
        public TextView timeView;
    }

    /**
     * Fetches one page off the main thread and applies it to the list on completion. page is
     * advanced only on success, so a failed request is retried for the same page on the next
     * attempt.
     */
    public class LoadConversationsTask extends BackgroundTask<Void, Void, ForumApi.ServiceResult<ConversationListResponse>> {
        @Override

        public void onPreExecute() {
            // A reload from page 0 after the end had been reached restores the loading footer,
            // because more pages may exist again.
            if (page == -1 && !hasMore) {
                // the first page read again: more pages may follow
                hasMore = true;
                listView.addFooterView(footerView);
            }
            emptyView.setVisibility(View.GONE);
            showProgressBar();
        }

        @Override
        public ForumApi.ServiceResult<ConversationListResponse> doInBackground(Void... params) {

            try {
                // Asks for page + 1 so the request always targets the page after the last one
                // loaded. A thrown exception becomes a null result and is reported as an error.
                return appContext.forumManager.getConversations(moduleId, page + 1, pageSize);
            } catch (Exception e) {
                PixelLog.logException(e);
                return null;
            }

        }

        @Override
        public void onPostExecute(ForumApi.ServiceResult<ConversationListResponse> result) {
            // The fragment may have been detached while the request ran. In that case its views
            // and resources are no longer used.
            if (!isAdded()) {
                return;
            }

            // On success, add the loaded conversations to the adapter.
            if ((null != result) && (result.success) && (result.data != null) && (result.data.conversations != null) && (result.data.conversations.size() >= 0)) {
                // The first successful page moves page from -1 to 0, which later triggers the
                // scroll back to the top.
                page++;
                // The first page's list becomes the adapter's backing list, and later pages are
                // appended with addAll. The card layout is picked from the theme only at this
                // point.
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme())
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
                    else
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(result.data.conversations);
                    if (listView.getAdapter() == null)
                        listView.setAdapter(adapter);
                }

                // A page shorter than pageSize marks the end. A final page of exactly pageSize
                // items needs one more, empty request before the footer goes away.
                if (result.data.conversations.size() < pageSize) {
                    hasMore = false;
                }
                if (!hasMore)
                    listView.removeFooterView(footerView);
                if (adapter != null && adapter.getCount() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                //scroll back to top when loading first page
                if (page == 0) {
                    // Selects the first row after the spacer header, so a fresh or refreshed list
                    // starts at the top.
                    listView.setSelectionAfterHeaderView();
                }

                isLoading = false;
                fadeOutProgressBar();

            } else {
                // Rows already loaded stay visible on failure. The empty view appears only when
                // nothing has been loaded.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                String error = null;
                // Uses the server message when one is present, and the app's standard error text
                // otherwise.
                if (result != null && result.message != null && result.message.length() > 0)
                    error = result.message;
                else
                    error = getString(R.string.standard_error_message);
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
            fadeOutProgressBar();

        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }



    /**
     * Hides the progress bar once its fade-out ends. Without this, the bar would reappear at full
     * opacity after the animation finished.
     */
    public class FadeOutListener implements Animation.AnimationListener {

        public ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }



    // Callback interface implemented by any activity that hosts this fragment.
    // The container activity must implement this interface so the fragment can
    // deliver messages.
    public interface OnConversationOpenedListener {

        /**
         * Receives the module id from the fragment arguments and the id of the tapped
         * conversation.
         */
        public void onConversationOpened(Long moduleId, String conversationId);
    }
}
