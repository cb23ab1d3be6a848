/*
 * DiffUtil callback for the group dialog's list. ExploreGroupAdapter.setItems uses it to turn a
 * full replacement of its items into per-row insert, remove and move notifications. Rows are
 * paired by guid, and a paired row is never reported as changed.
 */
package app.explore.adapter;

import app.explore.ExploreGroupDialog;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ExploreGroupDiffCallback extends DiffUtil.Callback {
    public List<ExploreGroupDialog.GroupItem> newList;
    public List<ExploreGroupDialog.GroupItem> oldList;

    public ExploreGroupDiffCallback(List<ExploreGroupDialog.GroupItem> newList, List<ExploreGroupDialog.GroupItem> oldList) {
        this.newList = newList;
        this.oldList = oldList;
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
        // Always true, so the diff never rebinds a paired row. Content changes must be shown
        // another way, for example through ExploreGroupAdapter.refreshItem.
        return true;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ExploreGroupDialog.GroupItem oldItem = oldList.get(oldItemPosition);
        ExploreGroupDialog.GroupItem newItem = newList.get(newItemPosition);
        if (oldItem == null && newItem == null) {
            return true;
        }
        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null) {
            return false;
        }
        if (oldItem == newItem) {
            return true;
        }
        // Pairs items that both have non-null types and equal non-null guids. An item without a
        // guid matches only the same object.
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
