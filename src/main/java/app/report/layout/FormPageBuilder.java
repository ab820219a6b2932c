/*
 * Turns a script page into a flat list of positioned text items for a printed form, plus per-page
 * running headers and a title page, using margins, font size and text options from a PageFormat.
 * The constructor derives the page rectangle, the content area inside the margins, the first
 * header line, the line height and the usable width, and every layout method reads these.
 * buildPages passes one moving Point through layoutWrappedPanel and layoutCharacterEntry, so each
 * call starts where the previous one stopped. When the remaining lines look too few, a method
 * emits a New_Page item and a continued page heading, then carries on from headerOrigin.
 */
package app.report.layout;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import app.editor.ScriptEditor;
import app.export.NumberWords;
import app.printlayout.HeaderSettings;
import app.printlayout.LineSettings;
import app.printlayout.PageFormat;
import app.printlayout.TextSettings;
import app.script.AuthorInfo;
import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;
import app.search.AppResources;

import java.util.ArrayList;
import java.util.List;

public class FormPageBuilder extends LayoutBuilder {
    
    // Page attributes
    private PDRectangle contentArea;
    private PDRectangle pageSize;
    private PageFormat form;
    private TextSettings settings;
    /**
     * Cached form font size; each item made by newElement gets it.
     */
    private float fontSize;
    private float firstLineY;
    /**
     * fontSize + 2 points. Every advanceLine step uses it, and it is the divisor when free space
     * is counted in lines.
     */
    private float lineHeight;
    /**
     * Flipped on each layoutPanelText call, so inline-header panels alternate between two item
     * types. The first call switches it to the alternate type.
     */
    private LayoutItem.ItemType textStyle = LayoutItem.ItemType.PanelText;
    
    public FormPageBuilder(PageFormat f, AuthorInfo ai, List l, PageCanvas canvas) {
        super(l, ai, canvas);
        form = f;
        settings = f.getText();
        fontSize = form.getFontSize(); // So we don't keep calling it
        // First, get the page size.
        form.setMetric(false);
        // Any page size without its own case falls to default and is laid out as Letter.
        PageFormat.PageSize s = form.getPageSize();
        switch (s) {
            default:
            case Letter:
                pageSize = PDRectangle.LETTER;
                break;
            case Legal:
                pageSize = PDRectangle.LEGAL;
                break;
            case A0:
                pageSize = PDRectangle.A0;
                break;
            case A1:
                pageSize = PDRectangle.A1;
                break;
            case A2:
                pageSize = PDRectangle.A2;
                break;
            case A3:
                pageSize = PDRectangle.A3;
                break;
            case A4:
                pageSize = PDRectangle.A4;
                break;
            case A5:
                pageSize = PDRectangle.A5;
                break;
            case A6:
                pageSize = PDRectangle.A6;
                break;
        }
        // Now, get the margin.
        contentArea = new PDRectangle();
        // Margins pass through canvas.toPoints, like the one-inch value, so they are in the unit
        // toPoints converts from. Left and bottom are offsets from the page origin, and right and
        // top are taken off the page's upper-right corner.
        float oneInch = canvas.toPoints(1f);
        float left = form.getMargin(PageFormat.Side.Left);
        float right = form.getMargin(PageFormat.Side.Right);
        float top = form.getMargin(PageFormat.Side.Top);
        float bottom = form.getMargin(PageFormat.Side.Bottom);
        contentArea.setLowerLeftX(canvas.toPoints(left));
        contentArea.setLowerLeftY(canvas.toPoints(bottom));
        contentArea.setUpperRightX(pageSize.getUpperRightX() - canvas.toPoints(right));
        contentArea.setUpperRightY(pageSize.getUpperRightY() - canvas.toPoints(top));
        // Half of canvas.toPoints(1f) below pageSize.getUpperRightY(). At 72 points per inch that is 36.
        firstLineY = pageSize.getUpperRightY() - 0.5f * oneInch;
        lineHeight = form.getFontSize() + 2;
        // bottomY is the lowest y that text may use. Space left on a page is measured down to it,
        // since y falls as lines advance.
        bottomY = panelOrigin().y;
        // Usable text width in points: the content area's right x minus its left x. Wrapping of
        // panel and dialogue text uses it.
        contentWidth = cornerPoint().minus(panelOrigin()).x;
    }

