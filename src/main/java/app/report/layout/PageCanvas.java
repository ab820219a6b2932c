/*
 * Holds the geometry of a US Letter page with one-inch margins, in PDF points with y growing
 * upward, and measures and wraps text with fonts that loadFonts embeds in a PDFBox document.
 * Layout builders take bounds and header positions from it and step points down 14 per line with
 * moveDown; until loadFonts runs, both width methods return 0.
 */
package app.report.layout;

import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PageCanvas {
    /**
     * 612 by 792 points.
     */
    public static final PDRectangle pageSize = PDRectangle.LETTER;
    public enum FontFamily {Arial, Courier}

    private PDFont regularFont;
    private PDFont boldFont;
    private final PDRectangle bounds = new PDRectangle();
    private float cursorY;

    public static float toPoints (float inches) {
        return inches * 72.0f;
    }

    /**
     * Bounds come out as 72, 72, 540, 720, a content width of 468, and cursorY comes out as 744.
     */
    public PageCanvas() {
        float margins = toPoints(1.0f);
        bounds.setLowerLeftX(margins);
        bounds.setLowerLeftY(margins);
        bounds.setUpperRightX(pageSize.getUpperRightX() - margins);
        bounds.setUpperRightY(pageSize.getUpperRightY() - margins);
        // Starts 36 points (half a margin) past bounds.getUpperRightY(), less 12.
        cursorY = bounds.getUpperRightY() + margins*0.5f - 12.0f;
    }

    /**
     * Changes the given point itself, which is why callers copy a point an item holds before
     * moving it.
     */
    public void moveDown (Point point) {
        float lineHeight = 14.0f;
        point.y = point.y - lineHeight;
    }

    /**
     * Greedy wrap on single spaces: a word joins the line while the result stays strictly narrower
     * than cellWidth, and a lone word is kept even if wider. Each line ends with a space; an empty
     * string gives one null element.
     */
    public String[] wrapText (String s, float cellWidth, float fontSize) {
        if (s.length() == 0)
            return new String[1];
        int estimatedLines = (int)(this.measureWidth(s, fontSize) / cellWidth) + 1;
        List<String> list = new ArrayList<>(estimatedLines); // estimated number of lines
        StringBuilder line = new StringBuilder();
        String[] words = s.split(" ");
        for (String w : words) {
            if (line.length() == 0 || this.measureWidth(line.toString() + " " + w, fontSize) < cellWidth)
                line.append(w).append(" ");
            else {
                list.add(line.toString());
                line = new StringBuilder();
                line.append(w).append(" ");
            }
        }
        list.add(line.toString());
        String[] lines = new String[list.size()];
        list.toArray(lines);
        return lines;
    }

    public PDFont getBoldFont () {return boldFont;}
    /**
     * A 100-point-wide string with default bounds gets 234 + 72 - 50 = 256.
     */
    public float centeredX (String text, float font_size) {
        return ((bounds.getWidth()*0.5f) + bounds.getLowerLeftX() - measureWidth(text, font_size) * 0.5f);
    }

    public PDRectangle getBounds () {return bounds;}
    public float getCursorY () {return cursorY;}
    /**
     * Counted down from the paper's top edge, not the margin: lineY(12, 18) = 792 - 216 = 576.
     */
    public float lineY (float lineHeight, int index) {
        return pageSize.getHeight() - lineHeight*index;
    }
    /**
     * Returns a new Point each call, so callers may change it.
     */
    public Point getLowerLeft () {return new Point(bounds.getLowerLeftX(), bounds.getLowerLeftY());}
    public PDFont getRegularFont () {return regularFont;}
    public Point getHeaderPosition () {
        return new Point(bounds.getLowerLeftX(), getHeaderY());
    }
    /**
     * 744 - 42 = 702 with default bounds.
     */
    public float getHeaderY () {
        return cursorY - 42;
    }
    /**
     * PDFBox widths are in thousandths of the font size; any exception, including an unloaded
     * font, gives 0.
     */
    public float measureWidth (String s, float fontSize) {
        try {
            return regularFont.getStringWidth(s) / 1000.0f * fontSize;
        } catch (Exception x) {}
        return 0.0f;
    }

    public float measureBoldWidth (String s, float fontSize) {
        try {
            return boldFont.getStringWidth(s)/1000.0f * fontSize;
        }
        catch (Exception x) {}
        return 0.0f;
    }

    public Point getUpperRight () {
        return new Point(bounds.getUpperRightX(), bounds.getUpperRightY());
    }

    /**
     * Any family other than Arial loads the fd files from the assets.
     */
    public void loadFonts (Context context, PDDocument doc, FontFamily family) throws IOException {
        if (family == FontFamily.Arial) {
            InputStream stream;
            stream = context.getAssets().open("fonts/arial.ttf");
            regularFont = PDType0Font.load(doc, stream);
            stream.close();
            stream = context.getAssets().open("fonts/arialBold.ttf");
            boldFont = PDType0Font.load(doc, stream);
            stream.close();
        }
        else {
            InputStream stream;
            stream = context.getAssets().open("fonts/fdRegular.ttf");
            regularFont = PDType0Font.load(doc, stream);
            stream.close();
            stream = context.getAssets().open("fonts/fdBold.ttf");
            boldFont = PDType0Font.load(doc, stream);
            stream.close();
        }
    }
    public float rightAlignedX (String text, float fontSize) {
        float x = bounds.getUpperRightX() - measureWidth(text, fontSize);
        return x;
    }

    /**
     * cursorY, and the values LayoutBuilder copied earlier, are not recomputed.
     */
    public void setBounds (float left, float bottom, float right, float top) {
        bounds.setLowerLeftX(left);
        bounds.setLowerLeftY(bottom);
        bounds.setUpperRightX(right);
        bounds.setUpperRightY(top);
    }
}
