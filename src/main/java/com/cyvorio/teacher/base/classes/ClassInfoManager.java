package com.cyvorio.teacher.base.classes;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

import java.util.List;

/**
 * 班级信息管理器
 * 
 */
public interface ClassInfoManager {
	/**
	 * 获取班级更改的观察器
	 * 
	 * @return 返回观察器
	 */
	public ClassInfoListenerGroup getObservers();

	/**
	 * 根据某个班级id来获取班级
	 * 
	 * @param classId
	 * @return 返回班级信息
	 */
	public ClassInfoItem getByClassId(String classId);

	/**
	 * 根据班级码来获取班级
	 * 
	 * @param code
	 * @return 返回班级信息
	 */
	public ClassInfoItem getByCode(String code);

	/**
	 * 获取所有的班级
	 * 
	 * @return 返回班级信息
	 */
	public List<ClassInfoItem> getClassInfos();

	/**
	 * 添加一个班级
	 * 
	 * @param classInfo
	 *            班级信息
	 */
	public void addClassInfo(ClassInfoItem classInfo);

	/**
	 * 设置班级列表
	 * 
	 * @param classInfos
	 *            班级信息列表
	 */
	public void setClassInfos(List<ClassInfoItem> classInfos);

	/**
	 * 从服务器刷新班级信息
	 */
	public void refreshClassInfos();
}