    /**
     * Builds the Page resource string, the 1-based page number as digits or capitalised words,
     * then the Continued resource string in parentheses. The whole string is upper-cased when the
     * page-cap option is on. The number is the page's position in the ScriptEditor instance plus
     * one.
     */
    private String continuedPageHeading(Page page) {
        String outText = AppResources.getInstance().getString(R.string.Page) + ' ';
        ScriptEditor ed = ScriptEditor.getInstance();
        StringBuilder sb = new StringBuilder(outText);
        NumberWords wc = new NumberWords();
        if (settings.isPageNumeral()) {
            sb.append(ed.indexOfPage(page)+1);
        } else {
            sb.append(capitalize(wc.toWords(ed.indexOfPage(page)+1)));
        }
        sb.append(" (");
        outText = AppResources.getInstance().getString(R.string.Continued);
        sb.append(outText);
        sb.append(")");
        return settings.isPageCap() ? sb.toString().toUpperCase() : sb.toString();
    }
    
    /**
     * Panel number is the panel's 1-based index within the page, followed by the Cont resource and
     * a period. Both branches add the same suffix and differ only in digits versus capitalised
     * words.
     */
    private String continuedPanelHeading(Page page, Panel p) {
        String outText = AppResources.getInstance().getString(R.string.Panel) + ' ';
        NumberWords wc = new NumberWords();
        if (settings.isPanelNumeral()) {
            outText += Integer.toString(page.indexOf(p)+1) + " ";
            outText += AppResources.getInstance().getString(R.string.Cont) + ".";
        } else {
            outText += capitalize(wc.toWords(page.indexOf(p)+1)) + " ";
            outText += AppResources.getInstance().getString(R.string.Cont) + ".";
        }
        return settings.isPanelCap() ? outText.toUpperCase() : outText;
    }

    /**
     * Page heading for the first page of a script page. It adds the page's item count in
     * parentheses, with the singular Panels_one resource only when the count is exactly 1. A count
     * of 0 in word mode goes through capitalize, which returns an empty string unchanged.
     */
    private String pageHeadingWithCount(Page page) {
        ScriptEditor ed = ScriptEditor.getInstance();
        NumberWords wc = new NumberWords();

        String outText = AppResources.getInstance().getString(R.string.Page) + ' ';
        StringBuilder sb = new StringBuilder(outText);
        if (settings.isPageNumeral()) {
            sb.append(ed.indexOfPage(page)+1);
        } else {
            sb.append(capitalize(wc.toWords(ed.indexOfPage(page)+1)));
        }
        sb.append(" (");
        int count = page.getItemCount();
        if (settings.isPageNumeral()) {
            sb.append(count);
        } else {
            sb.append(capitalize(wc.toWords(count)));
        }
        sb.append(" ").append(count == 1 ? AppResources.getInstance().getString(R.string.Panels_one) : AppResources.getInstance().getString(R.string.Panels));
        sb.append(")");
        return settings.isPageCap() ? sb.toString().toUpperCase() : sb.toString();
    }
    
    /**
     * Heading such as the Panel resource, a space, the 1-based number and a period.
     * layoutPanelText relies on this exact string when it later strips the header from the first
     * wrapped line.
     */
    private String panelHeading(Page page, Panel p) {
        String outText = AppResources.getInstance().getString(R.string.Panel) + ' ';
        NumberWords wc = new NumberWords();
        if (settings.isPanelNumeral()) {
            outText += Integer.toString(page.indexOf(p)+1);
        } else {
            outText += capitalize(wc.toWords(page.indexOf(p)+1));
        }
        outText += ".";
        return settings.isPanelCap() ? outText.toUpperCase() : outText;
    }

    private LayoutItem newElement() {
        LayoutItem newOne = new LayoutItem();
        newOne.setFontSize(fontSize);
        return newOne;
    }

