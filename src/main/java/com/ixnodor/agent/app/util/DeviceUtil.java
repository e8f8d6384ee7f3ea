/*
 * Collects device, app, network, storage and memory facts, with many getters computing a value
 * once into a volatile static field and returning the cached value afterwards. deviceInit should
 * run first: it stores the application context that many getters dereference, resolves the device
 * UUID, starts BroadcastListener, and fills the CPU model and ABI caches on a background thread
 * because reading /proc and spawning getprop block. The new-user flag is kept as a marker file in
 * a per-package folder on external storage, with SharedPreferences as the fallback when that
 * folder or the write is unavailable; resetIsNew clears it. A channel set in code overrides the
 * manifest channel. Root status combines three separate heuristics.
 */
package com.ixnodor.agent.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Device common information tools class
 */
public class DeviceUtil {
    /**
     * Top-level folder name that getSDPath puts under the storage root, followed by a subfolder
     * named after the package.
     */
    protected static final String IXNODOR_SD_PATH = "cloudwisesdk";
    /**
     * Marker file whose presence means the app has run before on this storage.
     */
    private  static final String SDK_IS_NEW_FILE_NAME = "is_new.txt";
    /**
     * Caches use null (or -1 for the ints) to mean not computed yet. Volatile makes values written
     * by the deviceInit thread visible to other threads. Two threads may both compute a value, and
     * the last write wins.
     */
    private static volatile String osVersion;
    private static volatile String deviceName;
    private static volatile String deviceVersion;
    private static volatile String cpuModel;
    private static volatile String cpuArch;
    private static volatile int deviceType = -1;
    private static volatile String appVersion;
    private static volatile String packageName;
    private static volatile int osRoot = -1;
    private static volatile String channel;
    private static volatile String codeSetChannel;
    private static volatile String uuid;
    /**
     * -1 means unknown, 1 means a new user and 0 means a returning user.
     */
    private static volatile int isNew = -1;//是否新用户
    /**
     * Filled together with uuid from the same DeviceUUIDProcessor.
     */
    private static volatile String uuid_val;
    private static volatile String screen;
    /**
     * Holds the application context, so the static reference does not keep an Activity alive. It
     * is null until setContext runs.
     */
    private static Context context;

    /**
     * The bracketed form matches only getprop lines whose property name ends exactly in .cpu.abi,
     * such as "[ro.product.cpu.abi]: [arm64-v8a]". The unbracketed form also matches names like
     * ro.product.cpu.abilist, which are kept only as fallback candidates.
     */
    private static final String CPU_ARCH_CONTAINS_KEY = ".cpu.abi]";
    private static final String CPU_ARCH_CONTAINS = ".cpu.abi";

