/*
 * Collects hardware and system details and shows them two ways: as individual TextViews, and as
 * per-group string arrays that feed an expandable list. Two receivers listen for
 * ACTION_BATTERY_CHANGED. One rebuilds a three-row battery list and drives a round progress view
 * with the charge percentage. The other writes temperature and battery type, then assembles
 * childValues from the per-group arrays that loadDeviceInfo filled. A background thread lists
 * installed apps and hands the result back to the main thread through a Handler. Bottom buttons
 * switch which content layout is visible. The back key walks through a rating dialog, a toast and
 * a two-second exit window.
 */
package cn.fenvelia.waterwaveprogressdemo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.fenvelia.waterwaveprogressdemo.device.CameraHelper;
import cn.fenvelia.waterwaveprogressdemo.device.MacInfo;
import cn.fenvelia.waterwaveprogressdemo.device.MiscUtil;
import cn.fenvelia.waterwaveprogressdemo.device.SystemInfo;
import cn.fenvelia.waterwaveprogressdemo.view.MyRoundProcess;

import com.dianchiyishengxiufu.co.R;
import com.lafonapps.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Holds the view references and shared state for every screen section; the receivers and adapters
 * below read and write these fields directly rather than passing values around.
 */
public class MainActivity extends BaseActivity {
    TextView equipNameText;
    TextView phoneModelText;
    TextView osVersionText;
    TextView firmwareVersionText;
    TextView kernelVersionText;
    TextView imeiText;
    TextView macText;
    TextView cpuModelText;
    TextView cpuHardwareText;
    TextView cpuCoreCountText;
    TextView cpuFrequencyText;
    TextView ramText;
    TextView romText;
    TextView sdText;
    TextView screenResolutionText;
    TextView screenDensityText;
    TextView backCameraText;
    TextView frontCameraText;
    TextView batteryCapacityText;
    TextView batteryTempText;
    TextView batteryTypeText;
    TextView gyroscopeText, lightSensorText, accelerometerText;
    TextView magnetometerText, pressureText, proximityText;
    TextView ambientTempText, linearAccelText, rotationVectorText;
    TextView gravityText;
    /**
     * Placeholder only; onCreate replaces it with drawable ids in the same group order before any
     * group view is drawn.
     */
    private int[] groupIcons = {1, 2, 3, 4, 5, 6};
    /**
     * Its length is the adapter's group count (six), so it must stay aligned with groupIcons,
     * childTitles and childValues; onCreate swaps in resource strings of the same length.
     */
    private String[] groupTitles = {"\u8bbe\u5907", "CPU", "\u663e\u793a", "\u50a8\u5b58(\u53ef\u7528/\u603b\u91cf)",
            "\u7535\u6c60", "\u4f20\u611f\u5668"};
    /**
     * Row lengths are 6, 4, 4, 3, 3 and 9; getChildView indexes this array with positions counted
     * from childValues, so each childValues row must be no longer than the matching row here.
     */
    private String[][] childTitles = {{"\u54c1\u724c", "\u578b\u53f7", "\u7cfb\u7edf\u7248\u672c", "\u56fa\u4ef6\u7248\u672c",
            "IMEI", "Mac"}, {"\u578b\u53f7", "\u786c\u4ef6", "\u6838\u5fc3\u6570", "\u4e3b\u9891"},
            {"\u524d\u7f6e\u6444\u50cf\u5934", "\u540e\u7f6e\u6444\u50cf\u5934", "\u5206\u8fa8\u7387",
            "\u50cf\u7d20\u5bc6\u5ea6"},
            {"\u8fd0\u884c\u5185\u5b58", "\u673a\u8eab\u50a8\u5b58", "\u5185\u7f6e\u5185\u5b58\u5361"},
            {"\u5bb9\u91cf", "\u6e29\u5ea6", "\u7c7b\u578b"},
            {"\u9640\u87ba\u4eea", "\u5149\u7ebf\u4f20\u611f\u5668", "\u52a0\u901f\u4f20\u611f\u5668",
            "\u78c1\u573a\u4f20\u611f\u5668", "\u538b\u529b\u4f20\u611f\u5668", "\u8ddd\u79bb\u4f20\u611f\u5668",
            "\u6e29\u5ea6\u4f20\u611f\u5668", "\u7ebf\u578b\u52a0\u901f\u4f20\u611f\u5668",
            "\u65cb\u8f6c\u77e2\u91cf\u4f20\u611f\u5668"}};
    // Placeholder values until the first battery broadcast fills in the real ones
    private String[][] childValues = {{"A1", "A2", "A3", "A4", "A2", "A3"}, {"A1", "A2", "A3", "B4"},
            {"A1", "A2", "A3", "C4"}, {"A1", "A2", "A3"}, {"A1", "A2", "A3"},
            {"A1", "A2", "A3", "C4", "A1", "A2", "A3", "C4", "A5"}};
    private ExpandableListView expandableList;
    private MyRoundProcess roundProgress;
    public Handler handler = new Handler();
    /**
     * Each of these per-group arrays keeps the row order of the matching childTitles group;
     * TemperatureReceiver stitches them together into childValues.
     */
    private String[] deviceValues;
    private String[] cpuValues;
    private String[] storageValues;
    private String[] batteryValues;
    private String[] cameraValues;
    private String[] sensorValues;
    SensorManager sensorManager;
    boolean active = true;
    private TemperatureReceiver temperatureReceiver;
    /**
     * Pieces of the battery group: capacity comes from loadDeviceInfo, while temperature and
     * technology come from TemperatureReceiver, which combines all three into batteryValues.
     */
    private String temperatureValue;
    private String technologyValue;
    private String capacityValue;
    private ListView appList;
    TextView titleText;
    ProgressBar progressBar;
    TextView progressText;
    private AppListAdapter appAdapter;
    /**
     * Whole-number charge percentage written by batteryReceiver and pushed into the round progress
     * view by updateRoundProgress.
     */
    int batteryLevel;
    ImageButton homeButton;
    ImageButton equipmentButton;
    ImageButton marketButton;
    ImageButton adButton;
    ImageButton rateButton;
    HashMap<String, Object> iconMap;
    LinearLayout breakLayout;
    LinearLayout secondaryLayout;
    RelativeLayout batteryRepairLayout;
    RelativeLayout bottomBarLayout;
    LinearLayout rootLayout;
    LinearLayout rootView;
    private LinearLayout bannerLayout;
    /**
     * Back-key state: ratingShown flips once after the first back press, and backPressed is true
     * only during the two-second exit window.
     */
    private boolean backPressed;
    private boolean ratingShown;
    /**
     * Cached by getBannerContainer so the lookup happens once.
     */
    private ViewGroup bannerContainer;
    private ListView batteryList;
    /**
     * Backing list owned by itemAdapter; batteryReceiver mutates this same list object in place,
     * so it must not be replaced with a new list.
     */
    ArrayList<HashMap<String, Object>> batteryItems;
    SimpleAdapter itemAdapter;
    /**
     * Set to this activity in onCreate before registering; unregisterBatteryListener skips
     * unregistering while it is still null.
     */
    private Context receiverContext;

