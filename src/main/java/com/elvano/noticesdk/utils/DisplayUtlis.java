/*
 * Maps sizes from a fixed design canvas, 750x1334 with width and height swapped for landscape,
 * onto the device screen. init must run first. It picks the canvas from ConstantParam.ORIENTATION,
 * then trims the screen size to the largest area with the canvas aspect ratio. Each size getter
 * then scales design pixels linearly into that area and truncates to int, choosing portrait or
 * landscape numbers by the same flag. Before init the screen fields are 0, so every scaled result
 * is 0. The dp, px and sp helpers use the context density instead.
 */
package com.elvano.noticesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.elvano.android.framework.BitmapUtils;
import com.elvano.noticesdk.constant.ConstantParam;

public class DisplayUtlis {

    public static int densityDPI;
    public static float density;
    public static float screenWidthPx;
    public static float screenhightPx;
    public static float screenWidthDip;
    public static float screenHightDip;
    /**
     * Only init assigns these, and only to the landscape values. Nothing here sets them back to
     * 750 and 1334.
     */
    public static float DESIGN_WIDTH_PX = 750f;
    public static float DESIGN_HIGHT_PX = 1334f;
    private static float designRatio;
    private static float screenRatio;
    public static BitmapUtils bitmapUtils;

    public static void init(Activity activity) {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            DESIGN_WIDTH_PX = 1334f;
            DESIGN_HIGHT_PX = 750f;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidthPx = dm.widthPixels;
        screenhightPx = dm.heightPixels;
        designRatio = DESIGN_HIGHT_PX / DESIGN_WIDTH_PX;
        screenRatio = screenhightPx / screenWidthPx;
        // shrink the usable area so it keeps the design aspect ratio
        if (designRatio < screenRatio) {
            screenhightPx = screenWidthPx * designRatio;
        } else if (designRatio > screenRatio) {
            screenWidthPx = screenhightPx / designRatio;
        }
        // A new instance is created on every init call, replacing the previous one.
        bitmapUtils = new BitmapUtils(activity);
    }


    /**
     * Adding 0.5 before truncating rounds positive values to the nearest int: 10dp at density
     * 2.625 is 26.25 + 0.5 = 26.75, which gives 26.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * scaledDensity includes the user's font scale, so the result differs from px2dip when that
     * scale is not 1.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }


    // scales a size given in design pixels to the usable screen area
    private static Point calculatePx(float widthDesign, float heightDesign) {
        int widthReal;
        int heightReal;
        // After init's trimming, both axes scale by the same factor up to float error. Example:
        // with usable width 1080 in portrait, 706 design px gives 706/750*1080 = 1016.64, which
        // gives 1016.
        widthReal = (int) (widthDesign / DESIGN_WIDTH_PX * screenWidthPx);
        heightReal = (int) (heightDesign / DESIGN_HIGHT_PX * screenhightPx);
        Point point = new Point(widthReal, heightReal);
        return point;
    }


    /**
     * The getters from here on choose their design numbers by ORIENTATION, with landscape numbers
     * sized for the swapped 1334x750 canvas.
     */
    public static Point getContentArea() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return calculatePx(1000, 700);
        } else {
            return calculatePx(706, 1035);
        }
    }

    public static Point getTabButton() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return calculatePx(60, 150);
        } else {
            return calculatePx(150, 59);
        }
    }


    /**
     * Scales by width only and has no orientation branch, so 560 design px is used in both
     * orientations.
     */
    public static int getScrollWidht() {
        int width = (int) (560 / DESIGN_WIDTH_PX * screenWidthPx);
        return width;
    }


    /**
     * Scales by height only. Example: 27.5 design px on a usable height of 1921 is 27.5/1334*1921
     * ≈ 39.6, which gives 39.
     */
    public static int NoticeTextMargin() {
        int margin = (int) (27.5f / DESIGN_HIGHT_PX * screenhightPx);
        return margin;
    }


    public static Point tabButtonMargin() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return calculatePx(55, 100);
        } else {
            return calculatePx(71, 94);
        }
    }

    public static Point getTextBackground() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return calculatePx(830, 480);
        } else {
            return calculatePx(590, 706);
        }
    }

    public static Point textBackgroudMargin() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return calculatePx(115, 100);
        } else {
            return calculatePx(58, 144);
        }
    }

    public static Point textView() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return calculatePx(710, 445);
        } else {
            return calculatePx(546, 648);
        }
    }

    public static Point textViewMargin() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return calculatePx(175, 135);
        } else {
            return calculatePx(81, 175);
        }
    }

    public static Point gameContentArea() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return calculatePx(1024, 600);
        } else {
            return calculatePx(706, 969);
        }
    }

    /**
     * This getter and the next three have no orientation branch. The same design numbers are
     * measured against whichever canvas init chose.
     */
    public static Point imageview() {
        return calculatePx(602, 806);
    }

    public static Point imageviewMargin() {
        return calculatePx(52, 48);
    }


    public static Point getCloseButton() {
        return calculatePx(244, 98);
    }

    public static Point getLandScapeCloseButton() {
        return calculatePx(64, 64);
    }

    public static Point noMoreShow() {
        return calculatePx(220, 60);
    }

    public static int closeButtonMargin() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return (int) (591 / DESIGN_HIGHT_PX * screenhightPx);
        } else {
            return (int) (872 / DESIGN_HIGHT_PX * screenhightPx);
        }
    }

    /**
     * Landscape matches closeButtonMargin at 591. Only the portrait offset differs, 860 here
     * against 872.
     */
    public static int closeButtonMarginInGame() {
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            return (int) (591 / DESIGN_HIGHT_PX * screenhightPx);
        } else {
            return (int) (860 / DESIGN_HIGHT_PX * screenhightPx);
        }
    }


    /**
     * Picks the axis by comparing the ratios init computed from the untrimmed screen. Because
     * trimming makes both factors equal, every branch gives about the same size. Example: font 28
     * with usable width 1080 in portrait is 28*1080/750 = 40.32, which gives 40.
     */
    public static int getScaleFontSize(int fontSize) {
        int result;
        if (designRatio < screenRatio) {
            result = (int) (fontSize * (screenhightPx / DESIGN_HIGHT_PX));
        } else if (designRatio > screenRatio) {//适配左右两边有黑边
            result = (int) (fontSize * (screenWidthPx / DESIGN_WIDTH_PX));
        } else {
            result = (int) (fontSize * (screenWidthPx / DESIGN_WIDTH_PX));
        }
        return result;
    }

    /**
     * getPaddingX scales a horizontal design margin by width, and getPaddingY scales a vertical
     * one by height. Both truncate toward zero.
     */
    public static int getPaddingX(int margin) {
        return (int) (margin / DESIGN_WIDTH_PX * screenWidthPx);
    }

    public static int getPaddingY(int margin) {
        return (int) (margin / DESIGN_HIGHT_PX * screenhightPx);
    }


}
