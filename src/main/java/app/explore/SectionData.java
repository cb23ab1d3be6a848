package app.explore;

import java.util.List;

/**
 * The rows of a section grid: headers and sections with their images and badge text.
 */
public class SectionData {

    /**
     * One grid row, either a header or a section; a header row has a null id.
     */
    public static class Section {
        // null for a header row
        public Long id;
        public boolean isHeader;
        public boolean isCollapsed;
        public String title;
        // shown in the badge
        public String subtitle;
        public List<String> imageUrls;
    }
}