    /**
     * Must run before loadDeviceInfo and before TemperatureReceiver's first delivery, since both
     * write through these references. rootView and rootLayout resolve the same id.
     */
    private void bindViews() {
        rootView = (LinearLayout) findViewById(R.id.rlRoot);
        equipNameText = (TextView) findViewById(R.id.tvEquipName);
        phoneModelText = (TextView) findViewById(R.id.tvPhoneModel);
        osVersionText = (TextView) findViewById(R.id.tvOSVersion);
        firmwareVersionText = (TextView) findViewById(R.id.tvGuJianVersion);
        kernelVersionText = (TextView) findViewById(R.id.tvCoreVersion);
        imeiText = (TextView) findViewById(R.id.tvIMEI);
        macText = (TextView) findViewById(R.id.tvMac);
        cpuModelText = (TextView) findViewById(R.id.tvCPUModel);
        cpuHardwareText = (TextView) findViewById(R.id.tvCPUHardWare);
        cpuCoreCountText = (TextView) findViewById(R.id.tvCPUNum);
        cpuFrequencyText = (TextView) findViewById(R.id.tvCPUZhuPin);
        ramText = (TextView) findViewById(R.id.tvStorageRAM);
        romText = (TextView) findViewById(R.id.tvStorageROM);
        sdText = (TextView) findViewById(R.id.tvStorageSD);
        screenResolutionText = (TextView) findViewById(R.id.tvScreenFenBianLv);
        screenDensityText = (TextView) findViewById(R.id.tvScreenDXMiDu);
        backCameraText = (TextView) findViewById(R.id.tvCameraBack);
        frontCameraText = (TextView) findViewById(R.id.tvCameraHead);
        batteryCapacityText = (TextView) findViewById(R.id.tvBatteryNum);
        batteryTempText = (TextView) findViewById(R.id.tvBatteryTemp);
        batteryTypeText = (TextView) findViewById(R.id.tvBatteryType);
        gyroscopeText = (TextView) findViewById(R.id.tvTuoLuoYi);
        lightSensorText = (TextView) findViewById(R.id.tvGuangXian);
        accelerometerText = (TextView) findViewById(R.id.tvJiaSu);
        magnetometerText = (TextView) findViewById(R.id.tvCiChang);
        pressureText = (TextView) findViewById(R.id.tvYaLi);
        proximityText = (TextView) findViewById(R.id.tvJuLi);
        ambientTempText = (TextView) findViewById(R.id.tvWenDu);
        linearAccelText = (TextView) findViewById(R.id.tvXianXing);
        rotationVectorText = (TextView) findViewById(R.id.tvXuanZhuan);
        gravityText = (TextView) findViewById(R.id.tvZhongLi);
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so the current battery state reaches the receiver right
     * after registration instead of waiting for the next change. onDestroy unregisters it.
     */
    private void registerTemperatureReceiver() {
        temperatureReceiver = new TemperatureReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(temperatureReceiver, filter);
    }

    /**
     * Writes each value to its TextView and reads it back with getText, so each array entry
     * matches the displayed text. The arrays are assigned group by group. If a step throws, the
     * exception reaches onCreate's catch, and every array not yet assigned keeps its placeholder
     * values.
     */
    @SuppressLint("MissingPermission")
    private void loadDeviceInfo() {
        // Index 4 fills the first device row, then 2, 1 and 3. Index 0 goes to the kernel TextView
        // only and does not appear in deviceValues.
        String[] deviceInfo = SystemInfo.getDeviceStrings();

        equipNameText.setText(deviceInfo[4]);
        String equipName = (String) equipNameText.getText();

        phoneModelText.setText(deviceInfo[2]);
        String phoneModel = (String) phoneModelText.getText();

        osVersionText.setText(deviceInfo[1]);
        String osVersion = (String) osVersionText.getText();

        firmwareVersionText.setText(deviceInfo[3]);
        String firmwareVersion = (String) firmwareVersionText.getText();

        kernelVersionText.setText(deviceInfo[0]);
        String kernelVersion = (String) kernelVersionText.getText();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone state permission the id is refused; the other rows are still filled.
        try {
            imeiText.setText(telephonyManager.getDeviceId());
        } catch (SecurityException e) {
            imeiText.setText(getString(R.string.buzhichi));
        }
        String imei = (String) imeiText.getText();

        macText.setText(MacInfo.getMacAddress(this));

        // Six entries in the device group's title order: the four system strings, the phone id and
        // the MAC text.
        deviceValues = new String[]{equipName, phoneModel, osVersion, firmwareVersion, imei, (String) macText.getText()};
        String[] cpuInfo = SystemInfo.getCpuStrings();
        cpuModelText.setText(cpuInfo[0]);
        String cpuModel = (String) cpuModelText.getText();

        cpuHardwareText.setText(cpuInfo[1]);
        String cpuHardware = (String) cpuHardwareText.getText();

        // Core count followed by a suffix string resource, e.g. 8 becomes "8" plus that suffix.
        cpuCoreCountText.setText(Integer.toString(SystemInfo.getCpuCoreCount()) + getString(R.string.he));
        String cpuCores = (String) cpuCoreCountText.getText();

        // Integer division by 1000: a raw value of 1800000 becomes 1800, shown as "1800MHZ". If
        // the helper falls back to its default of 1, the result is 0.
        int cpuMhz = MiscUtil.parseIntOrDefault(SystemInfo.getCpuFrequencyRaw(), 1) / 1000;
        cpuFrequencyText.setText(Integer.toString(cpuMhz) + "MHZ");
        String cpuFrequency = (String) cpuFrequencyText.getText();

        cpuValues = new String[]{cpuModel, cpuHardware, cpuCores, cpuFrequency};

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        // The raw total is multiplied by 1024 before formatting, so it is treated as kilobytes.
        // For example, a raw 4000000 becomes 4096000000 bytes. Available memory from MemoryInfo is
        // already in bytes.
        long totalMemBytes = MiscUtil.parseLongOrDefault(SystemInfo.getTotalMemoryRaw(), 1L);
        ramText.setText("(" + MiscUtil.formatSize(memInfo.availMem) + "/" + MiscUtil.formatSize(totalMemBytes * 1024L) + ")");
        String ramValue = (String) ramText.getText();

        long[] internalSizes = SystemInfo.getInternalStorageSizes();
        // Index 1 is printed before index 0, each in parentheses around a slash. The SD line below
        // uses the same layout.
        romText.setText("(" + MiscUtil.formatSize(internalSizes[1]) + ")" + "/" + "(" + MiscUtil.formatSize(internalSizes[0]) + ")");
        String romValue = (String) romText.getText();
        long[] sdSizes = SystemInfo.getExternalStorageSizes();
        // The SD sizes are fetched unconditionally, but they are shown only when external storage
        // reports as mounted; otherwise a fixed text is shown.
        if (MiscUtil.isExternalStorageMounted()) {
            sdText.setText("(" + MiscUtil.formatSize(sdSizes[1]) + ")" + "/" + "(" + MiscUtil.formatSize(sdSizes[0]) + ")");
        } else {
            sdText.setText("SD卡不存在");
        }

        String sdValue = (String) sdText.getText();
        storageValues = new String[]{ramValue, romValue, sdValue};
        // Entries 0 and 1 are joined with "*" for the resolution, and entry 3 gets a "dpi" suffix;
        // entry 2 is not used here.
        String[] screenInfo = SystemInfo.getScreenInfo(this);

        screenResolutionText.setText(screenInfo[0] + "*" + screenInfo[1]);
        String screenResolution = (String) screenResolutionText.getText();

        screenDensityText.setText(screenInfo[3] + "dpi");
        String screenDensity = (String) screenDensityText.getText();

        int backCameraId = CameraHelper.findBackCameraId();
        backCameraText.setText(CameraHelper.getPixelCountText(backCameraId));
        String backCamera = (String) backCameraText.getText();

        int frontCameraId = CameraHelper.findFrontCameraId();
        frontCameraText.setText(CameraHelper.getPixelCountText(frontCameraId));
        String frontCamera = (String) frontCameraText.getText();

        // Front camera comes first, matching the display group's title order, even though the back
        // camera was read first.
        cameraValues = new String[]{frontCamera, backCamera, screenResolution, screenDensity};

        // Printed with Double.toString, so 3000 shows as "3000.0mAh". The string is kept in
        // capacityValue for TemperatureReceiver.
        double batteryCapacity = SystemInfo.getBatteryCapacity(this);
        batteryCapacityText.setText(Double.toString(batteryCapacity) + "mAh");
        capacityValue = (String) batteryCapacityText.getText();

        // Only missing sensors are overwritten with the unsupported string. Present sensors keep
        // whatever text the layout gave their TextView, and that text is what goes into
        // sensorValues.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)) {
            gyroscopeText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)) {
            lightSensorText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)) {
            accelerometerText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)) {
            magnetometerText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)) {
            pressureText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)) {
            proximityText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE)) {
            ambientTempText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)) {
            linearAccelText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)) {
            rotationVectorText.setText(getString(R.string.buzhichi));
        }
        if (null == sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)) {
            gravityText.setText(getString(R.string.buzhichi));
        }
        String gyroscope = (String) gyroscopeText.getText();
        String lightSensor = (String) lightSensorText.getText();
        String accelerometer = (String) accelerometerText.getText();
        String magnetometer = (String) magnetometerText.getText();
        String pressure = (String) pressureText.getText();
        String proximity = (String) proximityText.getText();
        String ambientTemp = (String) ambientTempText.getText();
        String linearAccel = (String) linearAccelText.getText();
        String rotationVector = (String) rotationVectorText.getText();
        String gravity = (String) gravityText.getText();
        // Nine entries to match the nine sensor titles; the gravity text is read but not included.
        sensorValues = new String[]{gyroscope, lightSensor, accelerometer, magnetometer, pressure,
                proximity, ambientTemp, linearAccel, rotationVector};
    }

    /**
     * Asks the package manager whether any activity resolves a market: details URI with a fixed
     * id. A non-empty result means a store can handle the scheme, which showRatingDialog checks
     * before launching one.
     */
    public static boolean isMarketAvailable(Context context) {
        Intent marketIntent = new Intent();
        marketIntent.setData(Uri.parse("market://details?id=android.browser"));
        List<ResolveInfo> resolves =
                context.getPackageManager().queryIntentActivities(marketIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return (resolves.size() != 0);
    }

    /**
     * Looks the view up on every call, so roundProgress stays null until the first battery
     * broadcast; onDestroy relies on that null check.
     */
    private void updateRoundProgress() {
        roundProgress = (MyRoundProcess) findViewById(R.id.my_round_process);
        roundProgress.setProgress(batteryLevel);
    }

    /**
     * The package query runs off the main thread. The result is posted through handler, which was
     * created on the main thread during field initialization, so setApps and its
     * notifyDataSetChanged run on the UI thread.
     */
    private void loadAppList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                PackageManager pm = MainActivity.this.getPackageManager();
                final List<AppInfo> apps = AppListHelper.getInstalledApps(pm);
                MainActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        appAdapter.setApps(apps);
                    }
                });
            }
        }.start();
    }

    /**
     * Depends on receiverContext being set first; onCreate assigns it immediately before this
     * call.
     */
    private void registerBatteryListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        receiverContext.registerReceiver(batteryReceiver, filter);
    }

    private void unregisterBatteryListener() {
        if (null != receiverContext) {
            receiverContext.unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Recomputes the percentage and charging status on every battery broadcast, rebuilds the
     * three-row list, then refreshes the round progress view.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            // Float division before scaling, then truncation: level 45 with scale 100 gives 45,
            // and level 1 with scale 3 gives 33.
            batteryLevel = (int) (((float) level / scale) * 100);
            String batteryLevelText = batteryLevel + "%";
            int status = intent.getIntExtra("status",
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Kept when the status extra matches none of the four cases below, including the
            // UNKNOWN default.
            String batteryStatus = "\u672a\u77e5\u72b6\u6001";
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    batteryStatus = getString(R.string.chongdianzhong);
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    batteryStatus = getString(R.string.fangd);
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    batteryStatus = "\u672a\u5145\u7535";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    batteryStatus = getString(R.string.wanchen);
                    break;
            }

            HashMap<String, Object> item1 = new HashMap<>();
            HashMap<String, Object> item2 = new HashMap<>();
            HashMap<String, Object> item3 = new HashMap<>();

            batteryItems.remove(item1);
            batteryItems.remove(item2);
            batteryItems.remove(item3);

            item1.clear();
            item2.clear();
            item3.clear();

            // Keys match the from-array given to SimpleAdapter in onCreate. "ImageText" binds to
            // the second image view: it is empty for the first two rows and a drawable id for the
            // maintenance row.
            item1.put("ItemImage", R.drawable.ic_residual_electricitys);
            item1.put("ItemTitle", getString(R.string.shengyu));
            item1.put("ItemText", batteryLevelText);
            item1.put("ImageText", "");

            item2.put("ItemImage", R.drawable.ic_battery_statuss);
            item2.put("ItemTitle", getString(R.string.zhuangtai));
            item2.put("ItemText", batteryStatus);
            item2.put("ImageText", "");

            item3.put("ItemImage", R.drawable.ic_maintains);
            item3.put("ItemTitle", getString(R.string.baoyangjiqiao));
            item3.put("ItemText", "");
            item3.put("ImageText", R.mipmap.shape1);

            batteryItems.remove(item1);
            batteryItems.remove(item2);
            batteryItems.remove(item3);
            // Clearing and re-adding leaves exactly these three rows after every broadcast, in the
            // order level, status, maintenance.
            batteryItems.clear();
            batteryItems.add(item1);
            batteryItems.add(item2);
            batteryItems.add(item3);
            // The adapter wraps batteryItems, so notifying it shows the refilled rows.
            batteryList.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
            batteryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view,
                                        int position, long id) {
                    // Position 2 is the third row, the maintenance entry, which opens the guide
                    // activity.
                    if (position == 2) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, ViewPagerGuideActivity.class);
                        MainActivity.this.startActivity(intent);
                    } else if (position == 3) {
                        bottomBarLayout.setVisibility(View.GONE);
                        breakLayout.setVisibility(View.GONE);
                        rootLayout.setVisibility(View.GONE);
                        batteryRepairLayout.setVisibility(View.VISIBLE);
                        equipmentButton.setBackgroundResource(R.mipmap.ic_equipment_off);
                        marketButton.setBackgroundResource(R.mipmap.ic_available_duration_off);
                        homeButton.setBackgroundResource(R.mipmap.ic_battery_status);
                    }
                }
            });

            updateRoundProgress();
        }
    };

    /**
     * The positive button opens this app's store page in a new task when isMarketAvailable finds a
     * handler, and shows a toast otherwise. The negative button has an empty handler, so the
     * dialog just closes.
     */
    public void showRatingDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("☺☺☺☺☺")
                .setMessage(getString(R.string.score_app))
                .setPositiveButton(getString(R.string.hard_top_finish),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (isMarketAvailable(MainActivity.this)) {
                                    Uri uri = Uri.parse("market://details?id="
                                            + getPackageName());
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.hard_top_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();
    }

    /**
     * Hook from the base activity. It resolves the same container id that onCreate stores in
     * bannerLayout.
     */
    @Override
    protected ViewGroup getBannerContainer() {
        if (bannerContainer == null) {
            bannerContainer = (ViewGroup) findViewById(R.id.banner_view_container);
        }
        return bannerContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list adapter is attached before the arrays below are replaced; this works because
        // the adapter reads the fields on every call rather than copying them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        expandableList = (ExpandableListView) findViewById(R.id.expandableListView);
        ExpandableInfoAdapter adapter = new ExpandableInfoAdapter();
        expandableList.setAdapter(adapter);

        iconMap = new HashMap<>();
        // Placeholder arrays sized like childTitles. They are replaced by loadDeviceInfo and
        // combined into childValues only when TemperatureReceiver runs.
        deviceValues = new String[]{"A1", "A2", "A3", "A4", "A2", "A3"};
        cpuValues = new String[]{"A1", "A2", "A3", "B4"};
        cameraValues = new String[]{"A1", "A2", "A3", "C4"};
        storageValues = new String[]{"A1", "A2", "A3"};
        batteryValues = new String[]{"A1", "A2", "A3"};
        sensorValues = new String[]{"A1", "A2", "A3", "C4", "A1", "A2", "A3", "C4", "A5"};

        HashMap<String, Object> map = new HashMap<>();
        map.put("shee", R.drawable.ic_equipments);
        map.put("cpp", R.drawable.ic_cpus);
        map.put("xianss", R.drawable.ic_displays);
        map.put("chucun", R.drawable.ic_storages);
        map.put("dianci", R.drawable.ic_battery_statuss);
        map.put("chuanganqi", R.drawable.ic_sensors);

        // Same order as groupTitles, which getGroupView relies on when it indexes both arrays with
        // one position.
        groupIcons = new int[]{R.drawable.ic_equipments, R.drawable.ic_cpus,
                R.drawable.ic_displays, R.drawable.ic_storages, R.drawable.ic_battery_statuss, R.drawable.ic_sensors};
        // Resource-backed titles replace the literal ones, keeping the same row counts so existing
        // childValues rows stay in range.
        childTitles = new String[][]
                {
                        {
                                getString(R.string.pinpai),
                                getString(R.string.Model),
                                getString(R.string.osversion),
                                getString(R.string.gujianversion),
                                getString(R.string.imei),
                                getString(R.string.mac)
                        },
                        {
                                getString(R.string.cputype),
                                getString(R.string.cpuyingjian),
                                getString(R.string.cpunum),
                                getString(R.string.cpuzhupin)
                        },
                        {
                                getString(R.string.showcamerahead),
                                getString(R.string.showcameraback),
                                getString(R.string.fenbianlv),
                                getString(R.string.screenxiangsumidu)
                        },
                        {
                                getString(R.string.storageRAM),
                                getString(R.string.storageROM),
                                getString(R.string.storagesd)
                        },
                        {
                                getString(R.string.batterynum),
                                getString(R.string.batterytemp),
                                getString(R.string.batterytype)
                        },
                        {
                                getString(R.string.tuoluoyi),
                                getString(R.string.guangxian),
                                getString(R.string.jiasu),
                                getString(R.string.cichang),
                                getString(R.string.yali),
                                getString(R.string.juli),
                                getString(R.string.wendu),
                                getString(R.string.xianxing),
                                getString(R.string.xuanzhuan)
                        }
                };
        groupTitles = new String[]{
                getString(R.string.equip),
                getString(R.string.cpu),
                getString(R.string.show),
                getString(R.string.storage),
                getString(R.string.battery),
                getString(R.string.sensor)
        };

        bannerLayout = (LinearLayout) findViewById(R.id.banner_view_container);
        // Starts hidden; it is shown only by the battery list's click handler.
        batteryRepairLayout = (RelativeLayout) findViewById(R.id.diancixiiu);
        batteryRepairLayout.setVisibility(View.GONE);
        batteryList = (ListView) findViewById(R.id.lv);
        // Both the list and the adapter must exist before registerBatteryListener, because the
        // sticky broadcast can arrive as soon as the receiver is registered.
        batteryItems = new ArrayList<HashMap<String, Object>>();
        // itemAdapter is always null on a fresh activity, so this branch always builds the adapter
        // over batteryItems.
        if (null == itemAdapter) {
            itemAdapter = new SimpleAdapter(this, batteryItems, R.layout.item,
                    new String[]{"ItemImage", "ItemTitle", "ItemText", "ImageText"},
                    new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemImage2});
        }
        f().b();

        appList = (ListView) findViewById(R.id.lv_app_list);
        appAdapter = new AppListAdapter();
        appList.setAdapter(appAdapter);
        loadAppList();
        ButterKnife.bind(this);

        // The receiver is registered against the activity itself; unregisterBatteryListener uses
        // the same context.
        receiverContext = this;
        registerBatteryListener();

        // Hides the secondary, root and bottom-bar layouts; breakLayout keeps its layout-defined
        // visibility until a tab is chosen.
        secondaryLayout = (LinearLayout) findViewById(R.id.erjidakaijiemian);
        secondaryLayout.setVisibility(View.GONE);
        breakLayout = (LinearLayout) findViewById(R.id.qupo);
        rootLayout = (LinearLayout) findViewById(R.id.rlRoot);
        rootLayout.setVisibility(View.GONE);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.dishangejiemian);
        bottomBarLayout.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.caitoutar);

        // View binding comes before the temperature receiver is registered and before
        // loadDeviceInfo, because both write into these TextViews.
        bindViews();

        registerTemperatureReceiver();
        // A failure in any hardware query is only logged, so onCreate still wires up the tab
        // buttons below.
        try {
            loadDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each tab click sets visibility for the content layouts, the title, the banner and all
        // three tab icons, then calls the base hook onTabSwitched. The handler uses homeButton and
        // marketButton, which are assigned later in onCreate; this is fine because clicks only
        // arrive after onCreate finishes.
        equipmentButton = (ImageButton) findViewById(R.id.sshebei);
        equipmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                breakLayout.setVisibility(View.GONE);
                secondaryLayout.setVisibility(View.VISIBLE);
                bottomBarLayout.setVisibility(View.GONE);
                batteryRepairLayout.setVisibility(View.GONE);
                titleText.setText(getString(R.string.shenbeixiangqin));
                bannerLayout.setVisibility(View.VISIBLE);
                homeButton.setBackgroundResource(R.mipmap.ic_battery_status);
                equipmentButton.setBackgroundResource(R.mipmap.ic_equipment_on);
                marketButton.setBackgroundResource(R.mipmap.ic_available_duration_off);
                onTabSwitched();
            }
        });

        // Home tab shows breakLayout with the banner and hides the other sections.
        homeButton = (ImageButton) findViewById(R.id.zhuyeB);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeButton.setBackgroundResource(R.mipmap.ic_battery_loss_on);
                equipmentButton.setBackgroundResource(R.mipmap.ic_equipment_off);
                marketButton.setBackgroundResource(R.mipmap.ic_available_duration_off);
                secondaryLayout.setVisibility(View.GONE);
                breakLayout.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.VISIBLE);
                batteryRepairLayout.setVisibility(View.GONE);
                titleText.setText(getString(R.string.shuhao));
                onTabSwitched();
            }
        });

        // This tab is the only one that shows the bottom bar, and the only one that hides the
        // banner.
        marketButton = (ImageButton) findViewById(R.id.shichang);
        marketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                breakLayout.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
                batteryRepairLayout.setVisibility(View.GONE);
                titleText.setText(getString(R.string.haodianl));
                bannerLayout.setVisibility(View.GONE);
                homeButton.setBackgroundResource(R.mipmap.ic_battery_status);
                equipmentButton.setBackgroundResource(R.mipmap.ic_equipment_off);
                marketButton.setBackgroundResource(R.mipmap.ic_available_duration_on);
                onTabSwitched();
            }
        });

        adButton = (ImageButton) findViewById(R.id.guanggao);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
            }
        });

        // Rating button opens the same dialog as the back-key flow and setClick.
        rateButton = (ImageButton) findViewById(R.id.pinfen);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

        // The ad button is wired to showAd but hidden right after setup.
        adButton.setVisibility(View.GONE);
    }

    /**
     * Unregisters both battery receivers. roundProgress is released only if a battery broadcast
     * ever caused it to be looked up.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(temperatureReceiver);
        super.onDestroy();
        unregisterBatteryListener();
        if (roundProgress != null) {
            roundProgress.release();
        }
    }

    /**
     * Back presses are handled in order: the first shows the rating dialog; the next shows a toast
     * and opens a 2000 ms window; a press inside that window finishes the activity. Once the
     * window expires, the next press shows the toast again. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressed) {
                finish();
            } else if (!ratingShown) {
                showRatingDialog();
                ratingShown = true;
            } else {
                Toast.makeText(this, getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                backPressed = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2000L);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Reads the activity's arrays on every call, so reassigned fields take effect on the next
     * redraw. Group and child counts come from groupTitles and childValues, while labels come from
     * childTitles at the same indices.
     */
    class ExpandableInfoAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childValues[groupPosition][childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds returns true, so the ids for a given position
            // must not change meaning.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, and rebinds both texts every time.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_child, null);
            }
            TextView titleText = (TextView) convertView.findViewById(R.id.erjijiemian);
            TextView valueText = (TextView) convertView.findViewById(R.id.tv_child);
            titleText.setText(childTitles[groupPosition][childPosition]);
            valueText.setText(childValues[groupPosition][childPosition]);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Logs each group whose child count is queried.
            Log.d("listdemo", "-->" + groupPosition);
            return childValues[groupPosition].length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return groupTitles.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_group, null);
            }
            TextView groupText = (TextView) convertView.findViewById(R.id.tv_group);
            ImageView groupImage = (ImageView) convertView.findViewById(R.id.ItemImageGGGG);
            groupImage.setImageResource(groupIcons[groupPosition]);
            groupText.setText(groupTitles[groupPosition]);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Fills the battery group's temperature and type, then rebuilds childValues. This is the step
     * that replaces the placeholder rows with the values loadDeviceInfo collected.
     */
    private class TemperatureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int temperature = intent.getIntExtra("temperature", 0);
            String technology = intent.getStringExtra("technology");
            // The temperature extra is in tenths of a degree: 312 becomes 31.2, shown as "31.2 C".
            batteryTempText.setText(String.valueOf((float) temperature / 10) + " C");
            temperatureValue = (String) batteryTempText.getText();
            batteryTypeText.setText(technology);
            technologyValue = (String) batteryTypeText.getText();
            // Capacity comes from loadDeviceInfo, so this receiver must run after that method has
            // assigned capacityValue for the row to show a real value.
            batteryValues = new String[]{capacityValue, temperatureValue, technologyValue};
            childValues = new String[][]
                    {
                            deviceValues,
                            cpuValues,
                            cameraValues,
                            storageValues,
                            batteryValues,
                            sensorValues
                    };
        }
    }

    /**
     * Starts with an empty list; setApps swaps in the background thread's result and notifies the
     * list. getCount returns zero when the list is null or empty.
     */
    class AppListAdapter extends BaseAdapter {
        List<AppInfo> apps = new ArrayList<>();

        public void setApps(List<AppInfo> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (null != apps && apps.size() > 0) {
                return apps.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (null != apps && apps.size() > 0) {
                return apps.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo appInfo = apps.get(position);
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                // Inflates from the base context; new rows get a holder for the icon and name
                // only.
                convertView = LayoutInflater.from(MainActivity.this.getBaseContext()).inflate(R.layout.item_app_info, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // These are activity fields, so they are pointed at the row being bound, new or recycled.
            progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            progressText = (TextView) convertView.findViewById(R.id.txtProgress);
            holder.iconView.setImageDrawable(appInfo.getIcon());
            holder.nameView.setText(appInfo.getLabel());
            // A fresh Random each bind gives 0 to 19, and values of 2 or below are raised to 2.
            // For example, 1 shows "2%" and 15 shows "15%". The number changes whenever a row is
            // rebound.
            int percent = new Random().nextInt(20);
            String percentText = percent + "%";
            if (percent > 2) {
                progressBar.setProgress(percent);
                progressText.setText(percentText);
            } else {
                progressBar.setProgress(2);
                progressText.setText("2%");
            }
            return convertView;
        }

        /**
         * Caches only the icon and name views; the progress views are looked up on every bind.
         */
        class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }
    }

    /**
     * Takes a single View argument, the signature that layout onClick attributes call, and opens
     * the rating dialog.
     */
    public void setClick(View view) {
        showRatingDialog();
    }
}
