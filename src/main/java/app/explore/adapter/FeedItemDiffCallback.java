/*
 * DiffUtil callback for lists of feed items. It pairs rows by feed item id and delegates the
 * content check to FeedItem.compare.
 */
package app.explore.adapter;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;

import java.util.List;

public class FeedItemDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    public List<FeedItem> newList;
    public List<FeedItem> oldList;
    /**
     * Passed on to FeedItem.compare. It starts as false and can be changed through this public
     * field before the diff is calculated.
     */
    public boolean showDetails;
    public ApplicationContext context;

    public FeedItemDiffCallback(ApplicationContext context, List<FeedItem> newList, List<FeedItem> oldList) {
        this.newList = newList;
        this.oldList = oldList;
        this.showDetails = false;
        this.context = context;
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // If either side is null, the pair counts as unchanged and is not rebound.
        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null) {
            return true;
        }
        FeedItem item = oldList.get(oldItemPosition);
        return item.compare(newList.get(newItemPosition), showDetails, context);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Two null slots count as the same item, and a null slot never matches a real item.
        // Otherwise the ids are compared with equals, so the old item's id must not be null.
        if (oldList.get(oldItemPosition) == null && newList.get(newItemPosition) == null) {
            return true;
        }
        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null) {
            return false;
        }
        return oldList.get(oldItemPosition).getFeedItemId().equals(newList.get(newItemPosition).getFeedItemId());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

}
