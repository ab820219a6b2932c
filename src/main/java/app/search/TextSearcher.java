/*
 * Finds and replaces text in a tree whose root children are pages, each holding panels that hold
 * items. collectEntries must run first: it flattens the tree and sets the starting entry, and
 * until then entries is empty and find returns null. find then steps through entries one text at a
 * time, and advanceOffset moves past the last hit so the next find goes further. replaceMatch
 * rewrites the hit it finds, while replaceAll edits every entry without moving the cursor. Both
 * replacements mark the editor as modified.
 */
package app.search;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.StoryItem;
import app.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Case-insensitive find and replace over the flat list built by collectEntries. State carries over
 * between calls: entryIndex is the current entry, searchOffset is where the next indexOf starts,
 * and region and section pick which text of a character or screenplay panel is searched.
 */
public class TextSearcher {
    /**
     * This is the tree that collectEntries flattens, reading its children, grandchildren and
     * great-grandchildren.
     */
    TreeNode root;
    /**
     * This is the index into entries of the entry being searched. find moves it forward and resets
     * it to 0 when the list runs out.
     */
    int entryIndex;
    /**
     * This holds the position of the last hit within the searched text, or a negative value after
     * a miss. replaceMatch splices at this index.
     */
    int matchIndex;
    /**
     * It is reset to 0 whenever find moves to another text or entry, so each new text is searched
     * from its start.
     */
    int searchOffset;
    /**
     * This is the length of the last hit, or of the last replacement after replaceMatch.
     * advanceOffset adds it to matchIndex.
     */
    int matchLength;
    SearchMatch.Region region = SearchMatch.Region.Name;
    SearchMatch.Section section = SearchMatch.Section.Header;
    /**
     * Nodes are listed in document order: each page, then each of its children followed by that
     * child's own children.
     */
    List entries = new ArrayList<>();

    public TextSearcher(TreeNode root) {
        this.root = root;
    }

    /**
     * Without this call between finds, find returns the same hit again. Example: a hit at 4 with
     * length 3 sets the offset to 7.
     */
    public void advanceOffset() {
        this.searchOffset = this.matchIndex + this.matchLength;
    }

    /**
     * Replaces one occurrence: the next hit found. Returns null when none is left. It relies on
     * find leaving entryIndex, region, section and matchIndex on that hit.
     */
    public SearchMatch replaceMatch(String match, String replace) {
        // find leaves its state on the hit, and the code below reads that state back rather than
        // the returned SearchMatch.
        SearchMatch searchMatch = find(match);
        if (searchMatch == null) return null;

        TreeNode entry = ((TreeNode) entries.get(this.entryIndex));
        StoryItem item = (StoryItem) entry.getValue();
        StoryItem.ItemType type = item.getType();
        Panel panel = null;
        String oldText = "";

        // The same setting decides here, as in find, whether a panel has a header and a
        // description to tell apart.
        boolean screenplay = SettingsManager.getInstance().isExportOption(SettingsManager.ExportOption.Screenplay_Style);
        // This picks out exactly the text find searched, by type, region and section. Other types
        // leave oldText empty, but find never returns a hit for them.
        switch (type) {
            case Panel:
                if (screenplay) {
                    panel = (Panel) item;
                    switch (this.section) {
                        case Header:
                            oldText = panel.getHeader();
                            break;
                        case Description:
                            oldText = item.getText();
                            break;
                    }
                }
                else {
                    oldText = item.getText();
                }
                break;
            case SFX:
                oldText = item.getText();
                break;
            case Character:
                CharacterElement element = (CharacterElement) item;
                switch (this.region) {
                    case Name:
                        oldText = element.getDisplayName();
                        break;
                    case Balloon:
                        oldText = element.getBalloon();
                        break;
                    case Dialouge:
                        oldText = element.getText();
                        break;
                }
                break;
        }

        // The replacement is spliced over the hit. Example: for oldText "The cat sat", match "CAT"
        // at index 4 and replace "dog", this builds "The " + "dog" + " sat".
        StringBuilder builder = new StringBuilder();
        if (this.matchIndex > 0) {
            builder.append(oldText.substring(0, this.matchIndex));
        }
        builder.append(replace);
        // The tail is appended only when text remains after the hit, so a hit at the very end adds
        // nothing more.
        if (this.matchIndex + match.length() < oldText.length()) {
            builder.append(oldText.substring(this.matchIndex + match.length(), oldText.length()));
        }

        // The result goes back to the same text it came from. A character name is read as the
        // display name but stored through setName.
        switch (type) {
            case Panel:
                if (screenplay) {
                    switch (this.section) {
                        case Header:
                            panel.setHeader(builder.toString());
                            break;
                        case Description:
                            item.setText(builder.toString());
                            break;
                    }
                } else {
                    item.setText(builder.toString());
                }
                break;
            case SFX:
                item.setText(builder.toString());
                break;
            case Character:
                CharacterElement element = (CharacterElement) item;
                switch (this.region) {
                    case Name:
                        element.setName(builder.toString());
                        break;
                    case Balloon:
                        element.setBalloon(builder.toString());
                        break;
                    case Dialouge:
                        element.setText(builder.toString());
                        break;
                }
                break;
        }

        // Use the replacement's length so advancing the offset skips past the inserted text
        this.matchLength = replace.length();
        ScriptEditor.getInstance().setModified(true);
        return searchMatch;
    }

