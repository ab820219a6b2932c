package viewmodel;

public abstract class LayoutIds {
    public static final int mainLayoutId;
    static {
        // It is assigned in a static block, so callers read it at run time instead of inlining a
        // constant.
        mainLayoutId = 2131231556;
    }
}
