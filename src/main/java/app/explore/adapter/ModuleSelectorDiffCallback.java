/*
 * Tells DiffUtil how the module list in ModuleSelectorAdapter changed, comparing old and new
 * ModuleItem entries by position.
 */
package app.explore.adapter;

import app.explore.ModuleSelectorFragment;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ModuleSelectorDiffCallback extends DiffUtil.Callback {
    public List<ModuleSelectorFragment.ModuleItem> newItems;
    public List<ModuleSelectorFragment.ModuleItem> oldItems;

    /**
     * The new list comes first and the old list second, matching the order updateItems passes
     * them.
     */
    public ModuleSelectorDiffCallback(List<ModuleSelectorFragment.ModuleItem> newItems, List<ModuleSelectorFragment.ModuleItem> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    // Change payload for a pair of positions
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The default returns null, so change notifications carry no payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

    // Contents of matching entries are always treated as equal
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Matched pairs always count as unchanged, so DiffUtil emits no change events, and a kept
        // item's new title or checked state is not rebound through updateItems.
        return true;
    }

    // Whether the old and new entries stand for the same item
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Rules in order: two nulls match, a single null differs, the same reference matches, a
        // null type differs, and otherwise the icon names must be non-null and equal; two typed
        // items with iconName "mail" match even when their titles differ.
        ModuleSelectorFragment.ModuleItem oldItem = oldItems.get(oldItemPosition);
        ModuleSelectorFragment.ModuleItem newItem = newItems.get(newItemPosition);

        if (oldItem == null && newItem == null) {
            return true;
        }

        if (oldItems.get(oldItemPosition) == null || newItems.get(newItemPosition) == null) {
            return false;
        }

        if (oldItem == newItem) {
            return true;
        }

        if (oldItem.type == null || newItem.type == null) {
            return false;
        }

        if (!(oldItem.iconName != null && newItem.iconName != null && oldItem.iconName.equals(newItem.iconName))) {
            return false;
        }

        return true;
    }

    // Size of the new list
    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    // Size of the old list
    @Override
    public int getOldListSize() {
        return oldItems.size();
    }
}
