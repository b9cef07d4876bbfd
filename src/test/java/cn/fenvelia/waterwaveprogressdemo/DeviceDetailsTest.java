/*
 * Robolectric checks of the device tab's expandable list. The @Before method fakes two cameras,
 * the Wi-Fi MAC, storage stats, build values and a single gyroscope. deviceRows then starts
 * MainActivity, gives it a device id, free memory and a battery broadcast, opens the tab and reads
 * every child's text group by group. Each check compares chosen rows with figures derived from
 * those fakes. The telephony and memory shadows are set on the activity before controller.setup(),
 * and the battery broadcast is sent after it.
 */
package cn.fenvelia.waterwaveprogressdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dianchiyishengxiufu.co.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceDetailsTest {

    /**
     * The phone: two cameras, a device id, a Wi-Fi MAC, storage figures, a gyroscope and no other
     * sensor, known build values.
     */
    @Before
    public void phone() {
        // The back camera's largest size is 4000x3000 = 12000000 pixels, which appears as
        // rows[2][1]. The front camera's largest is 2592x1944 = 5038848, which appears as
        // rows[2][0], even though 640x480 is listed first, because getPixelCountText takes the
        // maximum over all sizes.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "4000x3000,1920x1080");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "640x480,2592x1944");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("02:11:22:33:44:55");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        // With the shadow's 4096-byte blocks, the data partition has 1000 × 4096 = 4096000 bytes
        // in total, shown as 3.91MB, and 250 × 4096 = 1024000 bytes available, shown as 1000.00KB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 250);
        // External storage has 524288 × 4096 bytes = 2.00GB in total and 262144 × 4096 bytes =
        // 1.00GB available. The row lists available first, then total.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 300000, 262144);
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("A100");
        ShadowBuild.setVersionRelease("15");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    }

    private static void addCamera(int id, int facing, String pictureSizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", pictureSizes);
        camera.setParameters(parameters);
        camera.release();
    }

    /**
     * Starts the app, does the phone's part and opens the device tab; returns its rows by group.
     */
    private String[][] deviceRows() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3 << 29 = 1610612736 bytes, which formatSize turns into 1.50GB, the first figure of the
        // memory row.
        memoryInfo.availMem = 3L << 29;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        // setup() runs the lifecycle, so the shadows above are set before it so that they are in
        // place for anything the activity reads while it is being created.
        controller.setup();
        MainActivityTest.sendBattery(activity, 57, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        activity.findViewById(R.id.sshebei).performClick();

        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(6, adapter.getGroupCount());
        String[][] rows = new String[6][];
        for (int group = 0; group < 6; group++) {
            list.expandGroup(group);
            rows[group] = new String[adapter.getChildrenCount(group)];
            for (int child = 0; child < rows[group].length; child++) {
                // Passing a null convertView makes the adapter build a fresh child view, so each
                // value is read from its own row.
                TextView value = adapter.getChildView(group, child, false, null, list).findViewById(R.id.tv_child);
                rows[group][child] = value.getText().toString();
            }
        }
        return rows;
    }

    @Test
    public void rowsHoldTheDevicesValues() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[][] rows = deviceRows();

        // The order is brand, model, release, display, device id and MAC. Build.DISPLAY is left at
        // the framework's value, so it is compared with itself.
        assertArrayEquals(new String[]{"Acme", "A100", "15", Build.DISPLAY, "860000000000001",
                "02:11:22:33:44:55"}, rows[0]);
        // The core count comes from the host's Runtime, followed by a fixed suffix character.
        assertEquals(Runtime.getRuntime().availableProcessors() + "\u6838", rows[1][2]);
        // The frequency comes from the host's cpufreq file, so only the digits-then-MHZ shape is
        // checked.
        assertTrue(rows[1][3], rows[1][3].matches("\\d+MHZ"));
        // w360dp by h640dp at xhdpi (density 2) gives 720*1280 pixels and 320dpi. The two camera
        // figures come first.
        assertArrayEquals(new String[]{"5038848", "12000000", "720*1280", "320dpi"}, rows[2]);
        // The total memory depends on the host's /proc/meminfo, so only the available 1.50GB is
        // pinned exactly.
        assertTrue(rows[3][0], rows[3][0].matches("\\(1\\.50GB/\\d+\\.\\d\\d[KMG]?B\\)"));
        assertEquals("(1000.00KB)/(3.91MB)", rows[3][1]);
        assertEquals("(1.00GB)/(2.00GB)", rows[3][2]);
        // The broadcast's temperature extra of 315 is in tenths of a degree, so it reads 31.5 C.
        // The technology extra is passed through unchanged.
        assertArrayEquals(new String[]{"1000.0mAh", "31.5 C", "Li-ion"}, rows[4]);
        // Only the count and the first and last of the nine sensor rows are pinned, and those two
        // rows hold different texts.
        assertEquals(9, rows[5].length);
        assertEquals("\u652f\u6301", rows[5][0]);
        assertEquals("\u4e0d\u652f\u6301", rows[5][8]);
    }

    @Test
    public void unmountedCardAndMissingCameraAreSaid() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Clearing the camera info and re-adding only a back camera makes findFrontCameraId return
        // -1. rows[2][0] then becomes the text getPixelCountText gives for id -1, while the back
        // camera still yields 4000x3000 = 12000000.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "4000x3000");
        String[][] rows = deviceRows();

        // With the card unmounted, the external storage row holds a fixed text instead of two
        // sizes.
        assertEquals("SD\u5361\u4e0d\u5b58\u5728", rows[3][2]);
        assertEquals("\u65e0", rows[2][0]);
        assertEquals("12000000", rows[2][1]);
    }

    @Test
    public void deniedDeviceIdLeavesTheOtherRowsFilled() {
        // The shadow is set to refuse the device id. The check requires only that row to fall back
        // to a fixed text, while the MAC and battery rows are still filled.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        String[][] rows = deviceRows();

        assertEquals("\u4e0d\u652f\u6301", rows[0][4]);
        assertEquals("02:11:22:33:44:55", rows[0][5]);
        assertEquals("1000.0mAh", rows[4][0]);
    }
}
