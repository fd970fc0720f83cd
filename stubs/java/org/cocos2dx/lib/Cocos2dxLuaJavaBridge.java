/*
 * Stand-in (stubs/): the Cocos2d-x engine's Lua bridge, which is not rebuilt here. There is no Lua VM:
 * it logs what the Lua function would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * This always returns 1, for any id and however often it is called. The engine's native bridge
     * instead keeps a retain count for each Lua function.
     */
    public static int retainLuaFunction(int luaFunctionId) {
        Log.i(TAG, "retain lua function " + luaFunctionId);
        return 1;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release lua function " + luaFunctionId);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "lua function " + luaFunctionId + " <- " + value);
        return 0;
    }
}
