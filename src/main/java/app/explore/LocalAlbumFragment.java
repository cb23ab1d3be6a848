/*
 * Queries the MediaStore table for the module's media type on a worker thread. The rows are
 * grouped into folders by bucket id, folders are ordered by their newest file, and the files in
 * each folder are counted. The folders show in a two-column grid. onCreate takes the module and
 * its id from the ModuleId argument; onResume sets the screen title each time the fragment
 * returns. Choosing a folder replaces the main content frame with LocalAudioFragment for audio and
 * LocalMediaFragment otherwise, passing on the folder and the module id, and puts that change on
 * the back stack.
 */
package app.explore;

import android.content.ContentUris;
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

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.view.GridEqualSpacingDecoration;
import com.bima.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.common.BackgroundTask;
import app.common.ForumTitles;
import app.explore.adapter.LocalAlbumAdapter;
import app.util.DimensionUtils;
import app.util.PixelLog;

/**
 * The folders of a local media module (Local.Video, Local.Audio, Local.Image) with their number of files; a folder
 * opens its files.
 */
public class LocalAlbumFragment extends Fragment {

    public ApplicationContext appContext;
    public MainActivity mainActivity;
    public long moduleId;
    public Module module;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public LocalAlbumAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // The host activity must be a MainActivity; onResume sets the title through it.
        mainActivity = (MainActivity) getActivity();
        moduleId = getArguments().getLong("ModuleId");
        module = appContext.moduleManager.getModule(moduleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_list, container, false);
        boolean dark = appContext.themeManager.isDarkTheme();
        view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(dark
                ? R.color.main_background_dark : R.color.main_background_light));
        emptyView = view.findViewById(R.id.empty);
        emptyView.setTextColor(getResources().getColor(dark ? R.color.theme_dark_footer : R.color.theme_light_footer));

        recyclerView = view.findViewById(R.id.recycler);
        // Two equal columns; the decoration gets a 4 dp spacing and two further sizes of 56 and 48
        // dp.
        recyclerView.setLayoutManager(new GridLayoutManager(appContext, 2));
        recyclerView.addItemDecoration(new GridEqualSpacingDecoration(DimensionUtils.dpToPxFloat(appContext, 4.0f),
                DimensionUtils.dpToPx(appContext, 56), DimensionUtils.dpToPx(appContext, 48)));
        ItemClickSupport.from(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The tapped position's folder item is opened.
                openFolder(adapter.getItem(position));
            }
        });
        new LoadTask().execute();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when the id matched a module.
        if (module != null) {
            mainActivity.setScreenTitle(ForumTitles.localize(appContext, module.getName()));
        }
    }

    public void openFolder(MediaStoreItem folder) {
        // Only Local.Audio opens the audio list; every other type, Local.Video and Local.Image
        // included, opens LocalMediaFragment.
        Fragment fragment = module.getType().equals("Local.Audio") ? new LocalAudioFragment() : new LocalMediaFragment();
        Bundle args = new Bundle();
        args.putParcelable("MediaStoreItem", folder);
        // The opened screen gets the same module id, so it knows which module it belongs to.
        args.putLong("ModuleId", moduleId);
        fragment.setArguments(args);
        // addToBackStack lets Back return to the folder grid.
        getFragmentManager().beginTransaction().replace(R.id.main_content_frame, fragment).addToBackStack(null).commit();
    }

    public class LoadTask extends BackgroundTask<Void, Void, List<MediaStoreItem>> {

        @Override
        public List<MediaStoreItem> doInBackground(Void... params) {
            // LinkedHashMap keeps folders in the order they were first seen. Since the query sorts
            // newest first, that orders them by their newest file.
            Map<String, MediaStoreItem> folders = new LinkedHashMap<>();
            boolean audio = module.getType().equals("Local.Audio");
            // Local.Video reads videos, Local.Audio reads audio, and any other type reads images.
            Uri uri = module.getType().equals("Local.Video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The column order matters: the loop reads by index, 0 as bucket id, 1 as folder name,
            // 2 as file path and 3 as album id for audio or file id otherwise.
            String[] projection = {MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.MediaColumns.DATA, audio ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.MediaColumns._ID};
            // With no selection, every file of that media type on external storage is read.
            // Try-with-resources closes the cursor. A null cursor fails at moveToNext, and the
            // catch then returns the empty list.
            try (Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (cursor.moveToNext()) {
                    // A row from a folder already seen only raises that folder's count.
                    MediaStoreItem folder = folders.get(cursor.getString(0));
                    if (folder == null) {
                        // The newest file shows on the folder's tile
                        folder = new MediaStoreItem();
                        folder.bucketId = cursor.getString(0);
                        folder.name = cursor.getString(1);
                        folder.path = cursor.getString(2);
                        if (audio) {
                            // the album art of the newest track, as LocalAudioFragment shows it
                            folder.thumbnail = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(3)).toString();
                        }
                        folder.viewType = 1;
                        folder.moduleType = module.getType();
                        folders.put(folder.bucketId, folder);
                    }
                    // Runs once for every row, the first one included, so a folder with three
                    // files gets three increments.
                    folder.count++;
                }
            } catch (Exception ex) {
                // A failure partway keeps the folders collected until then.
                PixelLog.logException(ex);
            }
            return new ArrayList<>(folders.values());
        }

        @Override
        public void onPostExecute(List<MediaStoreItem> folders) {
            // The fragment may have been detached during the query; then its views are not
            // touched.
            if (!isAdded()) {
                return;
            }
            adapter = new LocalAlbumAdapter(appContext, folders, R.layout.media_local_folder);
            recyclerView.setAdapter(adapter);
            // Shows the empty message when the query found no files, or when it failed before the
            // first row.
            emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
