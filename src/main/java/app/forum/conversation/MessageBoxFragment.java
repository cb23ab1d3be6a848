/*
 * Lists the private messages of one box a page at a time. LoadMessagesTask asks for the page after
 * the last one read, appends the result to MessageAdapter and removes the loading footer once a
 * page comes back short. Scrolling to the end starts the next load, while the refresh item and a
 * message sent from ForumNewMessageActivity reset paging and read again from the first page. page,
 * hasMore, adapter and loadTask are shared by these paths, and scrolling and refresh start a load
 * only after the previous one has finished.
 */
package app.forum.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewMessageActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ads.banner.ForumApi;
import app.common.BackgroundTask;
import app.core.net.model.ForumPost;
import app.util.DateTimeUtils;

/**
 * The private messages of one box (ARG_MODULE_ID, ARG_BOX_ID), a page at a time as the list scrolls down; the menu
 * reloads them or writes a new message.
 */
public class MessageBoxFragment extends Fragment {

    public ApplicationContext appContext;
    public long moduleId;
    public String boxId;
    /**
     * -1 means no page has been read yet, so the first request is for page 0.
     */
    public int page = -1;
    public int pageSize = 20;
    /**
     * Cleared once a page returns fewer than pageSize messages.
     */
    public boolean hasMore = true;
    public LoadMessagesTask loadTask;
    public MessageAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        boxId = getArguments().getString("ARG_BOX_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_conversation_box, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty);
        listView = view.findViewById(R.id.list);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
        // When the view is rebuilt after the last page was read, the footer is left off.
        if (hasMore) {
            listView.addFooterView(footerView);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row, footer included, comes into view and no
                // load is running; for example, 20 rows plus the footer scrolled to the end give
                // totalItemCount 21.
                if (hasMore && visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                        && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    load();
                }
            }
        });
        // An adapter kept from before the view was rebuilt is reattached instead of reading the
        // box again.
        if (adapter != null) {
            listView.setAdapter(adapter);
        } else {
            load();
        }
    }

    public void load() {
        loadTask = new LoadMessagesTask();
        loadTask.execute();
    }

    public void reload() {
        // The running load is cancelled without interrupting it, and paging starts over from page
        // 0 with the footer put back.
        loadTask.cancel(false);
        page = -1;
        hasMore = true;
        // Clearing the adapter makes the next result replace the list instead of being appended to
        // it.
        adapter = null;
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        load();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_messagebox_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is ignored while a load is running.
        if (item.getItemId() == R.id.menu_refresh && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
            reload();
        } else if (item.getItemId() == R.id.menu_new_message) {
            Intent intent = new Intent(appContext, ForumNewMessageActivity.class);
            intent.putExtra("ARG_MODULE_ID", moduleId);
            // Request code 5 is the one onActivityResult waits for.
            startActivityForResult(intent, 5);
        }
        return super.onOptionsItemSelected(item);
    }

    // A message was sent: the box is read again
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == Activity.RESULT_FIRST_USER) {
            reload();
        }
    }

    public class LoadMessagesTask extends BackgroundTask<Void, Void, ForumApi.ServiceResult<List<ForumPost>>> {
        @Override
        public ForumApi.ServiceResult<List<ForumPost>> doInBackground(Void... params) {
            // page + 1 is the next page to read, and page itself is advanced only when a
            // successful result arrives.
            return appContext.forumManager.getBoxMessages(moduleId, boxId, page + 1, pageSize);
        }

        @Override
        public void onPostExecute(ForumApi.ServiceResult<List<ForumPost>> result) {
            // The fragment may have been removed, or its view destroyed, while the task ran.
            if (!isAdded() || getView() == null) {
                return;
            }
            getView().findViewById(R.id.progress).setVisibility(View.GONE);
            if (!result.success) {
                // A failed load leaves page and hasMore unchanged, so scrolling to the end asks
                // for the same page again.
                Toast.makeText(getActivity(), result.message == null ? getString(R.string.standard_error_message) : result.message, Toast.LENGTH_LONG).show();
            } else {
                page++;
                if (adapter == null) {
                    // The first page sets the adapter on the list, and later pages are appended to
                    // it.
                    adapter = new MessageAdapter(appContext, result.data);
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(result.data);
                }
                // For example, with pageSize 20, a page of 7 messages ends paging, while a full
                // page of 20 keeps the footer even if the next page turns out to be empty.
                if (result.data.size() < pageSize) {
                    hasMore = false;
                    listView.removeFooterView(footerView);
                }
            }
            // The empty text shows when nothing has been loaded, including after a failed first
            // load.
            emptyView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    // Sender, date, subject and the start of the text of each message
    public class MessageAdapter extends ArrayAdapter<ForumPost> {
        public MessageAdapter(Context context, List<ForumPost> messages) {
            // Resource 0 is passed because getView inflates its own themed card instead of using
            // ArrayAdapter's layout.
            super(context, 0, messages);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                // A new row is inflated in the current theme, while recycled rows keep the theme
                // they were built with.
                row = LayoutInflater.from(getContext()).inflate(appContext.themeManager.isDarkTheme()
                        ? R.layout.forum_conversation_box_card_dark : R.layout.forum_conversation_box_card_light, parent, false);
            }
            ForumPost message = getItem(position);
            ((TextView) row.findViewById(R.id.conversationauthor)).setText(message.authorName);
            ((TextView) row.findViewById(R.id.conversationtitle)).setText(message.title);
            ((TextView) row.findViewById(R.id.shortcontent)).setText(message.content);
            ((TextView) row.findViewById(R.id.conversationtime)).setText(message.postTime == null ? "" : DateTimeUtils.isSameDay(message.postTime, new Date())
                    ? DateTimeUtils.formatTime(appContext, message.postTime, TimeZone.getDefault())
                    : DateTimeUtils.formatDateShort(appContext, message.postTime, TimeZone.getDefault()));
            SimpleDraweeView avatar = row.findViewById(R.id.usericon);
            // Messages without an avatar address get the bundled default avatar for the theme.
            if (message.avatarUrl == null || message.avatarUrl.length() == 0) {
                avatar.setImageResource(appContext.themeManager.isDarkTheme() ? R.drawable.default_avatar_dark : R.drawable.default_avatar_light);
            } else {
                avatar.setImageURI(Uri.parse(message.avatarUrl));
            }
            return row;
        }
    }
}
