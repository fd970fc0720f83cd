/*
 * Gives each notice test a fresh Robolectric game activity and a NoticeServer serving a private
 * copy of example/data, so tests can rewrite notices.json or skin files without touching the
 * originals. Before each test it resets the SDK's static fields, copies the data into a temporary
 * folder, starts the server and builds the activity; after the test it stops the server. Helpers
 * read and write the served JSON, open the SDK's preferences, locate cached pictures, and call
 * NoticeSdk.init while pumping the main looper until a condition holds.
 */
package com.elvano.noticesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elvano.noticeserver.NoticeServer;
import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.utils.DisplayUtlis;
import com.elvano.noticesdk.utils.FileUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** A game activity and the notice server replacement serving a copy of example/data. */
public abstract class NoticeServerTestBase {
    /**
     * APP and GAME together name the cache folder app1_game1; KEY has to be the key the server
     * accepts, since a wrong key stores nothing, as NoticeSyncTest checks.
     */
    protected static final String APP = "app1";
    protected static final String KEY = "example-app-key";
    protected static final String GAME = "game1";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File data;
    protected Cocos2dxActivity activity;
    private NoticeServer server;

    @Before
    public void startServer() throws Exception {
        // what earlier tests left in the SDK's static state
        ConstantParam.ORIENTATION = "";
        ConstantParam.LANG = "";
        ConstantParam.LANGPREVIOUS = "";
        ConstantParam.TYPE_FACE = null;
        DisplayUtlis.DESIGN_WIDTH_PX = 750f;
        DisplayUtlis.DESIGN_HIGHT_PX = 1334f;
        FileUtils.folderPathToUse = "";

        data = temp.newFolder("data");
        Path source = new File("example/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Relativizing against the source keeps the layout, so example/data/skin/close.png
                // lands at data/skin/close.png.
                Path target = data.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        server = new NoticeServer(data);
        server.start();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected JSONObject serverData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, "notices.json").toPath()), StandardCharsets.UTF_8));
    }

    protected void setServerData(JSONObject json) throws Exception {
        Files.write(new File(data, "notices.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected SharedPreferences config() {
        // The file name reads ConstantParam.LANG on every call, so it follows any change the SDK
        // makes to it.
        return prefs(ConstantParam.LANG + "NoticedSdkTotalConfig");
    }

    /** Where ViewWithoutTab looks for an image notice's cached picture. */
    protected File cachedImage(String id, String updatetime) {
        // With LANG empty, cachedImage("201", "1765000000") ends in
        // app1_game1//NoticekeyImage2011765000000.png, with the id and update time joined
        // directly.
        return new File(activity.getExternalFilesDir(null) + "/notice/cache/resource/" + APP + "_" + GAME + "/"
                + ConstantParam.LANG + "/NoticekeyImage" + id + updatetime + ".png");
    }

    /** NoticeSdk.init as the game calls it, then the main looper run until done and a little more. */
    protected void sync(String appKey, BooleanSupplier done) throws Exception {
        // The extra 200 ms after the condition gives tasks queued by the last step time to run.
        NoticeSdk.getInstance().init(activity, APP, appKey, GAME, "op1", ConstantParam.UrlType.DOMESTIC);
        runUntil(done);
        run(200);
    }

    /** The first sync of example/data: notices stored, skin unpacked, both pictures cached. */
    protected void sync() throws Exception {
        // Done once an MD5 is stored and both pictures from example/data exist in the cache.
        sync(KEY, () -> !prefs("NoticeSDKMD5").getString("Md5ToUse", "").isEmpty()
                && cachedImage("201", "1765000000").exists() && cachedImage("202", "1765200000").exists());
    }

    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s; it returns whether or not done became true,
        // leaving the callers' assertions to catch a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            run(20);
        }
    }

    protected static void run(long millis) throws InterruptedException {
        // Moves the looper clock and real time together in 20 ms steps, so 200 ms makes ten
        // rounds, and a value that is not a multiple of 20 rounds up, so 30 makes two.
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
