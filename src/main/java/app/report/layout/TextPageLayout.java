/*
 * Turns script pages into a flat list of positioned LayoutItems for a text-style report: a title
 * page, a page-number item, and for each page a header followed by each panel's wrapped
 * description and the wrapped lines of each of its children. buildPages drives addSectionText and
 * addCharacterText and threads one Point cursor through them. Each call returns the Point below
 * its last line, and the next call starts from there. Page breaks are not drawn here; they are
 * emitted as New_Page items that reset the cursor to the canvas header position. Fit checks assume
 * a 14-point line pitch measured against the inherited bottomY.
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
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Create the text and layout location of each text element
 */
public class TextPageLayout extends LayoutBuilder {

    /**
     * Wrap width for character text, also copied into leftMargin: two units plus the 1.5-unit page
     * margin, 3.5 units in all.
     */
    private float textWidth;
    private float leftMargin;
    /**
     * x where character text lines start: 2.5 units, one unit right of the page margin.
     */
    private float indent;

    public TextPageLayout(List pages, AuthorInfo info, PageCanvas canvas) {
        super(pages, info, canvas);
        PDRectangle bounds = canvas.getBounds();
        float margin = PageCanvas.toPoints(1.0f);
        float pageMargin = margin * 1.5f;
        // Only the left edge changes, to 1.5 units from the origin; the other three edges are
        // kept. This must happen before contentWidth is measured, so panel text wraps to the
        // narrowed width.
        canvas.setBounds(pageMargin, bounds.getLowerLeftY(), bounds.getUpperRightX(), bounds.getUpperRightY());
        // contentWidth is inherited. It is the canvas width after the left edge has moved.
        contentWidth = canvas.getUpperRight().minus(canvas.getLowerLeft()).x;
        textWidth = 2.0f * margin + pageMargin;
        leftMargin = textWidth;
        indent = pageMargin + margin;
    }

    private String pageHeadingWithCount(Page page) {
        // gets the page header: label, page number and the panel count in words
        String pageLabel = AppResources.getInstance().getString(R.string.page_label);
        ScriptEditor editor = ScriptEditor.getInstance();
        // The editor's page index is zero-based, so the number shown is index + 1; index 2 prints
        // 3.
        int pageIndex = editor.indexOfPage(page);
        StringBuilder pageHeaderBuilder = new StringBuilder(pageLabel + " ").append(pageIndex + 1).append(" (");
        // If there is only one panel on the page then use the singular label otherwise the plural one
        int panelCount = page.getItemCount();
        NumberWords wordConverter = new NumberWords();
        pageHeaderBuilder.append(wordConverter.toWords(panelCount).toUpperCase());
        // The test is == 1, so a page with zero panels also gets the plural label.
        String panelLabelText = (panelCount == 1) ? AppResources.getInstance().getString(R.string.panel_label)
                : AppResources.getInstance().getString(R.string.panels_label);
        pageHeaderBuilder.append(" " + panelLabelText);
        pageHeaderBuilder.append(")");
        return pageHeaderBuilder.toString();
    }

    private String buildSectionHeader(Page page, Panel panel) {
        // Gets the panel header: label, panel number and the panel header text
        String panelLabelText = AppResources.getInstance().getString(R.string.panel_label);
        StringBuilder headerBuilder = new StringBuilder(panelLabelText + " ");

        // The panel number is its zero-based position on the page plus one, then ". " and the
        // header text, so the second panel with header X reads the label, then "2. X".
        headerBuilder.append(page.indexOf(panel) + 1).append(". ");
        headerBuilder.append(panel.getHeader());
        return headerBuilder.toString();
    }

