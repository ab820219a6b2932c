/*
 * Turns one script page into an ordered list of LayoutItems with numeral page numbers and a
 * heading line above each panel. buildPages passes a cursor Point through layoutPanel and
 * layoutCharacter, and each returns where the next block starts. Panel text may break across pages
 * line by line, with the panel heading repeated as a subheading, while each panel child moves
 * whole to a new page when it does not fit. Every break emits a New_Page item, then a continued
 * page heading. buildPageHeader and buildTitlePage place the running header and cover text from
 * the AuthorInfo source.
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

public class StandardLayout extends LayoutBuilder {

    public StandardLayout(List list, AuthorInfo source, PageCanvas canvas) {
        super(list, source, canvas);
    }

    /**
     * The 1-based page number as a numeral, followed by the continued string in brackets; a page
     * at index 1 shows 2.
     */
    private String continuedPageHeading (Page page) {
        String pageWord = AppResources.getInstance().getString(R.string.page_element);
        ScriptEditor editor = ScriptEditor.getInstance();
        String nText = pageWord + " " + (editor.indexOfPage(page)+1) +
                " (" + AppResources.getInstance().getString(R.string.continued)+")";
        return nText;
    }

    /**
     * Used after a page break inside a panel's text, to head the lines that carry on.
     */
    private String panelSubheading (Page page, Panel panel) {
        String panelWord = AppResources.getInstance().getString(R.string.panel);
        return panelWord + " " + (page.indexOf(panel)+1) + " " + AppResources.getInstance()
                .getString(R.string.panel_cont) + ".";
    }

    /**
     * Numeral page number, then the upper-cased toWords of the count with the singular element
     * string only for a count of exactly 1, so an empty page takes the plural.
     */
    private String pageHeadingWithCount (Page page) {
        ScriptEditor editor = ScriptEditor.getInstance();
        NumberWords conv = new NumberWords();
        String pageWord = AppResources.getInstance().getString(R.string.page_element);
        String nText = pageWord + " " + (editor.indexOfPage(page)+1) +
                " (";
        int itemCount = page.getItemCount();
        String text = conv.toWords(itemCount).toUpperCase()+" "+
                (itemCount == 1 ? AppResources.getInstance().getString(R.string.panel_element) :
                        AppResources.getInstance().getString(R.string.panel_elements));
        nText += text + ")";
        return nText;
    }

    private String panelHeading (Page page, Panel panel) {
        String panelWord = AppResources.getInstance().getString(R.string.panel);
        return panelWord + " " + (page.indexOf(panel)+1) + ".";
    }

    /**
     * Places the panel heading and wrapped text one line at a time, deciding before each line
     * whether to break the page, so long panels can flow onto the next page.
     */
    private Point layoutPanel (List target, Page page, Panel panel, Point cursor) {
        String[] original = panel.getText().split("\n");
        List<String> split = new ArrayList<>();
        for (String item : original) if (!item.isEmpty()) split.add(item);
        String paragraphs[][] = new String[split.size()][];
        // Lines still to place: one per paragraph plus every wrapped line. The heading and each
        // text line take one off, but gaps do not. One paragraph wrapping to 4 lines starts at 5,
        // is 4 after the heading and 0 after its last line.
        int lineCount = split.size();
        for (int i = 0; i < split.size(); i++) {
            String[] pData = canvas.wrapText(split.get(i), contentWidth, 12);
            paragraphs[i] = pData;
            lineCount += pData.length;
        }
        LayoutItem li;
        boolean repeatHeading = false;
        for (String[] paragraph : paragraphs) {
            for (int j = 0; j < paragraph.length; j++) {
                // Re-measured before every line as the cursor drops 14 points: at y 110 with
                // bottomY 72 it is (110 - 72) / 14 = 2.7.
                float available = (cursor.y - bottomY) / 14.0f;
                boolean needPage = lineCount > available;
                // Break the page only when the rest does not fit and few lines are left
                if (needPage) {
                    // With lineLimit 3, 12 lines left at 9.1 available stay on this page and keep
                    // filling it, while 5 lines left at 2.7 available break.
                    if (available <= lineLimit) {
                        li = new LayoutItem();
                        target.add(li);
                        li.setType(LayoutItem.ItemType.New_Page);

                        li = new LayoutItem();
                        target.add(li);
                        li.setType(LayoutItem.ItemType.PageHeader);
                        li.setText(continuedPageHeading(page));
                        li.setHeader(true);
                        cursor = canvas.getHeaderPosition();
                        li.setPosition(cursor);
                        cursor = new Point(cursor);
                        canvas.moveDown(cursor);
                        canvas.moveDown(cursor);
                        // Once the heading is out, the new page repeats it as a subheading, after
                        // one more blank line below the continued page heading.
                        if (repeatHeading) {
                            li = new LayoutItem();
                            target.add(li);
                            canvas.moveDown(cursor);
                            li.setPosition(cursor);
                            li.setHeader(true);
                            li.setText(panelSubheading(page, panel));
                            li.setType(LayoutItem.ItemType.PanelHeader);
                            cursor = new Point(cursor);
                            canvas.moveDown(cursor);
                        }
                    }
                }
                // The heading comes before the first text line only, after a blank line made by
                // moving the unheld cursor first; a break taken on that first line puts the
                // heading on the new page with no subheading.
                if (!repeatHeading) {
                    li = new LayoutItem();
                    target.add(li);
                    canvas.moveDown(cursor);
                    li.setPosition(cursor);
                    li.setHeader(true);
                    li.setText(panelHeading(page, panel));
                    li.setType(LayoutItem.ItemType.PanelHeader);
                    repeatHeading = true;
                    lineCount--;
                    cursor = new Point(cursor);
                    canvas.moveDown(cursor);
                }
                li = new LayoutItem();
                target.add(li);
                // The item keeps this Point, so the cursor is replaced by a copy before moving
                // down.
                li.setPosition(cursor);
                li.setText(paragraph[j]);
                li.setType(LayoutItem.ItemType.PanelText);
                cursor = new Point(cursor);
                canvas.moveDown(cursor);
                lineCount--;
            }
            // Blank line after each paragraph.
            canvas.moveDown(cursor);
        }
        return cursor;
    }

    /**
     * Lays out one panel child as a header line and wrapped text in one block: unlike panel text,
     * it moves whole to a new page when paragraphs plus wrapped lines exceed the room left, with
     * no lineLimit check.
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
                li.setType(LayoutItem.ItemType.PageHeader);
                li.setHeader(true);
                cursor = canvas.getHeaderPosition();
                li.setPosition(cursor);
                cursor = new Point(cursor);
                canvas.moveDown(cursor);
                canvas.moveDown(cursor);
            }
            {
                // A CharacterElement header puts a non-empty balloon in brackets after the colon,
                // as name: (balloon), upper-cased only when uppercase is set; other items show
                // their display name and a colon as given.
                if (item instanceof CharacterElement) {
                    CharacterElement char_element = (CharacterElement) item;
                    String text;
                    String name = char_element.getDisplayName();
                    text = name + ":";
                    if (!char_element.getBalloon().isEmpty()) {
                        text += " (" + char_element.getBalloon() + ")";
                    }
                    LayoutItem li = new LayoutItem();
                    li.setType(LayoutItem.ItemType.CharacterHeader);
                    list.add(li);
                    if (uppercase) {
                        li.setText(text.toUpperCase());
                    }
                    else {
                        li.setText(text);
                    }
                    li.setPosition(cursor);
                } else {
                    LayoutItem li = new LayoutItem();
                    li.setType(LayoutItem.ItemType.CharacterHeader);
                    list.add(li);
                    li.setText(item.getDisplayName() + ":");
                    li.setPosition(cursor);
                }
                // The header holds the cursor, so a copy moves down for the first text line.
                cursor = new Point(cursor);
                canvas.moveDown(cursor);
            }
            for (String[] paragraph : paragraphSplit) {
                for (int j = 0; j < paragraph.length; j++) {
                    LayoutItem li = new LayoutItem();
                    li.setType(LayoutItem.ItemType.CharacterText);
                    list.add(li);
                    li.setPosition(cursor);
                    li.setText(paragraph[j]);
                    cursor = new Point(cursor);
                    canvas.moveDown(cursor);
                }
                canvas.moveDown(cursor);
            }
        }
        return cursor;
    }

    /**
     * Emits the heading with the panel count, then each panel and its children in order, each call
     * taking the cursor the previous one returned; page items are cast to Panel and children to
     * SoundEffect, so other types throw ClassCastException.
     */
    @Override
    public List buildPages(Page page) {
        List<LayoutItem> items = new ArrayList<>();
        {
            LayoutItem li = new LayoutItem();
            items.add(li);
            li.setText(pageHeadingWithCount(page));
            li.setType (LayoutItem.ItemType.PageHeader);
            li.setHeader(true);
            Point cursor = canvas.getHeaderPosition();
            li.setPosition(cursor);
            cursor = new Point(cursor);
            // With default bounds the heading is at 702 and this leaves the cursor at 674;
            // layoutPanel moves down once more before the first panel heading.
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
     * Page number right-aligned and the title with any issue flush left on getCursorY(), then the
     * name alone one line lower; the name item is added even when the name is empty, and no item
     * gets a type.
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
            li.setPosition(position);
            String text = source.getTitle();
            if (!source.getIssue().isEmpty())
                text += ", " + source.getIssue();
            li.setText(text);

            li = new LayoutItem(); items.add(li);
            li.setText(source.getName());
            position = new Point(position);
            canvas.moveDown(position);
            li.setPosition(position);
        }
        return items;
    }

    /**
     * Title centred at 14 points on y 576, then the issue and the date, each centred at the
     * default 12 points and 28 below the line above.
     */
    @Override
    public List buildTitlePage() {
        List<LayoutItem> items = new ArrayList<>();
        {
            LayoutItem heading = new LayoutItem();
            items.add(heading);
            heading.setFontSize(14f);
            heading.setText(source.getTitle());
            Point position = new Point();
            position.x = canvas.centeredX(heading.getText(), heading.getFontSize());
            position.y = canvas.lineY(12.0f, 18);
            heading.setPosition(position);
            if (!source.getIssue().isEmpty()) {
                LayoutItem li = new LayoutItem();
                items.add(li);
                li.setText(source.getIssue());
                position = new Point(canvas.centeredX(li.getText(), li.getFontSize()),
                        position.y - 28f);
                li.setPosition(position);
            }
            // Placed 28 below whichever line came last: at 520 after an issue, at 548 without one.
            if (!source.getDate().isEmpty()) {
                LayoutItem li = new LayoutItem();
                items.add(li);
                li.setText(source.getDate());
                position = new Point(canvas.centeredX(li.getText(), li.getFontSize()),
                        position.y - 28f);
                li.setPosition(position);
            }
            // The x set here is replaced by each centred line. The name sits 84 points above
            // bottomY without moving down first, while each later line moves down 14 before it is
            // placed: name, one address line, phone and email land at bottomY plus 84, 70, 56 and
            // 42.
            position = new Point(position.x, canvas.getLowerLeft().y + 84f);
            // Only the name is placed without a move; each later line takes a new centred x for
            // its own text, keeps y, then moves down.
            if (!source.getName().isEmpty()) {
                LayoutItem li = new LayoutItem();
                items.add(li);
                li.setText(source.getName());
                position = new Point(canvas.centeredX(li.getText(), li.getFontSize()), position.y);
                li.setPosition(position);
            }
            if (!source.getAddress().isEmpty()) {
                // Empty address lines are skipped and take no space.
                String[] lines = source.getAddress().split("\n");
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        LayoutItem li = new LayoutItem();
                        items.add(li);
                        li.setText(line);
                        position = new Point(canvas.centeredX(li.getText(), li.getFontSize()), position.y);
                        canvas.moveDown(position);
                        li.setPosition(position);
                    }
                }
            }
            if (!source.getPhone().isEmpty()) {
                LayoutItem li = new LayoutItem();
                items.add(li);
                li.setText(source.getPhone());
                position = new Point(canvas.centeredX(li.getText(), li.getFontSize()), position.y);
                canvas.moveDown(position);
                li.setPosition(position);
            }
            if (!source.getEmail().isEmpty()) {
                LayoutItem li = new LayoutItem();
                items.add(li);
                li.setText(source.getEmail());
                position = new Point(canvas.centeredX(li.getText(), li.getFontSize()), position.y);
                canvas.moveDown(position);
                li.setPosition(position);
            }
        }
        return items;
    }

}
