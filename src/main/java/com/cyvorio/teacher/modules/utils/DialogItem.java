package com.cyvorio.teacher.modules.utils;

/**
 * One row of a list or menu dialog: an icon or a title, with an extra value (e.g. an image url).
 */
public class DialogItem {

	public int id;
	public int iconRes;
	public String title;
	public String extra;

	public DialogItem(int iconRes, String title) {
		this.iconRes = iconRes;
		this.title = title;
	}

	public DialogItem(String title, String extra) {
		this.title = title;
		this.extra = extra;
	}

	@Override
	public String toString() {
		return title;
	}
}