    private Point addSectionText(List stringItems, Page page, Panel panel, Point position) {
        // Write the description of the panel with wrapping if required. This also calculates the number of lines
        // remaining on the current page and adds a new page if required.
        String[] paragraphs = panel.getText().split("\n");
        // Blank lines are dropped, so consecutive newlines never produce empty text items, and
        // text made only of newlines yields no body lines.
        List nonEmptyParagraphList = new ArrayList();
        for (String paragraph : paragraphs) {
            if (!paragraph.isEmpty()) {
                nonEmptyParagraphList.add(paragraph);
            }
        }
        String[][] wrappedText = new String[nonEmptyParagraphList.size()][];
        // lineTotal starts at one per paragraph, for the blank line after each, and gains each
        // paragraph's wrapped line count. Two paragraphs wrapping to 3 and 1 lines give 2 + 4 = 6.
        int lineTotal = nonEmptyParagraphList.size();
        for (int paragraphIndex = 0; paragraphIndex < nonEmptyParagraphList.size(); paragraphIndex++) {
            String paragraph = (String) nonEmptyParagraphList.get(paragraphIndex);
            String[] paragraphLines = canvas.wrapText(paragraph, contentWidth, 12.0f);
            wrappedText[paragraphIndex] = paragraphLines;
            lineTotal += paragraphLines.length;
        }
        // Gets the panel header text
        LayoutItem panelHeader = new LayoutItem();
        stringItems.add(panelHeader);
        // moveDown changes the passed-in Point in place, so the caller's cursor also moves, and
        // the header sits one line below where the previous block ended.
        canvas.moveDown(position);  // Put a spacer line between panels
        panelHeader.setPosition(position);
        panelHeader.setType(LayoutItem.ItemType.PanelHeader);
        panelHeader.setText(buildSectionHeader(page, panel));

        // The count drops once here and once per placed line, so by the end of the body lineTotal
        // equals the paragraph count minus one.
        --lineTotal;
        Point cursor = new Point(position);  // Start of the text line below the panel header
        canvas.moveDown(cursor);
        // Need to wrap long descriptions onto a new page
        for (int paragraphIndex = 0; paragraphIndex < wrappedText.length; paragraphIndex++) {
            for (int lineIndex = 0; lineIndex < wrappedText[paragraphIndex].length; lineIndex++) {
                // Lines left is the distance to bottomY over a 14-point line pitch, since y falls
                // as the cursor moves down. For example, 42 points gives 3 lines.
                float linesLeftOnPage = (cursor.y - bottomY) / 14.0f;
                // A break is taken only when the remaining lines won't fit and at most three lines
                // of room remain, so long text fills the page until near the bottom. Example: 42
                // points left gives 3.0 lines; with lineTotal 6 a New_Page item is emitted and the
                // cursor jumps to the header position, where the next line is placed without a
                // further moveDown.
                if (lineTotal > linesLeftOnPage && linesLeftOnPage <= 3) {
                    LayoutItem paragraphBreak = new LayoutItem();
                    stringItems.add(paragraphBreak);
                    paragraphBreak.setType(LayoutItem.ItemType.New_Page);
                    cursor = canvas.getHeaderPosition();
                }
                LayoutItem paragraphItem = new LayoutItem();
                stringItems.add(paragraphItem);
                paragraphItem.setType(LayoutItem.ItemType.PanelText);
                paragraphItem.setPosition(cursor);
                paragraphItem.setText(wrappedText[paragraphIndex][lineIndex]);
                // A new Point is made after each line is handed to its item, so the following
                // moveDown acts on a fresh object, not the one the item was given.
                cursor = new Point(cursor);
                canvas.moveDown(cursor);

                --lineTotal;
            }
            // This extra move per paragraph is the blank line counted in lineTotal's starting
            // value.
            canvas.moveDown(cursor);
        }
        // The returned cursor is one blank line below the last paragraph, or one line below the
        // header when there is no body text.
        return cursor;
    }

