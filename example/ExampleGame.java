/*
 * The example host: plays the part of a Cocos2d-x game whose Lua calls Platform, against the notice server
 * replacement serving example/data. Run it with: mvn -B test -Dtest=ExampleGame
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.stat.StatsExternal;
import com.elvano.bcore.module.stat.StatsModule;
import com.elvano.noticeserver.NoticeServer;
import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.utils.NoticeLog;
import com.elvano.platform.Platform;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs under Robolectric, so the Cocos2dxActivity, its SharedPreferences, the main looper and the
 * window manager are simulated, and posted work only advances when the looper is pumped by run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        // The server is started before the SDK is initialised so the first sync reaches it, and it
        // is stopped in finally even when a step throws.
        NoticeServer server = new NoticeServer(new File("example/data"));
        server.start();
        try {
            Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
            // what the bcore host hands its modules
            StatsModule.getInstance().setActivity(game);
            // setConfigInfo replaces the whole map; without yz_game_id the reportCustomData call
            // at the end sends nothing, as StatsExternalTest shows.
            ConfigHandler.getInstance().setConfigInfo(Collections.singletonMap("yz_game_id", "demo"));

            // what the game's Lua calls
            NoticeLog.isOpen(true);
            Platform.setContext(game);
            Platform.setLog(true);
            Platform.registerScriptHandler(1);
            Platform.superSdkInit();
            // The sync this starts runs in the background, so the run loop that follows has to
            // pump the looper before any notice can be shown.
            Platform.initNoticeSdk("example-app", "example-app-key", "example-game", "op1");
            // Waits up to 10 s for both an MD5 and a stored notice id list; without stored ids
            // showPreAuto reports NOMORE_SHOW instead of opening a window, as NoticeRulesTest
            // checks.
            run(10000, () -> !game.getSharedPreferences("NoticeSDKMD5", Context.MODE_PRIVATE).getString("Md5ToUse", "").isEmpty()
                    && !game.getSharedPreferences(ConstantParam.LANG + "NoticedSdkTotalConfig", Context.MODE_PRIVATE).getString("NoticeIdList", "").isEmpty());
            // A condition that is never true makes run always last the full time, here 300 ms.
            run(300, () -> false); // the notice images still on their way

            Platform.showPreAuto();
            Platform.showImageNotice();
            run(1000, () -> false);
            // Prints the views the SDK added through the window manager, read back via
            // Robolectric's shadow.
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
                System.out.println("[example] window on screen: " + window.getClass().getSimpleName());
            }

            Platform.invoke("user", "login", "{\"channel\":\"demo\"}");
            run(200, () -> false);

            Map<String, Object> event = new HashMap<>();
            event.put("event_id", "level_up");
            event.put("event_label", "level 2");
            event.put("extra", "{\"gold\":100}");
            StatsExternal.getInstance().report(event);
            StatsExternal.getInstance().reportCustomData(event);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, as the running app would, until done or for at most millis. */
    private static void run(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each pass moves the looper clock 20 ms and sleeps 20 ms of real time so background
        // threads also progress, so 1000 ms gives about 50 passes; the extra idle after the loop
        // runs tasks posted just before the condition came true.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
