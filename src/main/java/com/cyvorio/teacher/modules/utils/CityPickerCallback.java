package com.cyvorio.teacher.modules.utils;

import com.cyvorio.teacher.base.bean.CityModel;

/**
 * Told which region, school or subject was picked in a picker dialog.
 */
public interface CityPickerCallback {
	void onPicked(CityModel picked);
}
