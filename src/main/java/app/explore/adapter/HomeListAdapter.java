/*
 * Drives the explore home list, where each ExploreItem's type string picks one of four row kinds:
 * a header, a group title, a search box or a regular item card. getItemViewType maps the type to a
 * view-type number and onCreateViewHolder inflates the matching layout, so the two must stay in
 * step. Item rows show a title, an optional subtitle, a badge over the thumbnail and a thumbnail
 * taken from the first available image URL. The search row passes queries and clears to the owning
 * ExploreFragment. setItems swaps in a new list and sends change notifications computed by
 * DiffUtil.
 */
package app.explore.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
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

import app.util.PixelLog;
import app.explore.ExploreFragment;
import app.explore.ExploreFragment.ExploreItem;
import app.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Row for type "_GROUP"; it shows only the group title.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.group_title);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrapLayout;
        /**
         * Badge drawn over thumbWrapLayout; the constructor builds it in code rather than
         * inflating it from the layout.
         */
        public q.rorbin.badgeview.Badge badgeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.home_item_root);
            cardView = itemView.findViewById(R.id.card_view);
            titleView = itemView.findViewById(R.id.home_item_title);
            subtitleView = itemView.findViewById(R.id.home_item_subtitle);
            thumbView = itemView.findViewById(R.id.home_item_thumb);
            thumbWrapLayout = itemView.findViewById(R.id.home_item_thumb_wrap);
            // The badge colors set here come from resources; onCreateViewHolder replaces them with
            // the theme manager's badge colors right after construction.
            q.rorbin.badgeview.QBadgeView v = new q.rorbin.badgeview.QBadgeView(itemView.getContext());
            v.setBadgePadding(0f, true);
            v.setBadgeTextSize(17f, true);
            v.setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color));
            v.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color));
            v.setShowShadow(false);
            v.setGravityOffset(0f, 0f, true);
            v.bindTarget(thumbWrapLayout);
            this.badgeView = v;
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchView = itemView.findViewById(R.id.search_edittext);
        }
    }

    /**
     * Row for type "_HEADER"; it binds nothing, since all its content comes from the inflated
     * layout.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ApplicationContext context;
    /**
     * Held by reference; setItems clears and refills this same list object, so a caller holding it
     * sees the new contents.
     */
    public List<ExploreItem> items;
    /**
     * A 150 dp square target given to every thumbnail request, so Fresco decodes images near that
     * size rather than at full resolution.
     */
    public com.facebook.imagepipeline.common.ResizeOptions imageSize;
    /**
     * Title size in dp. It is 13 on phones; on tablets the compound multiply turns 13 * 1.2 = 15.6
     * back into an int, giving 15.
     */
    public int textSize;
    public int itemLayoutRes;
    /**
     * Fixed at construction; unlike FileListAdapter, this adapter does not re-read the theme on
     * each bind.
     */
    public boolean darkTheme;
    /**
     * Chooses which of two header layouts the header row inflates.
     */
    public boolean showTabBar;
    /**
     * Receives search requests from the search row.
     */
    public ExploreFragment source;

    public HomeListAdapter(ApplicationContext context, ExploreFragment source, List<ExploreItem> items, int itemLayoutRes, boolean showTabBar, boolean darkTheme) {
        this.context = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        this.darkTheme = darkTheme;
        this.source = source;
        this.showTabBar = showTabBar;

        final int imageSize = DimensionUtils.dpToPx(context, 150.0F);
        this.imageSize = new com.facebook.imagepipeline.common.ResizeOptions(imageSize, imageSize);
        this.textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            this.textSize *= 1.2f;
        }
    }

    public ExploreItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Requests a rebind of only the first row equal to item, and ignores items not in the list.
     * The item is passed as the payload, but no payload-aware bind is overridden, so the full
     * onBindViewHolder runs.
     */
    public void refreshItem(ExploreItem item) {
        if (items == null || item == null) {
            return;
        }

        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position, item);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Types are compared exactly: "_HEADER" is 0, "_GROUP" is 2 and "_SEARCH" is 3. Any other
     * value, or a null type, is a regular item, 1. onBindViewHolder repeats the same string tests,
     * so a new row kind needs changes in this method, onBindViewHolder and onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        ExploreItem item = items.get(position);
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

    /**
     * Diffs the new list against the current one and dispatches the resulting inserts, removals,
     * moves and changes. It then copies the new entries into the existing list object rather than
     * replacing the reference.
     */
    public void setItems(List<ExploreItem> items) {
        ChannelDiffCallback callback = new ChannelDiffCallback(items, this.items);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        result.dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ExploreItem item = items.get(position);
        // Header rows need no binding.
        if (item.type != null && item.type.equals("_HEADER")) // Header
        {
        } else if (item.type != null && item.type.equals("_GROUP")) // Group
        {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.titleView.setText(item.title);
            if (darkTheme) {
                groupHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                groupHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else if (item.type != null && item.type.equals("_SEARCH")) // Search
        {
            final SearchViewHolder searchHolder = (SearchViewHolder) holder;
            // The clear icon sits at the end of the text: on the left in right-to-left layouts, on
            // the right otherwise.
            if (context.isRtl()) {
                searchHolder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // Listeners are set again on every bind, replacing those left on a recycled holder.
            searchHolder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionID, KeyEvent keyEvent) {
                    // Only the keyboard's search action starts a search, with surrounding
                    // whitespace trimmed. The keyboard is then hidden and returning true consumes
                    // the action; other actions return false and get default handling.
                    if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                        source.startSearch(view.getText().toString().trim());

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchHolder.searchView.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });
            searchHolder.searchView.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // Clearing the text starts a search with null, not an empty string.
                    source.startSearch(null);
                }
            });
            if (darkTheme) {
                searchHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                searchHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }

        } else
        {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(item.title);
            if (darkTheme) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                itemHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                itemHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }
            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // Tablets also get a bold title, on top of the larger text size chosen in the
            // constructor.
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }
            // isEmpty covers both null and the empty string; either one hides the subtitle and
            // frees its space.
            if (TextUtils.isEmpty(item.subscribers)) {
                itemHolder.subtitleView.setVisibility(View.GONE);
            } else {
                itemHolder.subtitleView.setVisibility(View.VISIBLE);
                itemHolder.subtitleView.setText(item.subscribers);
            }
            // The badge text has two sources. A subscribed item shows "√", overriding any badge
            // text, and gets the selected background. An unsubscribed item shows its own badge, or
            // none when badge is null. For example, badge "3" with isSubscribed false shows 3, and
            // the same item when subscribed shows √.
            if (item.badge == null) {
                itemHolder.badgeView.hide(false);
            } else {
                itemHolder.badgeView.setBadgeText(item.badge);
            }
            if (item.isSubscribed) {
                itemHolder.badgeView.setBadgeText("√");
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                if (item.badge == null)
                    itemHolder.badgeView.hide(false);
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }
            // Builds one request per image URL, in list order. A URL whose request cannot be built
            // is logged and skipped, so the other URLs are still used.
            List<com.facebook.imagepipeline.request.ImageRequest> requestList = new ArrayList<>();
            if (item.imageUrls != null && item.imageUrls.size() > 0) {

                for (String imageUrl : item.imageUrls) {
                    try {
                        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl));
                        imageRequestBuilder.setLocalThumbnailPreviewsEnabled(false);
                        imageRequestBuilder.setResizeOptions(imageSize);
                        com.facebook.imagepipeline.request.ImageRequest imageRequest = imageRequestBuilder.build();
                        requestList.add(imageRequest);
                    } catch (Exception ex) {
                        PixelLog.logException(ex);
                    }
                }
            }

            com.facebook.imagepipeline.request.ImageRequest[] requests = new com.facebook.imagepipeline.request.ImageRequest[requestList.size()];
            requestList.toArray(requests);

            if (requests.length > 0) {
                com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
                // Fresco shows the first request in the array whose image is available; false
                // skips a cache-only first pass over the array.
                builder.setFirstAvailableImageRequests(requests, false);
                builder.setAutoPlayAnimations(false);
                // Reusing the old controller lets a recycled holder avoid building a new one from
                // scratch.
                builder.setOldController(itemHolder.thumbView.getController());
                com.facebook.drawee.controller.AbstractDraweeController controller = builder.build();
                itemHolder.thumbView.setController(controller);
                itemHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                // With no usable URLs the controller is cleared, so a recycled holder does not
                // keep the previous item's thumbnail.
                itemHolder.thumbView.setController(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These view-type numbers must match getItemViewType: 0 is the header, 2 a group, 3 the
        // search row and anything else an item.
        if (viewType == 0) {
            int headerFooterLayoutRes = showTabBar ? R.layout.home_list_header_footer : R.layout.home_list_header_footer_notabbar;
            View v = LayoutInflater.from(parent.getContext()).inflate(headerFooterLayoutRes, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(v);
            return vh;
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The group tag takes the theme's primary color once, at creation; rebinding does not
            // recolor it.
            v.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            GroupViewHolder vh = new GroupViewHolder(v);
            return vh;
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            SearchViewHolder vh = new SearchViewHolder(v);
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            ItemViewHolder vh = new ItemViewHolder(v);
            // These theme badge colors replace the resource colors set by the holder's
            // constructor.
            vh.badgeView.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            vh.badgeView.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return vh;
        }
    }

}
