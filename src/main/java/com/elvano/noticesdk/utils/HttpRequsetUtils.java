/*
 * Builds the SDK's signed GET requests and downloads, and hands every result to FileUtils. The
 * resource flow runs initRequset, then FileUtils.saveTabsConfig, then downloadResouce, whose
 * success calls FileUtils.unPackageZip. The notice flow runs requsetNoticeList, then
 * FileUtils.saveNoticeList, which calls downloadImage for each image notice. Request parameters
 * come from static ConstantParam fields, which must be set first, and failures are only logged.
 */
package com.elvano.noticesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.constant.UrlConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpRequsetUtils {

    /**
     * 初始化网络请求，获取资源包md5
     *
     * @param activity
     */
    public static void initRequset(final Activity activity) {

        // The sign is the MD5 of this exact string with APPKEY appended and no separator, e.g.
        // "app_id=A&device_id=D&game_id=G&lang=L" + key. Changing the order or spelling of the
        // parameters changes the sign.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("app_id=" + ConstantParam.APPID);
        stringBuilder.append("&device_id=" + ConstantParam.DEVICE_ID);
        stringBuilder.append("&game_id=" + ConstantParam.GAMEID);
        stringBuilder.append("&lang=" + ConstantParam.LANG);
        // Captured before the append below, because append mutates the builder and the key must
        // stay out of the URL.
        String queryString = stringBuilder.toString();
        // 签名为请求参数拼接appkey后的MD5值
        String sign = Md5.getMD5(stringBuilder.append(ConstantParam.APPKEY).toString());
        String endUrlString = queryString + "&sign=" + sign;

        RequestParams params = new RequestParams();
        params.setContentType("application/json");
        params.setHeader("accept", "application/json");

        HttpUtils httpUtils = new HttpUtils();
        // The query is appended directly to RESOURCE_URL_TO_USE, and its values are not
        // URL-encoded here.
        httpUtils.send(HttpRequest.HttpMethod.GET, UrlConstant.RESOURCE_URL_TO_USE + endUrlString, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                // The raw body goes to saveTabsConfig, which checks the status itself.
                FileUtils.saveTabsConfig(activity, result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                NoticeLog.d("initRequset,请求失败，msg为：" + s);
            }
        });
    }

    /**
     *
     * 获取公告列表
     *
     *
     */
    public static void requsetNoticeList(final Activity activity) {

        String app_id = ConstantParam.APPID; // 必填
        String device_id = ConstantParam.DEVICE_ID; // 必填
        String game_id = ConstantParam.GAMEID; // 必填
        String lang = ConstantParam.LANG; // 必填
        String op_id = ConstantParam.OPID; // 选填


        SharedPreferences conditionsForCompare = activity.getSharedPreferences(ConstantParam.LANG + "NoticedSdkTotalConfig", Context.MODE_PRIVATE);
        // NoticeIdTimeList is the "id,time|id,time" string that saveNoticeList stored, telling the
        // server which notices are cached.
        String nowId = conditionsForCompare.getString("NoticeIdTimeList", "");
        NoticeLog.d("notice_ids :" + nowId);
        // Signed over the unencoded notice_ids while the URL carries the encoded form:
        // "3,100|5,200" is signed as is but sent as 3%2C100%7C5%2C200.
        String result = "app_id=" + app_id + "&device_id=" + device_id + "&game_id=" + game_id + "&lang=" + lang + "&notice_ids=" + nowId + "&op_id="
                + op_id + ConstantParam.APPKEY;
        // Sign 为未编码的请求参数拼接appkey后的MD5值
        result = Md5.getMD5(result);

        String encodedNoticeIds;

        try {

            encodedNoticeIds = URLEncoder.encode(nowId, "UTF-8");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

            // If encoding fails, an empty notice_ids is sent while the sign still covers the
            // original value.
            encodedNoticeIds = "";
        }

        RequestParams params = new RequestParams();
        params.setContentType("application/json");
        params.setHeader("accept", "application/json");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, UrlConstant.NOTICE_URL_TO_USE + "app_id=" + app_id + "&device_id=" + device_id + "&game_id=" + game_id
                + "&lang=" + lang + "&notice_ids=" + encodedNoticeIds + "&op_id=" + op_id + "&sign=" + result, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {

                FileUtils.saveNoticeList(activity, result);

            }

            @Override
            public void onFailure(HttpException e, String s) {

                NoticeLog.d("requsetNoticeList,请求失败，msg为：" + s);

            }
        });
    }

    /**
     *
     *
     * 下载指定的zip包
     *
     *
     */
    public static void downloadResouce(final Activity activity, final String resourceUrl, final String md5ThisTime) {

        // The zip sits inside resource/<md5>/, the folder unPackageZip extracts into; key "abc"
        // saves to resource/abc/abc.zip.
        final String zipPathToSave = activity.getExternalFilesDir(null) + "/notice/cache/resource/" + md5ThisTime + "/" + md5ThisTime + ".zip";

        NoticeLog.d("downloadResouce:resourceUrl是" + resourceUrl);
        NoticeLog.d("downloadResouce:zip的path是" + zipPathToSave);

        File file = new File(zipPathToSave);
        // A zip left from an earlier run is checked first. init refreshes folderPathToUse, and the
        // zip is unpacked again when that path is still the asset folder or doesn't end with
        // "<md5>/". The download below starts in either case.
        if (file.exists() && file.isFile()) {

            FileUtils.init(activity);

            if (FileUtils.folderPathToUse.startsWith("assets/") || !FileUtils.folderPathToUse.endsWith(md5ThisTime + "/")) {

                FileUtils.unPackageZip(activity, zipPathToSave, md5ThisTime);

            }

        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(resourceUrl, zipPathToSave, true, new RequestCallBack<File>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                NoticeLog.d("downloadResouce:现在进度" + current + "/" + total);
            }

            @Override
            public void onSuccess(File t) {
                NoticeLog.d("downloadResouce:资源下载完成");
                // Extraction starts only from onSuccess, using the key captured above.
                FileUtils.unPackageZip(activity, zipPathToSave, md5ThisTime);
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                NoticeLog.d("downloadResouce:请求失败，msg为：" + msg);
            }
        });
    }

    public static void downloadImage(Activity activity, String imageUrl, String imageName) {
        String appIdAndGameId = ConstantParam.APPID + "_" + ConstantParam.GAMEID;

        // Uses the same path scheme as deleteImage. With APPID 1, GAMEID 2 and LANG en, the name
        // NoticekeyImage7100 lands in resource/1_2/en/NoticekeyImage7100.png.
        final String imagePathToSave = activity.getExternalFilesDir(null) + "/notice/cache/resource/" + appIdAndGameId + "/" + ConstantParam.LANG + "/"
                + imageName + ".png";

        File file = new File(imagePathToSave);
        // An existing file of that name is removed first so the download writes a fresh copy.
        if (file.exists()) {
            NoticeLog.d("删除成功" + imagePathToSave);
            file.delete();
        }

        NoticeLog.d("downloadImage:imageUrl :" + imageUrl + ",imagePathToSave:" + imagePathToSave);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(imageUrl, imagePathToSave, true, new RequestCallBack<File>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onSuccess(File t) {
                NoticeLog.d("downloadImage:图片下載完成，路径为 :" + t.getAbsolutePath());
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                NoticeLog.d("downloadImage:请求失败，msg为：" + msg);
            }
        });
    }

}
