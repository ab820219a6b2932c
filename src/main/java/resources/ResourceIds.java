package resources;

public abstract class ResourceIds {
    public static final int drawableId;

    static {
        // Assigned in a static block, so this is not a compile-time constant and callers read it
        // at run time.
        drawableId = 2131231553;
    }
}
