/*
 * Sends analytics events through MobclickAgent with the app context, choosing the overload by
 * value: none, a String, or a String map.
 */
package com.cyvorio.teacher.modules.common;

import com.cyvorio.wb.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计
 */
public class EventLogger {
	/**
	 * 事件记录
	 */
	@SuppressWarnings("unchecked")
	public static final void logEvent(String eventId, Object value) {
		if (value != null) {
			if (value instanceof String) {
				MobclickAgent.onEvent(BaseApp.getAppContext(), eventId, (String) value);
			} else if (value instanceof Map) {
				MobclickAgent.onEvent(BaseApp.getAppContext(), eventId,
						(Map<String, String>) value);
			}

		} else {
			MobclickAgent.onEvent(BaseApp.getAppContext(), eventId);
		}

	}
}
