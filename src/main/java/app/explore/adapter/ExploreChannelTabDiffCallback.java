/*
 * Item-level DiffUtil callback for channel entries on the tab setup screen. Unlike the list-based
 * callbacks, it receives the two items directly rather than their positions.
 */
package app.explore.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.explore.ExploreChannelTabFragment;

import java.util.Objects;

public class ExploreChannelTabDiffCallback extends DiffUtil.ItemCallback<ExploreChannelTabFragment.ExploreChannelItem> {

    public ExploreChannelTabDiffCallback() {
    }

    @Override
    public boolean areContentsTheSame(ExploreChannelTabFragment.ExploreChannelItem oldItem, ExploreChannelTabFragment.ExploreChannelItem newItem) {
        // A pair is unchanged only when the name, added flag, tab flag and tab order all match. If
        // either item is null, the pair counts as unchanged.
        if (oldItem != null && newItem != null) {
            if (!Objects.equals(oldItem.name, newItem.name)
                    || oldItem.isAdded != newItem.isAdded
                    || oldItem.isTab != newItem.isTab
                    || oldItem.tabOrder != newItem.tabOrder) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean areItemsTheSame(ExploreChannelTabFragment.ExploreChannelItem oldItem, ExploreChannelTabFragment.ExploreChannelItem newItem) {
        if (oldItem == null && newItem == null) {
            return true;
        }
        if (oldItem == null || newItem == null) {
            return false;
        }
        if (oldItem == newItem) {
            return true;
        }
        // Tab order is part of identity here. Giving a channel a new order therefore makes
        // DiffUtil see a removal plus an insertion, not a changed or moved row.
        if (oldItem.type != null && newItem.type != null
                && oldItem.guid != null && newItem.guid != null
                && oldItem.guid.equals(newItem.guid)
                && newItem.tabOrder == oldItem.tabOrder) {
            return true;
        }
        return false;
    }

}
