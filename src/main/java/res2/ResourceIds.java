package res2;

/**
 * These are compile-time constants, so code that reads them inlines the values. Changing one needs
 * those callers rebuilt.
 */
public abstract class ResourceIds {
    public static final int firstResId = 2131231044;
    public static final int secondResId = 2131231419;
    public static final int thirdResId = 2131231558;
}
