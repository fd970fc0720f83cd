/*
 * Robolectric tests of Platform, the static bridge between the game's Lua code and Android. They
 * cover forwarding SuperSDK events to a registered Lua function, turning invoke's JSON parameters
 * into a map, opening URLs, reporting network state and switchable logging. Before each test,
 * setUp builds an activity, hands it to Platform as its context and calls superSdkInit. The tests
 * read their results from the log through ShadowLog, where Cocos2dxLuaJavaBridge writes each call
 * as "lua function <id> <- <message>".
 */
package com.elvano.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private Cocos2dxActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        Platform.setContext(activity);
        Platform.superSdkInit();
        // Clearing removes the "init" line that SuperSDK.init logs under the SuperSDK tag. Without
        // this, the invokeInt check that reads the first SuperSDK log line would see "init"
        // instead.
        ShadowLog.clear();
    }

    /** What the Lua functions got, as {"id", message} pairs read off the bridge. */
    private static List<String[]> luaCalls() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String[]> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith("lua function ")) {
                String[] parts = item.msg.substring("lua function ".length()).split(" <- ", 2);
                calls.add(parts);
            }
        }
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void superSdkEventReachesTheRegisteredLuaFunctionUntilUnregistered() throws Exception {
        // 7 is the Lua function id, so the call arrives with id "7". Its message is a JSON event
        // whose "result" is the JSON that SuperSDK.invoke passed to its listener, and that JSON
        // names funcName under "function".
        Platform.registerScriptHandler(7);
        Platform.invoke("user", "login", null);

        List<String[]> calls = luaCalls();
        assertEquals(1, calls.size());
        assertEquals("7", calls.get(0)[0]);
        JSONObject event = new JSONObject(calls.get(0)[1]);
        assertEquals("user", event.getString("moduleName"));
        assertEquals("login", event.getString("funcName"));
        assertEquals("login", new JSONObject(event.getString("result")).getString("function"));

        // After unregistering, the same invoke reaches no Lua function at all.
        Platform.unregisterScriptHandler();
        Platform.invoke("user", "login", null);
        assertTrue(luaCalls().isEmpty());
    }

    @Test
    public void invokeTurnsParamsJsonIntoAMapAndEmptyOrBadJsonIntoNull() throws Exception {
        Platform.registerScriptHandler(3);
        // Only a JSON object with entries becomes a map. A null value, "{}" and text that is not
        // JSON all reach SuperSDK with params as JSON null. The count 2 comes back as the string
        // "2" because the map holds strings only.
        Platform.invoke("pay", "buy", "{\"item\":\"gem\",\"count\":2}");
        Platform.invoke("pay", "buy", null);
        Platform.invoke("pay", "buy", "{}");
        Platform.invoke("pay", "buy", "not json");

        List<String[]> calls = luaCalls();
        assertEquals(4, calls.size());
        JSONObject params = new JSONObject(new JSONObject(calls.get(0)[1]).getString("result")).getJSONObject("params");
        assertEquals("gem", params.getString("item"));
        assertEquals("2", params.get("count"));
        for (int i = 1; i < 4; i++) {
            assertTrue(new JSONObject(new JSONObject(calls.get(i)[1]).getString("result")).isNull("params"));
        }
        Platform.unregisterScriptHandler();

        // The earlier SuperSDK log lines were cleared by luaCalls(), so the first line now is this
        // call's. That line shows the parsed map in its toString form, {item=gem}.
        Platform.invokeInt("pay", "price", "{\"item\":\"gem\"}");
        assertEquals("invokeInt pay.price {item=gem}", ShadowLog.getLogsForTag("SuperSDK").get(0).msg);
    }

    @Test
    public void openUrlStartsAViewIntent() {
        Platform.openURL("https://game.example/news");
        // The main looper is idled before the started activity is checked, in case openURL posts
        // its work there.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://game.example/news"), intent.getData());
    }

    @Test
    public void networkStateTellsWifiMobileAndNone() {
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);

        // With Wi-Fi active the state is 1, with mobile active it is 2, and with no active network
        // it is 0. hasNetwork is true in the first case and false in the last.
        connectivity.setActiveNetworkInfo(wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        assertEquals(1, Platform.getNetworkState());
        assertTrue(Platform.hasNetwork());

        connectivity.setActiveNetworkInfo(mobile);
        // The Wi-Fi entry is switched to disconnected too, so mobile is the only network that is
        // up.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        assertEquals(2, Platform.getNetworkState());

        connectivity.setActiveNetworkInfo(null);
        assertEquals(0, Platform.getNetworkState());
        assertFalse(Platform.hasNetwork());
    }

    @Test
    public void logPrintsOnlyWhileLoggingIsOn() {
        // Only the line logged while logging was on appears under the Platform tag.
        Platform.setLog(true);
        Platform.log("from lua");
        Platform.setLog(false);
        Platform.log("hidden");
        assertEquals(1, ShadowLog.getLogsForTag("Platform").size());
        assertEquals("from lua", ShadowLog.getLogsForTag("Platform").get(0).msg);
    }
}
