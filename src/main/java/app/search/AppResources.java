/*
 * Keeps one shared Resources object behind a singleton created on first use, and looks up colors
 * and strings from it. Also offers a leading-digit check.
 */
package app.search;

import android.content.res.Resources;

public final class AppResources {
    private static AppResources instance = null;

    private Resources resources;

    private AppResources() {
    }

    public static AppResources getInstance() {
        if (instance == null) {
            instance = new AppResources();
        }
        return instance;
    }

    /**
     * setResources must be called first. Until then resources is null and these lookups fail.
     */
    public int getColor(int resource, Resources.Theme theme) {
            return this.resources.getColor(resource, theme);
    }

    public String getString(int nameResource) {
        return this.resources.getString(nameResource);
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    /**
     * Only ASCII 0 to 9 count. Null or empty input gives false, and "7a" gives true.
     */
    public boolean startsWithDigit(String input) {
        if (input != null && !input.isEmpty()) {
            char firstChar = input.charAt(0);
            return (firstChar >= '0' && firstChar <= '9');
        }
        return false;
    }
}
