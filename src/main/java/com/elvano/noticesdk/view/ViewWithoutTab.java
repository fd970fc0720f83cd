/*
 * Shows a single image notice over a dimmed full-screen backdrop, with a close button and, in
 * portrait, a no-more-show toggle. init reads the close and toggle texts from the
 * language-prefixed config, builds one click listener, then lays out the children for landscape or
 * portrait. The listener tells the children apart by view id: -1 is the close button, 233 the
 * image and 666 the toggle row. Closing reports CLICK_CLOSE, stores NoMoreShowTime when the toggle
 * is selected, and leaves removal to ViewWithoutTabModel.closeView.
 */
package com.elvano.noticesdk.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvano.android.framework.BitmapUtils;
import com.elvano.noticesdk.bean.ImageNotice;
import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.utils.DisplayUtlis;
import com.elvano.noticesdk.utils.FileUtils;
import com.elvano.noticesdk.utils.NoticeLog;
import com.elvano.noticesdk.utils.UserAction;
import com.elvano.noticesdk.utils.ViewUtils;

import java.io.File;
import java.io.IOException;

/**
 * Uses the contentArea, closeButton and closeText fields inherited from ViewWithTab, and builds
 * its own layout in the init overload below.
 */
public class ViewWithoutTab extends ViewWithTab {
	private RelativeLayout backgroundArea;
	private RelativeLayout noMoreShow;
	private UserAction userAction;
	private ViewWithoutTabModel viewWithoutTabModel;
	private ImageView imageView;

	private ImageNotice bean;
	/**
	 * Stays null in landscape, which the close handler allows for; in portrait one of the two
	 * toggle builders always sets it.
	 */
	public Button noMoreShowButton;
	/**
	 * initNoMoreShowWithText overwrites this with a marker string when the toggle images exist,
	 * and initNoMoreShow checks for that marker.
	 */
	public String noMoreShowText = "";

	/**
	 * Must be assigned before the builders run, because they attach it to the image, the toggle
	 * row and, through init, the close button.
	 */
	private View.OnClickListener clickListener;

	public ViewWithoutTab(Activity activity, ImageNotice bean) {
		super(activity);
		this.bean = bean;
	}

