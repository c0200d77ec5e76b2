/*
 * Gathers a flat map of device properties for log reporting: getAllDeviceInfo merges the CPU
 * count, a device block (imei, oaid, os, boot time, total disk), the Android ID, total RAM and the
 * time-zone ID into a new map. CPU, device, ID and memory values are cached in static maps that
 * are filled on the first call and returned unchanged once they hold any entry, while the time
 * zone is read fresh each time. The Android ID is read only when SNLogGlobalPrams reports that the
 * user agreed to the protocol. Each collector merged by getAllDeviceInfo catches its own failures,
 * so a failing probe leaves its keys out rather than failing the whole call.
 */
package com.sina.simasdk.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snconfig.ApiCommonParams;

import github.nisrulz.easydeviceinfo.base.EasyIdMod;
import github.nisrulz.easydeviceinfo.base.EasyLocationMod;
import github.nisrulz.easydeviceinfo.base.EasyMemoryMod;
import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceInfoUtils {
    /**
     * Caches keyed by report field name. A map counts as filled as soon as it holds one entry, so
     * a map left partly filled by an exception is returned as it is on later calls.
     */
    private static Map<String, Object> mCpuInfo = new HashMap<>();
    private static Map<String, Object> mDeviceInfo = new HashMap<>();
    private static Map<String, Object> mDisplayInfo = new HashMap<>();
    private static Map<String, Object> mIDInfo = new HashMap<>();
    private static Map<String, Object> mBluetoothInfo = new HashMap<>();
    private static Map<String, Object> mNfcInfo = new HashMap<>();
    private static Map<String, Object> mMemoryInfo = new HashMap<>();
    private static Map<String, Object> mSensorInfo = new HashMap<>();
    private static Map<String, Object> mFingerprintInfo = new HashMap<>();

    public DeviceInfoUtils() {
    }

    /**
     * putAll copies the cached entries into a new HashMap, so a caller changing the result does
     * not alter the static caches. The keys of the five sources all differ, so none overwrites
     * another.
     */
    public static Map<String, Object> getAllDeviceInfo(boolean isCollectProperties) {
        Map<String, Object> baseMap = new HashMap();
        baseMap.putAll(getCpuInfo());
        baseMap.putAll(getDeviceInfoNew());
        baseMap.putAll(getIDInfo());
        baseMap.putAll(getMemoryInfo());
        baseMap.putAll(getTimeZoneInfo());
        return baseMap;
    }

    private static Map<String, Object> getDeviceInfoNew() {
        try {
            // Filled once, so startupTime, diskTotal and oaid keep the values of the first call;
            // an oaid that was still null then stays null in the cache.
            if (mDeviceInfo.size() > 0) {
                return mDeviceInfo;
            }
            String imei = ApiCommonParams.getInstance().getIMEI();
            // imei is added only when non-empty, so the key can be missing from the report.
            if (!TextUtils.isEmpty(imei)) {
                mDeviceInfo.put("imei", ApiCommonParams.getInstance().getIMEI());
            }
            mDeviceInfo.put("oaid", SNLogGlobalPrams.getInstance().oaid);
            // os is "harmony" only when the reflective brand lookup in isHarmonyOS succeeds and
            // matches; every other case reports "android".
            mDeviceInfo.put("os", isHarmonyOS() ? "harmony" : "android");
            mDeviceInfo.put("startupTime", String.valueOf(getStartupTime()));
            mDeviceInfo.put("diskTotal", getDiskTotal());
        } catch (Throwable e) {
            SinaLog.e(e, "getDeviceInfoNew error!");
        }
        return mDeviceInfo;
    }

    /**
     * synchronized on the class, so two threads cannot both pass the empty check and fill the map
     * at once.
     */
    private static synchronized Map<String, Object> getCpuInfo() {
        try {
            if (mCpuInfo.size() > 0) {
                return mCpuInfo;
            }
            mCpuInfo.put("cpuNum", getCpuNum());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mCpuInfo;
    }

    private static synchronized Map<String, Object> getIDInfo() {
        try {
            if (mIDInfo.size() > 0) {
                return mIDInfo;
            }
            // Without user agreement nothing is stored, the map stays empty and the next call
            // tries again; once agreed and filled, the value stays cached.
            if (SNLogGlobalPrams.getInstance().isUserAgreeProtocol) {
                EasyIdMod easyIdMod = new EasyIdMod(SNPackageUtils.getContext());
                mIDInfo.put("androidId", easyIdMod.getAndroidID());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mIDInfo;
    }

    private static Map<String, Object> getLocationInfo() {
        Map<String, Object> map = new HashMap<>();
        try {
            EasyLocationMod easyLocationMod = new EasyLocationMod(SNPackageUtils.getContext());
            // Index 0 is the latitude and index 1 the longitude; an array shorter than two throws,
            // is caught, and an empty map is returned.
            double[] latLong = easyLocationMod.getLatLong();
            map.put("latitude", latLong[0]);
            map.put("longitude", latLong[1]);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return map;
    }

    private static Map<String, Object> getMemoryInfo() {
        Map<String, Object> map = new HashMap<>();
        try {
            // A new EasyMemoryMod is built on every call even when the cached map is returned;
            // errors from getStaticMemoryInfo, which has no catch of its own, are caught here.
            EasyMemoryMod easyMemoryMod = new EasyMemoryMod(SNPackageUtils.getContext());
            map.putAll(getStaticMemoryInfo(easyMemoryMod));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }

    private static synchronized Map<String, Object> getStaticMemoryInfo(EasyMemoryMod easyMemoryMod) {
        if (mMemoryInfo.size() > 0) {
            return mMemoryInfo;
        }
        mMemoryInfo.put("totalRAM", easyMemoryMod.getTotalRAM());
        return mMemoryInfo;
    }

    private static Map<String, Object> getNetworkInfo() {
        Map<String, Object> map = new HashMap<>();

        try {
            EasyNetworkMod easyNetworkMod = new EasyNetworkMod(SNPackageUtils.getContext());
            map.put("isNetworkAvailable", easyNetworkMod.isNetworkAvailable());
            map.put("isWifiEnabled", easyNetworkMod.isWifiEnabled());
            // IP addresses are added only after user agreement; an exception stops filling at that
            // point and keeps the keys already put.
            if (SNLogGlobalPrams.getInstance().isUserAgreeProtocol) {
                map.put("ipv4Address", easyNetworkMod.getIPv4Address());
                map.put("ipv6Address", easyNetworkMod.getIPv6Address());
            }

            map.put("networkType", easyNetworkMod.getNetworkType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }


    private static Map<String, Object> getTimeZoneInfo() {
        Map<String, Object> map = new HashMap();

        try {
            map.put("localTzName", TimeZone.getDefault().getID());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return map;
    }

    private static long getStartupTime() {
        // Wall-clock time minus time since boot gives the boot moment, in seconds. Example:
        // currentTimeMillis 10,000,000 and elapsedRealtime 4,000,000 give (10,000,000 - 4,000,000)
        // / 1000 = 6,000.
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000L;
    }

    /**
     * Counts the directories cpu0, cpu1, ... cpu10 and on. If listFiles returns null, the
     * NullPointerException is caught and 1 is returned.
     */
    private static int getCpuNum() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // Pattern.matches requires the whole name to match, so a name with characters after
            // the digits, or with no digits, is not counted.
            File[] files = dir.listFiles((pathname) -> Pattern.matches("cpu[0-9]+", pathname.getName()));
            return files.length;
        } catch (Throwable e) {
            e.printStackTrace();
            return 1;
        }
    }

    private static long getDiskTotal() {
        // Sums total bytes over storage volumes found through StorageManager methods called by
        // reflection. Any exception ends the walk and returns the sum reached so far; a null or
        // empty volume list gives 0.
        long diskTotal = 0L;
        try {
            Context mContext = SNPackageUtils.getContext();
            StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            // Below API 23 the getVolumeList path is used; the getPathFile Method is looked up
            // once from the first non-null volume and reused for the rest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                StorageVolume[] volumes = (StorageVolume[]) StorageManager.class.getDeclaredMethod("getVolumeList", new Class[0]).invoke(mStorageManager, new Object[0]);
                if (volumes == null || volumes.length == 0) {
                    return 0L;
                }
                Method getPath = null;
                for (StorageVolume volume : volumes) {
                    if (volume != null) {
                        if (getPath == null) {
                            getPath = volume.getClass().getDeclaredMethod("getPathFile");
                        }
                        File file = (File) getPath.invoke(volume);
                        diskTotal += file.getTotalSpace();
                    }
                }
            } else {
                Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
                List<Object> volumes = (List<Object>) getVolumes.invoke(mStorageManager);
                if (volumes == null || volumes.isEmpty()) {
                    return 0L;
                }
                for (Object volumeInfo : volumes) {
                    if (volumeInfo == null) {
                        continue;
                    }
                    Class volumeInfoClass = volumeInfo.getClass();
                    int type = volumeInfoClass.getField("type").getInt(volumeInfo);
                    // Only volumes whose type field is 0 or 1 and that report isMountedReadable
                    // are counted; others add nothing.
                    if (type == 0 || type == 1) {
                        boolean isMountedReadable = (boolean) volumeInfoClass.getDeclaredMethod("isMountedReadable").invoke(volumeInfo);
                        if (isMountedReadable) {
                            long totalSpace = 0;
                            // For type 1, API 26 and up ask StorageStatsManager by filesystem UUID
                            // and API 25 asks getPrimaryStorageSize; on API 23 and 24 totalSpace
                            // stays 0 and the path fallback below is used.
                            if (type == 1) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String uuid = (String) volumeInfoClass.getDeclaredMethod("getFsUuid").invoke(volumeInfo);
                                    totalSpace = getTotalSize(uuid);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                    totalSpace = (long) StorageManager.class.getMethod("getPrimaryStorageSize").invoke(mStorageManager);
                                }
                            }
                            // Used when no size came from the calls above, e.g. when getTotalSize
                            // returned 0. Example: two counted volumes of 64,000,000,000 and
                            // 32,000,000,000 bytes give a diskTotal of 96,000,000,000.
                            if (totalSpace == 0) {
                                File file = (File) volumeInfoClass.getDeclaredMethod("getPath").invoke(volumeInfo);
                                totalSpace = file.getTotalSpace();
                            }
                            diskTotal += totalSpace;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return diskTotal;
    }

    /**
     * A null fsUuid maps to StorageManager.UUID_DEFAULT. A string that UUID.fromString cannot
     * parse throws, is caught, and 0 is returned, which makes getDiskTotal fall back to the path
     * size. Below API 26 the result is always 0.
     */
    public static long getTotalSize(String fsUuid) {
        long totalBytes = 0;
        try {
            Context mContext = SNPackageUtils.getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager storageStatsManager = mContext.getSystemService(StorageStatsManager.class);
                UUID uuid = fsUuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(fsUuid);
                totalBytes = storageStatsManager.getTotalBytes(uuid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return totalBytes;
    }

    private static boolean isHarmonyOS() {
        boolean isHarmonyOS = false;
        try {
            Class<?> clazz = Class.forName("com.huawei.system.BuildEx");
            Method method = clazz.getMethod("getOsBrand");
            // Any failure, such as the class not being present, leaves the result false; only a
            // returned value equal to "harmony" gives true.
            isHarmonyOS = "harmony".equals(method.invoke(clazz));
        } catch (Throwable e) {
        }
        return isHarmonyOS;
    }
}
