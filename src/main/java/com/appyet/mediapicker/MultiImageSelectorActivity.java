/*
 * Shows a list of image paths or links as a three-column grid built in code, with no layout file.
 * Missing intent lists become empty lists, so the adapter and the marking never see null. Each
 * cell is a square image view. Images found in the default list get a 4dp accent frame. Tapping a
 * cell returns a one-element list holding that image and closes the screen. The grid first scrolls
 * to the given start position.
 */
package com.appyet.mediapicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

import app.ui.base.BaseActivity;
import app.util.DimensionUtils;

/**
 * The gallery grid of the image viewer: the images it is given ("user_defined_image_list"), the ones of
 * "default_list" marked; a tap returns the image picked as "select_result".
 */
public class MultiImageSelectorActivity extends BaseActivity {

    public ArrayList<String> images;
    public ArrayList<String> defaultList;
    public GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra("user_defined_image_list");
        defaultList = getIntent().getStringArrayListExtra("default_list");
        if (images == null) {
            images = new ArrayList<>();
        }
        if (defaultList == null) {
            defaultList = new ArrayList<>();
        }

        // Cells are a third of the screen width. For example, 1080 px gives 360 px squares.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final int mark = DimensionUtils.dpToPx(this, 4);
        gridView = new GridView(this);
        gridView.setNumColumns(3);
        // Resource id 0 is never inflated because getView is overridden and builds its own views.
        gridView.setAdapter(new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleDraweeView imageView = (SimpleDraweeView) convertView;
                // Only new views get layout params; recycled convertViews already have them.
                if (imageView == null) {
                    imageView = new SimpleDraweeView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                String link = getItem(position);
                // Entries starting with "http" (https too) load as URLs; anything else is treated
                // as a local file path.
                imageView.setImageURI(link.startsWith("http") ? Uri.parse(link) : Uri.fromFile(new File(link)));
                boolean selected = defaultList.contains(link);
                // Padding on all sides lets the accent background show as a frame. Zero padding
                // and colour 0 (transparent) reset recycled cells that were marked before.
                imageView.setPadding(selected ? mark : 0, selected ? mark : 0, selected ? mark : 0, selected ? mark : 0);
                imageView.setBackgroundColor(selected
                        ? ((ApplicationContext) getApplicationContext()).themeManager.getAccentColor() : 0);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<>();
                // The result always holds exactly one path, the tapped one.
                result.add(images.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
                finish();
            }
        });
        // Scrolls to the start image, or to the first cell when no position is passed.
        gridView.setSelection(getIntent().getIntExtra("user_defined_image_position", 0));
        setContentView(gridView);
    }
}
