/*
 * Stand-in for the cocos2d-x engine's Lua bridge: only what this project calls. It keeps which
 * Lua function ids are retained, and "calls" a retained one by printing the string with its id.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Lua";
    private static final Set<Integer> retained = new HashSet<Integer>();

    public static synchronized void retainLuaFunction(int luaFunctionId) {
        retained.add(luaFunctionId);
    }

    public static synchronized void releaseLuaFunction(int luaFunctionId) {
        retained.remove(luaFunctionId);
    }

    public static synchronized void callLuaFunctionWithString(int luaFunctionId, String value) {
        String line = retained.contains(luaFunctionId)
                ? "function " + luaFunctionId + " <- " + value
                : "no Lua function " + luaFunctionId + " is held";
        Log.i(TAG, line);
        System.out.println(TAG + ": " + line);
    }
}
