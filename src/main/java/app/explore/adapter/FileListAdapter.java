/*
 * Shows a list of File objects in a RecyclerView, one row per file, inflating the layout resource
 * given at construction for each row. onBindViewHolder fills a row with the file name, a
 * last-modified date, a human-readable size and an icon picked by MIME type. Text colors are read
 * from the theme manager on every bind. The file list is held by reference and shared with the
 * caller; removeFile changes that list and notifies the adapter. Taps on a row's context view go
 * to the ItemClickListener along with the position the row was bound to.
 */
package app.explore.adapter;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import app.util.DateTimeUtils;
import app.util.PixelLog;
import app.util.DimensionUtils;
import app.core.common.MimeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the position captured when the row was bound, plus the tapped view; only a row's
     * context view triggers it.
     */
    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }

    public ApplicationContext context;
    /**
     * Held as passed in: removeFile removes from this same list, so the caller sees the change.
     * When it is null the adapter shows no rows.
     */
    public List<File> files;
    /**
     * Inflated for every row; the layout must contain the title, modified, size, icon and context
     * views that FileViewHolder looks up.
     */
    public int layoutRes;

    /**
     * Optional; while it is null, taps on the context view do nothing.
     */
    public ItemClickListener listener;

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView modifiedView;
        public TextView sizeView;
        public SimpleDraweeView iconView;
        public ImageView contextView;

        public FileViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.title);
            modifiedView = v.findViewById(R.id.modified);
            sizeView = v.findViewById(R.id.size);
            iconView = v.findViewById(R.id.icon);
            contextView = v.findViewById(R.id.context);
        }
    }

    public FileListAdapter(final ApplicationContext context, List<File> files, int layoutRes) {
        this.context = context;
        this.files = files;
        this.layoutRes = layoutRes;

        final int imageSize = DimensionUtils.dpToPx(context, 150.0F);
        // The resize options are created but never kept
        new ResizeOptions(imageSize, imageSize);
    }

    /**
     * Returns null only when the list itself is null; an out-of-range position still throws from
     * List.get.
     */
    public File getFile(int position) {
        if (files != null) {
            return files.get(position);
        }

        return null;
    }

    /**
     * Removes the first entry equal to file and tells RecyclerView, ignoring a file that is not in
     * the list. The range-changed call makes the later rows rebind, so each click listener
     * captures its shifted position; without it, a tap below the removed row would report the old,
     * one-higher index.
     */
    public void removeFile(File file) {
        if (files == null || file == null) {
            return;
        }

        int position = files.indexOf(file);
        if (position >= 0) {
            files.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, files.size());
        }
    }

    @Override
    public int getItemCount() {
        return files != null ? files.size() : 0;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The whole bind sits in one try block: any exception is logged through PixelLog, and the row
     * keeps whatever was set before the failure instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;

        try {
            // The listener is replaced on every bind, so a recycled holder reports the position it
            // now shows.
            fileViewHolder.contextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, view);
                    }
                }
            });
            File item = getFile(position);
            // The theme is checked on each bind, so rows pick up a theme change once they are
            // rebound.
            if (context.themeManager.isDarkTheme())
            {
                fileViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                fileViewHolder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                fileViewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            }
            else
            {
                fileViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                fileViewHolder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                fileViewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            String title = "";
            if (item != null) {
                title = item.getName();
            }
            fileViewHolder.titleView.setText(title);
            String modified = DateTimeUtils.formatDate(context, new Date(item.lastModified()), null);
            fileViewHolder.modifiedView.setText(modified);
            String size;
            // Sizes use 1024-based units with at most one decimal. For example, 1,572,864 bytes is
            // over 1024 * 1024 and shows as 1.5 with the megabyte label. 2048 bytes shows as 2
            // with the kilobyte label. Exactly 1024 bytes is not over 1024, so it shows as 1024
            // with the bytes label.
            DecimalFormat df = new DecimalFormat("#.#");
            if (item.length() > 1024 * 1024) {
                size = String.format("%s", df.format(item.length() / (1024.0 * 1024.0))) + " " + context.getResources().getString(R.string.megabyte_short);
            } else if (item.length() > 1024) {
                size = String.format("%s", df.format(item.length() / 1024.0)) + " " + context.getResources().getString(R.string.kilobyte_short);
            } else {
                size = String.format("%s", df.format(item.length())) + " " + context.getResources().getString(R.string.bytes);
            }
            fileViewHolder.sizeView.setText(size);
            String mimeType = MimeUtils.getMimeType(item.getPath());
            // Removes any tint left by a recycled row that showed the generic file icon, so audio
            // icons and thumbnails are not tinted.
            fileViewHolder.iconView.clearColorFilter();
            if (mimeType != null) {
                // Audio is checked first. Image and video files get a thumbnail decoded from the
                // file itself. Anything else, including an unknown MIME type, gets the tinted
                // generic file icon.
                if (mimeType.contains("audio")) {
                    fileViewHolder.iconView.setImageResource(R.drawable.ic_audio);
                } else if (mimeType.contains("image") || mimeType.contains("video")) {
                    // Loads straight from the local file URI with progressive rendering and local
                    // thumbnail previews off, so the icon appears only once the full image is
                    // decoded.
                    ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(item));
                    imageRequestBuilder.setProgressiveRenderingEnabled(false);
                    imageRequestBuilder.setLocalThumbnailPreviewsEnabled(false);
                    ImageRequest request = imageRequestBuilder.build();
                    AbstractDraweeControllerBuilder pipelineControllerBuilder = Fresco.newDraweeControllerBuilder();
                    // Passing the old controller lets Fresco reuse it when the holder is recycled.
                    pipelineControllerBuilder.setOldController(fileViewHolder.iconView.getController());
                    pipelineControllerBuilder.setImageRequest(request);
                    // Animated images show a still frame and do not play in the list.
                    pipelineControllerBuilder.setAutoPlayAnimations(false);
                    pipelineControllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }
                    });
                    fileViewHolder.iconView.setController(pipelineControllerBuilder.build());
                } else {
                    fileViewHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    // An alpha of 200 out of 255 makes the tint slightly translucent over the
                    // icon.
                    fileViewHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                fileViewHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                fileViewHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // still passed so the layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        FileViewHolder vh = new FileViewHolder(v);
        return vh;
    }
}
