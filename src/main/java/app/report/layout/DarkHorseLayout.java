/*
 * Turns one script page into an ordered list of LayoutItems in which page numbers are spelled in
 * words and panel text alternates between two item types from one panel to the next. buildPages
 * passes a cursor Point through layoutPanel and layoutCharacter, and each returns where the next
 * block starts. Any block that would pass bottomY moves whole to a new page, marked by a New_Page
 * item and a continued heading. The textStyle field keeps the alternation going across calls on
 * the same builder. buildPageHeader and buildTitlePage place the running header and cover text
 * from the AuthorInfo source.
 */
package app.report.layout;

import app.editor.ScriptEditor;
import app.export.NumberWords;
import app.script.AuthorInfo;
import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;
import app.search.AppResources;

import java.util.ArrayList;
import java.util.List;

public class DarkHorseLayout extends LayoutBuilder {
    /**
     * layoutPanel flips this before use, so a new builder's first panel gets DarkHorsePanelText;
     * buildPages never resets it.
     */
    private LayoutItem.ItemType textStyle = LayoutItem.ItemType.PanelText;

    public DarkHorseLayout(List list, AuthorInfo source, PageCanvas canvas) {
        super(list, source, canvas);
    }

    /**
     * The page word, then the 1-based page index run through NumberWords.toWords and upper-cased,
     * then a comma and the continued string.
     */
    private String continuedPageHeading (Page page) {
        ScriptEditor editor = ScriptEditor.getInstance();
        NumberWords conv = new NumberWords();
        String pageWord = AppResources.getInstance().getString(R.string.page_element);
        String nText = pageWord + " " + conv.toWords(editor.indexOfPage(page)+1).toUpperCase() + ", " +
                AppResources.getInstance().getString(R.string.continued);
        return nText;
    }

    /**
     * The count is not upper-cased, and the singular string is used only for a count of exactly 1,
     * so an empty page takes the plural.
     */
    private String pageHeadingWithCount (Page page) {
        ScriptEditor editor = ScriptEditor.getInstance();
        NumberWords conv = new NumberWords();
        String pageWord = AppResources.getInstance().getString(R.string.page_element);
        String nText = pageWord + " " + conv.toWords(editor.indexOfPage(page)+1).toUpperCase() +
                " (";
        int itemCount = page.getItemCount();
        String text = conv.toWords(itemCount)+" "+
                (itemCount == 1 ? AppResources.getInstance().getString(R.string.panel_single) :
                        AppResources.getInstance().getString(R.string.panels));
        nText += text + ")";
        return nText;
    }

    /**
     * The trailing space lets the label run straight into the panel text as the start of the first
     * paragraph.
     */
    private String panelLabel (Page page, Panel panel) {
        String panelWord = AppResources.getInstance().getString(R.string.panel);
        return panelWord + " " + (page.indexOf(panel)+1) + ". ";
    }

    private Point layoutPanel (List target, Page page, Panel panel, Point cursor) {
        // Panels alternate between the two text styles
        if (textStyle == LayoutItem.ItemType.PanelText)
            textStyle = LayoutItem.ItemType.DarkHorsePanelText;
        else
            textStyle = LayoutItem.ItemType.PanelText;
        String heading = panelLabel(page, panel);
        String text = panel.getText();
        // Joining before the split makes the label wrap with the first text line; empty pieces
        // from doubled newlines are dropped below.
        String[] original = (heading + text).split("\n");
        List<String> split = new ArrayList<>();
        for (String item : original) if (!item.isEmpty()) split.add(item);
        String paragraphs[][] = new String[split.size()][];
        // One gap per pair of paragraphs plus every wrapped line: two paragraphs wrapping to 3 and
        // 2 lines count as 1 + 5 = 6.
        int lineCount = split.size() - 1;
        for (int i = 0; i < split.size(); i++) {
            String[] pData = canvas.wrapText(split.get(i), contentWidth, 12);
            paragraphs[i] = pData;
            lineCount += pData.length;
        }
        // Counts the 14-point lines left between the cursor and bottomY, since y falls as the
        // cursor moves down. Example: a cursor at 400 with bottomY 72 gives about 23.4 lines.
        float available = (cursor.y - bottomY)/14.0f;
        boolean needPage = lineCount > available;
        // The panel is placed as one block: if it does not fit, all of it starts on a new page
        // under a continued heading.
        if (needPage) {
            LayoutItem li;
            li = new LayoutItem();
            target.add(li);
            li.setType(LayoutItem.ItemType.New_Page);

            li = new LayoutItem();
            target.add(li);
            li.setType(LayoutItem.ItemType.PageHeader);
            li.setText(continuedPageHeading(page));
            li.setHeader(true);
            // getHeaderPosition returns a new point, which the heading keeps; a copy then moves
            // down two lines, leaving a blank line, so with default bounds the heading is at y 702
            // and text starts at 674.
            cursor = canvas.getHeaderPosition();
            li.setPosition(cursor);
            cursor = new Point(cursor);
            canvas.moveDown(cursor);
            canvas.moveDown(cursor);
        }
        for (String[] paragraph : paragraphs) {
            for (int j = 0; j < paragraph.length; j++) {
                LayoutItem li = new LayoutItem();
                target.add(li);
                li.setType(textStyle);
                // setPosition keeps the Point itself, so the cursor is handed to the item and
                // replaced by a copy before moving; moving the same object would shift the line
                // just placed.
                li.setPosition(cursor);
                li.setText(paragraph[j]);
                cursor = new Point(cursor);
                canvas.moveDown(cursor);
            }
            // Blank line after each paragraph, moving the copy that no item holds yet.
            canvas.moveDown(cursor);
        }
        return cursor;
    }

