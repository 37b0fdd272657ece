/*
 * Keeps a list of class-info listeners without duplicates and passes both change events to each of
 * them, in the order they were added.
 */
package com.cyvorio.teacher.base.classes;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级监听器管理list
 * 
 */
public class ClassInfoListenerGroup {

	private List<ClassInfoListener> listeners = new ArrayList<ClassInfoListener>();

	/**
	 * 添加班级信息改变监听器
	 * 
	 * @param observer
	 *            班级监听器
	 */
	public void addListener(ClassInfoListener observer) {
		// The list is recreated if it is null, so adding a listener still works in that case.
		if (listeners == null) {
			listeners = new ArrayList<ClassInfoListener>();
		}
		// A listener already present by equals is not added again, so it gets each event once.
		if (!listeners.contains(observer)) {
			listeners.add(observer);
		}
	}

	/**
	 * 移除班级改变监听器
	 * 
	 * @param observer
	 *            班级监听器
	 */
	public void removeListener(ClassInfoListener observer) {
		if (listeners != null) {
			listeners.remove(observer);
		}
	}

	/**
	 * 班级信息发生改变
	 */
	public void notifyChanged() {
		if (listeners != null) {
			// Each notification calls every registered listener synchronously, on the caller's
			// thread.
			for (ClassInfoListener listener : listeners) {
				listener.onClassInfosChanged();
			}
		}
	}

	/**
	 * 班级添加班级
	 * 
	 * @param info
	 */
	public void notifyAdded(ClassInfoItem info) {
		if (listeners != null) {
			for (ClassInfoListener listener : listeners) {
				listener.onClassInfoAdded(info);
			}
		}
	}
}
