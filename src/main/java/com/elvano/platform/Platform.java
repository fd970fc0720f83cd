/*
 * Exposes static entry points for Lua through the Cocos2d-x Java bridge: it forwards calls to
 * SuperSDK, returns SuperSDK events to one registered Lua function, opens URLs, reports network
 * state and drives NoticeSdk. setContext must run first, because mContext is used for the
 * GL-thread posts and the SDK calls, and only defaultCallback and hasNetwork check it for null.
 * superSdkInit routes every SuperSDK event through defaultCallback, which packs it into JSON and
 * calls the Lua function whose id registerScriptHandler stored in luaFunctionId. Parameters from
 * Lua arrive as JSON text and are turned into string maps by paramsToHashMap.
 */
package com.elvano.platform;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.supersdk.openapi.OnSuperSDKListener;
import com.supersdk.openapi.SuperSDK;
import com.elvano.noticesdk.NoticeSdk;
import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.utils.UserAction;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Platform {
	/**
	 * The game activity; GL-thread posts, intents and SDK initialization all go through it.
	 */
	private static Cocos2dxActivity mContext = null;
	/**
	 * Bridge handle of the Lua callback; 0 means none is registered.
	 */
	private static int luaFunctionId = 0;

	public static void setContext(Cocos2dxActivity context) {
		mContext = context;
	}

	public static void registerScriptHandler(int id) {
		L.v("jv-NativeProxy:  registerScriptHandler");
		// 0 means no handler. A nonzero id is retained so the Lua function stays callable until
		// unregisterScriptHandler, or the next registration, releases it.
		int oldId = luaFunctionId;
		luaFunctionId = id;
		// The new id is retained before the old one is released. Registering the same id again,
		// say 7, therefore does retain(7) then release(7), and the function stays alive.
		if (luaFunctionId != 0) {
			Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);
		}
		if (oldId != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(oldId);
		}
	}

	public static void unregisterScriptHandler() {
		L.v("jv-NativeProxy:  unregisterScriptHandler");
		if (luaFunctionId != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
		}
		luaFunctionId = 0;
	}

	public static void superSdkInit() {
		// Every event SuperSDK reports is logged and passed to defaultCallback.
		SuperSDK.init(mContext, new OnSuperSDKListener() {

			@Override
			public void onSuperSDK(String moduleName, String funcName, String json) {
				L.v("moduleName：" + moduleName + "\n" + "funcName：" + funcName + "\n" + "result：" + json);
				defaultCallback(moduleName, funcName, json);
			}
		});
	}

	public static void defaultCallback(final String moduleName, final String funcName, final String json) {
		if (mContext != null) {
			// Posted to the GL thread, where Cocos2d-x runs Lua; with no context the event is
			// dropped.
			mContext.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					L.v("callback running..");
					try {
						JSONObject obj = new JSONObject();
						obj.put("moduleName", moduleName);
						obj.put("funcName", funcName);
						// json is stored as a string value, so Lua receives it escaped inside the
						// outer object and has to decode it separately.
						obj.put("result", json);
						L.v(obj.toString());
						// The id is read when the runnable runs, so if the handler is unregistered
						// between post and run, the event is only logged.
						if (luaFunctionId != 0) {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, obj.toString());
						} else
							L.v("no lua callback found");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	/**
	 * Converts a flat JSON object into a map of each value's string form, e.g. {"a":"1","b":"x"}
	 * gives a=1, b=x. It returns null for null input, for an object with no keys (the map is
	 * created at the first key) and for text that is not valid JSON.
	 */
	public static HashMap<String, String> paramsToHashMap(String params) {
		if (params == null)
			return null;
		HashMap<String, String> map = null;
		JSONObject obj;
		try {
			obj = new JSONObject(params);
			Iterator<String> it = obj.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = obj.getString(key);
				if (map == null)
					map = new HashMap<String, String>();
				map.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Runs the SuperSDK call on the GL thread and returns at once, so it yields no result; the
	 * typed invoke methods below call SuperSDK on the caller's thread and return its value.
	 */
	public static void invoke(final String moduleName, final String funcName, final String params) {
		mContext.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = paramsToHashMap(params);
				SuperSDK.invoke(moduleName, funcName, map);
			}
		});
	}

	public static boolean invokeBool(String moduleName, String funcName, String params) {
		HashMap<String, String> map = paramsToHashMap(params);
		return SuperSDK.invokeBool(moduleName, funcName, map);
	}

	public static float invokeFloat(String moduleName, String funcName, String params) {
		HashMap<String, String> map = paramsToHashMap(params);
		return SuperSDK.invokeFloat(moduleName, funcName, map);
	}

	public static int invokeInt(String moduleName, String funcName, String params) {
		HashMap<String, String> map = paramsToHashMap(params);
		return SuperSDK.invokeInt(moduleName, funcName, map);
	}

	public static String invokeString(String moduleName, String funcName, String params) {
		HashMap<String, String> map = paramsToHashMap(params);
		return SuperSDK.invokeString(moduleName, funcName, map);
	}

	public static Object invokeObject(String moduleName, String funcName, String params) {
		HashMap<String, String> map = paramsToHashMap(params);
		return SuperSDK.invokeObject(moduleName, funcName, map);
	}
	
	/**
	 * Opens url with an ACTION_VIEW intent posted to the GL thread; a failure such as no app
	 * handling the link is printed, not thrown.
	 */
	public static void openURL(final String url) {
		mContext.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public static void setLog(boolean isOpen) {
		L.isOpen = isOpen;
	}
	
	/**
	 * Return codes of getNetworkState.
	 */
	static int NETWORK_NONE = 0;
	static int NETWORK_WIFI = 1;
	static int NETWORK_4G = 2;

	/**
	 * True only with a context, a ConnectivityManager and an active network that reports itself
	 * available.
	 */
	public static boolean hasNetwork() {
		if (mContext != null) {
			ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager == null) {
				return false;
			}

			NetworkInfo network = connManager.getActiveNetworkInfo();
			if (network != null) {
				return network.isAvailable();
			}
		}
		return false;
	}
	/**
	 * Requires an active, available network first, then prefers Wi-Fi over mobile, and a
	 * connecting state counts as connected. With Wi-Fi and mobile both up the result is
	 * NETWORK_WIFI (1). A connected or connecting TYPE_MOBILE network gives NETWORK_4G (2)
	 * whatever its generation.
	 */
	public static int getNetworkState() {

		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			L.d("NETWORK_NONE 1");
			return NETWORK_NONE;
		}

		NetworkInfo network = connManager.getActiveNetworkInfo();
		if (!(network != null && network.isAvailable())) {
			L.d("NETWORK_NONE 2");
			return NETWORK_NONE;
		}
		NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null) {
			NetworkInfo.State state = info.getState();
			if (state != null)
				if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
					L.d("NETWORK_WIFI");
					return NETWORK_WIFI;
				}
		}
		info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null) {
			NetworkInfo.State state = info.getState();
			if (state != null)
				if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
					L.d("NETWORK_4G");
					return NETWORK_4G;
				}
		}
		L.d("NETWORK_NONE 3");
		return NETWORK_NONE;
	}
	
	public static void log(String message) {
		L.e(message);
	}
	
	public static void initNoticeSdk(String appID, String appKey, String gameID, String opID) {
		NoticeSdk.getInstance().init(mContext, appID, appKey, gameID, opID, ConstantParam.UrlType.DOMESTIC);
	}

	/**
	 * The callback only logs each action type; nothing is passed back to Lua.
	 */
	public static void showPreAuto() {
		NoticeSdk.getInstance().showPreAuto(mContext, new UserAction() {
			
			@Override
			public void actionCallback(ConstantParam.YZNoticeActionType type, String param) {
				switch (type) {
				case CLICK_CLOSE:
					L.d("用户点击了关闭按钮");
					break;
				case CLICK_TABBUTTON:
					L.d("用户点击了tab按钮");
					break;
				case NOMORE_SHOW:
					L.d("公告不显示，是因为："+param);
					break;
				default:
					break;
				}
				
			}
		});
	}

	public static void showPreByUser() {
		NoticeSdk.getInstance().showPreByUser(mContext, new UserAction() {
			
			@Override
			public void actionCallback(ConstantParam.YZNoticeActionType type, String param) {
				switch (type) {
				case CLICK_CLOSE:
					L.d("用户点击了关闭按钮");
					break;
				case CLICK_TABBUTTON:
					L.d("用户点击了tab按钮");
					break;
				case NOMORE_SHOW:
					L.d("公告不显示，是因为："+param);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Only a tap on the image acts, closing the built-in notice through closeBuildInNotice; other
	 * action types are just logged.
	 */
	public static void showImageNotice() {
		NoticeSdk.getInstance().showImageNotice(mContext, new UserAction() {
			
			@Override
			public void actionCallback(ConstantParam.YZNoticeActionType type, String param) {
				switch (type) {
				case CLICK_CLOSE:
					L.d("用户点击了关闭按钮");
					break;
				case CLICK_IMAGE:
					L.d("用户点击了图片，清传参数："+param);
					NoticeSdk.getInstance().closeBuildInNotice();
					break;
				case CLICK_NOMORE_TIPS_TODAY:
					L.d("用户点击了今日不在提示");
					break;
				case NOMORE_SHOW:
					L.d("公告不显示，是因为："+param);
					break;
				default:
					break;
				}
			}
		});
	}
}