    /**
     * An empty string, such as toWords(0), comes back empty.
     */
    private String capitalize(String in) {
        if (in.isEmpty()) return in;
        String front = in.substring(0,1).toUpperCase();
        String end = in.substring(1);
        return front + end;
    }

    private float centerX(String in) {
        // Content centre minus half the text width. Example: content left 72 and width 468 give a
        // centre of 306, and text 100 wide then starts at 256.
        return contentArea.getWidth()*0.5f + contentArea.getLowerLeftX() - canvas.measureWidth(in, fontSize)*0.5f;
    }

    // Get Y coordinate of a line
    private float lineY(float line) {
        float res = pageSize.getHeight() - line * fontSize;
        res -= line * 2f;
        return res;
    }

    private Point panelOrigin() {
        float x,y;
        x = contentArea.getLowerLeftX();
        y = contentArea.getLowerLeftY();
        return new Point(x,y);
    }

    /**
     * Left edge of the content area at bodyStartY. Page headings and continued headings start
     * here.
     */
    private Point headerOrigin() {
        return new Point(contentArea.getLowerLeftX(), bodyStartY());
    }

    // Three lines below the first header line
    private float bodyStartY() {
        // Example: Letter with font 12 gives firstLineY 756 and lineHeight 14, so the body starts
        // at 756 - 42 = 714.
        return firstLineY - lineHeight * 3f;
    }

    private Point cornerPoint() {
        float x,y;
        x = contentArea.getUpperRightX();
        y = contentArea.getUpperRightY();
        return new Point(x,y);
    }

    private float rightAlignX(String in) {
        // The string ends at contentArea.getUpperRightX().
        return contentArea.getUpperRightX() - canvas.measureWidth(in, fontSize);
    }
    /**
     * Lays out a panel with its heading on a separate line above the text, and hands over to
     * layoutPanelText when the panel-newline option is off. Unlike the other layout methods, it
     * checks for a page break before every line, so a long panel can split across pages. Its
     * result is the point below the last paragraph's blank line.
     */
    private Point layoutWrappedPanel(List l, Page page, Panel p, Point current) {
        if (!settings.isPanelNewline()) {
            return layoutPanelText(l,page,p,current);
        }
        // Blank paragraphs are dropped here, so runs of newlines never add empty lines.
        String[] rawParagraphs = p.getText().split("\n");
        List paragraphs = new ArrayList();
        for (String s : rawParagraphs) {
            if (!s.isEmpty()) {
                paragraphs.add(s);
            }
        }

        String[][] text = new String[paragraphs.size()][];

        // We will tell if we have to break a page by looking at how much space
        // we have left.
        int panelSize = paragraphs.size();

        // panelSize counts the wrapped lines plus one blank line per paragraph. Example: two
        // paragraphs wrapping to 3 and 2 lines give 2 + 5 = 7.
        for (int i = 0; i < paragraphs.size(); i++) {
            text[i] = canvas.wrapText((String)paragraphs.get(i),
                    contentWidth, fontSize);
            panelSize += text[i].length;
        }
        boolean headerPlaced = false;
        for (int i = 0; i < text.length; i++) {
            for (int j = 0; j < text[i].length; j++) {
                String lineOut = "";
                Point where = current;
                // See if we have room for this item
                float linesAvailable = (current.y - bottomY)/lineHeight;
                // A break happens only when the panel's remaining lines exceed the free lines and
                // three or fewer lines are left. A panel that does not fit but still has more room
                // starts on this page and breaks part way through.
                if (panelSize > linesAvailable && linesAvailable <= 3) {
                    // Page header.
                    LayoutItem pageBreak = newElement();
                    l.add(pageBreak);
                    pageBreak.setType(LayoutItem.ItemType.New_Page);
                    LayoutItem headerText = newElement();
                    l.add(headerText);
                    headerText.setType(LayoutItem.ItemType.PageHeader);
                    headerText.setText(continuedPageHeading(page));
                    if (settings.isPageBold()) {
                        headerText.setHeader(true);
                    }
                    where = headerOrigin();
                    headerText.setPosition(where);
                    current = new Point(where);
                    // Two advances put the first body line two line heights under the continued
                    // page heading.
                    advanceLine(current);
                    advanceLine(current);
                    // Panel header
                    if (headerPlaced) {
                        // Only when the break falls after the heading is already placed is a
                        // continued panel heading written, one line down, with the text one more
                        // line below it.
                        headerText = newElement();
                        l.add(headerText);
                        advanceLine(current);
                        where = new Point(current);
                        headerText.setPosition(where);
                        if (settings.isPanelBold()) {
                            headerText.setHeader(true);
                        }
                        headerText.setText(continuedPanelHeading(page, p));
                        headerText.setType(LayoutItem.ItemType.PanelHeader);
                        current = new Point(current);
                        advanceLine(current);
                    }
                }
                // The panel heading is written once, just before the first text line. It sits one
                // line below the incoming point, and the text follows on the next line.
                if (!headerPlaced) {
                    headerPlaced = true;
                    // Header
                    LayoutItem headerText = newElement();
                    l.add(headerText);
                    advanceLine(current);
                    where = new Point(current);
                    headerText.setPosition(where);
                    if (settings.isPanelBold()) {
                        headerText.setHeader(true);
                    }
                    headerText.setText(panelHeading(page, p));
                    panelSize--;
                    headerText.setType(LayoutItem.ItemType.PanelHeader);
                    current = new Point(current);
                    advanceLine(current);
                }
                // Each line gets its own copy of current, because advanceLine changes the Point it
                // is given in place.
                LayoutItem textLine = newElement();
                l.add(textLine);
                where = new Point(current);
                textLine.setPosition(where);
                lineOut = text[i][j];
                textLine.setText(lineOut);
                textLine.setType(LayoutItem.ItemType.PanelText);
                current = new Point(current);
                advanceLine(current);
                panelSize--;
            }
            // Newline after each paragraph
            advanceLine(current);
        }
        // Returned point sits one blank line below the last paragraph, ready for the first
        // character entry.
        return current;
    }

