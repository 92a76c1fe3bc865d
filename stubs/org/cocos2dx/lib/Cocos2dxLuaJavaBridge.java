/*
 * Stand-in for the cocos2d-x engine's Lua bridge: only what this project calls. It counts the
 * retains of each Lua function id, and "calls" a retained one by printing the string with its id.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Lua";
    private static final Map<Integer, Integer> retainCounts = new HashMap<Integer, Integer>();

    public static synchronized void retainLuaFunction(int luaFunctionId) {
        Integer count = retainCounts.get(luaFunctionId);
        retainCounts.put(luaFunctionId, count == null ? 1 : count + 1);
    }

    public static synchronized void releaseLuaFunction(int luaFunctionId) {
        Integer count = retainCounts.remove(luaFunctionId);
        if (count != null && count > 1) {
            retainCounts.put(luaFunctionId, count - 1);
        }
    }

    /**
     * This only logs the line and returns nothing, unlike cocos2d-x, whose native method runs the
     * Lua function and returns an int.
     */
    public static synchronized void callLuaFunctionWithString(int luaFunctionId, String value) {
        String line = retainCounts.containsKey(luaFunctionId)
                ? "function " + luaFunctionId + " <- " + value
                : "no Lua function " + luaFunctionId + " is held";
        Log.i(TAG, line);
        System.out.println(TAG + ": " + line);
    }
}
