package com.cyvorio.teacher.modules.common;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.io.File;

/**
 * Page templates of the question lists: where a downloaded copy lives, and the placeholders a
 * template may hold for the app's colours ({{main_color}}) and texts ({{loading_more}},
 * {{no_more}}).
 */
public class HtmlTemplateHelper {

	private static final String TEMPLATE_DIR = "template";

	/**
	 * The path a downloaded copy of the template would have; the file need not exist.
	 */
	public String getCachedFilePath(String fileName) {
		return new File(new File(StorageUtils.getAppDir(), TEMPLATE_DIR), fileName).getAbsolutePath();
	}

	public static String applyThemeStyles(String html) {
		if (html == null) {
			return null;
		}
		int color = BaseApp.getAppContext().getResources().getColor(R.color.common_main_color);
		return html.replace("{{main_color}}", String.format("#%06x", color & 0xffffff));
	}

	public static String applyLocaleText(String html) {
		if (html == null) {
			return null;
		}
		return html.replace("{{loading_more}}", BaseApp.getAppContext().getString(R.string.common_loading_more))
				.replace("{{no_more}}", BaseApp.getAppContext().getString(R.string.common_no_more));
	}
}
