/*
 * Checks the rules NoticeSdk applies when it builds the tabbed text-notice window from synced
 * data. These cover when showPreAuto refuses to show, how notices are grouped under stored tabs,
 * and how begin times order both text and image notices. Each test edits notices.json in the
 * server's copy before syncing, then inspects the pager, tab buttons and WebView HTML through the
 * NoticeWindowTestBase helpers.
 */
package com.elvano.noticesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elvano.noticesdk.view.ViewWithTab;
import com.elvano.noticesdk.view.ViewWithoutTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest extends NoticeWindowTestBase {

    @Test
    public void autoNoticeIsNotShownWithoutIdsAndOrientationOrWithoutTexts() throws Exception {
        // No sync has run, so no ids or orientation are stored and showPreAuto only reports
        // NOMORE_SHOW.
        assertNull(showTabs(false));
        assertEquals(Collections.singletonList("NOMORE_SHOW:本地ids或者方向为空"), actions);

        // Blanking all four texts leaves the view with no tabs after init, which is reported
        // instead of a window.
        setServerData(serverData().put("text", new JSONObject("{noticekey: '', untipkey: '', knowkey: '', nonoticekey: ''}")));
        sync();
        assertNull(showTabs(false));
        assertEquals(Collections.singletonList("NOMORE_SHOW:view的init之后，tabs的size为0"), actions);
    }

    @Test
    public void noticesMatchingNoStoredTabShareOneTab() throws Exception {
        // With only a tab 99 stored, the notices match no stored tab: they share one page holding
        // all three, and no Other button is shown.
        setServerData(serverData().put("tabs", new JSONArray("[{sort: '1', tabId: '99', tabName: 'Other'}]")));
        sync();
        ViewWithTab window = showTabs(false);
        assertEquals(1, pager(window).getAdapter().getCount());
        assertNull(button(window, "Other"));
        assertEquals(3, pageHtml(window, 0).size());
    }

    @Test
    public void aStoredTabWithoutItsNameIsLeftOut() throws Exception {
        // Tab 10 has no tabName and is left out, so only Updates remains and there is one page.
        setServerData(serverData().put("tabs", new JSONArray("[{sort: '1', tabId: '10'}, {sort: '2', tabId: '20', tabName: 'Updates'}]")));
        sync();
        ViewWithTab window = showTabs(false);
        assertEquals(1, pager(window).getAdapter().getCount());
        assertNotNull(button(window, "Updates"));
    }

    @Test
    public void aTextNoticeWithoutANumericBeginTimeSortsLast() throws Exception {
        JSONObject json = serverData();
        // The notice whose begin time is blanked is expected after Guild war on the first page,
        // opened by the user.
        json.getJSONArray("notice").getJSONObject(0).put("begintime", "");
        setServerData(json);
        sync();
        assertEquals(Arrays.asList("<h3>Guild war</h3><p>Saturdays at 20:00.</p>",
                "<h3>Winter festival</h3><p>Log in every day for a gift.</p>"), pageHtml(showTabs(true), 0));
    }

    @Test
    public void beginTimeOrdersTextNoticesNewestFirstAndImageNoticesOldestFirst() throws Exception {
        JSONObject json = serverData();
        JSONArray notices = json.getJSONArray("notice");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            // begin times now run against the ids
            notice.put("begintime", String.valueOf(1765900000 - Integer.parseInt(notice.getString("id")) * 1000));
        }
        setServerData(json);
        sync();

        // Text notices come newest first, so 101's Winter festival comes before 102's Guild war.
        assertEquals(Arrays.asList("<h3>Winter festival</h3><p>Log in every day for a gift.</p>",
                "<h3>Guild war</h3><p>Saturdays at 20:00.</p>"), pageHtml(showTabs(true), 0));
        // Image windows come oldest first, so 202 (shop:gems) now opens first and 201
        // (event:winter) second, the reverse of the default data.
        List<ViewWithoutTab> windows = showImages(() -> NoticeSdk.getInstance().showImageNotice(activity, userAction));
        windows.get(0).findViewById(233).performClick();
        windows.get(1).findViewById(233).performClick();
        assertEquals(Arrays.asList("CLICK_IMAGE:shop:gems", "CLICK_IMAGE:event:winter"), actions);
    }
}
