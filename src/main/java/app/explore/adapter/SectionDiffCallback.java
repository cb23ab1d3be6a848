/*
 * DiffUtil callback used by SectionListAdapter.setItems. Headers are matched without regard to
 * their ids, while other sections are paired by id. A pair counts as changed when its collapsed
 * state, header state, id or subtitle differs.
 */
package app.explore.adapter;

import app.explore.SectionData;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class SectionDiffCallback extends DiffUtil.Callback {
    public List<SectionData.Section> newList;
    public List<SectionData.Section> oldList;

    public SectionDiffCallback(List<SectionData.Section> newList, List<SectionData.Section> oldList) {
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
        SectionData.Section oldSection = oldList.get(oldItemPosition);
        SectionData.Section newSection = newList.get(newItemPosition);

        // Any difference in collapsed or header state marks the pair as changed before other
        // fields are checked.
        if (oldSection.isCollapsed == newSection.isCollapsed
                && oldSection.isHeader == newSection.isHeader) {
            if (!oldSection.isHeader && !newSection.isHeader
                    && !oldSection.id.equals(newSection.id)) {
                return false;
            }

            // Together these three tests require the subtitles to be both null or equal. For
            // example, old "3" with new "4" returns false, null with "3" returns false, and null
            // with null passes.
            if (oldSection.subtitle != null && newSection.subtitle != null
                    && !oldSection.subtitle.equals(newSection.subtitle)) {
                return false;
            }

            if (oldSection.subtitle == null && newSection.subtitle != null) {
                return false;
            }

            if (oldSection.subtitle != null && newSection.subtitle == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        SectionData.Section oldItem = oldList.get(oldItemPosition);
        SectionData.Section newItem = newList.get(newItemPosition);
        if (oldItem == null && newItem == null) {
            return true;
        }
        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null) {
            return false;
        }
        if (oldItem == newItem) {
            return true;
        }
        // Any old header pairs with any new header, without looking at their ids.
        if (oldItem.isHeader && newItem.isHeader) {
            return true;
        }
        // equals is called on the old section's id, so non-header sections must have a non-null id
        // here.
        if (!oldItem.isHeader && !newItem.isHeader
                && oldItem.id.equals(newItem.id)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

}
