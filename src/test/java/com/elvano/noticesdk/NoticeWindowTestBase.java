/*
 * Adds window helpers on top of NoticeServerTestBase. It records every UserAction callback as
 * type:content in actions, finds the notice windows NoticeSdk adds through Robolectric's shadow
 * window manager, and walks view trees for pagers, buttons, WebView HTML and texts. showImages and
 * showTabs clear actions, make the call, then pump the looper until either the expected windows or
 * a callback arrive, so a refusal shows up as an action rather than a timeout.
 */
package com.elvano.noticesdk;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elvano.noticesdk.utils.UserAction;
import com.elvano.noticesdk.view.ViewPagerWithoutScroll;
import com.elvano.noticesdk.view.ViewWithTab;
import com.elvano.noticesdk.view.ViewWithoutTab;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The windows NoticeSdk adds over the game, and the callbacks it reports. */
public abstract class NoticeWindowTestBase extends NoticeServerTestBase {
    protected final List<String> actions = new ArrayList<>();
    /**
     * A callback with type CLICK_CLOSE and empty content is recorded as CLICK_CLOSE:.
     */
    protected final UserAction userAction = (type, content) -> actions.add(type + ":" + content);

    protected List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    protected ViewWithTab tabWindow() {
        for (View window : windows()) {
            // An exact class match, so subclasses of ViewWithTab are not returned, whereas
            // imageWindows uses instanceof and does include subclasses.
            if (window.getClass() == ViewWithTab.class) {
                return (ViewWithTab) window;
            }
        }
        return null;
    }

    /** showImageNotice (through NoticeSdk or Platform), then the looper run until the windows or a callback come. */
    protected List<ViewWithoutTab> showImages(Runnable show) throws Exception {
        actions.clear();
        show.run();
        // Stops at two windows, the count example/data yields, or at the first callback; with
        // fewer windows and no callback it waits the full timeout of about 10 s.
        runUntil(() -> imageWindows().size() == 2 || !actions.isEmpty());
        run(200);
        return imageWindows();
    }

    protected List<ViewWithoutTab> imageWindows() {
        List<ViewWithoutTab> found = new ArrayList<>();
        for (View window : windows()) {
            if (window instanceof ViewWithoutTab) {
                found.add((ViewWithoutTab) window);
            }
        }
        return found;
    }

    /** showPreAuto / showPreByUser, then the looper run until the window or a callback comes. */
    protected ViewWithTab showTabs(boolean byUser) throws Exception {
        actions.clear();
        if (byUser) {
            NoticeSdk.getInstance().showPreByUser(activity, userAction);
        } else {
            NoticeSdk.getInstance().showPreAuto(activity, userAction);
        }
        // As with showImages, a refusal reported through userAction ends the wait, and the method
        // then returns null.
        runUntil(() -> tabWindow() != null || !actions.isEmpty());
        run(100);
        return tabWindow();
    }

    protected static ViewPagerWithoutScroll pager(ViewWithTab window) {
        // Takes the first ViewPagerWithoutScroll in depth-first order; if there is none, get(0)
        // throws IndexOutOfBoundsException.
        return find(window, ViewPagerWithoutScroll.class).get(0);
    }

    /** The HTML loaded into the WebViews of one page of the tabbed window. */
    protected static List<String> pageHtml(ViewWithTab window, int page) {
        List<String> html = new ArrayList<>();
        for (WebView web : find(pager(window).getChildAt(page), WebView.class)) {
            // ShadowWebView keeps the data from the last loadDataWithBaseURL call, so each WebView
            // contributes only its most recent HTML.
            html.add(((ShadowWebView) Shadow.extract(web)).getLastLoadDataWithBaseURL().data);
        }
        return html;
    }

    /**
     * Depth-first with the parent before its children, and the root itself is included when it
     * matches.
     */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static Button button(View root, String text) {
        for (Button button : find(root, Button.class)) {
            // contentEquals compares the button's CharSequence text as it is, and the first match
            // in tree order wins.
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Buttons are TextViews, so their labels appear in the list as well.
        for (TextView view : find(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }
}
