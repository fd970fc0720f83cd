/*
 * Keeps the SDK's notice data and downloaded artwork in SharedPreferences and on external storage,
 * and decides which image folder the views draw from. A resource pack moves through
 * saveTabsConfig, which records the pack key, then a download, then unPackageZip. unPackageZip
 * unzips the pack, drops the previous one and calls init, so folderPathToUse points at the new
 * folder once every required image is present. A notice list moves through saveNoticeList, which
 * first has deleteNotice and deleteImage prune stored notices and images down to the ids the
 * server keeps. It then stores the new notices, their image names and the id lists sent back on
 * the next request. All state is static or in preferences, so init must run before any view reads
 * folderPathToUse.
 */
package com.elvano.noticesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvano.noticesdk.constant.ConstantParam;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /** 实际使用的资源文件夹路径 */
    public static String folderPathToUse = "";

    /**
     * Starts from the bundled asset folder for the current orientation. It switches to the
     * unpacked pack at resource/<Md5ToUse>/<AppId>_<GameId>/ only when that folder holds every
     * image the layout needs. When no pack has been unpacked yet it returns early and leaves the
     * asset path. The result depends on ConstantParam.ORIENTATION at the time of the call.
     */
    public static void init(Activity activity) {

        // Reset first, so a failed check below always falls back to bundled assets rather than
        // keeping an earlier external path.
        folderPathToUse = "assets/noticesdk/" + ConstantParam.ORIENTATION;

        boolean useMd5Resource = false;

        SharedPreferences preferences = activity.getSharedPreferences("NoticeSDKMD5", Context.MODE_PRIVATE);

        String md5ToUse = preferences.getString("Md5ToUse", "");
        // AppId and GameId are the values saved with the pack key in saveTabsConfig, so a pack is
        // looked up under the ids it was requested for.
        String appId = preferences.getString("AppId", "");
        String gameId = preferences.getString("GameId", "");
        if (TextUtils.isEmpty(md5ToUse)) {
            return;
        }
        String appAndGameId = appId + "_" + gameId;
        // The trailing slash matters because isFileExist joins path and name with no separator.
        // Example: Md5ToUse "abc", AppId "1", GameId "2" gives <external
        // files>/notice/cache/resource/abc/1_2/.
        String extenalFilePath = activity.getExternalFilesDir(null) + "/notice/cache/resource/" + md5ToUse + "/" + appAndGameId + "/";
        File file = new File(extenalFilePath);
        if (file.exists() && file.isDirectory()) {
            // These five images are needed by both layouts. Portrait also needs gamebackground.png
            // and landscape needs delete.png. Any other orientation value never switches to the
            // pack.
            boolean common = isFileExist(extenalFilePath, "background.png")
                    && isFileExist(extenalFilePath, "text-background.png") && isFileExist(extenalFilePath, "tab.png")
                    && isFileExist(extenalFilePath, "tab_selected.png") && isFileExist(extenalFilePath, "close.png");
            if (ConstantParam.PORTRAIT.equals(ConstantParam.ORIENTATION)) {
                if (common && isFileExist(extenalFilePath, "gamebackground.png")) {
                    useMd5Resource = true;
                }
            } else if (ConstantParam.LANDSCAPE.equals(ConstantParam.ORIENTATION) && common) {
                if (isFileExist(extenalFilePath, "delete.png")) {
                    useMd5Resource = true;
                }
            }
        }
        if (useMd5Resource) {
            folderPathToUse = extenalFilePath;
        }
        NoticeLog.d("FileUtils:init:使用的文件夹路径为：" + folderPathToUse);

    }

    /**
     *
     * 判断path路径的文件是否存在
     *
     *
     */
    public static boolean isFileExist(String path, String fileName) {

        // path is used as a plain prefix, so it must end with a separator. Only a regular file
        // passes, so a directory with that name counts as missing.
        File file = new File(path + fileName);
        NoticeLog.d("isFileExist，filepath：" + fileName + ",结果：" + (file.isFile() && file.exists()));
        return file.isFile() && file.exists();

    }

    /**
     *
     * 保存TAB配置表
     *
     *
     */
    public static void saveTabsConfig(Activity activity, String response) {

        // Only status "1" proceeds. The pack key is checked against the resource cache folder
        // before it is stored or used, because it later becomes a folder name in downloadResouce
        // and unPackageZip.
        SharedPreferences preferences = activity.getSharedPreferences("NoticeSDKMD5", Context.MODE_PRIVATE);

        try {

            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            NoticeLog.d("FileUtils:saveTabsConfig:status :" + status + ",msg :" + json.getString("msg"));
            if (status.equals("1")) {
                String data = json.getString("data");

                JSONObject dataJson = new JSONObject(data);
                JSONObject resJson = dataJson.getJSONObject("res");

                String key = resJson.optString("key", "null");
                if (!isInsideResourceFolder(activity, key)) {
                    NoticeLog.d("FileUtils:saveTabsConfig:key无效 :" + key);
                    return;
                }

                // Md5ToDownload marks the pack in flight; unPackageZip clears it and promotes the
                // key to Md5ToUse. The AppId and GameId saved here are the ones init uses to find
                // the pack's subfolder. commit writes synchronously, so the values are stored
                // before the download starts.
                preferences.edit().putString("Md5ToDownload", key).putString("AppId", ConstantParam.APPID).putString("GameId", ConstantParam.GAMEID)
                        .commit();

                // The download runs asynchronously; on success it calls unPackageZip with this
                // same key.
                HttpRequsetUtils.downloadResouce(activity, resJson.getString("url"), key);

            }

        } catch (JSONException e) {
            // Parse errors are printed and otherwise ignored, leaving preferences as they were at
            // the point of failure.
            e.printStackTrace();
        }

    }

    /**
     *
     * 解压资源zip包
     *
     *
     */
    public static void unPackageZip(Activity activity, String pathToZipFile, String md5) {

        // The key is rejected before any path is built, so a name such as "../x" can't move the
        // unzip target or the later deletion out of the cache folder.
        if (!isInsideResourceFolder(activity, md5)) {
            NoticeLog.d("FileUtils:unPackageZip:md5无效 :" + md5);
            return;
        }

        // Unpacks into the same resource/<md5>/ folder where downloadResouce saved the zip. init
        // then expects the images under an <AppId>_<GameId> subfolder of it, so the archive must
        // contain that layout.
        String pathToFolder = activity.getExternalFilesDir(null) + "/notice/cache/resource/" + md5 + "/";

        File zipFile = new File(pathToZipFile);

        try {
            ZipUtils.unZipFiles(zipFile, pathToFolder);

            SharedPreferences preferences = activity.getSharedPreferences("NoticeSDKMD5", Context.MODE_PRIVATE);
            String oldMd5 = preferences.getString("Md5ToUse", "");

            String pathToDeleteFolder = activity.getExternalFilesDir(null) + "/notice/cache/resource/" + oldMd5;
            File pathToDeleteFolderFile = new File(pathToDeleteFolder);

            // The previous pack is removed only after the new one unzipped without an IOException.
            // It must also differ from the new key and resolve inside the cache. The emptiness
            // check keeps the bare resource root, which an empty key would name, from being
            // deleted.
            if (!TextUtils.isEmpty(oldMd5)) {
                if (!oldMd5.equals(md5) && isInsideResourceFolder(activity, oldMd5)) {
                    RecursionDeleteFile(pathToDeleteFolderFile);
                }
            }

            // Promote the new key and clear the pending one, then rerun init so folderPathToUse
            // switches at once. init still falls back to assets if any required image is missing.
            preferences.edit().putString("Md5ToUse", md5)
                    .putString("Md5ToDownload", "").commit();

            init(activity);

        }
        catch (IOException e) {
            // On an unzip failure nothing is promoted and the old pack stays in use.
            e.printStackTrace();
        }

    }

    /**
     * 判断名称对应的路径是否位于资源缓存文件夹之内
     */
    private static boolean isInsideResourceFolder(Activity activity, String name) {
        // Both paths are resolved canonically, which removes "." and ".." parts, and the child
        // must start with the base plus a separator. Example: "abc" gives .../resource/abc and
        // passes; "../resourceX" gives .../cache/resourceX and fails only because of that
        // separator suffix. Any IOException counts as outside.
        try {
            File base = new File(activity.getExternalFilesDir(null) + "/notice/cache/resource/");
            String basePath = base.getCanonicalPath() + File.separator;
            String childPath = new File(base, name).getCanonicalPath();
            return childPath.startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 递归删除文件夹
     */
    private static void RecursionDeleteFile(File file) {
        // Deletes depth-first, because File.delete removes only empty directories: children go
        // first and the folder itself last. When listFiles returns null the folder is simply tried
        // directly. Failed deletes are ignored.
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     *
     * 保存公告列表
     *
     *
     */
    public static void saveNoticeList(Activity activity, String response) {

        // Order matters. The orientation is applied and old notices are pruned before the image
        // map is read, because deleteNotice clears this preference file and deleteImage rewrites
        // the pruned map into it.
        try {

            // Both preference files are prefixed with LANG, so each language keeps its own notice
            // cache.
            SharedPreferences sp_conditions = activity.getSharedPreferences(ConstantParam.LANG + "NoticedSdkTotalConfig", Context.MODE_PRIVATE);

            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            NoticeLog.d("FileUtils:saveNoticeList:status :" + status + ",msg :" + json.getString("msg"));

            if (status.equals("1")) {

                String data = json.getString("data");
                JSONObject deleteJson;

                JSONObject dataJson = new JSONObject(data);
                // ids is a "|"-separated list of cached notices to keep; the notices in the array
                // below are stored in addition to them.
                String ids = dataJson.getString("ids"); // 需要保留的公告id

                // ORIENTATION is set before DisplayUtlis.init and before any view is built, since
                // ViewUtils and init both read it.
                ConstantParam.ORIENTATION = dataJson.getString("orientation"); // 横竖屏确定
                DisplayUtlis.init(activity);

                // 清除不再需要的公告
                deleteJson = deleteNotice(activity, ids);
                JSONObject tempImageJson;

                JSONArray noticeJsonArray = dataJson.getJSONArray("notice"); // 公告内容


                SharedPreferences sp_NoticeList = activity.getSharedPreferences(ConstantParam.LANG + "NoticedSdkNoticeListJsonObject",
                        Context.MODE_PRIVATE);
                String imageJsonStr = sp_NoticeList.getString("NoticedSdkImagePath", "");

                NoticeLog.d("FileUtils:saveNoticeList:进入循环前，imageJson" + imageJsonStr);
                if (!TextUtils.isEmpty(imageJsonStr)) {
                    tempImageJson = new JSONObject(imageJsonStr); // 图片名称的json
                } else {
                    tempImageJson = new JSONObject();
                }

                String idString = "";
                String idAndTimeString = "";

                if (noticeJsonArray.length() != 0) {
                    for (int i = 0; i < noticeJsonArray.length(); i++) {
                        JSONObject tempJson = noticeJsonArray.getJSONObject(i);
                        String tempId = tempJson.getString("id");
                        String type = tempJson.getString("type");
                        String updatetime = tempJson.getString("updatetime");

                        JSONObject contentJson = tempJson.getJSONObject("content");


                        // Type 1 needs non-empty text and type 2 a non-empty imageUrl. Otherwise
                        // the notice is skipped entirely and left out of both id strings. Other
                        // types are stored without these checks.
                        if (type.equals("1")) {
                            String content = contentJson.getString("content"); // 公告文本

                            if (!TextUtils.isEmpty(content)) {
                                sp_conditions.edit().putBoolean("NoticeIngoreTime", true).commit();
                            } else {
                                continue;
                            }

                        } else if (type.equals("2")) {

                            String imageUrl = contentJson.getString("imageUrl"); // 公告图片地址

                            if (!TextUtils.isEmpty(imageUrl)) {
                                sp_conditions.edit().putBoolean("IngoreTime", true).commit();
                                // The image name joins id and update time, e.g. id "7" at "100"
                                // becomes NoticekeyImage7100, so a changed time downloads under a
                                // new name. deleteImage later finds the file through this map.
                                tempImageJson.put(tempId, "NoticekeyImage" + tempId + updatetime);
                                HttpRequsetUtils.downloadImage(activity, imageUrl, "NoticekeyImage" + tempId + updatetime);
                            } else {
                                continue;
                            }

                        }

                        // Builds idString like "3|5" and idAndTimeString like "3,100|5,200". The
                        // latter goes back to the server as notice_ids in requsetNoticeList.
                        if (TextUtils.isEmpty(idString)) {

                            idString = tempId;
                            idAndTimeString = tempId + "," + updatetime;

                        } else {
                            idString = idString + "|" + tempId;
                            idAndTimeString = idAndTimeString + "|" + tempId + "," + updatetime;

                        }

                        // 保存具体一个公告内容；
                        sp_NoticeList.edit().putString(tempId, tempJson.toString()).commit();
                        // Each notice is stored under its id and its time under "updatatime" + id,
                        // the two keys deleteNotice looks up when pruning.
                        sp_NoticeList.edit().putString("updatatime" + tempId, updatetime).commit();

                    }

                }

                Iterator<String> keys;
                // deleteJson holds both the content keys and the "updatatime" keys of kept
                // notices, and all of them are written back. Only the time keys extend
                // idAndTimeString: "updatatime9" = "50" appends "9,50". A kept notice whose time
                // was missing carries "-1" from deleteNotice.
                keys = deleteJson.keys();
                // 重新写入保留下来的公告
                while (keys.hasNext()) {

                    String obj = keys.next(); // key
                    String idTime = deleteJson.getString(obj); // value
                    sp_NoticeList.edit().putString(obj, idTime).commit();
                    if (!TextUtils.isEmpty(idAndTimeString) && obj.startsWith("updatatime")) {
                        idAndTimeString = idAndTimeString + "|" + obj.replace("updatatime", "") + "," + idTime;
                    } else if (TextUtils.isEmpty(idAndTimeString) && obj.startsWith("updatatime")) {
                        idAndTimeString = obj.replace("updatatime", "") + "," + idTime;
                    }
                }


                // Saves the pruned map plus this response's images; this write replaces the one
                // deleteImage made.
                sp_NoticeList.edit().putString("NoticedSdkImagePath", tempImageJson.toString()).commit();

                // NoticeIdList lists new ids first, then kept ids: idString "3|5" with ids "9"
                // gives "3|5|9". When either side is empty, the other is stored alone.
                if (TextUtils.isEmpty(idString)) {
                    sp_conditions.edit().putString("NoticeIdList", ids).commit();
                } else if (TextUtils.isEmpty(ids)) {
                    sp_conditions.edit().putString("NoticeIdList", idString).commit();
                } else {
                    sp_conditions.edit().putString("NoticeIdList", idString + "|" + ids).commit();
                }

                sp_conditions.edit().putString("NoticeIdTimeList", idAndTimeString).commit();

                // text 下面内容的存储；
                String text = dataJson.getString("text");
                // An empty text field leaves the four stored labels unchanged. When it is present,
                // all four keys must exist or the JSONException ends the save.
                if (!TextUtils.isEmpty(text)) {
                    JSONObject textJson = new JSONObject(text);
                    sp_conditions.edit().putString("noticekey", textJson.getString("noticekey"))
                            .putString("untipkey", textJson.getString("untipkey"))
                            .putString("knowkey", textJson.getString("knowkey"))
                            .putString("nonoticekey", textJson.getString("nonoticekey")).commit();
                }

                // tabs 下面tab表的存储；
                String tabs = dataJson.getString("tabs");
                // Each tab is stored under its sort value, and TabCounts records how many arrived.
                // Entries under other sort keys from earlier responses are not removed here.
                if (!TextUtils.isEmpty(tabs)) {
                    JSONArray tabsJsonArray = new JSONArray(tabs);
                    SharedPreferences sp_tabsJson = activity.getSharedPreferences(ConstantParam.LANG + "NoticedSdkTAB", Context.MODE_PRIVATE);
                    for (int i = 0; i < tabsJsonArray.length(); i++) {
                        JSONObject tempJson = tabsJsonArray.getJSONObject(i);
                        String sortStr = tempJson.getString("sort");
                        sp_tabsJson.edit().putString(sortStr, tempJson.toString()).commit();
                    }
                    sp_conditions.edit().putInt("TabCounts", tabsJsonArray.length()).commit();
                }

            }

        } catch (JSONException e) {
            // Any parse error stops the save where it happened. Writes already committed stay,
            // since each edit commits on its own.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 删除不需要的公告，返回需要保留的公告内容
     *
     *
     */
    private static JSONObject deleteNotice(Context activity, String noticeIds) {
        // Copies each kept id's stored content and time into deleteJson, clears the whole
        // preference file, then has deleteImage drop the images of ids not kept. The image map is
        // read before the clear, so deleteImage still sees it. An id with no stored content is not
        // carried over. An empty id list clears everything and deletes every image. Example: ids
        // "3|4" with only 3 cached returns {"3": ..., "updatatime3": ...}.
        SharedPreferences sp_NoticedSdkNoticeListJsonObject = activity.getSharedPreferences(ConstantParam.LANG + "NoticedSdkNoticeListJsonObject",
                Context.MODE_PRIVATE);
        String imageJson = sp_NoticedSdkNoticeListJsonObject.getString("NoticedSdkImagePath", "");
        JSONObject deleteJson = new JSONObject();
        try {
            if (TextUtils.isEmpty(noticeIds)) {
                // 清空所有公告内容；
                sp_NoticedSdkNoticeListJsonObject.edit().clear().commit();
                // 删除不再需要的图片；
                deleteImage(activity, null, imageJson, sp_NoticedSdkNoticeListJsonObject);
            } else if (!noticeIds.contains("|")) {
                // A single id is handled the same way as a one-element list.
                String tempStr = sp_NoticedSdkNoticeListJsonObject.getString(noticeIds, "");
                String updatatime = sp_NoticedSdkNoticeListJsonObject.getString("updatatime" + noticeIds, "-1");
                String[] ids = {noticeIds};
                if (!TextUtils.isEmpty(tempStr)) {
                    deleteJson.put(noticeIds, tempStr);
                    deleteJson.put("updatatime" + noticeIds, updatatime);
                }
                // 清空旧的公告内容；
                sp_NoticedSdkNoticeListJsonObject.edit().clear().commit();
                // 删除不再需要的图片；
                deleteImage(activity, ids, imageJson, sp_NoticedSdkNoticeListJsonObject);
            } else if (noticeIds.contains("|")) {
                String[] ids = noticeIds.split("\\|");
                for (int i = 0; i < ids.length; i++) {
                    String tempStr = sp_NoticedSdkNoticeListJsonObject.getString(ids[i], "");
                    String updatatime = sp_NoticedSdkNoticeListJsonObject.getString("updatatime" + ids[i], "-1");

                    if (!TextUtils.isEmpty(tempStr)) {
                        deleteJson.put(ids[i], tempStr);
                        deleteJson.put("updatatime" + ids[i], updatatime);
                    }
                }
                // 清空旧的公告内容；
                sp_NoticedSdkNoticeListJsonObject.edit().clear().commit();
                // 删除不再需要的图片；
                deleteImage(activity, ids, imageJson, sp_NoticedSdkNoticeListJsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deleteJson;
    }

    /**
     *
     * 删除不需要的图片
     *
     *
     */
    private static void deleteImage(Context activity, String[] ids, String imageJson, SharedPreferences sp_NoticedSdkNoticeListJsonObject) {
        // Keeps the image-map entries whose notice id is in ids and deletes the .png of every
        // other entry from resource/<APPID>_<GAMEID>/<LANG>/, the folder downloadImage writes to.
        // It then stores the kept map. With ids null every image is deleted and an empty map is
        // stored. An empty map string returns before anything is written.
        Set<String> uniqueIds = new HashSet<String>();
        String tempValue;
        NoticeLog.d("FileUtils:deleteImage:进入删除照片，imageJson:" + imageJson);
        if (TextUtils.isEmpty(imageJson)) { // 没有图片，直接返回；
            return;
        }
        if (ids != null) {
            Collections.addAll(uniqueIds, ids);
        }
        try {
            JSONObject jsonObject = new JSONObject(imageJson);
            JSONObject keepJson = new JSONObject();// 存储需要保留的公告图片
            Iterator<String> keys = jsonObject.keys();
            String appIdAndGameId = ConstantParam.APPID + "_" + ConstantParam.GAMEID;
            while (keys.hasNext()) {
                String obj = keys.next(); // 键
                tempValue = jsonObject.getString(obj); // 图片名称

                // Set.add returns false when the id is already present, that is, when it was in
                // ids. Example: ids {"3"} and map
                // {"3":"NoticekeyImage3100","4":"NoticekeyImage4200"} keep 3 and delete
                // NoticekeyImage4200.png.
                if (!uniqueIds.add(obj)) { // 已在保留列表中的图片保留，其余删除
                    keepJson.put(obj, jsonObject.get(obj));
                } else {
                    File file = new File(activity.getExternalFilesDir(null) + "/notice/cache/resource/" + appIdAndGameId + "/"
                            + ConstantParam.LANG + "/" + tempValue + ".png");
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
            sp_NoticedSdkNoticeListJsonObject.edit().putString("NoticedSdkImagePath", keepJson.toString()).commit();
            NoticeLog.d("FileUtils:deleteImage:删除照片结束，imageJson:" + keepJson);
        } catch (Exception e) {
            // Any failure, including malformed JSON, is printed and leaves the stored map as it
            // was; files deleted before the failure stay deleted.
            e.printStackTrace();
        }
    }

}