    /**
     * Lays out a panel whose heading runs on into the first line of text. The heading is prepended
     * to the text before splitting and wrapping, so it wraps with the first paragraph. The panel
     * is never split: if it needs more lines than remain, the whole panel starts on a new page.
     */
    private Point layoutPanelText(List l, Page page, Panel p, Point current) {
        if (textStyle == LayoutItem.ItemType.PanelText) {
            textStyle = LayoutItem.ItemType.DarkHorsePanelText;
        } else {
            textStyle = LayoutItem.ItemType.PanelText;
        }
        String header = panelHeading(page,p);
        // The heading ends in a period and is joined to the text with no separator. When the text
        // starts with a newline, the heading forms a paragraph of its own.
        String[] rawParagraphs = (header + p.getText()).split("\n");
        List paragraphs = new ArrayList();
        for (String s : rawParagraphs) {
            if (!s.isEmpty()) {
                paragraphs.add(s);
            }
        }

        String[][] text = new String[paragraphs.size()][];

        // We will tell if we have to break a page by looking at how much space
        // we have left.
        int panelSize = paragraphs.size() - 1; // Subtract 1 for the header lines

        for (int i = 0; i < paragraphs.size(); i++) {
            text[i] = canvas.wrapText((String)paragraphs.get(i),
                    contentWidth, fontSize);
            panelSize += text[i].length;
        }
        // See if we have room for this item
        float linesAvailable = (current.y - bottomY)/lineHeight;
        // Lines are counted down to bottomY. Example: y 300, bottomY 72 and line height 14 give
        // about 16.3 lines, so a 17-line panel moves to a new page.
        if (panelSize > linesAvailable) {
            // Page header.
            LayoutItem pageBreak = newElement();
            l.add(pageBreak);
            pageBreak.setType(LayoutItem.ItemType.New_Page);
            LayoutItem headerText = newElement();
            l.add(headerText);
            headerText.setType(LayoutItem.ItemType.PageHeader);
            headerText.setText(continuedPageHeading(page));
            if (settings.isPageBold()) {
                headerText.setHeader(true);
            }
            Point where = headerOrigin();
            headerText.setPosition(where);
            current = new Point(where);
            advanceLine(current);
            advanceLine(current);
        }

        float startX = current.x;
        for (int i = 0; i < text.length; i++) {
            for (int j = 0; j < text[i].length; j++) {
                String lineOut = text[i][j];
                // Only the first wrapped line can hold the heading. With bold panels it becomes a
                // separate bold item, and the plain text after it starts at the heading's bold
                // width.
                if (i == 0 && j == 0) {
                    if (settings.isPanelBold()) {
                        LayoutItem headerItem = newElement();
                        l.add(headerItem);
                        headerItem.setType(textStyle);
                        headerItem.setHeader(true);
                        headerItem.setPosition(current);
                        headerItem.setText(header);
                        current.x += canvas.measureBoldWidth(header, fontSize);
                        Point tmp = new Point(current);
                        // Relies on the first wrapped line beginning with the full heading string,
                        // because that many characters are cut from it.
                        lineOut = lineOut.substring(header.length());
                        current = tmp;
                    }
                }
                LayoutItem textLine = newElement();
                l.add(textLine);
                textLine.setType(textStyle);
                textLine.setPosition(current);
                textLine.setText(lineOut);
                // The next line is placed on a copy, so the point just given to this item is not
                // moved. After the first line, x returns to the start column and undoes the
                // bold-heading offset.
                Point tmp = new Point(current);
                advanceLine(tmp);
                if (i == 0 && j == 0) {
                    tmp.x = startX;
                }
                current = tmp;
            }
            // Newline after each paragraph
            advanceLine(current);
        }
        return current;
    }
    
