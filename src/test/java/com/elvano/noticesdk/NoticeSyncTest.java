/*
 * Checks what NoticeSdk.init stores after syncing with the NoticeServer: ids, notice JSON, texts,
 * tabs and orientation in SharedPreferences, plus the unpacked skin folder and the cached
 * pictures. Later syncs follow rewrites of the served data. They show how changed, dropped and
 * replaced items are handled, and that a wrong app key leaves every store empty.
 */
package com.elvano.noticesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class NoticeSyncTest extends NoticeServerTestBase {

    @Test
    public void syncStoresNoticesTextsTabsOrientationThenKeepsDropsAndReplaces() throws Exception {
        sync();
        SharedPreferences notices = prefs(ConstantParam.LANG + "NoticedSdkNoticeListJsonObject");
        // Ids are joined by |, with text notices 101 to 103 before images 201 and 202.
        assertEquals("101|102|103|201|202", config().getString("NoticeIdList", ""));
        assertTrue(notices.getString("103", "").contains("Version 1.2"));
        assertEquals("Notices", config().getString("noticekey", ""));
        assertEquals("Don't show again today", config().getString("untipkey", ""));
        assertEquals("OK", config().getString("knowkey", ""));
        assertEquals("<p>No notices right now.</p>", config().getString("nonoticekey", ""));
        assertEquals(2, config().getInt("TabCounts", 0));
        // Tabs are stored one JSON string per key, and key 2 holds the Updates tab.
        assertEquals("Updates", new JSONObject(prefs(ConstantParam.LANG + "NoticedSdkTAB").getString("2", "")).getString("tabName"));
        // The sync also sets the static ORIENTATION, which the base class resets before each test.
        assertEquals("1", ConstantParam.ORIENTATION);

        // the server drops text notice 103 and image notice 201, and changes 102
        JSONObject json = serverData();
        JSONArray all = json.getJSONArray("notice");
        JSONArray left = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject notice = all.getJSONObject(i);
            if (notice.getString("id").equals("102")) {
                notice.put("updatetime", "1765300000");
                notice.getJSONObject("content").put("content", "<h3>Guild war moved to Sunday</h3>");
            }
            if (!notice.getString("id").equals("103") && !notice.getString("id").equals("201")) {
                left.put(notice);
            }
        }
        setServerData(json.put("notice", left));
        // Waiting for a list that starts with 102 means the second sync has finished, since the
        // list left by the first sync starts with 101 and would already pass a plain non-empty
        // check.
        sync(KEY, () -> config().getString("NoticeIdList", "").startsWith("102|"));

        // 102, whose update time changed, now leads, and the dropped ids 103 and 201 are gone.
        assertEquals("102|101|202", config().getString("NoticeIdList", ""));
        assertTrue(notices.getString("102", "").contains("moved to Sunday"));
        assertTrue(notices.getString("101", "").contains("Winter festival"));
        // Dropped notices lose their stored JSON, and the picture of dropped image 201 is deleted
        // from the cache while 202's stays.
        assertEquals("", notices.getString("103", ""));
        assertEquals("", notices.getString("201", ""));
        assertFalse(cachedImage("201", "1765000000").exists());
        assertTrue(cachedImage("202", "1765200000").exists());
    }

    @Test
    public void wrongAppKeyStoresNothing() throws Exception {
        NoticeSdk.getInstance().init(activity, APP, "not-the-key", GAME, "op1", ConstantParam.UrlType.DOMESTIC);
        // A fixed 1.5 s wait, since when nothing should be stored there is no condition to wait
        // for.
        run(1500);
        assertTrue(config().getAll().isEmpty());
        assertTrue(prefs("NoticeSDKMD5").getAll().isEmpty());
        assertEquals("", ConstantParam.ORIENTATION);
    }

    @Test
    public void skinZipIsUnpackedAndUsedAndANewerOneReplacesTheOld() throws Exception {
        sync();
        String md5 = prefs("NoticeSDKMD5").getString("Md5ToUse", "");
        File resources = new File(activity.getExternalFilesDir(null), "notice/cache/resource");
        // The skin is unpacked under a folder named by the MD5, then app1_game1, and
        // folderPathToUse ends with a slash.
        assertEquals(new File(resources, md5 + "/" + APP + "_" + GAME) + "/", FileUtils.folderPathToUse);
        assertTrue(new File(FileUtils.folderPathToUse, "gamebackground.png").isFile());

        // Overwriting background.png with close.png changes the served skin, which the test
        // expects to produce a new MD5.
        Files.copy(new File(data, "skin/close.png").toPath(), new File(data, "skin/background.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        sync(KEY, () -> !md5.equals(prefs("NoticeSDKMD5").getString("Md5ToUse", "")));

        String newMd5 = prefs("NoticeSDKMD5").getString("Md5ToUse", "");
        assertNotEquals(md5, newMd5);
        assertEquals(new File(resources, newMd5 + "/" + APP + "_" + GAME) + "/", FileUtils.folderPathToUse);
        // The folder of the old MD5 is removed once the new one is in use.
        assertFalse(new File(resources, md5).exists());
    }

    @Test
    public void imageNoticePicturesAreCachedWhereTheImageWindowLooks() throws Exception {
        sync();
        // The cached pictures are byte for byte the served image files.
        assertArrayEquals(Files.readAllBytes(new File(data, "images/notice1.png").toPath()),
                Files.readAllBytes(cachedImage("201", "1765000000").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(data, "images/notice2.png").toPath()),
                Files.readAllBytes(cachedImage("202", "1765200000").toPath()));
    }
}
