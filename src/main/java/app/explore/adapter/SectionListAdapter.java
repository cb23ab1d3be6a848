/*
 * Shows a list of sections as a RecyclerView of header rows and item rows, where each item row
 * carries a title, a badge and a rounded thumbnail. setItems runs SectionDiffCallback against the
 * current list and then refills that list in place, while removeItem deletes a single row
 * directly. Header rows use one of two layouts depending on whether a tab bar is shown, and item
 * rows use the layout passed in. Thumbnails load through Fresco with a downscale size fixed per
 * adapter and rounding fixed per holder.
 */
package app.explore.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.explore.SectionData;
import app.util.PixelLog;
import app.util.DimensionUtils;
import app.core.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    public List<SectionData.Section> items;
    public int layoutRes;
    public com.facebook.imagepipeline.common.ResizeOptions thumbSize;
    public int textSize;
    /**
     * Chooses between the header layout with a tab bar and the one without, in onCreateViewHolder.
     */
    public boolean showTabBar;

    public SectionListAdapter(ApplicationContext context, List<SectionData.Section> items, int layoutRes, boolean showTabBar) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.showTabBar = showTabBar;
        // 144 dp converted to pixels. The ResizeOptions ask Fresco to decode thumbnails at about
        // that square size.
        int imageSize = DimensionUtils.dpToPx(context, 144.0F);
        this.thumbSize = new com.facebook.imagepipeline.common.ResizeOptions(imageSize, imageSize);

        this.textSize = 13;

        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // Narrowed back to int, so on tablets 13 × 1.2 = 15.6 becomes 15 dp.
            this.textSize *= 1.2f;
        }
    }

    public SectionData.Section getItem(int position) {
        return items.get(position);
    }

    public void removeItem(SectionData.Section item) {
        if (items != null && item != null) {
            int location = items.indexOf(item);
            if (location >= 0) {
                // The row is removed from the list before notifying, so RecyclerView reads the new
                // size. The range notification then rebinds the rows from that position onward.
                items.remove(location);
                notifyItemRemoved(location);
                notifyItemRangeChanged(location, items.size());
            }
        }
    }

    public void setItems(List<SectionData.Section> results) {
        // Diffs against the current list before emptying and refilling it. The list object itself
        // is kept and stays shared with the caller.
        DiffUtil.calculateDiff(new SectionDiffCallback(results, this.items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(results);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // A null id at the first position gets the fixed id -1, and a null id at the last position
        // gets -2, which keeps those two rows distinct. Every other position returns its section's
        // id unboxed.
        if (position == 0 && items.get(position).id == null) {
            return -1L;
        }
        if (position == items.size() - 1 && items.get(position).id == null) {
            return -2L;
        }
        return items.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag alone picks the view type: 0 for header, 1 for item, matching
        // onCreateViewHolder.
        if (items.get(position).isHeader) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SectionData.Section item = items.get(position);
        if (!item.isHeader) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(item.title);
            if (context.themeManager.isDarkTheme()) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // The subtitle is shown as the badge text; with no subtitle the badge is hidden.
            if (item.subtitle == null) {
                itemHolder.badgeView.hide(false);
            } else {
                itemHolder.badgeView.setBadgeText(item.subtitle);
            }

            List<com.facebook.imagepipeline.request.ImageRequest> badgeRequests = new ArrayList<>();
            List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
            if (!item.isHeader) {
                if (item.imageUrls != null && item.imageUrls.size() > 0) {
                    // Each URL becomes its own request. One that fails to parse or build is logged
                    // and skipped.
                    for (String imageUrl : item.imageUrls) {
                        try {
                            Uri imageUri = Uri.parse(imageUrl);
                            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);
                            imageRequestBuilder.setLocalThumbnailPreviewsEnabled(false);
                            imageRequestBuilder.setResizeOptions(thumbSize);
                            com.facebook.imagepipeline.request.ImageRequest request = imageRequestBuilder.build();
                            requests.add(request);
                            if (UriUtils.accepts(imageUri)) {
                                badgeRequests.add(request);
                            }
                        } catch (Exception e) {
                            PixelLog.logException(e);
                        }
                    }
                }

                com.facebook.imagepipeline.request.ImageRequest[] requestArray = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
                if (requestArray.length > 0) {
                    // Fresco shows the first available image in list order, reusing the previous
                    // controller, and animations do not autoplay.
                    com.facebook.drawee.controller.AbstractDraweeController ctrl = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requestArray, false)
                            .setAutoPlayAnimations(false)
                            .setOldController(itemHolder.thumbView.getController()).build();
                    itemHolder.thumbView.setController(ctrl);
                    itemHolder.thumbView.setVisibility(View.VISIBLE);
                } else {
                    // With no usable URL the thumbnail is hidden entirely rather than left blank.
                    itemHolder.thumbView.setVisibility(View.GONE);
                }
            } else {
                itemHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            // showTabBar decides the header layout here, so it must be set before the list creates
            // its first header.
            if (showTabBar) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
                viewHolder = new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer_notabbar, parent, false);
                viewHolder = new HeaderViewHolder(view);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);

            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            // Theme badge colors are applied once per holder, at creation.
            itemViewHolder.badgeView.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            itemViewHolder.badgeView.setBadgeTextColor(context.themeManager.getBadgeTextColor());

            com.facebook.drawee.generic.RoundingParams roundingParams = com.facebook.drawee.generic.RoundingParams.fromCornersRadius(0f);
            // Icon shape 1 gives circular thumbnails; any other value gives corners with a 10 dp
            // radius.
            if (context.preferences.getIconShape() == 1) {
                roundingParams.setRoundAsCircle(true);
            } else {
                roundingParams.setCornersRadius(Float.valueOf(DimensionUtils.dpToPx(context, 10.0F)));
            }

            // Overlay-color rounding paints the cut-off corners in a solid color, so that color is
            // matched to the dark or light background behind the thumbnail.
            if (context.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            } else {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }

            itemViewHolder.thumbView.getHierarchy().setRoundingParams(roundingParams);

            viewHolder = itemViewHolder;
        }
        return viewHolder;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public q.rorbin.badgeview.Badge badgeView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public TextView titleView;
        public TextView subtitleView;
        public MaterialCardView cardView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.titleView = itemView.findViewById(R.id.home_item_title);
            this.subtitleView = itemView.findViewById(R.id.home_item_subtitle);
            this.thumbView = itemView.findViewById(R.id.home_item_thumb);
            this.thumbWrap = itemView.findViewById(R.id.home_item_thumb_wrap);

            // The badge is drawn over the thumbnail wrapper with no shadow or offset; its colors
            // are set in onCreateViewHolder.
            q.rorbin.badgeview.QBadgeView badge = new q.rorbin.badgeview.QBadgeView(itemView.getContext());
            badge.setShowShadow(false);
            badge.setGravityOffset(0.0F, 0.0F, true);
            badge.bindTarget(thumbWrap);

            this.badgeView = badge;
        }
    }
}