    /**
     * Lays out one child entry of a panel: a name label and the dialogue or sound text, kept on
     * one page. The name is either prepended inline or written as a separate CharacterHeader item.
     * The dialogue is wrapped to the content width less the dialogue indent. It returns a point
     * back at the starting column, below the entry's last blank line.
     */
    private Point layoutCharacterEntry(List l, Page page, Panel p, SoundEffect s, Point current) {
        String name;
        // Character entries get a colon after the name, plus the balloon text in parentheses when
        // it is not empty. Other entries get the name and colon only, with the same optional
        // upper-casing.
        if (s instanceof CharacterElement) {
            CharacterElement c = (CharacterElement)s;
            name = c.getDisplayName() + ":";
            if (!c.getBalloon().isEmpty()) {
                name += " (" + c.getBalloon() + ")";
            }
            if (settings.isCharaCap()) {
                name = name.toUpperCase();
            }
        } else {
            name = settings.isCharaCap() ? s.getDisplayName().toUpperCase() + ":" : s.getDisplayName() + ":";
        }
        if (settings.isCharaLinenum()) {
            // The 1-based position of the entry within its panel is prefixed after any
            // upper-casing, for example "2. " before the name.
            name = Integer.valueOf(p.indexOf(s)+1).toString() + ". " + name;
        }

        // Both indents go from form units to inches to points. A positive value for either one
        // forces the name onto its own header item.
        float indent = PageCanvas.toPoints(form.toInches(settings.getDlgIndent()));
        float nameIndent = PageCanvas.toPoints(form.toInches(settings.getNameIndent()));
        boolean needsHeader = false;
        if (indent > 0f || nameIndent > 0f) {
            needsHeader = true;
        }
        String outText = s.getText();
        if (settings.isDialogueCap()) {
            outText = outText.toUpperCase();
        }
        String[] text;
        // With no indents and no newline option, the name is joined to the dialogue, so both wrap
        // together as one item stream. The dialogue-cap option touches only the dialogue text, not
        // an inline name.
        if (!needsHeader && !settings.isDialogueNewline()) {
            text = (name + " " + outText).split("\n");
        } else {
            text = outText.split("\n");
        }
        List paragraphs = new ArrayList();
        for (String st : text) {
            if (!st.isEmpty()) {
                paragraphs.add(st);
            }
        }

        String[][] wrapped = new String[paragraphs.size()][];

        // We will tell if we have to break a page by looking at how much space
        // we have left.
        int panelSize = paragraphs.size();

        // Dialogue wraps narrower by the dialogue indent, because its lines start that far to the
        // right.
        float textWidth = contentWidth - indent;
        for (int i = 0; i < paragraphs.size(); i++) {
            wrapped[i] = canvas.wrapText((String)paragraphs.get(i),
                    textWidth, fontSize);
            panelSize += wrapped[i].length;
        }
        Point where = current;
        // See if we have room for this item
        float linesAvailable = (current.y - bottomY)/lineHeight;
        // Unlike wrapped panels, the whole entry moves to a new page when its counted lines exceed
        // the free lines. It is never split.
        if (panelSize > linesAvailable) {
            // Page header.
            LayoutItem pageBreak = newElement();
            l.add(pageBreak);
            pageBreak.setType(LayoutItem.ItemType.New_Page);
            LayoutItem headerText = newElement();
            l.add(headerText);
            headerText.setText(continuedPageHeading(page));
            headerText.setType(LayoutItem.ItemType.PageHeader);
            if (settings.isPageBold()) {
                headerText.setHeader(true);
            }
            where = headerOrigin();
            headerText.setPosition(where);
            where = new Point(where);
            advanceLine(where);
            advanceLine(where);
        }

        float startX = where.x;
        // The name header sits at the start column. Dialogue then starts at startX plus the
        // dialogue indent: on the next line with the newline option, or on the same line beside
        // the name without it. The name indent is added and then taken off again.
        if (needsHeader || settings.isDialogueNewline()) {
            LayoutItem dlgHeader = newElement();
            dlgHeader.setType(LayoutItem.ItemType.CharacterHeader);
            l.add(dlgHeader);
            dlgHeader.setText(name);
            dlgHeader.setPosition(where);
            where.x += nameIndent;
            where = new Point(where);
            if (settings.isDialogueNewline()) {
                advanceLine(where);
            }
            where.x = where.x - nameIndent + indent;
        }
        // Each wrapped line is placed on its own point copy, and a blank line follows each
        // paragraph.
        for (int i = 0; i < wrapped.length; i++) {
            for (int j = 0; j < wrapped[i].length; j++) {
                LayoutItem text2 = newElement();
                text2.setType(LayoutItem.ItemType.CharacterText);
                l.add(text2);
                text2.setPosition(where);
                text2.setText(wrapped[i][j]);
                where = new Point(where);
                advanceLine(where);
            }
            advanceLine(where);
        }
        where.x = startX;
        // x is reset to the entry's starting column, so the next entry or panel does not inherit
        // the dialogue indent.
        return where;
    }