    /**
     * Lays out one panel child as a header line and its wrapped text, moved whole to a new page
     * when the count exceeds the room left; the text is upper-cased only when uppercase was set at
     * construction.
     */
    private Point layoutCharacter (List list, Page page, Panel panel, SoundEffect item, Point cursor) {
        String[] paragraphs;
        if (uppercase) {
            paragraphs = item.getText().toUpperCase().split("\n");
        }
        else {
            paragraphs = item.getText().split("\n");
        }
        List<String> split = new ArrayList<String>();
        for (String str : paragraphs)
            if (!str.isEmpty())
                split.add(str);
        String[][] paragraphSplit = new String[split.size()][];
        {
            // One per paragraph for the gap after it, plus every wrapped line; the header line is
            // not counted.
            int lineCount = split.size();
            for (int i = 0; i < split.size(); i++) {
                String[] pData = canvas.wrapText(split.get(i), contentWidth, 12.0f);
                paragraphSplit[i] = pData;
                lineCount += pData.length;
            }
            float available = (cursor.y - bottomY) / 14.0f;
            boolean needPage = lineCount > available;
            if (needPage) {
                LayoutItem li = new LayoutItem();
                list.add(li);
                li.setType(LayoutItem.ItemType.New_Page);

                li = new LayoutItem();
                list.add(li);
                li.setText(continuedPageHeading(page));
                li.setHeader(true);
                li.setType(LayoutItem.ItemType.PageHeader);
                cursor = canvas.getHeaderPosition();
                li.setPosition(cursor);
                cursor = new Point(cursor);
                canvas.moveDown(cursor);
                canvas.moveDown(cursor);
            }
            {
                // A CharacterElement header is upper-cased whatever the uppercase setting and puts
                // a non-empty balloon in brackets before the colon, as NAME (BALLOON):; other
                // items keep their display name's case.
                if (item instanceof CharacterElement) {
                    CharacterElement char_element = (CharacterElement) item;
                    String text;
                    String name = char_element.getDisplayName();
                    if (!char_element.getBalloon().isEmpty())
                        text = name + " (" + char_element.getBalloon() + "):";
                    else
                        text = name + ":";
                    LayoutItem li = new LayoutItem();
                    list.add(li);
                    li.setText(text.toUpperCase());
                    li.setPosition(cursor);
                    li.setType(LayoutItem.ItemType.CharacterHeader);
                } else {
                    LayoutItem li = new LayoutItem();
                    list.add(li);
                    li.setText(item.getDisplayName() + ":");
                    li.setPosition(cursor);
                    li.setType(LayoutItem.ItemType.CharacterHeader);
                }
                cursor = new Point(cursor);
                canvas.moveDown(cursor);
            }
            for (String[] paragraph : paragraphSplit) {
                for (int j = 0; j < paragraph.length; j++) {
                    LayoutItem li = new LayoutItem();
                    list.add(li);
                    li.setPosition(cursor);
                    li.setText(paragraph[j]);
                    li.setType(LayoutItem.ItemType.CharacterText);
                    cursor = new Point(cursor);
                    canvas.moveDown(cursor);
                }
                canvas.moveDown(cursor);
            }
        }
        return cursor;
    }

