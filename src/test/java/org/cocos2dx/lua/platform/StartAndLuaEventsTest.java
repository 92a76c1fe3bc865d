/*
 * Robolectric tests, set up by GameTestBase, check that starting the activity hands it to
 * NativeProxy, shows a splash image and forwards lifecycle calls to the SDK stub, and that events
 * from defaultCallback reach the registered Lua handler only while it is held. Results are read
 * from ShadowLog, where the Sdk and Cocos2dxLuaJavaBridge stubs write every call, and from
 * luaEvents.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartAndLuaEventsTest extends GameTestBase {

    @Test
    public void startHandsTheActivityToTheProxyShowsTheSplashAndForwardsTheLifecycle() {
        assertSame(activity, NativeProxy._activity);
        // The splash is looked up as the first child of the content frame, so any view added ahead
        // of it would break this check.
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());

        // Pausing through the controller must reach Sdk.onPause, which is the only thing that
        // writes the "onPause" log line.
        controller.pause();
        assertTrue(sdkLogged("onPause"));
        activity.onBackPressed();
        assertFalse("the back key asks before it exits", activity.isFinishing());
    }

    /**
     * The whole message must match and the tag must equal Sdk's TAG, so "onPause" never matches a
     * line that carries arguments.
     */
    private static boolean sdkLogged(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK stand-in")) {
            if (item.msg.equals(call)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachTheRegisteredHandlerUntilItIsUnregistered() throws Exception {
        assertEquals(HANDLER, NativeProxy.getScriptHandler());
        // An event shows up in luaEvents as its name, number and payload joined by spaces.
        NativeProxy.defaultCallback("custom", 2, "{\"a\":1}");
        assertEquals(Arrays.asList("custom 2 {\"a\":1}"), luaEvents());

        NativeProxy.unregisterScriptHandler();
        NativeProxy.defaultCallback("custom", 3, "");
        assertEquals(Arrays.asList("custom 2 {\"a\":1}"), luaEvents());
        // If the handler were still retained, this direct call would log an event, and the count
        // would become two.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(HANDLER, "{}");
        assertEquals("a released handler is no longer held", 1, luaEvents().size());
    }

    @Test
    public void anEventIsDroppedWhenTheHandlerGoesBeforeItRunsAndIdZeroIsNeverRetained() throws Exception {
        // The test relies on the event waiting for the UI thread, because runOnGLThread posts work
        // there, so unregistering before the looper runs it must leave luaEvents empty.
        Thread lua = new Thread(new Runnable() {
            @Override
            public void run() {
                NativeProxy.defaultCallback("late", 1, "");
            }
        });
        lua.start();
        lua.join();
        NativeProxy.unregisterScriptHandler();
        assertEquals(Collections.emptyList(), luaEvents());

        // Id 0 must not be retained. get(0) also needs no earlier Lua log line in this test, and
        // that holds only because the late event never reached the bridge.
        NativeProxy.registerScriptHandler(0);
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(0, "{}");
        assertEquals("no Lua function 0 is held", ShadowLog.getLogsForTag("Lua").get(0).msg);
    }
}