    // There is text for each of the characters drawn in a scene
    private Point addCharacterText(List stringItems, Page page, Panel panel, SoundEffect soundEffect, Point currentPosition) {
        String[] characterTexts;
        // uppercase is inherited. When it is set, the text is uppercased before splitting, and the
        // header label below follows the same flag only for a CharacterElement.
        if (uppercase) {
            characterTexts = soundEffect.getText().toUpperCase().split("\n");
        } else {
            characterTexts = soundEffect.getText().split("\n");
        }
        List nonEmptyCharacterTextList = new ArrayList();
        for (String characterLine : characterTexts) {
            if (!characterLine.isEmpty()) {
                nonEmptyCharacterTextList.add(characterLine);
            }
        }
        //Need to wrap the descriptions
        String[][] wrappedCharacterSounds = new String[nonEmptyCharacterTextList.size()][];
        // Counted as for panel text, one per non-empty entry plus its wrapped lines, but wrapped
        // to textWidth rather than contentWidth.
        int characterLineCount = nonEmptyCharacterTextList.size();
        for (int characterIndex = 0; characterIndex < nonEmptyCharacterTextList.size(); characterIndex++) {
            String characterSoundText = (String) nonEmptyCharacterTextList.get(characterIndex);
            String[] characterLines = canvas.wrapText(characterSoundText, textWidth, 12.0f);
            wrappedCharacterSounds[characterIndex] = characterLines;
            characterLineCount += characterLines.length;
        }
        float linesLeftOnPage = (currentPosition.y - bottomY) / 14.0f;
        // Unlike panel text, the whole block is moved when it doesn't fit, with no three-line
        // threshold. For instance, two one-line entries count 4, and 50 points of room gives about
        // 3.57 lines, so a New_Page item comes first.
        if (characterLineCount > linesLeftOnPage) {
            LayoutItem paragraphBreak = new LayoutItem();
            stringItems.add(paragraphBreak);
            paragraphBreak.setType(LayoutItem.ItemType.New_Page);
            currentPosition = canvas.getHeaderPosition();
        }
        // Writes the name of the character and any balloons.
        if (soundEffect instanceof CharacterElement) {
            CharacterElement character = (CharacterElement) soundEffect;
            String characterLabel = character.getDisplayName();
            // The balloon is appended in parentheses only when non-empty: name A with balloon B
            // gives "A (B)".
            if (!character.getBalloon().isEmpty()) {
                characterLabel += " (" + character.getBalloon() + ")";
            }
            LayoutItem characterHeader = new LayoutItem();
            stringItems.add(characterHeader);
            characterHeader.setType(LayoutItem.ItemType.CharacterHeader);
            if (uppercase) {
                characterHeader.setText(characterLabel.toUpperCase());
            } else {
                characterHeader.setText(characterLabel);
            }

            characterHeader.setPosition(currentPosition);
        } else {
            // Any other SoundEffect uses its display name as is, with no balloon and no
            // uppercasing.
            LayoutItem characterHeader = new LayoutItem();
            stringItems.add(characterHeader);
            characterHeader.setText(soundEffect.getDisplayName());
            characterHeader.setPosition(currentPosition);
            characterHeader.setType(LayoutItem.ItemType.CharacterHeader);
        }
        // currentPosition is the same Point given to the header and may be the caller's cursor, so
        // this assignment writes to that object after it was handed over.
        currentPosition.x = leftMargin;
        // Text lines start at the indent x, one line below the header's y.
        Point cursor = new Point(indent, currentPosition.y);
        canvas.moveDown(cursor);
        // Add the wrapped lines of text for this character
        for (int characterIndex = 0; characterIndex < wrappedCharacterSounds.length; characterIndex++) {
            for (int lineIndex = 0; lineIndex < wrappedCharacterSounds[characterIndex].length; lineIndex++) {
                LayoutItem descriptionData = new LayoutItem();
                stringItems.add(descriptionData);
                descriptionData.setType(LayoutItem.ItemType.CharacterText);
                descriptionData.setPosition(cursor);
                descriptionData.setText(wrappedCharacterSounds[characterIndex][lineIndex]);
                cursor = new Point(cursor);
                canvas.moveDown(cursor);
            }
            // One blank line after each entry, matching the per-entry count in characterLineCount.
            canvas.moveDown(cursor);
        }
        // The returned cursor keeps indent as its x; buildPages resets x before the next panel.
        return cursor;
    }

    @Override
    public List buildPages(Page page) {
        List textItems = new ArrayList();
        LayoutItem pageHeader = new LayoutItem();

        textItems.add(pageHeader);
        pageHeader.setType(LayoutItem.ItemType.PageHeader);
        pageHeader.setText(pageHeadingWithCount(page));
        Point headerPosition = canvas.getHeaderPosition();
        // leftX is kept because addCharacterText returns a cursor at the indent x, and each panel
        // must start back at the header's x.
        float leftX = headerPosition.x;
        pageHeader.setPosition(headerPosition);
        // Position the text below the header
        Point cursor = new Point(headerPosition);
        canvas.moveDown(cursor);
        canvas.moveDown(cursor);
        // This adds the text for each panel 
        int panelCount = page.getItemCount();
        for (int panelIndex = 0; panelIndex < panelCount; panelIndex++) {
            // Items are cast to Panel and children to SoundEffect, so any other item type raises
            // ClassCastException.
            Panel panel = (Panel) page.getItem(panelIndex);
            cursor.x = leftX;
            // adds the description of the panel
            cursor = addSectionText(textItems, page, panel, cursor);
            int soundEffectCount = panel.getChildCount();
            // adds any elements
            for (int elementIndex = 0; elementIndex < soundEffectCount; elementIndex++) {
                SoundEffect soundEffect = (SoundEffect) panel.getChild(elementIndex);
                cursor = addCharacterText(textItems, page, panel, soundEffect, cursor);
            }
        }
        // One flat sequence for the whole page. The New_Page items inside it carry no text or
        // position and only mark where breaks fall.
        return textItems;
    }