	public void init(UserAction userAction, ViewWithoutTabModel viewWithoutTabModel) {
		this.viewWithoutTabModel = viewWithoutTabModel;
		this.userAction = userAction;

		SharedPreferences preferences = getContext().getSharedPreferences(ConstantParam.LANG
				+ "NoticedSdkTotalConfig", Activity.MODE_PRIVATE);
		closeText = preferences.getString("knowkey", "");
		noMoreShowText = preferences.getString("untipkey", "");
		// If either text is empty, both are read again from the previous language's config, so a
		// non-empty current value is replaced as well.
		if (TextUtils.isEmpty(closeText) || TextUtils.isEmpty(noMoreShowText)) {
			// 用原先的方式获取一次
			SharedPreferences preferences_previous = getContext().getSharedPreferences(
					ConstantParam.LANGPREVIOUS + "NoticedSdkTotalConfig", Activity.MODE_PRIVATE);
			closeText = preferences_previous.getString("knowkey", "");
			noMoreShowText = preferences_previous.getString("untipkey", "");
		}
		NoticeLog.d("ViewWithoutTab:init:closeText:" + closeText + ",noMoreShowText:" + noMoreShowText);
		// Only logged; the layout is still built with whatever texts were found.
		if (TextUtils.isEmpty(closeText) || TextUtils.isEmpty(noMoreShowText)) {
			NoticeLog.d("ViewWithoutTab:init:ViewWithoutTab读取本地配置时,closeText和noMoreShowText有控制，认为是没有拉取到配置，不显示");
		}

		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Alpha 0x88 (136 of 255) dims whatever lies beneath to about half. Being clickable, the
		// backdrop consumes taps that miss its children.
		this.setBackgroundColor(Color.parseColor("#88000000"));
		this.setClickable(true);

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == -1) {
					if (ViewWithoutTab.this.userAction != null) {
						ViewWithoutTab.this.userAction.actionCallback(ConstantParam.YZNoticeActionType.CLICK_CLOSE, "");
					}

					// The time is stored only when the toggle is selected at close; CLICK_CLOSE
					// has already been reported either way.
					if (noMoreShowButton != null && noMoreShowButton.isSelected()) {
						NoticeLog.d("ViewWithoutTab:init:保存时间");
						SharedPreferences sharedPreferences = getContext().getSharedPreferences(
								ConstantParam.LANG + "NoticedSdkTotalConfig", Activity.MODE_PRIVATE);
						Editor edit = sharedPreferences.edit();
						edit.putLong("NoMoreShowTime", System.currentTimeMillis());
						edit.commit();
					}
					viewWithoutTabModel.closeView();
				} else if (v.getId() == 233) {
					if (ViewWithoutTab.this.userAction != null) {
						NoticeLog.d("ViewWithoutTab:init:bean :" + bean.toString());
						ViewWithoutTab.this.userAction.actionCallback(ConstantParam.YZNoticeActionType.CLICK_IMAGE,
								bean.getExtend());
					}
				} else if (v.getId() == 666) {
					// The button itself is not clickable, so taps land on the row and flip the
					// button's selected state, which the close handler later reads. The model is
					// given the new state too.
					boolean isSelect = noMoreShowButton.isSelected();
					NoticeLog.d("ViewWithoutTab:init:不在提示是否选中" + isSelect);
					noMoreShowButton.setSelected(!isSelect);
					viewWithoutTabModel.changeNoMoreShowButton(!isSelect);
                    userAction.actionCallback(ConstantParam.YZNoticeActionType.CLICK_NOMORE_TIPS_TODAY,"");
				}
			}
		};

		// ORIENTATION must be set before init. Landscape builds only the image and the close
		// button, with no toggle. Portrait builds the background, image, close button and toggle,
		// in that order.
		if (ConstantParam.ORIENTATION.equals(ConstantParam.LANDSCAPE)) {
			initLandScapeContentArea();
			initLandScapeCloseInGame();
			closeButton.setOnClickListener(clickListener);
		} else {
			initContentArea();
			initImageArea();
			initCloseButton();
			closeButton.setOnClickListener(clickListener);
			// This must come first: it creates the noMoreShow row that initNoMoreShow adds to, and
			// sets the marker that makes initNoMoreShow return early.
			initNoMoreShowWithText();
			initNoMoreShow();
		}

	}

	/**
	 * Places the close button at the top right of contentArea, so initLandScapeContentArea must
	 * already have created that area. It shows delete.png from the SDK folder and carries no text.
	 */
	private void initLandScapeCloseInGame() {
		closeButton = new Button(getContext());
		closeButton.setId(-1);
		Point point = DisplayUtlis.getLandScapeCloseButton();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, point.y);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(params);
		closeButton.setPadding(0, 0, 0, 0);
		DisplayUtlis.bitmapUtils.display(closeButton, FileUtils.folderPathToUse + "delete.png");
		this.contentArea.addView(closeButton);
	}

	/**
	 * The image fills the whole centred area. It prefers a cached file named from APPID_GAMEID,
	 * LANG, the notice id and its update value, and falls back to the image URL. For example, id
	 * "5" with update "2" gives NoticekeyImage52.png.
	 */
	private void initLandScapeContentArea() {
		contentArea = new RelativeLayout(getContext());
		Point point = DisplayUtlis.gameContentArea();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, point.y);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentArea.setLayoutParams(params);
		contentArea.setBackgroundColor(Color.RED);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(point.x, point.y);
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(imageParams);
		imageView.setId(233);
		imageView.setOnClickListener(clickListener);

		// 本地缓存图片存在时显示本地文件，否则使用网络地址
		String appIdAndGameId = ConstantParam.APPID + "_" + ConstantParam.GAMEID;
		File imageFile = new File(getContext().getExternalFilesDir(null) + "/notice/cache/resource/" + appIdAndGameId
				+ "/" + ConstantParam.LANG + "/NoticekeyImage" + bean.getId() + bean.getUpdate() + ".png");
		if (imageFile.exists()) {
			DisplayUtlis.bitmapUtils.display(imageView, imageFile.getAbsolutePath());
		} else {
			DisplayUtlis.bitmapUtils.display(imageView, bean.getImageUrl());
		}
		this.addView(contentArea);
		contentArea.addView(imageView);
	}

	@Override
	public void initContentArea() {
		this.contentArea = new RelativeLayout(getContext());
		Point point = DisplayUtlis.getContentArea();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, point.y);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.contentArea.setLayoutParams(params);
		this.contentArea.setBackgroundColor(Color.TRANSPARENT);

		backgroundArea = new RelativeLayout(getContext());
		Point bakPoint = DisplayUtlis.gameContentArea();
		RelativeLayout.LayoutParams bakParams = new RelativeLayout.LayoutParams(bakPoint.x, bakPoint.y);
		backgroundArea.setLayoutParams(bakParams);
		DisplayUtlis.bitmapUtils.display(backgroundArea, FileUtils.folderPathToUse + "gamebackground.png");
		this.contentArea.addView(backgroundArea);

		this.addView(this.contentArea);
	}

	/**
	 * Offsets the image by imageviewMargin inside contentArea. It makes the same cache-or-URL
	 * choice as landscape, but loads through a new BitmapUtils instead of
	 * DisplayUtlis.bitmapUtils.
	 */
	private void initImageArea() {
		imageView = new ImageView(getContext());
		Point point = DisplayUtlis.imageview();
		Point imageViewMargin = DisplayUtlis.imageviewMargin();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, point.y);
		params.setMargins(imageViewMargin.x, imageViewMargin.y, 0, 0);
		imageView.setLayoutParams(params);
		imageView.setId(233);
		imageView.setOnClickListener(clickListener);
		// 本地缓存图片存在时显示本地文件，否则使用网络地址
		String appIdAndGameId = ConstantParam.APPID + "_" + ConstantParam.GAMEID;
		File imageFile = new File(getContext().getExternalFilesDir(null) + "/notice/cache/resource/" + appIdAndGameId
				+ "/" + ConstantParam.LANG + "/NoticekeyImage" + bean.getId() + bean.getUpdate() + ".png");
		if (imageFile.exists()) {
			NoticeLog.d("viewWithoutTab:initImageArea:展示照片用的是本地文件:" + imageFile.getAbsolutePath());
			new BitmapUtils(getContext()).display(imageView, imageFile.getAbsolutePath());
		} else {
			NoticeLog.d("viewWithoutTab:initImageArea:展示照片用的是网络路径:" + bean.getImageUrl());
			new BitmapUtils(getContext()).display(imageView, bean.getImageUrl());
		}
		this.contentArea.addView(imageView);
	}

	/**
	 * Opening and closing both asset images (noticesdk/<orientation>notips_text.png and its
	 * _selected variant) only checks that they exist. If both open, an image button fills the row,
	 * the row is attached, and the marker goes into both texts. This runs after initCloseButton,
	 * so the close label keeps its configured text. If either image is missing, the button is
	 * reset to null and the row is left unattached for initNoMoreShow.
	 */
	private void initNoMoreShowWithText() {
		noMoreShow = new RelativeLayout(getContext());
		Point point = DisplayUtlis.noMoreShow();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, point.y);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noMoreShow.setLayoutParams(params);
		noMoreShow.setBackgroundColor(Color.TRANSPARENT);

		noMoreShow.setId(666);
		noMoreShow.setOnClickListener(clickListener);

		try {
			getContext().getAssets().open("noticesdk/" + ConstantParam.ORIENTATION + "notips_text.png").close();
			getContext().getAssets().open("noticesdk/" + ConstantParam.ORIENTATION + "notips_text_selected.png").close();
			noMoreShowButton = ViewUtils.creatNoMoreShowWithText(getContext());
			noMoreShowButton.setClickable(false);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(point.x, point.y);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			noMoreShowButton.setLayoutParams(lp);

			noMoreShow.addView(noMoreShowButton);
			this.contentArea.addView(noMoreShow);
			closeText = "防空处理";
			noMoreShowText = "防空处理";
		} catch (IOException e) {
			e.printStackTrace();
			noMoreShowButton = null;
		}

	}

	/**
	 * Text fallback: a square button whose side is the row height sits at the right and the
	 * configured text at the left, so a 300×40 row gets a 40×40 button. The row is attached at the
	 * end.
	 */
	private void initNoMoreShow() {
		if ("防空处理".equals(noMoreShowText)) {
			NoticeLog.d("viewWithoutTab:initNoMoreShow|使用了图片资源来显示今日不再提示");
			return;
		}
		noMoreShowButton = ViewUtils.creatNoMoreShowButton(getContext());
		noMoreShowButton.setClickable(false);
		Point point = DisplayUtlis.noMoreShow();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(point.y, point.y);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		noMoreShowButton.setLayoutParams(lp);

		noMoreShow.addView(noMoreShowButton);
		TextView showText = new TextView(getContext());
		showText.setBackgroundColor(Color.TRANSPARENT);
		showText.setText(noMoreShowText);
		showText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtlis.getScaleFontSize(24));
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlp.addRule(RelativeLayout.CENTER_VERTICAL);
		tlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		showText.setLayoutParams(tlp);

		noMoreShow.addView(showText);
		this.contentArea.addView(noMoreShow);
	}

	/**
	 * The button is centred horizontally and pushed down by closeButtonMarginInGame, with
	 * closeText drawn over close.png at a scaled 34px size. The SDK typeface is used when one is
	 * set.
	 */
	private void initCloseButton() {
		closeButton = new Button(getContext());
		closeButton.setId(-1);
		Point point = DisplayUtlis.getCloseButton();
		int marginInGame = DisplayUtlis.closeButtonMarginInGame();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, point.y);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, marginInGame, 0, 0);
		closeButton.setLayoutParams(params);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtlis.getScaleFontSize(34));
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setText(closeText);
		closeButton.setTextColor(Color.parseColor("#fefefe"));
		closeButton.setShadowLayer(0, 3, 3, Color.parseColor("#a6591b"));
		if (ConstantParam.TYPE_FACE != null) {
			closeButton.setTypeface(ConstantParam.TYPE_FACE);
		}
		DisplayUtlis.bitmapUtils.display(closeButton, FileUtils.folderPathToUse + "close.png");
		this.contentArea.addView(closeButton);
	}

}
