/*
 * Shows the explore group dialog as a RecyclerView list with four row kinds: headers, group
 * titles, a search box, and selectable items with a thumbnail and a badge. getItemViewType maps
 * each item's type string to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the same item. The items list is shared with whoever passed it
 * in. setItems updates that list in place after diffing the new results against it with
 * ExploreGroupDiffCallback. Images load through Fresco with a downscale size computed once in the
 * constructor.
 */
package app.explore.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.explore.ExploreGroupDialog;
import app.util.PixelLog;
import app.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies resources, theme colors, RTL direction and system services during row creation and
     * binding.
     */
    public ApplicationContext context;
    public List<ExploreGroupDialog.GroupItem> items;
    /**
     * Layout inflated for ordinary item rows; the other row kinds use fixed layouts.
     */
    public int layoutRes;
    public com.facebook.imagepipeline.common.ResizeOptions thumbSize;
    public int textSize;

    public ExploreGroupAdapter(ApplicationContext context, ExploreGroupDialog exploreGroupDialog, List<ExploreGroupDialog.GroupItem> items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        // 150 dp converted to pixels. The ResizeOptions ask Fresco to decode thumbnails at about
        // this square size instead of at full resolution.
        int imageSize = DimensionUtils.dpToPx(context, 150.0F);
        this.thumbSize = new com.facebook.imagepipeline.common.ResizeOptions(imageSize, imageSize);
        this.textSize = 13;

        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // The compound assignment narrows back to int, so on tablets 13 × 1.2 = 15.6 becomes
            // 15 dp.
            this.textSize *= 1.2f;
        }
    }

    public ExploreGroupDialog.GroupItem getItem(int position) {
        return items.get(position);
    }

    public List<ExploreGroupDialog.GroupItem> getItems() {
        return items;
    }

    public void refreshItem(ExploreGroupDialog.GroupItem item) {
        if (items != null && item != null) {
            // indexOf matches by equals, and an item not found in the list is ignored without any
            // notification.
            int location = items.indexOf(item);
            if (location >= 0) {
                // Passing the item as a payload lets RecyclerView do a partial rebind of this one
                // row. This adapter overrides only the two-argument onBindViewHolder, so the row
                // is bound in full either way.
                notifyItemChanged(location, item);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Type strings map to view types: 0 for header, 2 for group, 3 for search. Any other or null
     * type, which covers plain items, maps to 1. These numbers must match the branches in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        ExploreGroupDialog.GroupItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    public void setItems(List<ExploreGroupDialog.GroupItem> results) {
        // The diff is computed while this.items still holds the old rows. Only afterward is the
        // list emptied and refilled, so the same list object stays referenced by both the adapter
        // and its caller.
        DiffUtil.calculateDiff(new ExploreGroupDiffCallback(results, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(results);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ExploreGroupDialog.GroupItem item = items.get(position);
        // These are the same type tests as in getItemViewType, which keeps each cast to the holder
        // class created for that view type valid.
        if (item.type != null && item.type.equals("_HEADER")) {
            // header rows have nothing to bind
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.titleView.setText(item.title);
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            final SearchViewHolder searchHolder = (SearchViewHolder) holder;
            // The clear icon goes at the start of the line: left in right-to-left layouts, right
            // otherwise.
            if (context.isRtl()) {
                searchHolder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            searchHolder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the search key action hides the keyboard and reports the event as
                    // handled. Any other action returns false, so the text field's default
                    // handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager inputMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMM.hideSoftInputFromWindow(searchHolder.searchView.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });

            searchHolder.searchView.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {

                }
            });
        } else {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(item.title);
            // The title color is set on every bind because holders are recycled between rows.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
            // Size is in dp, using the value scaled once for tablets in the constructor.
            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // With no status label the badge is hidden; otherwise the label is shown, though the
            // selection check below may still replace it.
            if (item.statusLabel == null) {
                itemHolder.badgeView.hide(false);
            } else {
                itemHolder.badgeView.setBadgeText(item.statusLabel);
            }

            // Selection wins over the status label: a selected row always shows the check mark and
            // the highlighted background. An unselected row without a label gets empty badge text,
            // so a recycled holder does not keep an old mark.
            if (item.selected) {
                itemHolder.badgeView.setBadgeText("√");
                itemHolder.itemRoot.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                if (item.statusLabel == null)
                    itemHolder.badgeView.setBadgeText("");
                itemHolder.itemRoot.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                for (String imageUrl : item.imageUrls) {
                    try {
                        // Each URL becomes its own request. A URL that fails to parse or build is
                        // logged and skipped, so the remaining URLs can still load.
                        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl));
                        imageRequestBuilder.setLocalThumbnailPreviewsEnabled(false);
                        imageRequestBuilder.setResizeOptions(thumbSize);
                        com.facebook.imagepipeline.request.ImageRequest request = imageRequestBuilder.build();
                        requests.add(request);
                    } catch (Exception e) {
                        PixelLog.logException(e);
                    }
                }
            }

            com.facebook.imagepipeline.request.ImageRequest[] requestArray = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
            if (requestArray.length > 0) {
                // Fresco shows the first request, in list order, whose image is available. It
                // reuses the holder's previous controller and does not start animations
                // automatically.
                com.facebook.drawee.controller.AbstractDraweeController ctrl = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requestArray, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(itemHolder.thumbView.getController()).build();
                itemHolder.thumbView.setController(ctrl);
                itemHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                // With no usable URL the controller is removed, so a recycled row does not keep
                // another item's image.
                itemHolder.thumbView.setController(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The small tag beside group titles takes the theme's accent color once, when the row
            // is created.
            view.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getAccentColor());
            viewHolder = new GroupViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            viewHolder = new SearchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            // Theme badge colors replace the resource colors that the holder set in its
            // constructor.
            itemViewHolder.badgeView.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            itemViewHolder.badgeView.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            viewHolder = itemViewHolder;
        }
        return viewHolder;
    }

    /**
     * Header rows hold no views to bind.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.group_title);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchView;

        public SearchViewHolder(View view) {
            super(view);
            searchView = view.findViewById(R.id.search_edittext);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public q.rorbin.badgeview.Badge badgeView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public TextView titleView;
        public TextView subtitleView;
        public RelativeLayout itemRoot;
        public MaterialCardView cardView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.itemRoot = itemView.findViewById(R.id.home_item_root);
            this.titleView = itemView.findViewById(R.id.home_item_title);
            this.subtitleView = itemView.findViewById(R.id.home_item_subtitle);
            this.thumbView = itemView.findViewById(R.id.home_item_thumb);
            this.thumbWrap = itemView.findViewById(R.id.home_item_thumb_wrap);

            // The badge is drawn over the thumbnail wrapper with no padding, shadow or offset and
            // a text size of 17. The colors set here come from resources and are replaced by theme
            // colors in onCreateViewHolder.
            q.rorbin.badgeview.QBadgeView badge = new q.rorbin.badgeview.QBadgeView(itemView.getContext());
            badge.setBadgePadding(0.0F, true);
            badge.setBadgeTextSize(17.0F, true);
            badge.setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color));
            badge.setShowShadow(false);
            badge.setGravityOffset(0.0F, 0.0F, true);
            badge.bindTarget(thumbWrap);
            this.badgeView = badge;

            this.badgeView.setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color));
            this.badgeView.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }
}
