package com.cyvorio.teacher.base.classes;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

/**
 * 班级信息改变监听器
 * 
 */
public interface ClassInfoListener {

	/**
	 * 班级信息的列表发生改变
	 */
	public void onClassInfosChanged();

	/**
	 * 添加一个班级
	 * 
	 */
	public void onClassInfoAdded(ClassInfoItem classInfoItem);
}
