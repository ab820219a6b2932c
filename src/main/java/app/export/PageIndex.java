/*
 * Collects a label, a running total, and the distinct page numbers recorded for that label.
 */
package app.export;

import java.util.ArrayList;
import java.util.List;

public class PageIndex {
    private String label;
    private int    count;
    private List   pageNumbers;

    public PageIndex(String sLabel) {
        pageNumbers = new ArrayList();
        count = 0;
        label = sLabel;
    }

    public void addCount(int iCount) {
        this.count += iCount;
    }

    public int getCount() {
        return count;
    }

    /**
     * contains compares by equals, so each Integer value is kept once, in the order it was first
     * added.
     */
    public void addPageNumber(Integer integer) {
        if (!pageNumbers.contains(integer)) {
            pageNumbers.add(integer);
        }
    }
}
