package cn.fenvelia.waterwaveprogressdemo;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the apps list shows it: its name and icon.
 */
public class AppInfo {
    private final String label;
    private final Drawable icon;

    public AppInfo(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }
}
