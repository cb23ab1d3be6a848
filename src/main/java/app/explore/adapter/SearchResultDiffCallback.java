package app.explore.adapter;

import app.explore.ExploreChannelTabFragment;

public class SearchResultDiffCallback extends c.w.e.f.d_2<ExploreChannelTabFragment.ExploreChannelItem> {

    public SearchResultDiffCallback() {
    }

    @Override
    public boolean a(ExploreChannelTabFragment.ExploreChannelItem oldItem, ExploreChannelTabFragment.ExploreChannelItem newItem) {
        if (oldItem != null && newItem != null) {
            if (oldItem.name != null && newItem.name != null
                    && (!oldItem.name.equals(newItem.name)
                    || oldItem.isAdded != newItem.isAdded
                    || oldItem.isTab != newItem.isTab
                    || oldItem.tabOrder != newItem.tabOrder)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean b(ExploreChannelTabFragment.ExploreChannelItem oldItem, ExploreChannelTabFragment.ExploreChannelItem newItem) {
        if (oldItem == null && newItem == null) {
            return true;
        }
        if (oldItem == null || newItem == null) {
            return false;
        }
        if (oldItem == newItem) {
            return true;
        }
        if (oldItem.type != null && newItem.type != null
                && oldItem.guid != null && newItem.guid != null
                && oldItem.guid.equals(newItem.guid)
                && newItem.tabOrder == oldItem.tabOrder) {
            return true;
        }
        return false;
    }

}
