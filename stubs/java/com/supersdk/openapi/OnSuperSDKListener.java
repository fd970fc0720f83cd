/*
 * Stand-in (stubs/): the SuperSDK sign-in and payment service's listener, which is not rebuilt here.
 */
package com.supersdk.openapi;

public interface OnSuperSDKListener {

    void onSuperSDK(String moduleName, String funcName, String json);
}
