/*
 * Binds local audio entries into a RecyclerView as header rows (viewType 0) and track rows (any
 * other viewType), each track showing its name, a formatted duration and artwork. The item's own
 * viewType drives both onCreateViewHolder and onBindViewHolder, so the two must agree for the
 * holder casts to succeed. Artwork is requested through Fresco from the file path, then from the
 * thumbnail string when it is non-empty, then from the URL ApplicationContext.getMediaUrl builds
 * from the name, all at one fixed size. The load callback records the file URI in FileCacheUtils
 * unless it is already cached.
 */
package app.explore.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.FileCacheUtils;
import app.util.DateTimeUtils;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a list of items
 */
public class LocalAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of theme state, resources and the media URL builder.
     */
    public final ApplicationContext context;
    /**
     * May be null, which getItem and getItemCount both treat as an empty list.
     */
    public List<MediaStoreItem> items;
    /**
     * Layout used for every track row; header rows use R.layout.media_local_header.
     */
    public final int itemLayoutId;
    public final ResizeOptions resizeOptions;

    public LocalAudioAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        // A fixed 200 by 200 pixels with no dp conversion, applied to all three image requests, so
        // the artwork decodes to the same pixel size on every screen.
        this.resizeOptions = new ResizeOptions(200, 200);
    }

    /**
     * Returns null only when the list is null; an index outside the list throws from List.get.
     */
    public MediaStoreItem getItem(int index) {
        if (items == null)
            return null;
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // No mapping happens here: the stored viewType is returned as is, and only 0 is treated
        // specially elsewhere.
        MediaStoreItem item = items.get(position);
        return item.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            HeaderHolder headerHolder = ((HeaderHolder) holder);
            headerHolder.titleView.setText(items.get(position).name);
        } else {
            // The cast holds because onCreateViewHolder returns a MediaItemHolder for every
            // non-zero view type.
            final MediaItemHolder holder2 = ((MediaItemHolder) holder);

            final MediaStoreItem item = items.get(position);
            if (item != null) {
                holder2.nameView.setText(item.name);
                holder2.nameView.setVisibility(View.VISIBLE);
                // The duration is passed unchanged to DateTimeUtils.formatDuration, which decides
                // its unit and format.
                holder2.durationView.setText(DateTimeUtils.formatDuration(item.duration));
                holder2.durationView.setVisibility(View.VISIBLE);
            } else {
                holder2.nameView.setVisibility(View.GONE);
                holder2.durationView.setVisibility(View.GONE);
            }

            if (holder2.nameView != null) {
                // Title and duration share one colour, read again from resources on each bind
                // according to the current theme.
                if (context.themeManager.isDarkTheme()) {
                    holder2.nameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    holder2.durationView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    holder2.nameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    holder2.durationView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }

            List<ImageRequest> requestList = new ArrayList<>();
            // The path is read from the list again at the same position, which is the same entry
            // as item.
            final Uri uri = Uri.fromFile(new File(items.get(position).path));
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            // Every request here, the file request included, carries the fixed resize options.
            imageRequestBuilder.setResizeOptions(this.resizeOptions);
            ImageRequest imageRequest = imageRequestBuilder.build();
            requestList.add(imageRequest);

            // Add thumbnail url when present
            if (!TextUtils.isEmpty(item.thumbnail)) {
                ImageRequestBuilder urlRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnail));
                urlRequestBuilder.setResizeOptions(this.resizeOptions);
                ImageRequest urlRequest = urlRequestBuilder.build();
                requestList.add(urlRequest);
            }

            // Appended last in every case, giving two requests when there is no thumbnail and
            // three when there is one.
            ImageRequestBuilder urlRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(context.getMediaUrl(item.name)));
            urlRequestBuilder.setResizeOptions(this.resizeOptions);
            ImageRequest urlRequest = urlRequestBuilder.build();
            requestList.add(urlRequest);

            ImageRequest[] imageRequestArray = requestList.toArray(new ImageRequest[requestList.size()]);

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // Requests are tried in array order, and the first that produces an image is
            // displayed.
            builder.setFirstAvailableImageRequests(imageRequestArray, false);
            builder.setAutoPlayAnimations(false);
            // Handing over the old controller lets Fresco reuse it for a recycled row.
            builder.setOldController(holder2.thumbView.getController());
            AbstractDraweeController controller = builder.setImageOriginListener(new ImageOriginListener() {
                @Override
                public void onImageLoaded(String id, int origin, boolean success, String source) {
                    // Record the file uri unless it is already known
                    if (!FileCacheUtils.isCached(uri)) {
                        // The key comes from FileCacheUtils.cacheKey applied to the URI string,
                        // and the value is that same string; origin and success are not consulted.
                        FileCacheUtils.put(FileCacheUtils.cacheKey(uri.toString()), uri.toString());
                    }
                }
            }).build();
            holder2.thumbView.setController(controller);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header holders get their tag bar painted with the primary colour once, at creation.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            HeaderHolder holder = new HeaderHolder(v);
            v.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return holder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            // Track rows get no extra styling at creation; all colouring happens in
            // onBindViewHolder.
            return new MediaItemHolder(v);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Views of a track row; durationView is looked up at R.id.media_folder_duration in the item
     * layout.
     */
    public static class MediaItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public SimpleDraweeView thumbView;
        public TextView durationView;

        public MediaItemHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.media_file_name);
            thumbView = v.findViewById(R.id.media_file_image);
            durationView = v.findViewById(R.id.media_folder_duration);
        }
    }
}