    /**
     * Emits the heading with the panel count, then each panel followed by its children in order,
     * each call taking the cursor the last one returned; page items are cast to Panel and children
     * to SoundEffect, so other types throw ClassCastException.
     */
    @Override
    public List buildPages(Page page) {
        List<LayoutItem> items = new ArrayList<>();
        {
            LayoutItem li = new LayoutItem();
            items.add(li);
            li.setText(pageHeadingWithCount(page));
            li.setHeader(true);
            li.setType (LayoutItem.ItemType.PageHeader);
            Point cursor = canvas.getHeaderPosition();
            li.setPosition(cursor);
            cursor = new Point(cursor);
            canvas.moveDown(cursor);
            canvas.moveDown(cursor);
            int panelCount = page.getItemCount();
            for (int i = 0; i < panelCount; i++) {
                Panel panel = (Panel) page.getItem(i);
                cursor = layoutPanel (items, page, panel, cursor);
                int count = panel.getChildCount();
                for (int j=0; j<count; j++) {
                    cursor = layoutCharacter(items, page, panel, (SoundEffect) panel.getChild(j), cursor);
                }
            }
        }
        return items;
    }

    /**
     * Page number right-aligned at 12 points and the title line flush left, both on getCursorY(),
     * which is 744 with default bounds; neither item gets a type, so both stay Unknown.
     */
    @Override
    public List buildPageHeader(Integer pageNumber) {
        List<LayoutItem> items = new ArrayList<>();
        {
            LayoutItem li = new LayoutItem();
            items.add(li);
            Point position = new Point();
            position.x = canvas.rightAlignedX(pageNumber.toString(), 12);
            position.y = canvas.getCursorY();
            li.setText(pageNumber.toString());
            li.setPosition(position);

            li = new LayoutItem();
            items.add(li);
            position = new Point(canvas.getLowerLeft().x, position.y);
            // The issue follows a comma and the name a bullet, each only when non-empty.
            String text = source.getTitle();
            if (!source.getIssue().isEmpty())
                text += ", " + source.getIssue();
            if (!source.getName().isEmpty())
                text += " • " + source.getName();
            li.setText(text);
            li.setPosition(position);
        }
        return items;
    }

    /**
     * Title centred at 20 points on lineY(12, 18) = 792 - 216 = 576, the issue centred at 16
     * points 32 lower at 544, and the contact block flush left at the margin.
     */
    @Override
    public List buildTitlePage() {
        List<LayoutItem> items = new ArrayList<>();
        {
            LayoutItem heading = new LayoutItem();
            items.add(heading);
            heading.setFontSize(20f);
            heading.setText(source.getTitle());
            Point position = new Point();
            position.x = canvas.centeredX(heading.getText(), heading.getFontSize());
            position.y = canvas.lineY(12.0f, 18);
            heading.setPosition(position);
            if (!source.getIssue().isEmpty()) {
                LayoutItem li = new LayoutItem();
                items.add(li);
                li.setFontSize(16.0f);
                li.setText(source.getIssue());
                position = new Point(canvas.centeredX(li.getText(), li.getFontSize()),
                        position.y - 32f);
                li.setPosition(position);
            }
            // getLowerLeft returns a new point, so it can be changed here. The block starts 84
            // points above bottomY, and each line moves down 14 before it is placed: name, two
            // address lines and phone land at bottomY plus 70, 56, 42 and 28.
            position = canvas.getLowerLeft();
            position.y = position.y + 84f;
            if (!source.getName().isEmpty()) {
                LayoutItem li = new LayoutItem();
                items.add(li);
                li.setText(source.getName());
                // Each contact line copies the point before moving, so the previous item keeps its
                // place; empty address lines are skipped and take no space.
                position = new Point(position);
                canvas.moveDown(position);
                li.setPosition(position);
            }
            if (!source.getAddress().isEmpty()) {
                String[] lines = source.getAddress().split("\n");
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        LayoutItem li = new LayoutItem();
                        items.add(li);
                        li.setText(line);
                        position = new Point(position);
                        canvas.moveDown(position);
                        li.setPosition(position);
                    }
                }
            }
            if (!source.getPhone().isEmpty()) {
                LayoutItem li = new LayoutItem();
                items.add(li);
                li.setText(source.getPhone());
                position = new Point(position);
                canvas.moveDown(position);
                li.setPosition(position);
            }
        }
        return items;
    }
}
