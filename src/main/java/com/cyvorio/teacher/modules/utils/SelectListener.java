package com.cyvorio.teacher.modules.utils;

/**
 * Told the grade and class name chosen in a picker.
 */
public interface SelectListener {
	void onSelected(String grade, String className);
}
