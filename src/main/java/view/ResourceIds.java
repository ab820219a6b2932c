package view;

public abstract class ResourceIds {
    public static final int flagTagKey = R.id.xpath;
    public static final int disposableTagKey = R.id.disposeOnDetach;
}
