/*
 * Holds the teacher's class list in memory, looks classes up by id or class code, and tells
 * listeners through a ClassInfoListenerGroup when the list is replaced or a class is added.
 * refreshClassInfos fetches the list from the server on a new background thread. It hands the
 * result to HandlerUtils.post, and the posted task replaces the list through setClassInfos, which
 * fires the changed event.
 */
package com.cyvorio.teacher.base.classes;

import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ClassListBean;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.solsabex.framework.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoManagerImpl implements ClassInfoManager {

	private ClassInfoListenerGroup observers = new ClassInfoListenerGroup();

	/**
	 * getClassInfos returns this list itself, so callers see later replacements and additions.
	 */
	private List<ClassInfoItem> classInfos = new ArrayList<ClassInfoItem>();

	@Override
	public ClassInfoListenerGroup getObservers() {
		return observers;
	}

	@Override
	public void setClassInfos(List<ClassInfoItem> classInfos) {
		if (this.classInfos == null) {
			this.classInfos = new ArrayList<ClassInfoItem>();
		}
		// A null argument leaves the list and the listeners untouched, while an empty list clears
		// the stored list and still notifies.
		if (classInfos != null) {
			clearClassInfos();
			this.classInfos.addAll(classInfos);
			getObservers().notifyChanged();
		}
	}

	public void clearClassInfos() {
		if (classInfos != null) {
			classInfos.clear();
		}
	}

	@Override
	public void addClassInfo(ClassInfoItem info) {
		if (classInfos == null) {
			classInfos = new ArrayList<ClassInfoItem>();
		}
		// An item already in the list by equals is skipped, and no notification is sent for it.
		if (!classInfos.contains(info)) {
			classInfos.add(info);
			getObservers().notifyAdded(info);
		}
	}

	@Override
	public ClassInfoItem getByClassId(String classId) {
		if (classInfos != null && indexOfClassId(classId) >= 0) {
			return classInfos.get(indexOfClassId(classId));
		}
		return null;
	}

	public int indexOfClassId(String classId) {
		if (classInfos != null) {
			for (int i = 0; i < classInfos.size(); i++) {
				// Returns the first match; each stored item needs a non-null classId, since equals
				// is called on it.
				if (classInfos.get(i).classId.equals(classId)) {
					return i;
				}
			}
		}
		return -1;
	}

	public int indexOfCode(String code) {
		if (classInfos != null) {
			for (int i = 0; i < classInfos.size(); i++) {
				if (classInfos.get(i).classCode.equals(code)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void refreshClassInfos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiUrls.getMyClassUrl(LoginUserHelper
						.getToken());
				ApiRequest apiRequest = new ApiRequest();
				final ClassListBean bean = (ClassListBean) apiRequest.get(url,
						new ClassListBean(), -1L);
				// Only an available result replaces the list; otherwise the current list stays as
				// it was and listeners hear nothing.
				if (bean.isAvailable()) {
					HandlerUtils.post(new Runnable() {
						@Override
						public void run() {
							setClassInfos(bean.classInfoList);
						}
					});
				}
			}
		}).start();

	}

	@Override
	public List<ClassInfoItem> getClassInfos() {
		return classInfos;
	}

	@Override
	public ClassInfoItem getByCode(String code) {
		if (classInfos != null && indexOfCode(code) >= 0) {
			return classInfos.get(indexOfCode(code));
		}
		return null;
	}
}
