package cn.fenvelia.waterwaveprogressdemo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed apps that a user can start, that is those with a launcher activity.
 */
public class AppListHelper {

    public static List<AppInfo> getInstalledApps(PackageManager pm) {
        List<AppInfo> apps = new ArrayList<>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (null != pm.getLaunchIntentForPackage(app.packageName)) {
                apps.add(new AppInfo(pm.getApplicationLabel(app).toString(), pm.getApplicationIcon(app)));
            }
        }
        return apps;
    }
}