    /**
     * Entry point for one script page. It writes the page heading with its panel count at
     * headerOrigin and leaves one blank line. It then feeds each panel, followed by each of that
     * panel's children, through the layout methods while threading the current point. Items must
     * be Panel objects and children SoundEffect objects, or the casts fail.
     */
    @Override
    public List buildPages(Page page) {
        List l = new ArrayList();
        // Page header
        LayoutItem pageHeader = newElement();
        l.add(pageHeader);
        pageHeader.setText(pageHeadingWithCount(page));
        pageHeader.setType(LayoutItem.ItemType.PageHeader);
        if (settings.isPageBold()) {
            pageHeader.setHeader(true);
        }
        Point current;
        Point where = headerOrigin();
        pageHeader.setPosition(where);
        current = new Point(where);
        advanceLine(current);
        advanceLine(current); // Skip line
        int itemCount = page.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            Panel p = (Panel)page.getItem(i);
            current = layoutWrappedPanel(l, page, p, current);
            // After the panel is the character information.
            int charaCount = p.getChildCount();
            for (int j = 0; j < charaCount; j++) {
                SoundEffect next = (SoundEffect)p.getChild(j);
                current = layoutCharacterEntry(l, page, p, next, current);
            }
        }
        return l;
    }

    /**
     * Running header for one printed page, empty when the header is switched off. The page number
     * is right-aligned on firstLineY. Title, issue and name (when the name is not on its own line)
     * are joined with ", " into one left-aligned item on that same line. A name on its own line
     * goes one line height lower.
     */
    @Override
    public List buildPageHeader(Integer pageNumber) {
        List l = new ArrayList();
        HeaderSettings header = form.getHeader();
        if (!header.isIncluded()) {
            return l;
        }
        Point where = new Point();
        if (header.isShowPageNum()) {
            LayoutItem text = newElement();
            l.add(text);
            where.x = rightAlignX(pageNumber.toString());
            where.y = firstLineY;
            text.setText(pageNumber.toString());
            text.setPosition(where);
        }
        String extraText = "";
        if (header.isShowTitle()) {
            extraText = source.getTitle();
        }
        if (header.isShowIssue()) {
            // The separator is added only after some earlier part is present. Example: title off,
            // issue and name on gives just issue, then ", " and the name.
            if (extraText.isEmpty()) {
                extraText += source.getIssue();
            } else {
                extraText += ", " + source.getIssue();
            }
        }
        if (header.isShowName() && !header.isNameNewline()) {
            if (extraText.isEmpty()) {
                extraText += source.getName();
            } else {
                extraText += ", " + source.getName();
            }
        }
        if (!extraText.isEmpty()) {
            LayoutItem text = newElement();
            l.add(text);
            where = new Point(panelOrigin().x, firstLineY);
            text.setPosition(where);
            text.setText(extraText);
        }
        if (header.isShowName() && header.isNameNewline()) {
            LayoutItem text = newElement();
            l.add(text);
            where = new Point(panelOrigin().x, firstLineY);
            advanceLine(where);
            text.setPosition(where);
            text.setText(source.getName());
        }
        return l;
    }

    /**
     * Title page: each line field before Max that is included yields one item per non-empty line
     * of its text. Each item sits at lineY of the field's configured line number plus the line's
     * index, aligned left, centred or right.
     */
    @Override
    public List buildTitlePage() {
        List l = new ArrayList();

        int extraLines = 0;

        PageFormat.LineField[] items = PageFormat.LineField.values();

        for (int i = 0; i < PageFormat.LineField.Max.ordinal(); i++) {
            String text;
            LineSettings lineSettings = form.getLine(items[i]);
            switch (items[i]) {
                case Title:
                    text = source.getTitle();
                    break;
                case Issue:
                    text = source.getIssue();
                    break;
                case Date:
                    text = source.getDate();
                    break;
                case Name:
                    text = source.getName();
                    break;
                case Address:
                    text = source.getAddress();
                    break;
                case Phone:
                    text = source.getPhone();
                    break;
                // Every field without its own case, which covers everything after Phone and before
                // Max, takes the email text.
                default:
                   text = source.getEmail();
                   break;
            }
            String[] lines = text.split("\n");
            for (int j = 0; j < lines.length; j++) {
                // Lines of an excluded field and empty lines make no item, but they still count in
                // the row index j.
                if (lineSettings.isIncluded() && !lines[j].isEmpty()) {
                    LayoutItem item = newElement();
                    l.add(item);
                    item.setText(lines[j]);
                    Point where = headerOrigin();
                    if (lineSettings.getAlignment() == LineSettings.Alignment.Center) {
                        where.x = centerX(lines[j]);
                    } else if (lineSettings.getAlignment() == LineSettings.Alignment.Right) {
                        where.x = rightAlignX(lines[j]);
                    }
                    if (extraLines > 0) {
                        where.y = lineY((float) lineSettings.getY() + (extraLines - 1) + j);
                    } else {
                        where.y = lineY((float) lineSettings.getY() + j);
                    }
                    item.setPosition(where);
                }
            }
            // Only a field with more than one line resets the offset, so the most recent
            // multi-line field sets it and single-line fields keep it.
            if (lines.length > 1) {
                extraLines = lines.length;
            }
        }
        return l;
    }

    /**
     * Changes the given point in place, moving it one line height down the page (y falls). Callers
     * copy a point first when an item already holds it.
     */
    public void advanceLine(Point p) {
        p.y -= lineHeight;
    }
    
    public PDRectangle getPageSize() {
        return pageSize;
    }
}
