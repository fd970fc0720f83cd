/*
 * Callback interface for reporting a user action type with its text content.
 */
package com.elvano.noticesdk.utils;

import com.elvano.noticesdk.constant.ConstantParam;

public interface UserAction {

	/**
	 *
	 * 使用者的反馈信息
	 *
	 *
	 */
	void actionCallback(ConstantParam.YZNoticeActionType type, String content);

}
