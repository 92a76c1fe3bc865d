/*
 * Reads device facts from Build, the ActivityManager and the kernel's CPU frequency file, and
 * returns each as a string; "N/A" is the fallback when the file gives nothing.
 */
package org.cocos2dx.lua.platform;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Device facts for the Lua scripts, each as text. */
public class DeviceUtils {
    static final String CPU_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
    static final String UNKNOWN = "N/A";

    // 设备型号
    public static String getDeviceType() {
        return Build.MODEL;
    }

    // 设备总内存，单位为字节
    public static String getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, so a device with 4294967296 bytes gives the string "4294967296".
        return String.valueOf(memoryInfo.totalMem);
    }

    // CPU 0 当前频率，单位为 kHz
    public static String getCurCpuFreq() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(CPU_FREQ_FILE));
            try {
                String line = reader.readLine();
                // An empty file yields null and so "N/A", as does a missing or unreadable one
                // through the catch below.
                return line == null ? UNKNOWN : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return UNKNOWN;
        }
    }
}
