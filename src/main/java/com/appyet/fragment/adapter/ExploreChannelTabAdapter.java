/*
 * Binds each Explore channel item to a row view for BaseQuickAdapter. It sets the title with a
 * theme-dependent color, the tab switch state, the divider, and an icon loaded by Fresco from the
 * first image URL that loads. Implementing DraggableModule makes the library's drag support
 * available to the rows.
 */
package com.appyet.fragment.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.explore.ExploreChannelTabFragment.ExploreChannelItem;

/**
 * The rows of Explore's tab page: icon, name, the "show as tab" switch, the row menu and the drag handle.
 */
public class ExploreChannelTabAdapter extends BaseQuickAdapter<ExploreChannelItem, BaseViewHolder> implements DraggableModule {

    /**
     * Supplies the resources and the theme manager used to pick the title color.
     */
    public final ApplicationContext context;

    /**
     * itemLayoutRes is the row layout inflated by BaseQuickAdapter for each item; the items list
     * is handed to the base class.
     */
    public ExploreChannelTabAdapter(ApplicationContext context, List<ExploreChannelItem> items, int itemLayoutRes) {
        super(itemLayoutRes, items);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ExploreChannelItem item) {
        TextView title = holder.getView(R.id.explore_group_title);
        title.setText(item.name);
        // Dark theme uses the dark title color, otherwise the light one, looked up again on each
        // bind.
        title.setTextColor(context.getResources().getColor(context.themeManager.isDarkTheme() ? R.color.theme_dark_title : R.color.theme_light_title));
        SwitchButton tabSwitch = holder.getView(R.id.explore_group_switch);
        // Sets the switch without raising a change event, so binding a row does not count as the
        // user toggling it.
        tabSwitch.setCheckedImmediatelyNoEvent(item.isTab);
        // Divider visibility comes per item, and GONE also removes its space from the layout.
        holder.getView(R.id.explore_group_divider).setVisibility(item.showDivider ? View.VISIBLE : View.GONE);

        List<ImageRequest> requests = new ArrayList<>();
        // A null URL list yields no requests, and the icon gets no image.
        if (item.imageUrls != null) {
            for (String url : item.imageUrls) {
                requests.add(ImageRequest.fromUri(Uri.parse(url)));
            }
        }
        SimpleDraweeView icon = holder.getView(R.id.explore_group_icon);
        icon.setController(Fresco.newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requests.isEmpty() ? null : requests.toArray(new ImageRequest[0]), false)
                .setOldController(icon.getController())
                .build());
    }
}
