package app.report.layout;

import X4.A_2;
import X4.r_2;

import P4.e_2;

import Q4.h_2;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PageCanvas {
    public static final h_2 pageSize = h_2.b;
    public enum FontFamily {Arial, Courier}

    private r_2 regularFont;
    private r_2 boldFont;
    private final h_2 bounds = new h_2();
    private float cursorY;

    /**
     * 72 points to the inch, so the 1-inch margins are 72 points.
     */
    public static float toPoints (float inches) {
        return inches * 72.0f;
    }

    public PageCanvas() {
        float margins = toPoints(1.0f);
        bounds.j(margins);
        bounds.k(margins);
        bounds.l (pageSize.g() - margins);
        bounds.m (pageSize.h() - margins);
        // Starts 36 points (half a margin) past bounds.h(), less 12.
        cursorY = bounds.h() + margins*0.5f - 12.0f;
    }

    /**
     * Changes the given point in place; y falls as the cursor goes down the page.
     */
    public void moveDown (Point point) {
        float lineHeight = 14.0f;
        point.y = point.y - lineHeight;
    }

    /**
     * Splits on single spaces and keeps a trailing space on each line. An empty string gives one
     * null entry. A word wider than cellWidth is not broken and gets a line to itself.
     */
    public String[] wrapText (String s, float cellWidth, float fontSize) {
        if (s.length() == 0)
            return new String[1];
        // Only sizes the list. Example: text 300 wide in a 120-wide cell gives 3.
        int nTestCPL = (int)(this.measureWidth(s, fontSize) / cellWidth) + 1;
        List<String> list = new ArrayList<>(nTestCPL); // estimated number of lines
        StringBuilder line = new StringBuilder();
        String[] words = s.split(" ");
        for (String w : words) {
            if (this.measureWidth(line.toString() + " " + w, fontSize) < cellWidth)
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

    public r_2 getBoldFont () {return boldFont;}
    public float centeredX (String text, float font_size) {
        return ((bounds.i()*0.5f) + bounds.e() - measureWidth(text, font_size) * 0.5f);
    }

    public h_2 getBounds () {return bounds;}
    public float getCursorY () {return cursorY;}
    public float lineY (float lineHeight, int index) {
        return pageSize.d() - lineHeight*index;
    }
    public Point getTopLeft () {return new Point(bounds.e(), bounds.f());}
    public r_2 getRegularFont () {return regularFont;}
    public Point getHeaderPosition () {
        return new Point(bounds.e(), getHeaderY());
    }
    public float getHeaderY () {
        // Three 14-point lines below cursorY.
        return cursorY - 42;
    }
    /**
     * Scales the font's 1/1000 units by the size: 500 at 12 points is 6 points. Any exception,
     * such as a call before loadFonts has run, gives 0, so text then never wraps.
     */
    public float measureWidth (String s, float fontSize) {
        try {
            return regularFont.p(s) / 1000.0f * fontSize;
        } catch (Exception x) {}
        return 0.0f;
    }

    public float measureBoldWidth (String s, float fontSize) {
        try {
            return boldFont.p(s)/1000.0f * fontSize;
        }
        catch (Exception x) {}
        return 0.0f;
    }

    public Point getSize () {
        return new Point(bounds.g(), bounds.h());
    }

    /**
     * If opening the bold file fails, the regular font has already been replaced.
     */
    public void loadFonts (Context context, e_2 doc, FontFamily family) throws IOException {
        if (family == FontFamily.Arial) {
            InputStream stream;
            stream = context.getAssets().open("fonts/arial.ttf");
            regularFont = A_2.K(doc, stream);
            stream.close();
            stream = context.getAssets().open("fonts/arialBold.ttf");
            boldFont = A_2.K(doc, stream);
            stream.close();
        }
        else {
            InputStream stream;
            stream = context.getAssets().open("fonts/fdRegular.ttf");
            regularFont = A_2.K(doc, stream);
            stream.close();
            stream = context.getAssets().open("fonts/fdBold.ttf");
            boldFont = A_2.K(doc, stream);
            stream.close();
        }
    }
    public float rightAlignedX (String text, float fontSize) {
        float x = bounds.g() - measureWidth(text, fontSize);
        return x;
    }

    /**
     * Does not move cursorY, and builders read the bounds only when they are created, so set
     * bounds before building.
     */
    public void setBounds (float left, float top, float right, float bottom) {
        bounds.j(left);
        bounds.k(top);
        bounds.l(right);
        bounds.m(bottom);
    }
}
