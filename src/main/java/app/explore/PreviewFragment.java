/*
 * Reads a feed by its address off the main thread and lists its items as title and snippet rows,
 * or shows a message when there is nothing to list. The activity's tabs are hidden and its title
 * is set only when the activity is a MainActivity, and the arguments must hold the link and the
 * title. LoadTask parses the feed in the background and then fills listView or emptyView. Both
 * views are built in onCreateView, which runs before onActivityCreated starts the task.
 */
package app.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;
import com.bima.app.R;

import java.util.List;

import app.common.BackgroundTask;
import app.parser.FeedParser;
import app.util.PixelLog;

/**
 * The articles of a feed the user has not subscribed to, read from its address ("PreviewLink"), under its title
 * ("PreviewTitle").
 */
public class PreviewFragment extends Fragment {

    public ApplicationContext appContext;
    public ListView listView;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate so that onCreateView, which runs after it, can read the theme.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explore_preview, container, false);
        view.setBackgroundColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.card_background_light));
        listView = view.findViewById(R.id.preview_list);
        emptyView = view.findViewById(R.id.preview_empty);
        emptyView.setTextColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.theme_dark_title : R.color.theme_light_title));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setTabsVisibility(View.GONE, View.GONE);
            mainActivity.setScreenTitle(getArguments().getString("PreviewTitle"));
        }
        // A null link is passed on unchanged; the task then returns null and the error message is
        // shown.
        new LoadTask(getArguments().getString("PreviewLink")).execute();
    }

    public class LoadTask extends BackgroundTask<Void, Void, List<FeedItem>> {
        public final String link;

        public LoadTask(String link) {
            this.link = link;
        }

        @Override
        protected List<FeedItem> doInBackground(Void... params) {
            try {
                // A failed parse and a missing parser both end as null, which onPostExecute tells
                // apart from an empty list.
                FeedParser parser = link == null ? null : FeedParser.read(appContext, link);
                return parser == null ? null : parser.items;
            } catch (Exception ex) {
                PixelLog.logException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<FeedItem> items) {
            // The task may finish after the fragment was removed; without this check, getResources
            // and the views would be used on a detached fragment.
            if (!isAdded()) {
                return;
            }
            if (items == null || items.isEmpty()) {
                // null means reading failed and shows the error message, while an empty list means
                // the feed had no items.
                emptyView.setText(items == null ? R.string.standard_error_message : R.string.no_items);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // The stock two-line row is reused; the base ArrayAdapter fills text1 with toString,
            // which getView then overwrites with the title.
            listView.setAdapter(new ArrayAdapter<FeedItem>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView title = row.findViewById(android.R.id.text1);
                    TextView snippet = row.findViewById(android.R.id.text2);
                    // items is the final parameter captured by the anonymous adapter, the same
                    // list the adapter was given.
                    title.setText(items.get(position).getTitle());
                    snippet.setText(items.get(position).getSnippet());
                    // Colours are set on every bind so that rows follow the current theme.
                    title.setTextColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.theme_dark_title : R.color.theme_light_title));
                    snippet.setTextColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.theme_dark_footer : R.color.theme_light_footer));
                    return row;
                }
            });
        }
    }
}
