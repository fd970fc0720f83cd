/*
 * Builds the tab and "don't show again" buttons and their two-state backgrounds. Every image comes
 * through getDrawable. It reads from bundled assets while FileUtils.folderPathToUse is still the
 * asset folder, and from the unpacked resource pack otherwise; four checkbox-style images always
 * come from assets. Sizes come from DisplayUtlis and layout choices from
 * ConstantParam.ORIENTATION, so both must be set up before these methods run.
 */
package com.elvano.noticesdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvano.noticesdk.constant.ConstantParam;

import java.io.IOException;
import java.io.InputStream;

public class ViewUtils {

    /**
     * In portrait the text stays on one line, with a minimum width and a fixed height. Other
     * orientations fix the width and let the height grow from a minimum. The highlighted image
     * appears only while the view is in the selected state.
     */
    public static Button createButton(final Context context) {
        Button button = new Button(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtlis.getScaleFontSize(26));
        button.setGravity(Gravity.CENTER);
        button.setPadding(DisplayUtlis.getPaddingX(15), DisplayUtlis.getPaddingY(10), DisplayUtlis.getPaddingX(15), DisplayUtlis.getPaddingY(10));

        Point point = DisplayUtlis.getTabButton();

        LinearLayout.LayoutParams paramsForTabButton;

        if (ConstantParam.ORIENTATION.equals(ConstantParam.PORTRAIT)) {

            button.setSingleLine(true);

            button.setMinWidth(point.x);
            paramsForTabButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, point.y);
        } else {

            button.setMinHeight(point.y);
            paramsForTabButton = new LinearLayout.LayoutParams(point.x, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        button.setLayoutParams(paramsForTabButton);

        button.setBackgroundDrawable(getSelector(context));
        button.setTextColor(Color.WHITE);

        if (ConstantParam.TYPE_FACE != null) {
            button.setTypeface(ConstantParam.TYPE_FACE);
        }

        return button;
    }

    /**
     *
     * 创建【不再弹出】按钮
     *
     *
     */
    public static Button creatNoMoreShowButton(final Context context) {

        Button noTipsButton = new Button(context);

        Point point = DisplayUtlis.noMoreShow();

        // A square button sized by point.y on both sides.
        noTipsButton.setLayoutParams(new AbsListView.LayoutParams(point.y, point.y));
        noTipsButton.setBackgroundDrawable(getSelector(context, "notshow.png", "notshow_select.png"));

        return noTipsButton;
    }

    /**
     *
     * 创建【不再提示的】文字按钮
     *
     *
     */
    public static Button creatNoMoreShowWithText(final Context context) {

        Button noTipsButton = new Button(context);

        Point point = DisplayUtlis.noMoreShow();

        // Uses the full point.x by point.y area, to fit the text image.
        noTipsButton.setLayoutParams(new AbsListView.LayoutParams(point.x, point.y));
        noTipsButton.setBackgroundDrawable(getSelector(context, "notips_text.png", "notips_text_selected.png"));
        return noTipsButton;
    }

    private static Drawable getSelector(Context context) {
        return getSelector(context, "tab.png", "tab_selected.png");
    }

    /**
     * The selected state is added first because StateListDrawable uses the first matching entry,
     * and the empty state set matches every state. In the reverse order the selected image would
     * never show.
     */
    public static StateListDrawable getSelector(Context context, String urlUnSelected, String urlSelected) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_selected}, getDrawable(context, urlSelected));
        selector.addState(new int[]{}, getDrawable(context, urlUnSelected));
        return selector;
    }

    public static Drawable getDrawable(Context context, String path) {
        try {
            // The asset branch is taken when init left the asset path in place. These four
            // checkbox images always load from assets, whichever folder is active.
            if (FileUtils.folderPathToUse.equals("assets/noticesdk/" + ConstantParam.ORIENTATION) || path.equals("notshow.png")
                    || path.equals("notshow_select.png") || path.equals("notips_text.png") || path.equals("notips_text_selected.png")) {
                NoticeLog.d("ViewUtils:getDrawable:获取的照片选择资源为" + "noticesdk/" + ConstantParam.ORIENTATION + path);
                // Asset names join "noticesdk/", the orientation and the file name, with no
                // separator added here.
                InputStream in = context.getAssets().open("noticesdk/" + ConstantParam.ORIENTATION + path);
                try {
                    return Drawable.createFromResourceStream(context.getResources(), null, in, "noticesdk/" + ConstantParam.ORIENTATION + path);
                } finally {
                    // The stream is closed after decoding, whether or not decoding succeeded.
                    in.close();
                }
            } else {
                NoticeLog.d("ViewUtils:getDrawable:获取的照片选择资源为" + FileUtils.folderPathToUse + path);
                // Reads from the pack folder chosen by init, whose path ends with a separator.
                return Drawable.createFromPath(FileUtils.folderPathToUse + path);
            }
        } catch (IOException e) {
            // A missing asset or a read failure yields a null drawable instead of an exception.
            e.printStackTrace();
            NoticeLog.d("ViewUtils:getDrawable:获取的照片选择资源为null");
            return null;
        }
    }
}
