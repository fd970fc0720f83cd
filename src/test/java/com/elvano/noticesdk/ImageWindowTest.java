/*
 * Exercises the image-notice windows NoticeSdk adds over the game after a sync of example/data. It
 * checks which cached picture each window shows and what its clicks report through userAction. It
 * also checks how the don't-show-again toggle is shared between windows and persisted, and how the
 * Platform entry point and landscape orientation change the behaviour. Each test starts from the
 * fresh server copy and activity set up by the base classes.
 */
package com.elvano.noticesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.elvano.noticesdk.view.ViewWithoutTab;
import com.elvano.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageWindowTest extends NoticeWindowTestBase {

    /**
     * Waits for the picture to be set, then returns the path Robolectric recorded the bitmap was
     * decoded from, so it can be compared with the cachedImage path.
     */
    private static String shownImage(ViewWithoutTab window) throws InterruptedException {
        ImageView image = window.findViewById(233);
        runUntil(() -> image.getDrawable() != null);
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void imageNoticesShowTheirCachedPicturesAndDontShowAgainTodayHolds() throws Exception {
        sync();
        List<ViewWithoutTab> windows = showImages(() -> NoticeSdk.getInstance().showImageNotice(activity, userAction));
        assertEquals(2, windows.size());
        // The windows come in the order 201 then 202, each showing the picture cached under its id
        // and update time.
        assertEquals(cachedImage("201", "1765000000").getPath(), shownImage(windows.get(0)));
        assertEquals(cachedImage("202", "1765200000").getPath(), shownImage(windows.get(1)));

        windows.get(1).findViewById(233).performClick();
        assertEquals(Collections.singletonList("CLICK_IMAGE:shop:gems"), actions);

        actions.clear();
        // Tapping the toggle in one window selects it in both windows and reports empty content.
        windows.get(0).findViewById(666).performClick();
        assertEquals(Collections.singletonList("CLICK_NOMORE_TIPS_TODAY:"), actions);
        assertTrue(windows.get(0).noMoreShowButton.isSelected());
        assertTrue(windows.get(1).noMoreShowButton.isSelected());

        actions.clear();
        // Closing one window while the toggle is on removes only that window and stores a nonzero
        // NoMoreShowTime.
        windows.get(1).closeButton.performClick();
        assertEquals(Collections.singletonList("CLICK_CLOSE:"), actions);
        assertEquals(Collections.singletonList(windows.get(0)), imageWindows());
        assertTrue(config().getLong("NoMoreShowTime", 0) > 0);

        // With NoMoreShowTime stored, a second showImageNotice adds no window and reports
        // NOMORE_SHOW instead.
        NoticeSdk.getInstance().closeBuildInNotice();
        assertTrue(showImages(() -> NoticeSdk.getInstance().showImageNotice(activity, userAction)).isEmpty());
        assertEquals(Collections.singletonList("NOMORE_SHOW:游戏内公告不显示，今天用户点击了不再显示"), actions);
    }

    @Test
    public void imageTapThroughPlatformClosesEveryImageWindow() throws Exception {
        sync();
        Platform.setContext(activity);
        List<ViewWithoutTab> windows = showImages(Platform::showImageNotice);
        assertEquals(2, windows.size());

        // Through Platform, one picture tap removes both windows; in the direct NoticeSdk test a
        // picture tap leaves the other window open.
        windows.get(0).findViewById(233).performClick();
        assertTrue(imageWindows().isEmpty());
    }

    @Test
    public void landscapeImageWindowHasNoToggleAndClosesOnBack() throws Exception {
        // With orientation 0 in the served data, the windows have no toggle, so noMoreShowButton
        // stays null.
        setServerData(serverData().put("orientation", "0"));
        sync();
        List<ViewWithoutTab> windows = showImages(() -> NoticeSdk.getInstance().showImageNotice(activity, userAction));
        assertEquals(2, windows.size());
        assertNull(windows.get(1).noMoreShowButton);

        // The back key closes just that window, and with no toggle NoMoreShowTime stays 0.
        windows.get(1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Collections.singletonList(windows.get(0)), imageWindows());
        assertEquals(0, config().getLong("NoMoreShowTime", 0));
    }
}
