/*
 * Shows stored image notices as full-screen overlay windows, one per notice, and closes them in
 * reverse order. startInit first checks the saved "no more show" day and the stored id list, and
 * reports NOMORE_SHOW to the UserAction callback when either rules the display out. Otherwise
 * queryAndGetNoticeList rebuilds notices from two SharedPreferences files and sorts them. Each
 * notice becomes a ViewWithoutTab that is added to the WindowManager on the UI thread and recorded
 * in views, which closeView and changeNoMoreShowButton then walk. The back key on any view closes
 * the most recently added one and, if that view's noMoreShowButton is selected, stores the current
 * time as the suppression day.
 */
package com.elvano.noticesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.elvano.noticesdk.bean.ImageNotice;
import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.utils.DeviceUtil;
import com.elvano.noticesdk.utils.NoticeLog;
import com.elvano.noticesdk.utils.UserAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介绍:没有tab的布局类
 */
public class ViewWithoutTabModel {

	public ViewWithoutTab viewWithoutTab;
	public Activity mActivity;
	public UserAction action;
	/**
	 * Views attached to windowManager, in the order they were added; only the UI-thread runnables
	 * in startInit add to it, and closeView removes from its end.
	 */
	public List<ViewWithoutTab> views;
	public WindowManager windowManager;
	/**
	 * Always this; it is handed to each ViewWithoutTab through init.
	 */
	public ViewWithoutTabModel model;
	/**
	 * Replaced on every queryAndGetNoticeList call and null until the first one, so startInit must
	 * fill it before reading its size.
	 */
	public List<ImageNotice> notices;

	public ViewWithoutTabModel(Activity activity,
			UserAction action, WindowManager windowManager) {
		this.mActivity = activity;
		this.action = action;
		this.windowManager = windowManager;
		views = new ArrayList<ViewWithoutTab>();
		this.model = this;
	}

	/**
	 * Detaches the most recently added view and drops it from views, so repeated calls close
	 * notices last-in first-out; it does nothing when none is open. Notices are attached in
	 * ascending begin-time order, so the one with the latest begin closes first.
	 */
	public void closeView() {
		if (views == null) {
			return;
		}
		else if(views.size() == 0){
			return;
		}
		windowManager.removeView(views.get(views.size()-1));
		views.remove(views.get(views.size()-1));
	}

