package com.cyvorio.teacher.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.AnswerStyleHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A question list drawn as one HTML page: the adapter gives the HTML of each item, and the page's
 * scripts are driven with callJsMethod.
 */
public class WebListView extends WebView {

	private static final String BASE_URL = "file:///android_asset/";

	/**
	 * The items of the list and the HTML of each.
	 */
	public abstract static class HtmlListAdapter<T> {
		private final Context context;
		private List<T> items = new ArrayList<T>();
		private WebListView listView;

		public HtmlListAdapter(Context context) {
			this.context = context;
		}

		public abstract String getItemHtml(int position);

		public Context getContext() {
			return context;
		}

		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public T getItemData(int position) {
			return items.get(position);
		}

		public List<T> getDataList() {
			return items;
		}

		/**
		 * Replaces the items and draws the page again.
		 */
		public void setItems(List<T> items) {
			this.items = items != null ? items : new ArrayList<T>();
			if (listView != null) {
				listView.render();
			}
		}
	}

	private HtmlListAdapter<?> adapter;

	public WebListView(Context context) {
		super(context);
		init();
	}

	public WebListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDefaultTextEncodingName("UTF-8");
	}

	public void setAdapter(HtmlListAdapter<?> adapter) {
		this.adapter = adapter;
		if (adapter != null) {
			adapter.listView = this;
			render();
		}
	}

	/**
	 * Calls a function of the page with the given string arguments.
	 */
	public void callJsMethod(String function, String... params) {
		AnswerStyleHelper.callJavascript(this, function, params);
	}

	/**
	 * The HTML of one question with its number, as the page lists it.
	 */
	public String buildQuestionHtml(QuestionItem question, int index) {
		StringBuilder html = new StringBuilder();
		html.append("<dd questionID=\"").append(TextUtils.htmlEncode(String.valueOf(question.questionId)))
				.append("\"><div class=\"content\">");
		html.append("<span class=\"questionno\">").append(index).append("</span>");
		html.append("<span class=\"questype\">").append(QuestionTypes.getTypeName(question.questionType))
				.append("题</span>");
		html.append("<br/>").append(question.content != null ? question.content : "").append("</div>");
		html.append("<div style=\"clear:both\"></div></dd>");
		return html.toString();
	}

	private void render() {
		StringBuilder page = new StringBuilder();
		page.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>");
		page.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\"/>");
		page.append("<link rel=\"stylesheet\" href=\"tiku.css\"/><script src=\"tiku.js\"></script>");
		page.append("</head><body><div id=\"list\">");
		for (int i = 0; i < adapter.getCount(); i++) {
			page.append(adapter.getItemHtml(i));
		}
		page.append("</div></body></html>");
		loadDataWithBaseURL(BASE_URL, page.toString(), "text/html", "UTF-8", null);
	}
}
