package app.explore.adapter;

import app.explore.ModuleSelectorFragment;

import java.util.List;

public class ListDiffCallback extends c.w.e.f.b {
    public List<ModuleSelectorFragment.ModuleItem> newItems;
    public List<ModuleSelectorFragment.ModuleItem> oldItems;

    public ListDiffCallback(List<ModuleSelectorFragment.ModuleItem> newItems, List<ModuleSelectorFragment.ModuleItem> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    // Change payload for a pair of positions
    @Override
    public Object c(int oldItemPosition, int newItemPosition) {
        return super.c(oldItemPosition, newItemPosition);
    }

    // Contents of matching entries are always treated as equal
    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        return true;
    }

    // Whether the old and new entries stand for the same item
    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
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
    public int d() {
        return newItems.size();
    }

    // Size of the old list
    @Override
    public int e() {
        return oldItems.size();
    }
}
