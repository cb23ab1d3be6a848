/*
 * Lists the files in the app's download folder in a RecyclerView, newest modification first, and
 * shows a message when there are none. Tapping a row opens a popup menu whose single Delete entry
 * removes the file from storage and then from the adapter. The adapter keeps the list it was given
 * at creation; the menu's listener reaches it through the adapter field.
 */
package app.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.explore.adapter.FileListAdapter;
import app.util.DimensionUtils;

/**
 * The files the app downloaded, newest first; a file's menu deletes it.
 */
public class DownloadsFragment extends Fragment {

    public ApplicationContext appContext;
    public FileListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.recycler_list, container, false);
        view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(
                appContext.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light));

        // listFiles returns null when the folder is missing or cannot be read; that case becomes
        // an empty list instead of a crash.
        File[] found = appContext.downloadHelper.getDownloadFolder().listFiles();
        // Copied into an ArrayList so the list can be sorted, which the array view from
        // Arrays.asList would also allow but the empty list would not.
        List<File> files = new ArrayList<>(found == null ? Collections.<File>emptyList() : Arrays.asList(found));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b before a reverses the order: a file modified at time 200 sorts ahead of one
                // modified at 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        adapter = new FileListAdapter(appContext, files, R.layout.file_list_item);
        adapter.setListener(new FileListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View anchor) {
                // The tapped row's file and view go to the menu, which is anchored to that row.
                showFileMenu(adapter.getFile(position), anchor);
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        // Leaves 56 dp free above the first row.
        recyclerView.setPadding(0, DimensionUtils.dpToPx(appContext, 56), 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setAdapter(adapter);

        TextView emptyView = view.findViewById(R.id.empty);
        emptyView.setText(R.string.no_downloads);
        // Visibility is decided only here, from the list as first read.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    public void showFileMenu(final File file, View anchor) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        menu.getMenu().add(R.string.delete);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The row is removed only when the file is really gone; a failed delete leaves
                // both the file and the row as they were. Returning true marks the click handled.
                if (file.delete()) {
                    adapter.removeFile(file);
                }
                return true;
            }
        });
        menu.show();
    }
}
