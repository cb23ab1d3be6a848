/*
 * Drives a RecyclerView of module choices built from ModuleSelectorFragment.ModuleItem entries,
 * split by the item's type string into header rows, group title rows and selectable item rows.
 * getItemViewType maps "_HEADER" to 0, "_GROUP" to 2 and anything else, null included, to 1, and
 * onCreateViewHolder and onBindViewHolder branch the same way. An item row shows a title, a Fresco
 * thumbnail tried from the item's imageUrls in order, and a check badge with a selected background
 * when the item is checked. updateItems replaces the list through ModuleSelectorDiffCallback so
 * RecyclerView gets insert, remove and move notifications, while refreshItem rebinds a single
 * entry in place.
 */
package app.explore.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.explore.ModuleSelectorFragment;
import app.util.DimensionUtils;
import app.util.PixelLog;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ModuleSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of theme colours and resources for creation and binding.
     */
    public ApplicationContext context;
    /**
     * Shared by reference with the caller and mutated in place by updateItems, so it must be a
     * mutable list.
     */
    public List<ModuleSelectorFragment.ModuleItem> items;
    public int itemLayoutId;
    /**
     * Square decode size for every thumbnail request, from DimensionUtils.dpToPx for 150 dp.
     */
    public com.facebook.imagepipeline.common.ResizeOptions resizeOptions;
    /**
     * Title text size in dip, applied to every item row on bind.
     */
    public int textSize;

    public ModuleSelectorAdapter(ApplicationContext context, List<ModuleSelectorFragment.ModuleItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        int dpSize = DimensionUtils.dpToPx(context, 150.0F);
        this.resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(dpSize, dpSize);
        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // On tablets 13 * 1.2f is 15.6, which the cast truncates to 15 dip.
            textSize = (int) (textSize * 1.2f);
        }
    }

    public ModuleSelectorFragment.ModuleItem getItem(int index) {
        // Requires a non-null list and an index in range; List.get throws otherwise.
        return items.get(index);
    }

    public List<ModuleSelectorFragment.ModuleItem> getItems() {
        // Returns the live list rather than a copy, so changes the caller makes show up in the
        // adapter without any notification.
        return items;
    }

    public void refreshItem(ModuleSelectorFragment.ModuleItem item) {
        if (items != null && item != null) {
            // indexOf finds the first entry equal to item by ModuleItem's equals; an item not in
            // the list gives -1, and nothing is notified.
            int index = items.indexOf(item);
            if (index >= 0) {
                // The item is passed as the payload, but only the two-argument onBindViewHolder is
                // overridden, so RecyclerView's default routes the rebind there and the payload
                // goes unused.
                notifyItemChanged(index, item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ModuleSelectorFragment.ModuleItem item = items.get(position);
        // A null type falls through to 1, so typeless entries are bound as ordinary items.
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else {
            return 1;
        }
    }

    public void updateItems(List<ModuleSelectorFragment.ModuleItem> newItems) {
        // The diff is computed and dispatched while items still holds the old entries, and only
        // then is the same list object cleared and refilled; calculateDiff must finish before
        // clear because the callback reads this very list.
        DiffUtil.calculateDiff(new ModuleSelectorDiffCallback(newItems, items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on type with the same tests as getItemViewType, so each holder cast matches the
        // holder onCreateViewHolder built for this position.
        final ModuleSelectorFragment.ModuleItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            // Header rows show no data
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupHolder groupHolder = ((GroupHolder) holder);
            // Group rows only show their title; the tag bar colour was fixed at creation.
            groupHolder.titleView.setText(item.title);
        } else {
            final ItemHolder holder2 = ((ItemHolder) holder);
            holder2.titleView.setText(item.title);

            // Theme colour, text size and tablet bold are reapplied on each bind, so rows bound
            // after a theme change use the current colour.
            if (context.themeManager.isDarkTheme()) {
                holder2.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                holder2.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
            holder2.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                holder2.titleView.setTypeface(null, Typeface.BOLD);
            }

            // Checked rows set the √ badge text and the selected background; unchecked rows hide
            // the badge without animation and use the plain background.
            if (item.checked) {
                holder2.badge.setBadgeText("\u221a");
                holder2.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                holder2.badge.hide(false);
                holder2.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            List<com.facebook.imagepipeline.request.ImageRequest> requestList = new ArrayList<>();
            // URLs are tried in list order; a URL whose request fails to build is logged through
            // PixelLog and skipped, so the rest of the list still loads.
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                for (String url : item.imageUrls) {
                    try {
                        ImageRequestBuilder urlRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
                        // Fresco's preview from a local file's embedded thumbnail is turned off
                        // for each URL request.
                        urlRequestBuilder.setLocalThumbnailPreviewsEnabled(false);
                        urlRequestBuilder.setResizeOptions(this.resizeOptions);
                        com.facebook.imagepipeline.request.ImageRequest urlRequest = urlRequestBuilder.build();
                        requestList.add(urlRequest);
                    } catch (Exception e) {
                        PixelLog.logException(e);
                    }
                }
            }

            com.facebook.imagepipeline.request.ImageRequest[] imageRequestArray = requestList.toArray(new com.facebook.imagepipeline.request.ImageRequest[requestList.size()]);
            // With at least one request built, Fresco shows the first that yields an image, and
            // the old controller is reused for recycled rows.
            if (imageRequestArray.length > 0) {
                com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
                builder.setFirstAvailableImageRequests(imageRequestArray, false);
                builder.setAutoPlayAnimations(false);
                builder.setOldController(holder2.thumbView.getController());

                com.facebook.drawee.controller.AbstractDraweeController controller = builder.build();
                holder2.thumbView.setController(controller);
                holder2.thumbView.setVisibility(View.VISIBLE);
            } else {
                // When no URL is usable, the controller is cleared so a recycled row does not keep
                // another module's image; visibility is left as it was.
                holder2.thumbView.setController(null);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows are a static layout with nothing bound to them.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            return new HeaderHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The group tag bar takes the primary colour once, at creation.
            v.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return new GroupHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            ItemHolder holder = new ItemHolder(v);
            // These theme colours replace the resource colours that ItemHolder's constructor set
            // on the badge.
            holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return holder;
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View view) {
            super(view);
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.group_title);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView titleView;
        public SimpleDraweeView thumbView;
        /**
         * Check badge bound to thumbWrap in the constructor; onBindViewHolder sets or hides it for
         * each row.
         */
        public q.rorbin.badgeview.Badge badge;
        public LinearLayout thumbWrap;

        public ItemHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.home_item_root);
            titleView = v.findViewById(R.id.home_item_title);
            thumbView = v.findViewById(R.id.home_item_thumb);
            thumbWrap = v.findViewById(R.id.home_item_thumb_wrap);

            // The badge is a QBadgeView attached to the thumbnail wrapper, with no padding, shadow
            // or gravity offset and a text size of 17.
            q.rorbin.badgeview.QBadgeView badgeCheck = new q.rorbin.badgeview.QBadgeView(v.getContext());
            badgeCheck.setBadgePadding(0f, true);
            badgeCheck.setBadgeTextSize(17f, true);
            badgeCheck.setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badgeCheck.setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color));
            badgeCheck.setShowShadow(false);
            badgeCheck.setGravityOffset(0f, 0f, true);
            badgeCheck.bindTarget(thumbWrap);
            badge = badgeCheck;
            // Starts with the √ sign; the colours set here and above are later overridden by
            // onCreateViewHolder with theme colours.
            badge.setBadgeText("\u221a");
            badge.setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }
}