	public void startInit() {
		DeviceUtil.setLanguage(mActivity);
		SharedPreferences sp = mActivity.getSharedPreferences(ConstantParam.LANG
				+ "NoticedSdkTotalConfig",
				Context.MODE_PRIVATE);
		boolean ignoreTime = sp.getBoolean("IngoreTime", false);
		if (!ignoreTime) {
			long showTime = sp.getLong("NoMoreShowTime", 0);
			// Both values are whole days since the epoch (86,400,000 ms per day), so the day
			// boundary is UTC midnight. A stored time of 0 gives shownDay = 0 and never suppresses.
			long today = System.currentTimeMillis() / (24 * 60 * 60 * 1000);
			long shownDay = showTime / (24 * 60 * 60 * 1000);
			// Same day number, e.g. today = shownDay = 19000, means "no more show" was chosen today.
			if ((today - shownDay) < 1) {
				NoticeLog.d("ViewWithoutTabModel:startInit:游戏内公告不显示，今天用户点击了不再显示");
				action.actionCallback(
						ConstantParam.YZNoticeActionType.NOMORE_SHOW,
						"游戏内公告不显示，今天用户点击了不再显示");
				return;
			}
		}
		String idString = sp.getString("NoticeIdList", "");
		if (TextUtils.isEmpty(idString) || TextUtils.isEmpty(ConstantParam.ORIENTATION)) {
			NoticeLog.d("ViewWithoutTabModel:startInit:游戏内公告不显示，ids或者方向为空");
			action.actionCallback(
					ConstantParam.YZNoticeActionType.NOMORE_SHOW,
					"游戏内公告不显示，ids或者方向为空");
			return;
		}
		queryAndGetNoticeList(mActivity);
		if (notices.size() == 0) {
			NoticeLog.d("ViewWithoutTabModel:startInit:游戏内公告不显示，查询获取的公告列表为0");
			action.actionCallback(
					ConstantParam.YZNoticeActionType.NOMORE_SHOW,
					"游戏内公告不显示，查询获取的公告列表为0");
			return;
		}
		// Both flags are cleared once there is something to show, before any view is attached, so
		// an earlier suppression is forgotten here and only a new back-key press with the button
		// selected sets it again.
		sp.edit().putBoolean("IngoreTime", false).commit();
		sp.edit().putLong("NoMoreShowTime", 0).commit();
		for (int i = 0; i < notices.size(); i++) {
			final ViewWithoutTab tab = new ViewWithoutTab(mActivity, notices.get(i));
			NoticeLog.d("ViewWithoutTabModel:startInit:tab:"+notices.get(i).toString());
			tab.init(action,model);
			// A notice whose init left either button label empty is skipped and never attached.
			if (TextUtils.isEmpty(tab.closeText)
					|| TextUtils.isEmpty(tab.noMoreShowText)) {
				NoticeLog.d("ViewWithoutTabfor循环时,closeText或noMoreShowText有空值，continue");
				continue;
			}
			tab.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-up of back acts, so one press closes one view instead of two
					// (down and up); both branches return false and leave the event unconsumed.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						if (tab.noMoreShowButton != null && tab.noMoreShowButton.isSelected()) {
							NoticeLog.d("ViewWithoutTabModel:startInit:保存时间");
							// Stores the full millisecond time; startInit turns it into a day
							// number on the next run.
							tab.getContext().getSharedPreferences(ConstantParam.LANG+"NoticedSdkTotalConfig",
									Context.MODE_PRIVATE).edit()
									.putLong("NoMoreShowTime", System.currentTimeMillis()).commit();
						}
						closeView();
						return false;
					}else {
						return false;
					}
				} 
			});
			// Attaching is posted to the UI thread, and views is updated in the same runnable just
			// before addView, so it lists only views whose attach has already run.
			mActivity.runOnUiThread(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					LayoutParams lp = new LayoutParams();
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.MATCH_PARENT;
					lp.format = PixelFormat.TRANSPARENT;
					lp.flags = LayoutParams.FLAG_FULLSCREEN;
					views.add(tab);
					windowManager.addView(tab, lp);
				}
			});
		}
	}
	

	/**
	 * Reads the id list and, for each id, the notice JSON stored under that id in the second
	 * preferences file; ids with no entry or not of type 2 are left out.
	 */
	public void queryAndGetNoticeList(Context context) {
		notices = new ArrayList<ImageNotice>();
		SharedPreferences noticedSdkTotalConfig = context.getSharedPreferences(ConstantParam.LANG
				+ "NoticedSdkTotalConfig",
				Context.MODE_PRIVATE);
		SharedPreferences noticedSdkNoticeListJsonObject = context.getSharedPreferences(ConstantParam.LANG
				+ "NoticedSdkNoticeListJsonObject",
				Context.MODE_PRIVATE);
		String content = noticedSdkTotalConfig.getString("NoticeIdList", "");
		// An id list without a bar is taken as a single id.
		if (!content.contains("|")) {
			addNoticeBean(content, noticedSdkNoticeListJsonObject);
		}
		if (content.contains("|")) {
			// split takes a regex, so the bar is escaped; "12|34" gives ids 12 and 34.
			String[] ids = content.split("\\|");
			for (int i = 0; i < ids.length; i++) {
				addNoticeBean(ids[i], noticedSdkNoticeListJsonObject);
			}
		}
		
		if (notices.size() == 0) {
			return;
		}
		// Sorts by begin time, then id, both ascending. For equal begins 100, id 3 comes before id
		// 5. A non-numeric begin or id counts as Integer.MAX_VALUE, greater than every number.
		Collections.sort(notices, new Comparator<ImageNotice>() {

			@Override
			public int compare(ImageNotice lhs, ImageNotice rhs) {
				int beginTime1 = ViewWithTabModel.toSortValue(lhs.getBegin(), Integer.MAX_VALUE);
				int beginTime2 = ViewWithTabModel.toSortValue(rhs.getBegin(), Integer.MAX_VALUE);
				int id1 = ViewWithTabModel.toSortValue(lhs.getId(), Integer.MAX_VALUE);
				int id2 = ViewWithTabModel.toSortValue(rhs.getId(), Integer.MAX_VALUE);
				if (beginTime1>beginTime2) {
					return 1;
				}
				else if(beginTime1 == beginTime2){
					if (id1>id2) {
						return 1;
					} else if (id1 == id2) {
						return 0;
					} else {
						return -1;
					}
				}
				else {
					return -1;
				}
				
			}
		});
	}

	/**
	 * Parses one stored notice. The id and content fields are required, and content is itself a
	 * JSON string holding imageUrl (required) and extent (optional, default empty); missing time
	 * fields become "-1". Any parse failure is printed and the notice is skipped.
	 */
	private void addNoticeBean(String id, SharedPreferences sp) {
		String obStr = sp.getString(id, "");
		if (TextUtils.isEmpty(obStr)) {
			return;
		}
		JSONObject obj;
		try {
			obj = new JSONObject(obStr);
			String type = obj.getString("type");
			// type "2" is an image notice
			if (type.equals("2")) {
				String noticeId = obj.getString("id");
				String begin = obj.optString("begintime", "-1");
				String end = obj.optString("endtime", "-1");
				String updateTime = obj.optString("updatetime", "-1");
				String cont = obj.getString("content");
				JSONObject cobj = new JSONObject(cont);
				String imageUrl = cobj.getString("imageUrl");
				String contentUrl = cobj.optString("extent", "");
				ImageNotice notice = new ImageNotice(noticeId, begin, end,
						updateTime, contentUrl, imageUrl);
				notices.add(notice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Applies one selected state to the noMoreShowButton of every attached view, so all open
	 * notices agree; null entries are skipped.
	 */
	public void changeNoMoreShowButton(boolean isSelected) {
		NoticeLog.d(
				"不在提示将要的状态" + isSelected);
		if (views == null) {
			return;
		}
		if (views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				ViewWithoutTab tab = views.get(i);
					if (tab == null) {
						continue;
					}else {
						tab.noMoreShowButton.setSelected(isSelected);
					}
				}
			} else {
				return;
			}

	}
	
}
