/*
 * Drives the whole program once from a JUnit test. Robolectric creates AppActivity, and the test
 * then makes the calls Lua makes at start and in play, with every Android log line printed. The
 * first init finds no storage permission and asks for it, so the test grants it, answers the
 * request and calls init again. It then waits for the init event before logging in, sending role
 * data, paying and logging out.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import org.cocos2dx.lua.platform.NativeProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Android's part is played by Robolectric, the Lua scripts' part by this
 * class. Every event that reaches Lua is printed by the engine stand-in. Run it with
 * {@code mvn test -Dtest=GameStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private static final int LUA_HANDLER = 1;

    @Test
    public void play() throws Exception {
        // Sends log output, including the "Lua" tag, to standard output so that a run shows each
        // event.
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeProxy.registerScriptHandler(LUA_HANDLER);

        NativeProxy.init();
        // The user allows the storage permission request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        NativeProxy.init();
        awaitLuaEvent("\"event\":\"init\"");

        NativeProxy.login();
        NativeProxy.updateInfo("100", "role-1", "Guild", "3", "Server 1", "25", "1", "Hero", "0", "1", "0", "",
                "500", "0", "1700000000", "0");
        NativeProxy.pay("order-1", "uid-1", "6", "60 Gems", "cp-data", "gems_60");
        // Three calls, because the third getAppVersion call hides the splash.
        for (int i = 0; i < 3; i++) {
            System.out.println("getAppVersion: " + NativeProxy.getAppVersion());
        }
        System.out.println("getDeviceType: " + NativeProxy.getDeviceType());
        NativeProxy.logout();
        // Runs whatever the calls posted to the main looper so their events reach the log before
        // the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lua events come from a timer thread and reach the UI thread through its queue. */
    private static void awaitLuaEvent(String part) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s; each round first runs the main looper so that
        // posted events reach the log.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
                if (item.msg.contains(part)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no Lua event with " + part);
    }
}
