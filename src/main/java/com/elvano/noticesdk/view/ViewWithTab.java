/*
 * Builds a full-screen notice panel: a dimmed overlay holding a centred content area with a
 * background image, a row or column of tab buttons, a text background, a non-swipeable pager of
 * ListViews and a close button. init reads the title, close text and tab count from
 * language-specific SharedPreferences, has the model load the tabs and their ListViews, then
 * builds the views in a fixed order because every later view is added into contentArea. One shared
 * click listener handles both the close button, recognised by id -1, and the tab buttons, whose
 * ids equal their tab index and pager position. The back key is routed to a stored key listener
 * instead of the normal dispatch.
 */
package com.elvano.noticesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvano.noticesdk.bean.NoticeTab;
import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.utils.DisplayUtlis;
import com.elvano.noticesdk.utils.FileUtils;
import com.elvano.noticesdk.utils.NoticeLog;
import com.elvano.noticesdk.utils.UserAction;
import com.elvano.noticesdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewWithTab extends RelativeLayout {
    /**
     * 这是包含背景图的区域的视图
     */
    public RelativeLayout contentArea;
    /**
     * 这是标签区域视图
     */
    private HorizontalScrollView horizontalScrollView;
    /**
     * 这是标签区域视图（纵向排列）
     */
    private ScrollView scrollView;
    /**
     * 这是关闭按钮
     */
    public Button closeButton;
    /**
     * 公告详情背景
     */
    private RelativeLayout textBackground;
    /**
     * 这是点击标签后，显示正文的区域，可以切换显示不同正文
     */
    private ViewPagerWithoutScroll viewPager;
    /**
     * Pages shown by the pager, copied from the model in initTextViews; position i belongs to tab
     * i.
     */
    private List<ListView> viewPagerViews;
    /**
     * 存储标签按钮
     */
    public List<NoticeTab> tabs;

    /**
     * 判断是否是默认的通的情况
     */
    public boolean isDefault = false;
    /**
     * 记录当前选中的按钮
     */
    private Button selectButton;

    /**
     * Supplies the tab list, the per-tab ListViews and closeView; set in init before initData uses
     * it.
     */
    private ViewWithTabModel model;
    /**
     * Optional; when null, clicks still work but no action callbacks are reported.
     */
    private UserAction action;

    /**
     * 关闭按钮和标签按钮的点击监听
     */
    private View.OnClickListener listener;
    /**
     * 返回键监听
     */
    public OnKeyListener mOnKeyListener = null;
    /**
     * 公告列表标题文字
     */
    private String noticeTitle = "";
    /**
     * 关闭按钮文字
     */
    public String closeText = "";
    /**
     * Kept for the model query in initData, which needs an Activity rather than a plain Context.
     */
    public Activity activity;

    /**
     * FileUtils is initialised here because later steps load images from
     * FileUtils.folderPathToUse.
     */
    public ViewWithTab(Activity context) {
        super(context);
        activity = context;
        FileUtils.init(context);
    }

    /**
     * 初始化界面的方法，相当于完成对公告列表的布局
     */
    public void init(UserAction action, ViewWithTabModel model) {
        // Both must be set before initData runs, since it calls the model and the listener reads
        // action.
        this.model = model;
        this.action = action;
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 填满父布局
        setBackgroundColor(Color.parseColor("#88000000"));
        setClickable(true);

        // Shared by the close button and all tab buttons; a tab click clears the old selection,
        // selects the clicked button and switches the pager to the page whose index equals the
        // button id.
        listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                //        判断是否是关闭按钮来关闭公告
                if (v.getId() == -1) {
                    if (ViewWithTab.this.action != null) {
                        ViewWithTab.this.action.actionCallback(ConstantParam.YZNoticeActionType.CLICK_CLOSE, "");
                    }
                    // Closing is left to the model; this view does not remove itself.
                    ViewWithTab.this.model.closeView();
                } else {
                    //按钮id与在tabs 数组中的下标一致
                    if (ViewWithTab.this.action != null) {
                        ViewWithTab.this.action.actionCallback(ConstantParam.YZNoticeActionType.CLICK_TABBUTTON, "");
                    }
                    //点击标签按钮实现切换
                    selectButton.setSelected(false);
                    selectButton = (Button) v;
                    selectButton.setSelected(true);
                    //不需要滑动效果实现左右tab页切换
                    viewPager.setCurrentItem(v.getId(), false);

                }

            }
        };

        //        初始化数据
        int count = initData();
        // On zero tabs nothing is built, so closeButton stays null and no click listener is
        // attached.
        if (count == 0) {
            NoticeLog.d("initData\u540e\uff0c\u516c\u544a\u5217\u8868\u4e3a0");
            return;
        }
        //        加载背景图
        initContentArea();
        // Landscape shows a vertical tab column and no title; every other orientation gets a
        // horizontal tab row plus the title.
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            initLandScapeTab();
        } else {
            initListTab();
            initNoticeTitle();
        }

        //加载文本背景图
        initTextBackground();
        //  添加文本视图
        initTextViews();
        //  添加关闭按钮
        initCloseButton();
        //监听事件
        closeButton.setOnClickListener(listener);

    }

    /**
     * 初始化标题
     */
    private void initNoticeTitle() {
        // The title sits at the top of contentArea, centred horizontally, with its top margin from
        // DisplayUtlis.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, DisplayUtlis.NoticeTextMargin(), 0, 0);

        TextView noticeText = new TextView(getContext());
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtlis.getScaleFontSize(34));
        noticeText.setGravity(Gravity.CENTER);//居中处理
        noticeText.setPadding(0, 0, 0, 0);
        noticeText.setBackgroundColor(Color.TRANSPARENT);
        noticeText.setTextColor(Color.WHITE);
        noticeText.setText(noticeTitle);

        noticeText.setLayoutParams(params);
        if (ConstantParam.TYPE_FACE != null) {
            noticeText.setTypeface(ConstantParam.TYPE_FACE);
        }
        contentArea.addView(noticeText);
    }

    /**
     * 初始化公告列表数据
     *
     * @return 标签数量
     */
    private int initData() {
        // Preference files are keyed by language, so "noticekey", "knowkey" and "TabCounts" are
        // read per language.
        SharedPreferences pres = getContext().getSharedPreferences(
                ConstantParam.LANG + "NoticedSdkTotalConfig", Context.MODE_PRIVATE);
        // -1 marks a missing tab count and is turned into the default case further down.
        int count = pres.getInt("TabCounts", -1);
        noticeTitle = pres.getString("noticekey", "");
        closeText = pres.getString("knowkey", "");
        NoticeLog.d("ConstantParam.LANGPREVIOUS:" + ConstantParam.LANGPREVIOUS + ",ConstantParam.LANG:" + ConstantParam.LANG);
        // If either string is missing for the current language, both are reloaded from the
        // previous language's file, so title and close text always come from the same file.
        if (TextUtils.isEmpty(noticeTitle) || TextUtils.isEmpty(closeText)) {
            SharedPreferences pres2 = getContext().getSharedPreferences(
                    ConstantParam.LANGPREVIOUS + "NoticedSdkTotalConfig", Context.MODE_PRIVATE);
            noticeTitle = pres2.getString("noticekey", "");
            closeText = pres2.getString("knowkey", "");
        }
        NoticeLog.d("noticeTitle:" + noticeTitle + ",closeText:" + closeText);
        // Both texts are required; when either is still empty, tabs is set to an empty list and 0
        // is returned, which stops init before any view is built.
        if (TextUtils.isEmpty(noticeTitle) || TextUtils.isEmpty(closeText)) {
            NoticeLog.d("\u8bfb\u53d6\u672c\u5730\u914d\u7f6e\u65f6,noticeTitle\u548ccloseText\u6709\u63a7\u5236\uff0c\u8ba4\u4e3a\u662f\u6ca1\u6709\u62c9\u53d6\u5230\u914d\u7f6e\uff0c\u4e0d\u663e\u793a");
            tabs = new ArrayList<NoticeTab>();
            return 0;
        }
        // A missing count becomes a single tab with isDefault set, which the model receives in its
        // query.
        if (count == -1) {
            count = 1;
            isDefault = true;
        }

        // The model fills its tabs and viewPagerViews; tabs is read only after this call.
        model.queryAndGetNoticeList(activity, count, isDefault);
        tabs = model.tabs;
        viewPagerViews = new ArrayList<ListView>();
        // The count returned is what the model produced, so it can also be 0 even when both texts
        // were found.
        return tabs.size();
    }

    /**
     * 添加内容区域
     */
    public void initContentArea() {
        // Must run before the tab, text and close views are created, because all of them are added
        // into contentArea.
        contentArea = new RelativeLayout(getContext());
        Point rect = DisplayUtlis.getContentArea();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.x,
                rect.y);
        lp.addRule(CENTER_IN_PARENT);
        contentArea.setLayoutParams(lp);
        DisplayUtlis.bitmapUtils.display(contentArea, FileUtils.folderPathToUse + "background.png");
        addView(contentArea);
    }

    /**
     * 初始化标签按钮,标签纵向排列在滚动视图中
     */
    public void initLandScapeTab() {
        scrollView = new ScrollView(getContext());
        Point buttonSize = DisplayUtlis.getTabButton();
        // Three button heights are reserved; with more tabs, the rest are reached by scrolling.
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(
                buttonSize.x, buttonSize.y * 3);// 注意底下的按钮要能显示，高度要够
        Point margin = DisplayUtlis.tabButtonMargin();
        plp.setMargins(margin.x, margin.y, 0, 0);
        scrollView.setLayoutParams(plp);
        scrollView.setVerticalScrollBarEnabled(false);

        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout lv = new LinearLayout(getContext());
        lv.setOrientation(LinearLayout.VERTICAL);
        lv.setLayoutParams(llp);

        // A single tab with id "666" returns before the column is attached, so no tab buttons
        // exist and selectButton stays null.
        if (tabs.size() == 1 && "666".equals(tabs.get(0).getId())) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            Button button = ViewUtils.createButton(getContext());
            if (i == 0) {//第一个按钮默认选中
                selectButton = button;
                selectButton.setSelected(true);
            }
            // The id is the tab index and is reused as the pager position in the listener; -1
            // stays reserved for the close button.
            button.setId(i);
            button.setText(tabs.get(i).getName());
            button.setOnClickListener(listener);
            lv.addView(button);
        }

        scrollView.addView(lv);
        contentArea.addView(scrollView);

    }

    /**
     * 初始化标签按钮,标签横向排列在滚动视图中
     */
    public void initListTab() {
        // Same flow as the landscape column, but the strip width comes from getScrollWidht and its
        // height is one button.
        horizontalScrollView = new HorizontalScrollView(getContext());

        Point tabButtonSize = DisplayUtlis.getTabButton();
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(DisplayUtlis.getScrollWidht(), tabButtonSize.y);
        Point margin = DisplayUtlis.tabButtonMargin();
        llp.setMargins(margin.x, margin.y, 0, 0);
        horizontalScrollView.setLayoutParams(llp);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        LinearLayout linLayout = new LinearLayout(getContext());
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        linLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NoticeLog.d("tabs.size() :" + tabs.size());
        // As in landscape, a single tab with id "666" leaves the tab strip unattached and no
        // button selected.
        if (tabs.size() == 1 && "666".equals(tabs.get(0).getId())) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            Button button = ViewUtils.createButton(getContext());
            if (i == 0) {//第一个按钮默认选中
                selectButton = button;
                selectButton.setSelected(true);
            }
            button.setId(i);
            button.setText(tabs.get(i).getName());
            NoticeLog.d("tabs :" + tabs.get(i).toString());
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
            linLayout.addView(button);

        }
        horizontalScrollView.addView(linLayout);
        contentArea.addView(horizontalScrollView);
    }

    /**
     * 初始化公告文字背景图
     */
    public void initTextBackground() {
        // Size and margin come from DisplayUtlis, and the image is loaded from the same folder as
        // the main background.
        textBackground = new RelativeLayout(getContext());
        Point rect = DisplayUtlis.getTextBackground();
        Point margin = DisplayUtlis.textBackgroudMargin();
        RelativeLayout.LayoutParams textBackgroundParams = new RelativeLayout.LayoutParams(
                rect.x, rect.y);
        textBackgroundParams.setMargins(margin.x, margin.y, 0, 0);
        textBackground.setLayoutParams(textBackgroundParams);
        DisplayUtlis.bitmapUtils.display(textBackground, FileUtils.folderPathToUse + "text-background.png");
        contentArea.addView(textBackground);
    }

    /**
     * 添加显示内容的视图
     */
    public void initTextViews() {
        Point pagerSize = DisplayUtlis.textView();
        Point marginTextView = DisplayUtlis.textViewMargin();
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(pagerSize.x, pagerSize.y);
        // Landscape offsets the pager from the left to clear the tab column; portrait centres it
        // horizontally below the tab row.
        if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
            pagerParams.setMargins(marginTextView.x, marginTextView.y, 0, 0);
        } else {
            pagerParams.setMargins(0, marginTextView.y, 0, 0);
            pagerParams.addRule(CENTER_HORIZONTAL);
        }
        viewPager = new ViewPagerWithoutScroll(getContext());
        viewPager.setLayoutParams(pagerParams);
        viewPager.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // Keeps up to ten pages on each side of the current one attached instead of destroying
        // them when switching tabs.
        viewPager.setOffscreenPageLimit(10);
        // Requires model.viewPagerViews to hold at least tabs.size() entries; page i is taken from
        // model entry i.
        for (int i = 0; i < tabs.size(); i++) {
            viewPagerViews.add(model.viewPagerViews.get(i));
        }
        contentArea.addView(viewPager);
        // The adapter adds and removes the prebuilt ListViews directly, so each page object is the
        // view itself, which is why isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return viewPagerViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(viewPagerViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int pos) {
                container.addView(viewPagerViews.get(pos));
                return viewPagerViews.get(pos);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                // Null observers are ignored instead of being passed to the base class.
                if (observer != null) {
                    super.unregisterDataSetObserver(observer);
                }
            }
        });

    }

    /**
     * 添加关闭按钮
     */
    private void initCloseButton() {
        // The id -1 is how the shared listener tells the close button apart from tab buttons,
        // whose ids start at 0.
        closeButton = new Button(getContext());
        closeButton.setId(-1);
        Point closeButtonSize = DisplayUtlis.getCloseButton();
        int closeButtonMarginTop = DisplayUtlis.closeButtonMargin();
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeButtonSize.x, closeButtonSize.y);
        closeButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        closeButtonParams.setMargins(0, closeButtonMarginTop, 0, 0);
        closeButton.setLayoutParams(closeButtonParams);
        // Uses the same scaled 34 size as the title so both texts match.
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtlis.getScaleFontSize(34));
        closeButton.setGravity(Gravity.CENTER);//居中处理
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setText(closeText);
        closeButton.setTextColor(Color.parseColor("#fefefe"));
        closeButton.setShadowLayer(0f, 3, 3, Color
                .parseColor("#a6591b"));
        if (ConstantParam.TYPE_FACE != null) {
            closeButton.setTypeface(ConstantParam.TYPE_FACE);
        }
        DisplayUtlis.bitmapUtils.display(closeButton, FileUtils.folderPathToUse + "close.png");
        contentArea.addView(closeButton);
    }

    /**
     * 处理返回键，[说明，这地方的ViewWithTab继承的是RelativeLayout,不是Activity]
     *
     * @param event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event, both press and release, is consumed and forwarded to the stored
        // listener when one is set; without a listener it falls through to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mOnKeyListener != null) {
                mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // The listener is kept only in mOnKeyListener and is not passed to View's own handling, so
        // it receives just the back key events forwarded above.
        mOnKeyListener = l;
    }
}
