/*
 * Builds a full-screen tabbed notice overlay from notices and tab settings cached in
 * SharedPreferences, and shows it through the WindowManager. startInit checks the cached id list
 * and the orientation, creates a ViewWithTab, passes this model to its init, and adds the view on
 * the UI thread. queryAndGetNoticeList rebuilds the public viewPagerViews, notices and tabs lists,
 * one ListView per tab. The isByUser flag decides two things: whether an empty cache still shows a
 * view, and whether dismissing it stores a no-more-show time.
 */
package com.elvano.noticesdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvano.noticesdk.adapter.WebViewAdapter;
import com.elvano.noticesdk.bean.Notice;
import com.elvano.noticesdk.bean.NoticeTab;
import com.elvano.noticesdk.constant.ConstantParam;
import com.elvano.noticesdk.utils.DisplayUtlis;
import com.elvano.noticesdk.utils.NoticeLog;
import com.elvano.noticesdk.utils.UserAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ViewWithTabModel {
	/**
	 * Created by startInit; closeView and the back-key listener remove it from windowManager, so
	 * they expect it to have been added.
	 */
	public ViewWithTab viewWithTab;

	public Activity mActivity;
	public UserAction action;
	public WindowManager windowManager;
	/**
	 * Always this instance; it is handed to ViewWithTab.init.
	 */
	public ViewWithTabModel model;

	/**
	 * Parallel lists rebuilt on each queryAndGetNoticeList call: tabs.get(i) labels
	 * viewPagerViews.get(i), and notices holds every cached type "1" notice in sorted order.
	 */
	public List<ListView> viewPagerViews;
	public List<Notice> notices;
	public List<NoticeTab> tabs;
	public boolean hasSaveNearTime;
	/**
	 * True for an on-demand showing: the overlay is built even without cached ids, and dismissing
	 * it writes no time.
	 */
	public boolean isByUser;

	public ViewWithTabModel(Activity activity, UserAction action, WindowManager windowManager) {
		// Defaults to an automatic showing.
		this(activity, action, windowManager, false);
	}

	
	
	public ViewWithTabModel(Activity activity, UserAction action, WindowManager windowManager, boolean isByUser) {
		this.mActivity = activity;
		this.action = action;
		this.windowManager = windowManager;
		this.model = this;
		this.isByUser = isByUser;
	}

	/**
	 * For automatic showings this stores the dismissal time under NoticeNoMoreShowTime in the
	 * language-prefixed config, as the back-key listener does.
	 */
	public void closeView() {
		windowManager.removeView(viewWithTab);
		if (isByUser) {
			return;
		}
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences(ConstantParam.LANG
				+ "NoticedSdkTotalConfig", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putLong("NoticeNoMoreShowTime", System.currentTimeMillis());
		edit.commit();
	}

	public void startInit() {
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences(ConstantParam.LANG
				+ "NoticedSdkTotalConfig", Context.MODE_PRIVATE);
		String ids = sharedPreferences.getString("NoticeIdList", "");
		// A missing id list or orientation stops automatic showings with NOMORE_SHOW. User
		// showings continue, and derive the orientation from the current configuration when it is
		// the missing part.
		if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(ConstantParam.ORIENTATION)) {
			if (!isByUser) {
				action.actionCallback(ConstantParam.YZNoticeActionType.NOMORE_SHOW, "本地ids或者方向为空");
				NoticeLog.d("本地ids或者方向为空,ids:" + ids + ",方向:" + ConstantParam.ORIENTATION);
				return;
			} else {
				if (TextUtils.isEmpty(ConstantParam.ORIENTATION)) {
					// A configuration that is neither landscape nor portrait sets no value and
					// leaves ORIENTATION empty, but DisplayUtlis.init still runs.
					if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						ConstantParam.ORIENTATION = ConstantParam.LANDSCAPE;
					} else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						ConstantParam.ORIENTATION = ConstantParam.PORTRAIT;
					}
					DisplayUtlis.init(mActivity);
				}
			}
		}

		viewWithTab = new ViewWithTab(mActivity);
		viewWithTab.init(action, model);
		// No tabs after ViewWithTab.init means there is nothing to show, so NOMORE_SHOW is
		// reported and the view is never added.
		if (viewWithTab.tabs.size() == 0) {
			action.actionCallback(ConstantParam.YZNoticeActionType.NOMORE_SHOW, "view的init之后，tabs的size为0");
			NoticeLog.d("view的init之后，tabs的size为0");
			return;
		}

		viewWithTab.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release of Back acts, so one press removes the view once instead of
				// on both down and up. Returning false lets the event continue to other handlers.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					windowManager.removeView(v);
					if (!isByUser) {
						SharedPreferences sharedPreferences = mActivity.getSharedPreferences(ConstantParam.LANG
								+ "NoticedSdkTotalConfig", Context.MODE_PRIVATE);
						Editor edit = sharedPreferences.edit();
						edit.putLong("NoticeNoMoreShowTime", System.currentTimeMillis());
						edit.commit();
					}
				}
				return false;
			}
		});

		// Posting addView keeps the window change on the UI thread, and it runs only after the key
		// listener has been set.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
				wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				// A transparent format shows the activity wherever the view draws nothing.
				wmParams.format = PixelFormat.TRANSPARENT;
				wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				windowManager.addView(viewWithTab, wmParams);
			}
		});
	}

	@TargetApi(11)
	public void queryAndGetNoticeList(Activity activity, int count, boolean showAll) {
		viewPagerViews = new ArrayList<ListView>();
		notices = new ArrayList<Notice>();
		tabs = new ArrayList<NoticeTab>();
		// 通过上一个界面直接获取ID列表，进行本地查询

		SharedPreferences noticedSdkTotalConfig = activity.getSharedPreferences(ConstantParam.LANG
				+ "NoticedSdkTotalConfig", Context.MODE_PRIVATE);

		SharedPreferences noticedSdkNoticeListJsonObject = activity.getSharedPreferences(ConstantParam.LANG
				+ "NoticedSdkNoticeListJsonObject", Context.MODE_PRIVATE);

		String noticeIdList = noticedSdkTotalConfig.getString("NoticeIdList", "");

		// 循环本地可用的ID的List，通过取SharedPreferences获取字符串
		if (!noticeIdList.contains("|") && !TextUtils.isEmpty(noticeIdList)) {
			addNoticeBean(noticeIdList, noticedSdkNoticeListJsonObject);
		} else if (noticeIdList.contains("|")) {
			String[] ids = noticeIdList.split("\\|");
			for (int i = 0; i < ids.length; i++) {
				addNoticeBean(ids[i], noticedSdkNoticeListJsonObject);
			}
		}

		// 对notice 数组按照开始时间、id排序

		if (notices.size() >= 2) {
			// Sorts newest begin time first, then larger id first. For example, begins 200 and 100
			// give 200 first. A missing begin time arrives as "-1", so it sorts last. Non-numeric
			// values count as Integer.MIN_VALUE, so they sort after every number.
			Collections.sort(notices, new Comparator<Notice>() {
				@Override
				public int compare(Notice arg0, Notice arg1) {
					int begin0 = toSortValue(arg0.getBegin(), Integer.MIN_VALUE);
					int begin1 = toSortValue(arg1.getBegin(), Integer.MIN_VALUE);
					int id0 = toSortValue(arg0.getId(), Integer.MIN_VALUE);
					int id1 = toSortValue(arg1.getId(), Integer.MIN_VALUE);

					// Values are compared as ints, not strings, so begin "10" sorts before "9".
					if (begin0 > begin1) {
						return -1;
					} else if (begin0 == begin1) {
						if (id0 > id1) {
							return -1;
						} else if (id0 == id1) {
							return 0;
						} else {
							return 1;
						}
					} else {
						return 1;
					}
				}

			});
		} else if (notices.size() == 0) {
			NoticeLog.d("查询完本地的公告后，公告集合为0");
			// With no notices, count becomes 1 so the loop below runs once: a user showing gets
			// one placeholder tab, and other showings return on the first pass.
			count = 1;
		}

		// 循环tab的list，通过取SharedPreferences获取字符串，拿到tabid和tabbname，组成一组notice
		SharedPreferences sharedPreferences = activity.getSharedPreferences(ConstantParam.LANG + "NoticedSdkTAB",
				Context.MODE_PRIVATE);
		for (int i = 0; i < count; i++) {
			JSONObject jsonObject;
			String tabId = null;
			String tabName = null;
			ListView mListView;
			WebViewAdapter webViewAdapter;
			NoticeTab mTab = null;
			// User showing with nothing cached: one tab "666" whose only entry is a Notice built
			// from the activity.
			if (isByUser && notices.size() == 0) {
				mTab = new NoticeTab("666", "公告");
				notices.add(new Notice(activity));
				webViewAdapter = new WebViewAdapter(activity, notices);
			} else {
				if (notices.size() == 0) {
					return;
				}
				if (showAll) {
					mTab = new NoticeTab("666", "公告");
					webViewAdapter = new WebViewAdapter(activity, notices);
				} else {
					// Tab slots are stored under keys "1" to count as JSON holding tabId and
					// tabName. An empty slot is skipped, which also passes over the fallback
					// below.
					String string = sharedPreferences.getString("" + (i + 1), "");
					if (TextUtils.isEmpty(string)) {
						continue;
					}

					try {
						jsonObject = new JSONObject(string);
						tabId = jsonObject.getString("tabId");
						tabName = jsonObject.getString("tabName");
						mTab = new NoticeTab(tabId, tabName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<Notice> mDatas = new ArrayList<Notice>();
					for (int j = 0; j < notices.size(); j++) {
						// A tab config that could not be read leaves mTab null and matches no notice.
						if (mTab != null && notices.get(j).getTabId().equals(mTab.getId())) {
							mDatas.add(notices.get(j));
						}
					}
					if (mDatas.size() == 0) {
						// When the last slot still leaves no tab built, showAll is set and i
						// stepped back, so the final pass repeats with every notice under tab
						// "666". For example, with count 3 and no notice matching any slot, one
						// tab holds all notices.
						if (!showAll && i == count - 1 && tabs.size() == 0) {
							showAll = true;
							i--;
							continue;
						} else {
							continue;
						}
					}
					webViewAdapter = new WebViewAdapter(activity, mDatas);
				}
			}

			// Each list has no overscroll effect, no scrollbar, a transparent background and no
			// dividers.
			mListView = new ListView(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mListView.setLayoutParams(params);
			mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			mListView.setVerticalScrollBarEnabled(false);
			mListView.setBackgroundColor(Color.TRANSPARENT);
			mListView.setAdapter(webViewAdapter);
			mListView.setDividerHeight(0);

			// Both lists grow together, so their indexes keep matching.
			tabs.add(mTab);
			viewPagerViews.add(mListView);
			if (!showAll && i == count - 1 && tabs.size() == 0) {
				showAll = true;
				i--;
				continue;
			}
		}
	}

	/** A begin time or id as a number for sorting; one that is not a number counts as nonNumeric. */
	static int toSortValue(String value, int nonNumeric) {
		try {
			// Integer.valueOf also throws NumberFormatException for null, so a null begin or id
			// gets nonNumeric too, as "abc" does.
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return nonNumeric;
		}
	}

	/**
	 * Reads the JSON stored under id and appends a Notice only for type "1". Its "content" field
	 * is itself a JSON string holding the text and the tabId. Missing begintime, endtime or tabId
	 * default to "-1". A missing required key or malformed JSON skips the notice, and an id with
	 * no stored entry adds nothing.
	 */
	private void addNoticeBean(String id, SharedPreferences noticedSdkNoticeListJsonObject) {
		String noticeString = noticedSdkNoticeListJsonObject.getString(id, "");
		if (TextUtils.isEmpty(noticeString)) {
			return;
		}
		JSONObject mJsonObject;
		try {
			mJsonObject = new JSONObject(noticeString);
			String type = mJsonObject.getString("type");
			if (type.equals("1")) {
				String nId = mJsonObject.getString("id");
				String _begintime = mJsonObject.optString("begintime", "-1");
				String _endtime = mJsonObject.optString("endtime", "-1");
				String content = mJsonObject.getString("content");
				JSONObject mContentJson = new JSONObject(content);
				String _content = mContentJson.getString("content");
				String _tabId = mContentJson.optString("tabId", "-1");

				Notice mNotice = new Notice(nId, _begintime, _endtime, _content, _tabId);
				notices.add(mNotice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
