package app.report.layout;

import app.editor.SettingsManager;
import app.script.AuthorInfo;
import app.script.Page;

import java.util.List;

public abstract class LayoutBuilder {

    /**
     * Lines left at which StandardLayout lets a panel break to a new page.
     */
    protected final int lineLimit = 3;
    protected List pages;
    protected AuthorInfo source;
    protected PageCanvas canvas;
    protected float contentWidth;
    /**
     * Lowest y text may reach; available space is measured down to it.
     */
    protected float bottomY;
    protected boolean uppercase;

    /**
     * Width, bottomY and the uppercase setting are read once here, so later changes to the canvas
     * bounds or the setting do not reach an existing builder.
     */
    public LayoutBuilder(List pages, AuthorInfo source, PageCanvas canvas) {
        this.pages = pages;
        this.source = source;
        this.canvas = canvas;
        contentWidth = canvas.getUpperRight().minus(canvas.getLowerLeft()).x;
        bottomY = canvas.getLowerLeft().y;
        SettingsManager settings = SettingsManager.getInstance();
        uppercase = settings.getDialogueCaps();
    }
    public abstract List buildPages (Page page);
    public abstract List buildPageHeader (Integer pageNumber);
    public abstract List buildTitlePage();
}
