/*
 * Gives every JUnit test a new AppActivity and resets NativeProxy's static flags and the payment
 * state first. It registers handler 7 for Lua events before the test and unregisters it
 * afterwards. Tests then read the events sent to Lua from log lines tagged "Lua", wait for those
 * sent from other threads, and bring the SDK to its initialised state. They can also run code that
 * calls System.exit without ending the JVM.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.quicksdk.Payment;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts AppActivity as Android does, with NativeProxy's static state as a fresh process has it,
 * and plays the Lua side: one registered handler whose events are read back from the engine
 * stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static final int HANDLER = 7;
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    ActivityController<AppActivity> controller;
    AppActivity activity;

    @Before
    public void startGame() throws Exception {
        // NativeProxy's statics outlive a single test, so the private flags and the version call
        // counter are cleared by reflection and the package-visible ones directly, all before the
        // activity is built.
        for (String name : new String[] {"isinit", "isinitIng", "IsSkip", "isSwitchAccount"}) {
            staticField(name).setBoolean(null, false);
        }
        staticField("s_getAppVersionCount").setInt(null, 0);
        NativeProxy.lastClickTime = 0;
        NativeProxy.count = 0;
        NativeProxy.embedLayout = null;
        // Unpaid, so pay sends Lua no result.
        Payment.getInstance().setPaid(false);

        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        NativeProxy.registerScriptHandler(HANDLER);
    }

    @After
    public void unregister() {
        NativeProxy.unregisterScriptHandler();
    }

    private static Field staticField(String name) throws NoSuchFieldException {
        Field field = NativeProxy.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events Lua got so far, each as "event ret param" (param left out when empty). */
    static List<String> luaEvents() throws Exception {
        // Runs the main looper first so that events posted to it are logged.
        idle();
        List<String> events = new ArrayList<String>();
        // A matching line reads, for example, function 7 <- {"event":"init","ret":1,"param":""},
        // which becomes "init 1"; a non-empty param is appended after a space.
        String prefix = "function " + HANDLER + " <- ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            if (item.msg.startsWith(prefix)) {
                JSONObject json = new JSONObject(item.msg.substring(prefix.length()));
                String param = json.getString("param");
                events.add(json.getString("event") + " " + json.getInt("ret") + (param.isEmpty() ? "" : " " + param));
            }
        }
        return events;
    }

    /** Waits for events sent from the SDK's timer thread, up to 5 s. */
    static List<String> awaitLuaEvents(int count) throws Exception {
        List<String> events = luaEvents();
        // 100 rounds of 50 ms; when time runs out the list can be shorter than count, so callers
        // compare its contents.
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(50);
            events = luaEvents();
        }
        return events;
    }

    /** Brings the SDK to its initialised state, as Lua does at start, and forgets the events. */
    void initSdk() throws Exception {
        grantStorage();
        NativeProxy.init();
        // The two events are the permission grant and then init; the log is then cleared so that a
        // test sees only its own events.
        awaitLuaEvents(2);
        ShadowLog.clear();
    }

    /** Runs code that ends the process, stopping System.exit where it is called. */
    static void assertExits(ThrowingRunnable code) {
        // checkPermission does nothing, so every other action stays allowed. Only checkExit
        // throws, which turns System.exit into the SecurityException that assertThrows expects.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            assertThrows(SecurityException.class, code);
        } finally {
            // Removed in finally, so a failed assertion does not leave exits blocked for later
            // tests.
            System.setSecurityManager(null);
        }
    }
}