    /**
     * Replaces every occurrence in every non-page entry in one pass. entryIndex, region, section
     * and the offsets stay as they are.
     */
    public void replaceAll(String match, String replace) {
        int size = entries.size();
        boolean screenplay = SettingsManager.getInstance().isExportOption(SettingsManager.ExportOption.Screenplay_Style);
        // The search text and its replacement are taken literally, not as regex syntax
        String regex = "(?i)" + Pattern.quote(String.valueOf(match));
        // quoteReplacement keeps $ and backslash in the replacement from being read as group
        // references.
        String replacement = replace == null ? null : Matcher.quoteReplacement(replace);
        Panel panel;
        for (int i = 0; i < size; i++) {
            TreeNode entry = (TreeNode) entries.get(i);
            // Page nodes hold no searched text and are passed over.
            if (entry.getValue() instanceof Page) continue;

            StoryItem item = (StoryItem) entry.getValue();
            StoryItem.ItemType type = item.getType();

            // Characters get name and balloon replaced here, and screenplay panels get their
            // header. Every item's text, including dialogue and description, is replaced after
            // this branch.
            if (type == StoryItem.ItemType.Character) {

                CharacterElement element = (CharacterElement) item;
                // As in replaceMatch, the name is read as the display name and written back with
                // setName.
                element.setName(element.getDisplayName().replaceAll(regex, replacement));
                element.setBalloon(element.getBalloon().replaceAll(regex, replacement));
            } else {
                if (screenplay && type == StoryItem.ItemType.Panel) {
                    panel = (Panel) item;
                    panel.setHeader(panel.getHeader().replaceAll(regex, replacement));
                }
            }
            item.setText(item.getText().replaceAll(regex, replacement));
        }
        ScriptEditor.getInstance().setModified(true);
    }

