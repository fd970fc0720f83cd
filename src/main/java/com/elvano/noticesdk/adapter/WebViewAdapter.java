/*
 * Backs a list of notices where each row is a WebView showing the notice's HTML content. Rows are
 * recycled through an ItemViewTag holder, and a WebView's setup runs only when it is first
 * created. Each WebView has a transparent background, and on API 15 it also uses a software layer.
 */
package com.elvano.noticesdk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.elvano.noticesdk.bean.Notice;
import com.elvano.noticesdk.utils.NoticeLog;

import java.util.List;

/**
 * 通过WebView显示富文本的adapter
 */

public class WebViewAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The list is used by reference, so getCount and getView follow whatever that list holds at
	 * call time.
	 */
	private List<Notice> noticeListToShow;
	
	public WebViewAdapter(Activity activity, List<Notice> list){
		this.activity = activity;
		this.noticeListToShow = list;
	}

	@Override
	public int getCount() {
		return noticeListToShow.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeListToShow.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parant) {
		ItemViewTag tag;
		// A new WebView is configured here; recycled ones keep the settings they were given when
		// created.
		if (convertView == null) {
			convertView = new WebView(activity);
			tag = new ItemViewTag();
			tag.webView = (WebView) convertView;
			
	         tag.webView.setHorizontalScrollBarEnabled(false);
	         tag.webView.setVerticalScrollBarEnabled(false);
	         tag.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	         tag.webView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
	         tag.webView.setPadding(0, 0, 0, 0);
	         tag.webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
	         tag.webView.getSettings().setJavaScriptEnabled(true);
	         
			NoticeLog.d("WebViewAdapter:getView:SDK版本:" + Build.VERSION.SDK_INT);
			
			// Only API level 15 gets a software layer, drawn with an SRC_ATOP paint; every other
			// level uses no extra layer.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				tag.webView.setBackgroundColor(Color.TRANSPARENT);
				//绘制中临时性关闭硬件加速
				Paint mPaint = new Paint();
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setAntiAlias(true);
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
				tag.webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, mPaint);
			}else{
				tag.webView.setBackgroundColor(Color.TRANSPARENT);
				tag.webView.setLayerType(WebView.LAYER_TYPE_NONE, null);
			}
	         
            convertView.setTag(tag);
		}else{
			// A recycled row reuses the WebView stored in its tag.
			tag = (ItemViewTag) convertView.getTag();
		}
		
		String content = noticeListToShow.get(position).getContent();
		NoticeLog.d("WebViewAdapter:getView:公告内容为:" + noticeListToShow.get(position).toString());
		// With a null base URL the content loads as plain HTML text. It is reloaded on every call,
		// even when the row is recycled for the same position.
		tag.webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			
		return convertView;
	}
	
	/**
	 * Holds the row's WebView so a recycled view can get it back without a cast search.
	 */
	public class ItemViewTag {
		private WebView webView;
	}
	
	/**
	 * Null observers are ignored instead of passed to BaseAdapter, whose observable rejects null.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
}