    public static void deviceInit(Context context) {
        // Must come before getDeviceUUID, which builds DeviceUUIDProcessor from the stored
        // context.
        setContext(context);
        getDeviceUUID();
        BroadcastListener.broadcastListenerInit(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                getCpuModel();
                getCpuArch();
            }
        }).start();
    }

    /**
     * ctx must be non-null; a null argument throws a NullPointerException here.
     */
    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }


    /**
     * OS system version
     */
    public static String getOsVersion() {
        if (osVersion == null) {
            osVersion = Build.VERSION.RELEASE;
            CLog.i("OsVersion = [%s]", osVersion);
        }
        return osVersion;
    }

    /**
     * Mobile phone device branding
     */
    public static String getDeviceName() {
        if (deviceName == null) {
            deviceName = Build.BRAND;
            CLog.i("DeviceName = [%s]", deviceName);
        }
        return deviceName;
    }

    /**
     * Mobile phone device branding and model
     */
    public static String getDeviceVersion() {
        if (deviceVersion == null) {
            deviceVersion = Build.BRAND + " " + Build.MODEL;
            CLog.i("DeviceVersion = [%s]", deviceVersion);
        }
        return deviceVersion;
    }

    /**
     * The model name of the CPU of mobile phone equipment
     */
    public static String getCpuModel() {
        // Takes only the first line of /proc/cpuinfo and keeps the text after the first colon and
        // its following whitespace. For example, "Processor\t: AArch64 Processor rev 4" gives
        // "AArch64 Processor rev 4".
        BufferedReader buffer = null;
        FileReader reader = null;
        try {
            if (cpuModel == null) {
                String line;
                reader = new FileReader("/proc/cpuinfo");
                buffer = new BufferedReader(reader);
                // An empty file makes line null, so split throws; the catch then caches "".
                line = buffer.readLine();
                CLog.i("CpuInfo = [%s]", line);
                String[] record = line.split(":\\s+", 2);
                if (record.length >= 2) {
                    cpuModel = record[1];
                } else {
                    cpuModel = "";
                }
                CLog.i("CpuModel = [%s]", cpuModel);
            }
        } catch (Exception e) {
            CLog.e("CpuModel Exception = ", e);
            // A non-null "" is cached, so later calls do not retry the read.
            cpuModel = "";
        } finally {
            try {
                // Closing the BufferedReader also closes the FileReader; the second close has no
                // further effect.
                if (buffer != null) {
                    buffer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
        return cpuModel;
    }

    /**
     * CPU ABI, read from the system properties
     */
    public static String getCpuArch(){
        // A null result is not cached, so a failed lookup runs again on the next call.
        if (cpuArch != null){
            return cpuArch;
        }
        try {
            String abi = null;
            List<String> command = new ArrayList<>();
            command.add("getprop");
            // getprop with no arguments prints every property, one "[name]: [value]" line each.
            final ProcessBuilder pb = new ProcessBuilder(command);
            final Process process = pb.start();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String currentLine;
            boolean isValid = false;
            List<String> abis = new ArrayList<>();
            while ((currentLine = bufferedReader.readLine()) != null) {
                if (currentLine.contains(CPU_ARCH_CONTAINS_KEY)) {
                    isValid = true;
                    abi = currentLine;
                    break;
                }
                if (currentLine.contains(CPU_ARCH_CONTAINS)) {
                    abis.add(currentLine);
                }
            }
            bufferedReader.close();
            process.destroy();
            // When no exact .cpu.abi] line exists, the first partial match is used.
            if (!isValid && abis.size() > 0){
                abi = abis.get(0);
            }

            if (abi != null){
                CLog.i("Cpu ABI = %s", abi);
                // Trace: "[ro.product.cpu.abilist]: [arm64-v8a,armeabi-v7a]" becomes
                // "arm64-v8a,armeabi-v7a" after the colon cut, trim and bracket removal, and the
                // comma cut leaves "arm64-v8a". If there is no colon, cpuArch stays null.
                int index = abi.indexOf(":");
                if (index > -1){
                    abi = abi.substring(index + 1);
                    abi = abi.trim();
                    abi = abi.replace("[","").replace("]", "");
                    int commaIndex = abi.indexOf(",");
                    if (commaIndex > -1){
                        cpuArch = abi.substring(0,commaIndex);
                    }else {
                        cpuArch = abi;
                    }
                }
            }
        }catch (Exception e){
            CLog.e("getCpuArch Exception = ", e);
        }
        return cpuArch;
    }
    
    /**
     * 设备类型：大屏幕为 1，否则为 0
     */
    public static int getDeviceType() {
        if (deviceType == -1){
            // The masked size is small(1), normal(2), large(3) or xlarge(4), so large and xlarge
            // screens give 1. This needs a non-null context.
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                deviceType = 1;
            }else {
                deviceType = 0;
            }
            CLog.i("DeviceType = [%s]", deviceType);
        }

        if(deviceType == -1 ){
            return 0;
        }
        return deviceType;
    }

    /**
     * Application Version
     */
    public static String getAppVersion() {
        // Without a context the result stays null and is not cached, so a later call after
        // setContext can still fill it.
        if (appVersion == null && context != null) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                CLog.i("AppVersion = [%s]", appVersion);
            } catch (Exception e) {
                CLog.e("Exception = ", e);
            }
        }
        return appVersion;
    }

    /**
     * Application package name
     */
    public static String getAppPackageName() {
        if (packageName == null && context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * is root
     */
    public static int getOsRoot() {
        if (osRoot == -1){
            // Short-circuit evaluation means the process-spawning which check runs only when the
            // two cheaper checks both fail.
            boolean root = checkRootByBuildTags() || checkRootBySuFiles() || checkRootByWhichSu();
            if (root) {
                osRoot = 1;
            }else {
                osRoot = 0;
            }
            CLog.i("OsRoot = [%s]", osRoot);
        }
        return osRoot;
    }

    /**
     * On API 29 and above it uses the app-specific external Documents folder, which needs no
     * storage permission; below that it uses the shared external storage root. The result is
     * sd/IXNODOR_SD_PATH/package. Any exception, including a null getExternalFilesDir, yields
     * null.
     */
    static String getSDPath(Context context) {
        File sdDir;
        String result = null;
        try{
            String sd;
            if(Build.VERSION.SDK_INT >= 29){
                //App专属目录
                sdDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                sd = sdDir.getAbsolutePath();
            }else {
                sd = Environment.getExternalStorageDirectory().getAbsolutePath();
            }


            String path = IXNODOR_SD_PATH + File.separator + context.getPackageName();
            File appDir = new File(sd, path);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            result = appDir.getAbsolutePath();
        }catch (Exception e){
            result = null;
        }

        return result;
    }

    /*
     *  判断是否是新用户
     */
    public static int getIsNew() {
        try {

            // Cached after the first decision, so the file system is checked at most once per
            // process unless an exception escapes.
            if (isNew == -1){
                String sdPath = getSDPath(context);
                if (sdPath != null){
                    File file = new File(sdPath, SDK_IS_NEW_FILE_NAME);

                    // If the marker already exists, an earlier run created it, so the user is
                    // returning.
                    if (file.exists()){
                        isNew = 0;
                    }else {
                        try {
                            // Writing the marker on the first read is what makes the next process
                            // start see the file and report 0.
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write("1".getBytes());
                            fileOutputStream.close();
                            isNew = 1;
                        }catch (Exception e){
                            // When the marker cannot be written, the preference saved by
                            // resetIsNew decides; an absent key means new.
                            SharedPreferences sp = context.getSharedPreferences("newUser", Context.MODE_PRIVATE);
                            isNew = sp.getInt("newUser", 1);
                        }
                    }
                }else {
                    SharedPreferences sp = context.getSharedPreferences("newUser", Context.MODE_PRIVATE);
                    isNew = sp.getInt("newUser", 1);
                }
            }
            return isNew;

        } catch (Exception e) {
            // Errors report a new user without caching, so the next call tries again.
            return 1;
        }
    }

    public static void resetIsNew() {
        try{
            // Only acts when this process has reported a new user.
            if (isNew ==1){


                String sdPath = getSDPath(context);
                if (sdPath != null){
                    File file = new File(sdPath, SDK_IS_NEW_FILE_NAME);
                    // When the marker exists, later starts already read 0 from it. Only when it is
                    // missing, because the write failed, is the preference fallback updated.
                    // commit writes synchronously.
                    if (!file.exists()){
                        SharedPreferences.Editor editor = context.getSharedPreferences("newUser", Context.MODE_PRIVATE).edit();
                        editor.putInt("newUser", 0);
                        editor.commit();
                    }
                }else {
                    SharedPreferences.Editor editor = context.getSharedPreferences("newUser", Context.MODE_PRIVATE).edit();
                    editor.putInt("newUser", 0);
                    editor.commit();
                }
                // The cache flips to 0 whichever storage was updated, so later getIsNew calls in
                // this process report returning.
                isNew = 0;
            }

        }catch (Exception e){
            isNew = 0;
        }
    }

    public static void setCodeChannel(String channel){
        // Null or empty input is ignored, so an earlier code-set channel stays in effect.
        if (channel != null && !channel.equals("")){
            DeviceUtil.codeSetChannel = channel;
            CLog.i("CodeSetChannel = [%s]", codeSetChannel);
        }
    }

    /**
     * APP application distribution channel, the placement value should be placed in a custom <meta-data> for androidmanifest
     */
    public static String getChannel() {
        // The code-set value wins over the manifest and is checked on every call, so setting it
        // later still takes effect.
        if (codeSetChannel != null){
            return codeSetChannel;
        }

        if (channel == null) {
            String result = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                // Reads the "IxnodorChannel" meta-data entry; toString also covers numeric
                // meta-data values.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if ((applicationInfo.metaData != null) && (applicationInfo.metaData.get("IxnodorChannel") != null)) {
                        result = applicationInfo.metaData.get("IxnodorChannel").toString();
                    }
                }
            } catch (Exception ignored) {
            }
            // A missing entry is cached as "", so the package manager is not queried again.
            channel = result == null ? "" : result;
            CLog.i("channel = [%s]", channel);
        }
        return channel;
    }

    /**
     * Mobile phone device unique identification Id
     */
    public static String getDeviceUUID() {
        // Double-checked locking on the class; it relies on uuid being volatile so other threads
        // see a fully assigned value.
        if (uuid == null) {
            synchronized (DeviceUtil.class) {
                if (uuid == null) {
                    DeviceUUIDProcessor deviceUUIDProcessor = new DeviceUUIDProcessor(context);
                    uuid = deviceUUIDProcessor.getDeviceUuid();
                    uuid_val = deviceUUIDProcessor.getDeviceValue();
                }
            }
        }
        return uuid;
    }
    public static void setDeviceId(String uniqueId){
        // Replaces the id returned by getDeviceUUID; uuid_val is not changed.
        uuid = uniqueId;
    }

    /**
     * Mobile terminal equipment identification UUID value
     */
    public static String getDeviceUUIDValue() {
        // uuid_val can still be null here when setDeviceId ran before getDeviceUUID, because uuid
        // was then already set and the processor was skipped.
        if (uuid_val == null) {
            synchronized (DeviceUtil.class) {
                // An id that setDeviceId set first is kept.
                if (uuid_val == null) {
                    DeviceUUIDProcessor deviceUUIDProcessor = new DeviceUUIDProcessor(context);
                    String deviceUuid = deviceUUIDProcessor.getDeviceUuid();
                    if (uuid == null) {
                        uuid = deviceUuid;
                    }
                    uuid_val = deviceUUIDProcessor.getDeviceValue();
                }
            }
        }
        return uuid_val;
    }

    /**
     * Mobile phone screen resolution
     */


    public static String getScreen() {
        // Putting the short side first makes the result the same in either orientation. For
        // example, a 2340x1080 landscape display gives "1080x2340". Without a context nothing is
        // cached and null is returned.
        if (screen == null) {
            if (context != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels; // width of window in pixel,
                int height = dm.heightPixels; // height of window in pixel
                if (width < height) {
                    screen = width + "x" + height;
                } else {
                    screen = height + "x" + width;
                }
            }
        }

        return screen;
    }

    public static String getScreenNew(Context context) {
        // Reads the default display through WindowManager on every call, without caching, and
        // joins the sides with an uppercase "X", short side first.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels;
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            heightPixels = displayMetrics.widthPixels;
            return heightPixels + "X" + displayMetrics.heightPixels;
        } else {
            heightPixels = displayMetrics.heightPixels;
            return heightPixels + "X" + displayMetrics.widthPixels;
        }
    }

    /**
     * Screen orientation: 1 for portrait (or no context), otherwise 0
     */
    public static int getOrientation() {
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, so landscape (2) and undefined (0)
        // both give 0.
        if (context != null && context.getApplicationContext().getResources().getConfiguration().orientation != 1) {
            return 0;
        }
        return 1;
    }

    /**
     * Mobile phone network operator
     */
    public static String getOperator() {
        // Not cached; the telephony state is read on every call and needs a non-null context.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getNetworkOperatorName();
        String code = telManager.getNetworkOperator();
        if (operator != null) {
            CLog.i("Operator = [%s]", operator);
            // The numeric operator code (MCC+MNC) picks a display name when it matches; otherwise
            // the name returned by the network is kept.
            if ("46000".equals(code) || "46002".equals(code) || "46007".equals(code)) {
                operator = "中国移动";
            } else if ("46001".equals(code)) {
                operator = "中国联通";
            } else if ("46003".equals(code)) {
                operator = "中国电信 ";
            }
            return operator;
        }
        return "";
    }

    /**
     * Available external storage in bytes
     */
    public static long getSDCardMemory() {
        // Slot 0 holds total bytes and slot 1 holds available bytes. When storage is not mounted
        // both stay 0, so 0 is returned.
        long[] sdCardInfo = new long[2];
        String sDcString = Environment.getExternalStorageState();
        if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(pathFile.getPath());
            long nBlockSize = statFs.getBlockSize();
            long nTotalBlock = statFs.getBlockCount();
            long nAvailableBlock = statFs.getAvailableBlocks();
            // The block values are long before multiplying, so large volumes do not overflow int.
            // For example, 1,000,000 available blocks of 4096 bytes give 4,096,000,000.
            long nTotalSpace = nTotalBlock * nBlockSize;
            long nAvailableSpace = nAvailableBlock * nBlockSize;
            sdCardInfo[0] = nTotalSpace;
            sdCardInfo[1] = nAvailableSpace;
        }
        return sdCardInfo[1];
    }

    /**
     * Mobile access way
     */
    public static String getAccess() {
        // Returned when there is no active network or when any call below throws.
        String access = "未知接入方式";
        try {
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return access;
            }
            String typeName = networkInfo.getTypeName();
            // A framework type name such as "WIFI" or "MOBILE" is returned directly; the numeric
            // type mapping runs only when the name is null.
            if (typeName != null) {
                CLog.i("Access = [%s]", typeName);
                return typeName;
            } else {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    access = "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    access = getNetworkClass(context);
                }
            }
            return access;
        } catch (Exception ignored) {
        }
        return access;
    }

    /**
     * Maps the radio technology to a generation label; any type not listed falls to the unknown
     * label.
     */
    private static String getNetworkClass(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = telephonyManager.getNetworkType();
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case 7: //7 --> NETWORK_TYPE_1xRTT
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case 11: //11 --> NETWORK_TYPE_IDEN
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case 8: //8 --> NETWORK_TYPE_HSDPA
            case 9:  //9 --> NETWORK_TYPE_HSUPA
            case 10: //10 --> NETWORK_TYPE_HSPA
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case 12: //12 --> NETWORK_TYPE_EVDO_B
            case 14: //14 --> NETWORK_TYPE_EHRPD
            case 15: //15 --> NETWORK_TYPE_HSPAP
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "未知接入方式";
        }
    }

    public static int getDumpEnergy() {
        // The value comes from BroadcastListener, which deviceInit starts with the application
        // context.
        return BroadcastListener.getDumpEnergy();
    }

    /**
     * check maybe root: a test-keys build
     */
    private static boolean checkRootByBuildTags() {
        String buildTags = android.os.Build.TAGS;
        // "test-keys" in the build tags means the system image was signed with test keys.
        return (buildTags != null && buildTags.contains("test-keys"));
    }

    /**
     * check maybe root: a su binary or Superuser.apk on disk
     */
    private static boolean checkRootBySuFiles() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            // Any single existing path is enough to report root.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * check maybe root: "which su" finds one
     */
    private static boolean checkRootByWhichSu() {
        Process process = null;
        BufferedReader in = null;
        try {
            // which prints the path when su is on the PATH and prints nothing otherwise, so any
            // output line counts as root. If the which binary is absent, exec throws and the
            // result is false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable ignored) {
        } finally {
            // This runs after the return expression has been evaluated, so the stream is closed
            // and the process destroyed on every path.
            try {
                if(in != null){
                    in.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Determine if there is the Internet currently available
     */
    public static boolean isNetworkConnected() {
        try {
            final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
            // Uses isAvailable rather than isConnected, so a network that is available but still
            // connecting counts as true.
            return (activeInfo != null) && activeInfo.isAvailable();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * get available internal memory in bytes
     */
    public static long getAvailableInternalMemorySize() {
        // The free space counted is the data partition's blocks available to apps, multiplied in
        // long arithmetic.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * get available memory in bytes
     */
    public static long getAvailableMemSize() {
        ActivityManager actMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actMgr.getMemoryInfo(memInfo);
        // Compares the app's own heap headroom with system-wide free RAM and returns the smaller.
        // For example, with a 256 MB heap limit, 100 MB allocated and 20 MB free inside it, 80 MB
        // is used and 176 MB remains; if the system reports 150 MB available, 150 MB is returned.
        long totalAppMemory = Runtime.getRuntime().maxMemory();
        long usedAppMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        long availableAppMemory = totalAppMemory - usedAppMemory; // 当前应用剩余的内存
        return availableAppMemory > memInfo.availMem ? memInfo.availMem : availableAppMemory;
    }

    /**
     * get memory used by the current app in bytes
     */
    public static long getCurrAppMemUsed() {
        // Heap bytes currently used by objects: allocated heap minus its free part.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static long getCurrAppMemAvail() {
        // Heap headroom before reaching the VM's maximum heap size; this does not take system free
        // memory into account.
        return Runtime.getRuntime().maxMemory() - getCurrAppMemUsed();
    }
}