    @Override
    public List buildPageHeader(Integer pageNumber) {
        List numberItems = new ArrayList();
        LayoutItem pageNumberItem = new LayoutItem();
        numberItems.add(pageNumberItem);
        Point cursor = new Point();
        // x is computed from the number alone, but the placed text gets a trailing ".", so for 12
        // the alignment uses "12" while "12." is what gets placed.
        cursor.x = canvas.rightAlignedX(pageNumber.toString(), 12.0f);
        // y is taken from the canvas's current cursor, not from a fixed line.
        cursor.y = canvas.getCursorY();
        pageNumberItem.setText(pageNumber.toString() + ".");
        pageNumberItem.setPosition(cursor);
        return numberItems;
    }

    @Override
    public List buildTitlePage() {
        // Add the header information: the title, the name and the address lines
        List summaryItems = new ArrayList();
        LayoutItem headerItem = new LayoutItem();
        summaryItems.add(headerItem);
        float fontSize = 12f;
        headerItem.setFontSize(fontSize);
        headerItem.setText(source.getTitle().toUpperCase());
        Point centerCursor = new Point();
        centerCursor.x = canvas.centeredX(headerItem.getText(), headerItem.getFontSize());
        int titleLine = 18;
        centerCursor.y = canvas.lineY(12.0f, titleLine);
        headerItem.setPosition(centerCursor);
        // The author block appears only for a non-empty name: the label goes 28 points below the
        // title and the name 28 points below the label.
        if (!source.getName().isEmpty()) {
            LayoutItem authorItem = new LayoutItem();
            summaryItems.add(authorItem);
            authorItem.setText(AppResources.getInstance().getString(R.string.written_by));

            centerCursor = new Point(canvas.centeredX(authorItem.getText(), authorItem.getFontSize()),
                    centerCursor.y - 28.0f);
            authorItem.setPosition(centerCursor);

            LayoutItem authorNameItem = new LayoutItem();
            summaryItems.add(authorNameItem);
            authorNameItem.setText(source.getName());
            centerCursor = new Point(canvas.centeredX(authorNameItem.getText(), authorNameItem.getFontSize()),
                    centerCursor.y - 28.0f);
            authorNameItem.setPosition(centerCursor);

        }
        // Contact lines start one unit from the left and 70 points past the canvas lower-left y,
        // whatever the title's position. Each one is moved down before it is placed, so the first
        // sits one line lower.
        centerCursor = new Point(PageCanvas.toPoints(1), canvas.getLowerLeft().y + 70);
        if (!source.getAddress().isEmpty()) {
            // Each non-empty address line gets its own item, one line lower than the last; empty
            // lines are skipped and take no space.
            String[] lines = source.getAddress().split("\n");
            for (String line : lines) {
                if (!line.isEmpty()) {
                    LayoutItem addressItem = new LayoutItem();
                    summaryItems.add(addressItem);
                    addressItem.setText(line);
                    centerCursor = new Point(centerCursor);
                    canvas.moveDown(centerCursor);

                    addressItem.setPosition(centerCursor);
                }
            }
        }
        // Phone and email follow the last placed line, one line apart; an empty field adds nothing
        // and takes no space.
        if (!source.getPhone().isEmpty()) {
            LayoutItem phoneItem = new LayoutItem();
            summaryItems.add(phoneItem);
            phoneItem.setText(source.getPhone());
            centerCursor = new Point(centerCursor);
            canvas.moveDown(centerCursor);
            phoneItem.setPosition(centerCursor);
        }
        if (!source.getEmail().isEmpty()) {
            LayoutItem emailItem = new LayoutItem();
            summaryItems.add(emailItem);
            emailItem.setText(source.getEmail());

            // The email is the last item, so centerCursor is not advanced.
            Point cursor = new Point(centerCursor);
            canvas.moveDown(cursor);
            emailItem.setPosition(cursor);
        }
        return summaryItems;

    }

}
