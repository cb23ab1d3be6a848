/*
 * Tells RecyclerView's DiffUtil how two snapshots of explore items differ, so an adapter can
 * animate only the rows that changed. DiffUtil first calls areItemsTheSame to pair old and new
 * rows, then calls areContentsTheSame on each pair to decide whether that row must be rebound.
 * Both lists are read by index throughout the calculation and must not change while it runs.
 */
package app.explore.adapter;

import app.explore.ExploreFragment;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

public class ChannelDiffCallback extends DiffUtil.Callback {
    public List<ExploreFragment.ExploreItem> newList;
    public List<ExploreFragment.ExploreItem> oldList;

    public ChannelDiffCallback(List<ExploreFragment.ExploreItem> newList, List<ExploreFragment.ExploreItem> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getNewListSize() {
        // A null new list counts as empty, so a diff against it reports every old row as removed.
        if (newList == null) {
            return 0;
        }
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ExploreFragment.ExploreItem oldItem = oldList.get(oldItemPosition);
        ExploreFragment.ExploreItem newItem = newList.get(newItemPosition);

        // If either side is null, the pair counts as unchanged. Otherwise only the title and the
        // subscription flag are compared, so a change to any other field does not trigger a
        // rebind.
        if (oldItem != null && newItem != null) {
            if (!Objects.equals(oldItem.title, newItem.title) || oldItem.isSubscribed != newItem.isSubscribed) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ExploreFragment.ExploreItem oldItem = oldList.get(oldItemPosition);
        ExploreFragment.ExploreItem newItem = newList.get(newItemPosition);
        if (oldItem == null && newItem == null) {
            return true;
        }
        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null) {
            return false;
        }
        if (oldItem == newItem) {
            return true;
        }
        // Items pair up when both have a type and their non-null guids are equal. The type values
        // themselves are not compared, so two items with the same guid but different types still
        // match.
        if (oldItem.type != null && newItem.type != null
                && oldItem.guid != null && newItem.guid != null
                && oldItem.guid.equals(newItem.guid)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

}
