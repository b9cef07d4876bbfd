/*
 * Robolectric check of the market tab. Two packages, each with a launcher activity, are installed
 * in the shadow package manager. MainActivity is started, the tab button is clicked, and the app
 * list is polled until it holds three rows. Then each row's progress text is checked, and the two
 * installed apps are matched by label to the exact icon objects installed for them.
 */
package cn.fenvelia.waterwaveprogressdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianchiyishengxiufu.co.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

    /**
     * Installs a package whose only activity answers MAIN with CATEGORY_LAUNCHER, so a
     * launch-intent lookup for the package finds it. Returns the icon registered for it, so the
     * caller can compare by identity.
     */
    private static Drawable install(String packageName, String label) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
        // Any drawable would do here, because assertSame below compares the very object and not
        // its colour.
        Drawable icon = new ColorDrawable(label.length());
        packageManager.setApplicationIcon(packageName, icon);
        return icon;
    }

    @Test
    public void marketTabListsLauncherAppsWithIconAndProgress() throws Exception {
        Map<String, Drawable> icons = new HashMap<>();
        icons.put("Alpha", install("com.example.alpha", "Alpha"));
        icons.put("Beta Two", install("com.example.beta", "Beta Two"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.shichang).performClick();
        ListView list = activity.findViewById(R.id.lv_app_list);
        // The list is read on a background thread and handed over through the main looper.
        for (int wait = 0; wait < 500 && list.getAdapter().getCount() < 3; wait++) {
            // Polls at most 500 times, 10 ms apart, which is about 5 s in all. idle() runs
            // whatever the background thread has posted to the main looper by then.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString();
            String progress = ((TextView) row.findViewById(R.id.txtProgress)).getText().toString();
            // The pattern accepts only 2 to 19 percent: a single digit from 2 to 9, or 10 to 19.
            assertTrue(progress, progress.matches("([2-9]|1[0-9])%"));
            // A row whose name is not one of the installed labels is checked only for its
            // progress. Removing each match lets the final isEmpty prove that both installed apps
            // appeared, each exactly once.
            if (icons.containsKey(name)) {
                assertSame(icons.remove(name), ((ImageView) row.findViewById(R.id.iv_app_icon)).getDrawable());
            }
        }
        assertTrue(icons.isEmpty());
    }
}
