/*
 * Entry point for the notice feature. init stores the IDs, device ID and language in static
 * ConstantParam fields and picks the endpoint pair in UrlConstant from the UrlType. It then sets
 * up requests and fetches the notice list. Each show method builds a view model and runs its
 * startInit on a new HandlerThread whose looper quits after that single message. showPreAuto
 * limits display to one per UTC calendar day through SharedPreferences unless an ignore flag is
 * set. showImageNotice keeps its model so closeBuildInNotice can later remove that model's views
 * from the WindowManager.
 */
package com.elvano.noticesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.WindowManager;

import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.constant.UrlConstant;
import com.elvano.noticesdk.utils.DeviceUtil;
import com.elvano.noticesdk.utils.HttpRequsetUtils;
import com.elvano.noticesdk.utils.NoticeLog;
import com.elvano.noticesdk.utils.UserAction;
import com.elvano.noticesdk.view.ViewWithTabModel;
import com.elvano.noticesdk.view.ViewWithoutTabModel;

/**
 * @描述: 公告SDK
 */
public class NoticeSdk {
    /**
     * Only the model from the most recent showImageNotice call; an earlier one is overwritten and
     * can no longer be closed here.
     */
    private ViewWithoutTabModel model;


    /**
     * Holder class: the singleton is created on first getInstance call through class
     * initialisation.
     */
    private static class Instance {
        static final NoticeSdk instance = new NoticeSdk();
    }

    public static NoticeSdk getInstance() {
        return Instance.instance;
    }

    /**
     * 初始化
     *
     * @param activity 调用activity实例
     * @param appID    为公告分配的APPID
     * @param appKey   为公告分配的appKey
     * @param gameID   为公告分配的GameID
     * @param opID     为公告分配的OP
     * @param urlType  使用的服务器地址类型
     */
    public void init(Activity activity, String appID, String appKey, String gameID, String opID, ConstantParam.UrlType urlType) {
        // A null activity returns silently, leaving every static setting from any earlier init
        // unchanged.
        if (null == activity) {
            return;
        }
        // These are process-wide statics, so a second init replaces the values used by every later
        // request and view.
        ConstantParam.APPID = appID;
        ConstantParam.APPKEY = appKey;
        ConstantParam.GAMEID = gameID;
        ConstantParam.OPID = opID;
        ConstantParam.DEVICE_ID = DeviceUtil.getDeviceID(activity);
        DeviceUtil.setLanguage(activity);

        // Any value other than OVERSEAS gets the domestic endpoints, because the default branch
        // repeats the DOMESTIC choice.
        switch (urlType) {
            case DOMESTIC:
                UrlConstant.RESOURCE_URL_TO_USE = "https://notice.domestic.example/Api/notice/config?";
                UrlConstant.NOTICE_URL_TO_USE = "https://notice.domestic.example/Api/notice/validNotice?";
                break;
            case OVERSEAS:
                UrlConstant.RESOURCE_URL_TO_USE = "https://notice.overseas.example/Api/notice/config?";
                UrlConstant.NOTICE_URL_TO_USE = "https://notice.overseas.example/Api/notice/validNotice?";
                break;
            default:
                UrlConstant.RESOURCE_URL_TO_USE = "https://notice.domestic.example/Api/notice/config?";
                UrlConstant.NOTICE_URL_TO_USE = "https://notice.domestic.example/Api/notice/validNotice?";
                break;
        }

        // Request setup runs before the notice-list fetch, after the statics above are set, so the
        // fetch sees the new IDs and endpoints.
        HttpRequsetUtils.initRequset(activity);
        HttpRequsetUtils.requsetNoticeList(activity);
    }

