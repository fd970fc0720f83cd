/*
 * Robolectric tests of the tabbed notice window as a player sees it. Each test calls sync() from
 * NoticeWindowTestBase, opens the window with showTabs, and then checks the tab buttons, the pager
 * pages, the recorded actions and the values saved in config(). In this code, showTabs(false)
 * returns null once the window has been shown that day, and showTabs(true) opens it on any day.
 * Later steps change the served data with setServerData and call sync(KEY, condition) again. The
 * condition is a saved value that proves the new data has arrived.
 */
package com.elvano.noticesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.view.ViewWithTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TabWindowTest extends NoticeWindowTestBase {

    @Test
    public void autoNoticeShowsOnceADayUnlessANewTextNoticeCame() throws Exception {
        sync();
        ViewWithTab window = showTabs(false);
        assertTrue(texts(window).contains("Notices"));
        assertNotNull(button(window, "Events"));
        assertNotNull(button(window, "Updates"));
        // There is one page per tab button. Page 0 (Events) holds the HTML of two notices in the
        // order asserted, and page 1 (Updates) holds one notice.
        assertEquals(2, pager(window).getAdapter().getCount());
        assertEquals(Arrays.asList("<h3>Guild war</h3><p>Saturdays at 20:00.</p>",
                "<h3>Winter festival</h3><p>Log in every day for a gift.</p>"), pageHtml(window, 0));
        assertEquals(Collections.singletonList("<h3>Version 1.2</h3><p>New dungeon and bug fixes.</p>"), pageHtml(window, 1));

        // Closing does three things: it records the CLICK_CLOSE action, removes the window, and
        // saves a NoticeNoMoreShowTime stamp above 0. That stamp is what the next automatic show
        // checks.
        window.closeButton.performClick();
        assertEquals(Collections.singletonList("CLICK_CLOSE:"), actions);
        assertNull(tabWindow());
        assertTrue(config().getLong("NoticeNoMoreShowTime", 0) > 0);

        // A second automatic show on the same day opens nothing and records NOMORE_SHOW with its
        // message instead.
        assertNull(showTabs(false));
        assertEquals(Collections.singletonList("NOMORE_SHOW:今天已经显示过了"), actions);

        // Notice 104 is a new id, so it is not in the saved id list yet.
        JSONObject json = serverData();
        json.getJSONArray("notice").put(new JSONObject("{id: '104', type: '1', updatetime: '1765400000', begintime: '1765400000',"
                + " content: {content: '<h3>Maintenance</h3>', tabId: '20'}}"));
        setServerData(json);
        // The new data has been taken in once the saved NoticeIdList begins with "104|". Despite
        // the stamp from the close above, the automatic show then works again.
        sync(KEY, () -> config().getString("NoticeIdList", "").startsWith("104|"));
        assertNotNull(showTabs(false));
    }

    @Test
    public void noticeOnDemandShowsAnyDayAndTheNoNoticeTextWithoutNotices() throws Exception {
        sync();
        // Closing the automatic window sets the daily stamp, so the on-demand show below proves
        // that it ignores that stamp.
        showTabs(false).closeButton.performClick();
        ViewWithTab window = showTabs(true);
        assertEquals(2, pager(window).getAdapter().getCount());
        window.closeButton.performClick();

        setServerData(serverData().put("notice", new JSONArray()));
        // The default "-" means a missing key never counts as empty. The condition holds only once
        // an empty id list has actually been saved.
        sync(KEY, () -> config().getString("NoticeIdList", "-").isEmpty());
        window = showTabs(true);
        // With no notices there is a single page holding the no-notice text, and no Events tab
        // button.
        assertEquals(1, pager(window).getAdapter().getCount());
        assertNull(button(window, "Events"));
        assertEquals(Collections.singletonList("<p>No notices right now.</p>"), pageHtml(window, 0));
    }

    @Test
    public void tabTapSwitchesPagesBackKeyClosesAndLandscapeStacksTheTabs() throws Exception {
        sync();
        ViewWithTab window = showTabs(false);
        Button updates = button(window, "Updates");
        // A tap records CLICK_TABBUTTON, moves the pager to page 1, and marks only the tapped
        // button as selected.
        updates.performClick();
        assertEquals(Collections.singletonList("CLICK_TABBUTTON:"), actions);
        assertEquals(1, pager(window).getCurrentItem());
        assertTrue(updates.isSelected());
        assertFalse(button(window, "Events").isSelected());

        // The back key acts on key-up only: after the down event the same window is still open.
        // The up event then closes it and saves the stamp, as the close button does.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(window, tabWindow());
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(tabWindow());
        assertTrue(config().getLong("NoticeNoMoreShowTime", 0) > 0);

        setServerData(serverData().put("orientation", "0"));
        // The new orientation has been taken in once ConstantParam.ORIENTATION reads "0".
        sync(KEY, () -> "0".equals(ConstantParam.ORIENTATION));
        window = showTabs(true);
        // With orientation "0", both tab buttons sit inside a vertical ScrollView, there is no
        // HorizontalScrollView, and the "Notices" text is not shown.
        assertEquals(2, find(find(window, ScrollView.class).get(0), Button.class).size());
        assertTrue(find(window, HorizontalScrollView.class).isEmpty());
        assertFalse(texts(window).contains("Notices"));
    }

    @Test
    public void ttfPathSetsTheTypefaceTheTitleAndButtonsUse() throws Exception {
        sync();
        File file = temp.newFile("game.ttf");
        Files.copy(new File("src/test/assets/fonts/DejaVuSans-ExtraLight.ttf").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A plain file path gives a typeface whose family name is the file's name. A path starting
        // with "assets/" is read from the app's assets, and the family name is the part after
        // "assets/". The ".otf" path leaves TYPE_FACE unchanged.
        NoticeSdk.getInstance().setTTFpath(file.getPath(), activity);
        assertEquals("game.ttf", font(ConstantParam.TYPE_FACE));
        NoticeSdk.getInstance().setTTFpath("assets/fonts/DejaVuSans-ExtraLight.ttf", activity);
        assertEquals("fonts/DejaVuSans-ExtraLight.ttf", font(ConstantParam.TYPE_FACE));
        NoticeSdk.getInstance().setTTFpath("assets/fonts/DejaVuSans-ExtraLight.otf", activity);
        assertEquals("fonts/DejaVuSans-ExtraLight.ttf", font(ConstantParam.TYPE_FACE));

        ViewWithTab window = showTabs(true);
        // The tab button and the close button use the very same Typeface object as
        // ConstantParam.TYPE_FACE.
        assertSame(ConstantParam.TYPE_FACE, button(window, "Updates").getTypeface());
        assertSame(ConstantParam.TYPE_FACE, window.closeButton.getTypeface());
    }

    /**
     * Returns the family name that Robolectric's ShadowTypeface recorded for the typeface. This is
     * how the test tells which source the typeface was loaded from.
     */
    private static String font(Typeface typeface) {
        return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().familyName;
    }
}
