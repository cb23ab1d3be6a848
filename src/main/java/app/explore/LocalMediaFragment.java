package app.explore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.ImageViewerActivity;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.view.GridEqualSpacingDecoration;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;

import app.common.BackgroundTask;
import app.common.ForumTitles;
import app.explore.adapter.LocalMediaAdapter;
import app.util.DimensionUtils;
import app.util.PixelLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the video, audio or image files of one MediaStore bucket, chosen by the module type, and
 * loads them on a LoadTask before building the grid.
 */
public class LocalMediaFragment extends Fragment implements ObservableScrollViewCallbacks {
    // =====================================================================================================================
    //  Fields
    // =====================================================================================================================
    public ApplicationContext appContext;
    public MainActivity mainActivity;
    public ObservableRecyclerView recyclerView;
    public TextView emptyView;
    public LocalMediaAdapter adapter;
    public Module module;
    public long moduleId;
    public GridLayoutManager layoutManager;
    public MediaStoreItem mediaItem;
    // =====================================================================================================================
    //  Fragment methods
    // =====================================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts need the app's ApplicationContext and a MainActivity host; any other host
        // throws ClassCastException here.
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
        this.mainActivity = (MainActivity) this.getActivity();
        this.appContext.playerManager.refresh();

        //MediaItem
        this.mediaItem = this.getArguments().getParcelable("MediaStoreItem");
    }
    // =====================================================================================================================
    //  Events
    // =====================================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout_* attributes on the root of recycler_list are not
        // applied.
        View view = inflater.inflate(R.layout.recycler_list, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view exists by now, so getView() is non-null. A missing "ModuleId" argument reads as
        // 0.
        super.onActivityCreated(savedInstanceState);

        // Any failure while wiring the views is only logged, and the list is then never loaded.
        try {

            //Module Id
            this.moduleId = getArguments().getLong("ModuleId");

            View v = this.getView();

            //theme
            if (this.appContext.themeManager.isDarkTheme()) {
                v.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            } else {
                v.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }

            //Show Nav
            mainActivity.showNavigation();

            //recyclerView
            recyclerView = v.findViewById(R.id.recycler);
            // The RecyclerView's size does not depend on its contents, so changes to the adapter
            // skip a full relayout.
            recyclerView.setHasFixedSize(true);
            recyclerView.setScrollViewCallbacks(this);
            recyclerView.setVerticalFadingEdgeEnabled(false);

            emptyView = v.findViewById(R.id.empty);

            //empty
            if (this.appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.theme_dark_footer));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.theme_light_footer));
            }

            // moduleId and mediaItem must be set before this line, because doInBackground reads
            // both.
            new LoadTask().execute();

            int orientation = this.getActivity().getResources().getConfiguration().orientation;
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // The toolbar and the player bar always move together. The isToolbarShown check keeps
        // repeated gestures from calling hide or show again.
        if (scrollState == ScrollState.UP) {
            // Auto hide top bar
            if (this.mainActivity.isToolbarShown()) {
                mainActivity.hideToolbar(null);
                this.appContext.playerManager.hidePlayerBar();
            }
        } else if (scrollState == ScrollState.DOWN) {
            // Auto show top bar
            if (!this.mainActivity.isToolbarShown()) {
                mainActivity.showToolbar(null);
                this.appContext.playerManager.showPlayerBar();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Needs module to be set, which LoadTask does in doInBackground. Audio rows use
     * media_local_audio, and video and image use media_local_file.
     */
    public final void setupList(final List<MediaStoreItem> items) {

        if (this.module.getType().equals("Local.Audio")) {
            this.adapter = new LocalMediaAdapter(this.appContext, items, R.layout.media_local_audio);
        } else {
            this.adapter = new LocalMediaAdapter(this.appContext, items, R.layout.media_local_file);
        }
        // Set up the layout manager.
        final int fullSpan = this.module.getType().equals("Local.Audio") ? 1 : 3;
        this.layoutManager = new GridLayoutManager(this.appContext, fullSpan);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                  @Override
                  public int getSpanSize(int position) {
                      // Items of view type 0 take the whole row
                      if (items != null && items.get(position).viewType == 0) {
                          return fullSpan;
                      } else {
                          return 1;
                      }
                  }
        });

        //Top and bottom padding
        int height = (mainActivity.hasTabBar()) ? 106 : 56;
        int topPadding = DimensionUtils.dpToPx(this.appContext, height); //pixel
        int bottomPadding = DimensionUtils.dpToPx(this.appContext, height - 8); //pixel
        GridEqualSpacingDecoration decoration =  new GridEqualSpacingDecoration(
                DimensionUtils.dpToPxFloat(this.appContext, 4.0f),
                topPadding,
                bottomPadding
        );
        this.recyclerView.addItemDecoration(decoration);

        // Set up the click listeners.
        ItemClickSupport.from(this.recyclerView).setOnItemClickListener(
            new ItemClickSupport.OnItemClickListener() {
                 @Override
                  public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                      openItem(position);
                  }
            }
        );
        ItemClickSupport.from(this.recyclerView).setOnItemLongClickListener(
                new ItemClickSupport.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                        onItemLongClick(position);
                        return true;
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // When skipResumeUpdate is set, returning to this screen skips the activity's resume
        // update.
        if (!this.appContext.skipResumeUpdate) {
            mainActivity.updateOnResume();
        }
    }

    /**
     * Image modules open the viewer with every path in list order and the tapped index. Tapping
     * the third item sends SELECTED_POSITION 2. Video and audio go to the player.
     */
    public final void openItem(int selectedPosition) {
        if (this.module.getType().equals("Local.Image")) {
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                paths.add(adapter.getItem(i).path);
            }
            Intent intent = new Intent(this.appContext, ImageViewerActivity.class);
            intent.putExtra("SHARE_TITLE", "");
            intent.putExtra("SHARE_URL", "");
            intent.putExtra("SHOW_GALLERY_BUTTON", true);
            intent.putExtra("SELECTED_POSITION", selectedPosition);

            intent.putExtra("SHOW_DOWNLOAD", false);
            intent.putStringArrayListExtra("IMAGE_LINKS", paths);
            // Any result from the viewer returns under request code 10013.
            startActivityForResult(intent, 10013);
        } else {
            this.appContext.playerManager.playItem(this.adapter.getItem(selectedPosition));
        }

    }

    public final void onItemLongClick(int selectedPosition) {

    }

    /**
     * Sets the title to "<module name> - <bucket name>". Nothing happens while module is still
     * null.
     */
    public void showTitle() {
        try {
            if (this.module != null) {
                String parentTitle = ForumTitles.localize(this.appContext, this.module.getName());
                String newTitle = parentTitle + " - " + this.mediaItem.name;
                this.mainActivity.setScreenTitle(newTitle);
            }
        } catch (Exception ex) {
            // Exceptions that carry no message are dropped without logging.
            if (ex.getMessage() != null) {
                PixelLog.logException(ex);
            }
        }
    }

    /**
     * items is filled on the background thread and only read in onPostExecute, after the work is
     * done.
     */
    public class LoadTask extends BackgroundTask<Void, Void, Void> {
        public List<MediaStoreItem> items = new ArrayList<MediaStoreItem>();
        public Cursor cursor;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Keeps the empty message hidden while the query runs.
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground(Void... params) {

            try {

                // This assigns the fragment's module field from the background thread. setupList
                // and showTitle read it only after the load.
                module = appContext.moduleManager.getModule(moduleId);

                // Run query
                if (module.getType().equals("Local.Video")) {
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION};
                    String[] selectionArgs = new String[] { String.valueOf(mediaItem.bucketId) };
                    cursor = appContext.getContentResolver().query(uri, projection, MediaStore.Video.Media.BUCKET_ID + " = ?", selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC");
                } else if (module.getType().equals("Local.Audio")) {
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, MediaStore.Audio.Media.BUCKET_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
                    String[] selectionArgs = new String[] { String.valueOf(mediaItem.bucketId) };
                    cursor = appContext.getContentResolver().query(uri, projection, MediaStore.Audio.Media.BUCKET_ID + " = ?", selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " DESC");
                } else if (module.getType().equals("Local.Image")) {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE};
                    String[] selectionArgs = new String[] { String.valueOf(mediaItem.bucketId) };
                    cursor = appContext.getContentResolver().query(uri, projection, MediaStore.Images.Media.BUCKET_ID + " = ?", selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
                }
                // With any other module type, or a null query result, cursor is null and this line
                // throws. The catch logs it and the list stays empty.
                while (cursor.moveToNext()) {
                    MediaStoreItem item = new MediaStoreItem();
                    item.bucketId = cursor.getString(1);
                    item.name = cursor.getString(3);
                    item.path = cursor.getString(2);
                    // the image table has no duration column before Android 10
                    item.duration = cursor.getColumnCount() > 4 ? cursor.getInt(4) : 0;
                    // View type 1 makes the span lookup give the item a single cell.
                    item.viewType = 1;
                    item.moduleType = module.getType();

                    items.add(item);
                }

            } catch (Exception ex) {
                PixelLog.logException(ex);
            } finally {
                // Runs on every path, so the cursor is also closed after a failure.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);


            try {
                //Check fragment added to activity
                if (!isAdded()) {
                    return;
                }

                // Set up the ListAdapter.
                if (adapter == null || recyclerView.getAdapter() == null) {
                    setupList(items);
                }

                //List visibility
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }

                //emptyview
                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

                //Title
                showTitle();

            } catch (Exception ex) {
                PixelLog.logException(ex);
            }
        }
    }
}
