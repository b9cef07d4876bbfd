/*
 * Robolectric checks of MainActivity's panels, battery list, progress ring, guide, rating dialog,
 * back-key handling and teardown. Each check starts from a fully set-up activity. Battery state
 * arrives only through sendBattery, which sends a sticky ACTION_BATTERY_CHANGED and drains the
 * main looper so receivers run before any assertion. assertOnlyVisible expects exactly one of the
 * PANELS views to be VISIBLE and all the others GONE.
 */
package cn.fenvelia.waterwaveprogressdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dianchiyishengxiufu.co.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] PANELS = {R.id.qupo, R.id.erjidakaijiemian, R.id.rlRoot, R.id.diancixiiu,
            R.id.dishangejiemian};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The phone's part: the sticky battery broadcast, delivered after onCreate.
     */
    static void sendBattery(MainActivity activity, int level, int scale, int status) {
        // Because the intent is sticky, a receiver registered after the send also gets it.
        // Temperature 315 and technology Li-ion are fixed here, and the device tab's battery rows
        // read them.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", scale).putExtra("status", status).putExtra("temperature", 315)
                .putExtra("technology", "Li-ion"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A null convertView makes the adapter build a fresh row for that position, so the value is
     * what the adapter would show now, not a recycled view.
     */
    private String batteryRow(int position, int id) {
        ListView list = activity.findViewById(R.id.lv);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void assertOnlyVisible(int panel) {
        for (int id : PANELS) {
            assertEquals(id == panel ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void startShowsHomePanelWithBanner() {
        assertOnlyVisible(R.id.qupo);
        assertEquals(activity.getString(R.string.shuhao), text(R.id.caitoutar));
        ViewGroup banner = activity.findViewById(R.id.banner_view_container);
        assertEquals(1, banner.getChildCount());
        // The banner container holds exactly one TextView with a fixed text. The guanggao view is
        // GONE, yet performClick still runs its listener and toasts that same text.
        assertEquals("\u5e7f\u544a", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.guanggao).getVisibility());
        activity.findViewById(R.id.guanggao).performClick();
        assertEquals("\u5e7f\u544a", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyBroadcastGivesThreeRowsAndTheRingTheLevel() {
        // The list must still hold three rows, not six, after two broadcasts. 120/200 would read
        // 60%, so seeing 57% proves the second broadcast replaced the first.
        sendBattery(activity, 120, 200, BatteryManager.BATTERY_STATUS_CHARGING);
        sendBattery(activity, 57, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        ListView list = activity.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("57%", batteryRow(0, R.id.ItemText));
        assertEquals(activity.getString(R.string.shengyu), batteryRow(0, R.id.ItemTitle));
        assertEquals(activity.getString(R.string.baoyangjiqiao), batteryRow(2, R.id.ItemTitle));
        // MyRoundProcess animates over 1000 ms. Idling 2 s lets the animation end, so the content
        // description carries the final 57%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("57%", activity.findViewById(R.id.my_round_process).getContentDescription().toString());
    }

    @Test
    public void statusRowNamesEachStatus() {
        int[] codes = {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_STATUS_UNKNOWN};
        // Two of the expected texts are literals rather than resources. Each code is sent in turn,
        // and row 1 must follow the latest one.
        String[] texts = {activity.getString(R.string.chongdianzhong), activity.getString(R.string.fangd),
                "\u672a\u5145\u7535", activity.getString(R.string.wanchen), "\u672a\u77e5\u72b6\u6001"};
        for (int i = 0; i < codes.length; i++) {
            sendBattery(activity, 50, 100, codes[i]);
            assertEquals(texts[i], batteryRow(1, R.id.ItemText));
        }
    }

    @Test
    public void guideStepsThroughItsPagesAndCloses() {
        sendBattery(activity, 57, 100, BatteryManager.BATTERY_STATUS_FULL);
        ListView list = activity.findViewById(R.id.lv);
        // Clicking the third row must start ViewPagerGuideActivity. The guide is then built from
        // that started intent.
        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerGuideActivity.class.getName(), started.getComponent().getClassName());
        ViewPagerGuideActivity guide = Robolectric.buildActivity(ViewPagerGuideActivity.class, started).setup().get();
        // The flipper is the content view's only child, because the guide passes it to
        // setContentView.
        ViewFlipper pages = (ViewFlipper) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        String[] texts = guide.getResources().getStringArray(R.array.guide_pages);
        // One click per page: before each click the guide is still open and shows that page's
        // text. The click on the last page must finish it.
        for (String text : texts) {
            assertFalse(guide.isFinishing());
            assertEquals(text, ((TextView) pages.getCurrentView()).getText().toString());
            pages.performClick();
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tabButtonsSwitchPanels() {
        activity.findViewById(R.id.sshebei).performClick();
        assertOnlyVisible(R.id.erjidakaijiemian);
        assertEquals(activity.getString(R.string.shenbeixiangqin), text(R.id.caitoutar));
        // getCreatedFromResId shows which mipmap the tab button's background was loaded from.
        assertEquals(R.mipmap.ic_equipment_on,
                shadowOf(activity.findViewById(R.id.sshebei).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.shichang).performClick();
        assertOnlyVisible(R.id.dishangejiemian);
        assertEquals(activity.getString(R.string.haodianl), text(R.id.caitoutar));
        // The banner is hidden on the market tab and must be visible again once the home tab is
        // chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.banner_view_container).getVisibility());
        activity.findViewById(R.id.zhuyeB).performClick();
        assertOnlyVisible(R.id.qupo);
        assertEquals(activity.getString(R.string.shuhao), text(R.id.caitoutar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_view_container).getVisibility());
        assertEquals(R.mipmap.ic_battery_loss_on,
                shadowOf(activity.findViewById(R.id.zhuyeB).getBackground()).getCreatedFromResId());
    }

    @Test
    public void ratingWithoutMarketShowsToastAndNegativeCloses() {
        // With no app resolving market URIs, the positive button must show a toast and start
        // nothing.
        activity.findViewById(R.id.pinfen).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.setClick(null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must close the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingWithMarketOpensTheAppsPage() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo market = new PackageInfo();
        market.packageName = "com.example.market";
        shadowOf(pm).installPackage(market);
        // This registers an activity for ACTION_VIEW with CATEGORY_DEFAULT and the market scheme,
        // so that the rating intent resolves. The positive button must then start a VIEW intent
        // with the app's market details URI.
        ComponentName details = new ComponentName("com.example.market", "com.example.market.Details");
        shadowOf(pm).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(pm).addIntentFilterForActivity(details, filter);

        activity.findViewById(R.id.pinfen).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.dianchiyishengxiufu.co"), started.getData());
    }

    @Test
    public void backShowsRatingThenExitsInsideTheWindow() {
        // The first back press shows the rating dialog and no toast. The second shows the exit
        // toast. After 2.1 s, longer than the exit window, a third press counts as a first press
        // again: it toasts but does not finish. The fourth press, inside the window, finishes the
        // activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Resetting the toasts means the next assertion can only pass if a new toast was shown.
        ShadowToast.reset();
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void teardownUnregistersReceiversAndStopsTheRing() {
        // With the choreographer paused, no frames run, so the ring's animator stays active and
        // exactly one animation is counted. Teardown must then cancel it and unregister every
        // receiver.
        ShadowChoreographer.setPaused(true);
        sendBattery(activity, 57, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(1, ValueAnimator.getCurrentAnimationsCount());
        controller.pause().stop().destroy();
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