    /**
     * Scans forward from the saved position for the next case-insensitive hit. Characters are
     * searched name, balloon, then dialogue; screenplay panels header then description; other
     * items only their text. Returns null and rewinds entryIndex to 0 when the list runs out.
     */
    public SearchMatch find(String match) {
        StoryItem item;
        StoryItem.ItemType type;
        Panel panel;
        SearchMatch searchMatch;
        TreeNode entry, pageNode, panelNode;
        CharacterElement element;
        // Only the search text is lower-cased here. Each searched text is lower-cased before
        // indexOf, so matching ignores case.
        String theMatch = match.toLowerCase();

        int size = entries.size();
        boolean screenplay = SettingsManager.getInstance().isExportOption(SettingsManager.ExportOption.Screenplay_Style);
        // This is set when the current text missed and find must step to the next text or entry.
        boolean continueFind = false;

        while (this.entryIndex < size) {
            entry = (TreeNode) entries.get(this.entryIndex);
            // Pages are only markers in the list. Stepping over them also covers starting at a
            // selected page.
            if (entry.getValue() instanceof Page) {
                this.entryIndex++;
                continue;
            }

            item = (StoryItem) entry.getValue();
            type = item.getType();
            if (type == StoryItem.ItemType.Character) {
                element = (CharacterElement) item;
                continueFind = false;
                switch (this.region) {
                    case Name:
                        this.matchIndex = element.getDisplayName().toLowerCase().indexOf(theMatch, this.searchOffset);
                        break;
                    case Balloon:
                        this.matchIndex = element.getBalloon().toLowerCase().indexOf(theMatch, this.searchOffset);
                        break;
                    case Dialouge:
                        this.matchIndex = element.getText().toLowerCase().indexOf(theMatch, this.searchOffset);
                        break;
                }
                // On a miss the offset restarts at 0 for the next text. For Name and Balloon the
                // decrement cancels the increment below, so the entry is searched again in its
                // next region. Dialogue wraps the region to Name and lets the increment move on.
                if (this.matchIndex < 0) {
                    continueFind = true;
                    this.searchOffset = 0;
                    // Stay on the same entry and move on to its next text region
                    switch (this.region) {
                        case Name:
                            this.region = SearchMatch.Region.Balloon;
                            this.entryIndex--;
                            break;
                        case Balloon:
                            this.entryIndex--;
                            this.region = SearchMatch.Region.Dialouge;
                            break;
                        case Dialouge:
                            this.region = SearchMatch.Region.Name;
                            break;
                    }
                }
            }
            else {
                // Screenplay panels have two texts, header then description, cycled the same way
                // as character regions.
                if (screenplay && type == StoryItem.ItemType.Panel) {
                    panel = (Panel) item;
                    continueFind = false;
                    switch(this.section) {
                        case Header:
                            this.matchIndex = panel.getHeader().toLowerCase().indexOf(theMatch, this.searchOffset);
                            break;
                        case Description:
                            this.matchIndex = panel.getText().toLowerCase().indexOf(theMatch, this.searchOffset);
                            break;
                    }
                    if (this.matchIndex < 0) {
                        continueFind = true;
                        this.searchOffset = 0;
                        switch(this.section) {
                            case Header:
                                this.section = SearchMatch.Section.Description;
                                this.entryIndex--;
                                break;
                            case Description:
                                this.section = SearchMatch.Section.Header;
                                break;
                        }
                    }
                } else {
                    // Any other item, and any panel outside screenplay style, has only its text. A
                    // miss here moves straight to the next entry.
                    this.matchIndex = item.getText().toLowerCase().indexOf(theMatch, this.searchOffset);
                    if (this.matchIndex < 0) {
                        this.searchOffset = 0;
                        this.entryIndex++;
                        continue;
                    }
                }
            }
            // After the decrements above, this advances only once the last region or section of an
            // entry has missed.
            if (continueFind) {
                continueFind = false;
                this.entryIndex++;
                continue;
            }

            // This is the length of the lower-cased search text, which advanceOffset uses to step
            // past this hit.
            this.matchLength = theMatch.length();
            // A panel hit uses the entry's parent as page. Character and SFX entries sit two
            // levels down, so their parent and grandparent fill panel and page. Other types are
            // passed over.
            switch (type) {
                case Panel:
                    searchMatch = new SearchMatch(entry.getParent(), entry, null, matchIndex, this.region, this.section);
                    break;
                case Character:
                case SFX:
                    panelNode = entry.getParent();
                    pageNode = panelNode.getParent();
                    searchMatch = new SearchMatch(pageNode, panelNode, entry, matchIndex, this.region, this.section);
                    break;
                default:
                    this.entryIndex++;
                    continue;
            }
            return searchMatch;
        }
        // When the list runs out, rewinding lets the next find start over from the first entry.
        this.entryIndex = 0;
        return null;
    }

    /**
     * Rebuilds entries and resets all search state. entryIndex becomes the position of selected,
     * which is compared by identity and only against pages, or 0 when it is none of them.
     */
    public void collectEntries(TreeNode selected) {
        int size, j, selectedIndex;

        selectedIndex = -1;
        this.matchIndex = 0;
        this.matchLength = 0;
        this.searchOffset = 0;
        this.entryIndex = -1;

        this.entries.clear();
        this.region = SearchMatch.Region.Name;
        this.section = SearchMatch.Section.Header;

        TreeNode treeNode;

        // Only three levels are flattened: each page, then each of its children followed by their
        // children. Nodes deeper than that are not collected.
        List pages = this.root.getChildren();
        size = pages.size();
        for (int i = 0; i < size; i++) {
            this.entries.add(pages.get(i));
            if (pages.get(i) == selected) {
                selectedIndex = this.entries.size() - 1;
            }
            treeNode = (TreeNode) pages.get(i);
            List children = treeNode.getChildren();
            for (j = 0; j < children.size(); j++) {
                this.entries.add(children.get(j));
                this.entries.addAll(((TreeNode) children.get(j)).getChildren());
            }
        }
        // Example: if the selected page sits at list position 5, find starts at 5, skips the page,
        // and next searches that page's first child at 6.
        this.entryIndex = selectedIndex < 0 ? 0 : selectedIndex;
    }
}