    /**
     * 自动显示公告内容
     *
     * @param activity 调用activity实例
     * @param userAction 用户回调接口，注意，此接口不一定是在UI线程回调
     */
    public void showPreAuto(Activity activity, final UserAction userAction) {
        // Unlike init, a null activity is still reported to the caller, through a NOMORE_SHOW
        // callback.
        if (null == activity) {
            userAction.actionCallback(ConstantParam.YZNoticeActionType.NOMORE_SHOW,"传入的activity为null");
            NoticeLog.d("传入的activity为null");
            return;
        }
        DeviceUtil.setLanguage(activity);

        // The preference file name starts with ConstantParam.LANG, so each LANG value keeps its
        // own ignore flag and last-shown time.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(ConstantParam.LANG+"NoticedSdkTotalConfig", Context.MODE_PRIVATE);
        boolean ignoreTime = sharedPreferences.getBoolean("NoticeIngoreTime", false);

        if(!ignoreTime){
            long noMoreShowTime = sharedPreferences.getLong("NoticeNoMoreShowTime", 0L);
            // Both values are whole days since the epoch in UTC. For example, stored 23:00 on day
            // N and now 01:00 on day N+1 gives 1, so the notice shows. A stored 0 gives lastDay 0,
            // so it always shows.
            long day = System.currentTimeMillis()/(24L*60*60*1000);
            long lastDay = noMoreShowTime/(24L*60*60*1000);//上一次显示的日期
            if(day - lastDay < 1){ //如果不到一天，就不显示了
                userAction.actionCallback(ConstantParam.YZNoticeActionType.NOMORE_SHOW,"今天已经显示过了");
                NoticeLog.d("今天已经显示过了");
                return;
            }
        }
        //如果超过一天了，就清理这两个值
        sharedPreferences.edit().putBoolean("NoticeIngoreTime", false).commit();
        sharedPreferences.edit().putLong("NoticeNoMoreShowTime", 0).commit();

        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final ViewWithTabModel viewWithTabModel = new ViewWithTabModel(activity, userAction, windowManager);

        // startInit runs on this background thread, not the UI thread, which is why callbacks may
        // arrive off the UI thread.
        HandlerThread handlerThread = new HandlerThread("showPreAuto");
        handlerThread.start();

        Handler handler=new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                viewWithTabModel.startInit();
                // Quitting after the single message ends the loop so the thread can finish.
                getLooper().quit();
            }
        };
        handler.sendEmptyMessage(0);
    }

    /**
     * 显示公告内容(必须在activity存在的情况下调用)
     *
     * @param activity 调用activity实例
     * @param userAction 用户回调接口，注意，此接口不一定是在UI线程回调
     */
    public void showPreByUser(Activity activity, final UserAction userAction) {
        if (null == activity) {
            userAction.actionCallback(ConstantParam.YZNoticeActionType.NOMORE_SHOW,"传入的activity为null");
            NoticeLog.d("传入的activity为null");
            return;
        }
        DeviceUtil.setLanguage(activity);

        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // This path passes an extra true argument and does no daily check, so it shows on every
        // call.
        final ViewWithTabModel viewWithTabModel = new ViewWithTabModel(activity, userAction, windowManager,true);

        HandlerThread handlerThread = new HandlerThread("showPreByUser");
        handlerThread.start();

        Handler handler=new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                viewWithTabModel.startInit();
                getLooper().quit();
            }
        };
        handler.sendEmptyMessage(0);
    }

    //以下为内置图片公告SDK部分

    /**
     * 自动显示公告内容(必须在activity存在的情况下调用)
     *
     * @param activity 游戏中自己的activity
     * @param userAction 用户回调接口，注意，此接口不一定是在UI线程回调
     */
    public void showImageNotice(Activity activity, final UserAction userAction) {
        if(null == activity){
            userAction.actionCallback(ConstantParam.YZNoticeActionType.NOMORE_SHOW,"传入的activity为null");
            NoticeLog.d("传入的activity为null");
            return;
        }
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final ViewWithoutTabModel viewWithoutTabModel = new ViewWithoutTabModel(activity, userAction, windowManager);
        // Kept for closeBuildInNotice.
        model = viewWithoutTabModel;

        HandlerThread handlerThread = new HandlerThread("showImageNotice");
        handlerThread.start();

        Handler handler=new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                viewWithoutTabModel.startInit();
                getLooper().quit();
            }
        };
        handler.sendEmptyMessage(0);
    }

    /**
     * 设置字体路径（必须在activity存在的情况下调用）
     *
     * @param ttfPath ttf字体文件路径（asset字体路径示例assets/xxx/xxx.ttf）
     * @param activity 游戏中自己的activity
     */
    public void setTTFpath(String ttfPath, Activity activity){
        // Paths that do not end in .ttf are ignored without any log or callback.
        if(ttfPath.endsWith(".ttf")){
            try{
                if(ttfPath.startsWith("assets/")){
                    // The first slash is the one after "assets", so "assets/font/a.ttf" becomes
                    // "font/a.ttf", a path relative to the asset root. If the load fails, the
                    // trace is printed and TYPE_FACE stays as it was.
                    int indexOf = ttfPath.indexOf("/");
                    ConstantParam.TYPE_FACE = Typeface.createFromAsset(activity.getAssets(), ttfPath.substring((indexOf+1), ttfPath.length()));
                }else{
                    ConstantParam.TYPE_FACE = Typeface.createFromFile(ttfPath);
                }
            }catch(Exception e){ e.printStackTrace(); }
        }
    }

    public void closeBuildInNotice(){
        if(null == model){
            NoticeLog.d("关闭所有内置公告时，model为空");
            return;
        }
        if(null == model.windowManager || null == model.views){
            NoticeLog.d("关闭所有内置公告时，model.windowManager或model.views为空");
            return;
        }
        // Removes views from last to first: with size 3, i = 0, 1, 2 removes indices 2, 1, 0.
        // model is cleared only after the last removal, so with an empty list it stays set.
        int size = model.views.size();
        for(int i = 0; i < size; i++) {
            model.windowManager.removeView(model.views.get(size - i - 1));
            if(i == (size - 1)){
                model = null;
            }
        }
    }

}
