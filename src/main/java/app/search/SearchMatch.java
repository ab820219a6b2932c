package app.search;

import app.tree.TreeNode;

/**
 * One search hit: page, panel and optional item nodes, the character offset within the searched
 * text, and the text that held it. Region applies to character entries and section to screenplay
 * panels.
 */
public class SearchMatch {
    private TreeNode page;
    private TreeNode panel;
    private TreeNode item;
    private int offset;
    private Region region = Region.Name;
    private Section section = Section.Header;

    public enum Section {
        Header,
        Description
    }

    public enum Region {
        Name,
        Balloon,
        /**
         * Character dialogue text.
         */
        Dialouge
    }

    public SearchMatch(TreeNode page, TreeNode panel, TreeNode item, int offset, Region region, Section section) {
        this.page = page;
        this.panel = panel;
        this.item = item;
        this.offset = offset;
        this.region = region;
        this.section = section;
    }

    public Region getRegion() {
        return this.region;
    }

    public int getOffset() {
        return this.offset;
    }

    public TreeNode getPage() {
        return this.page;
    }

    public TreeNode getPanel() {
        return this.panel;
    }

    public TreeNode getItem() {
        return this.item;
    }

    public Section getSection() { return this.section; }
}
