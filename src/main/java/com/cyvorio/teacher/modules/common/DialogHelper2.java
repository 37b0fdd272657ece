/*
 * Static factories that build dialogs and popup windows, most on the shared dialog_common layout,
 * by making visible only the parts each kind needs: icon, title, message, check box, input field,
 * list, date and time pickers, or buttons. fillHeader and bindButtons fill the common parts,
 * showList and ItemAdapter draw any list, and getItemTitle turns an item of any supported type
 * into its row text. Every builder returns its dialog or popup without showing it, so the caller
 * shows it; only some button handlers dismiss on their own, the rest leave that to the caller's
 * listener.
 */
package com.cyvorio.teacher.modules.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AnswerAnalysis;
import com.cyvorio.teacher.base.bean.CityModel;
import com.cyvorio.teacher.base.bean.FilterData;
import com.cyvorio.teacher.modules.utils.CityPickerCallback;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * 对话框工厂：确认、消息、输入、列表、分享、日期和弹出菜单。
 * Button index 0 is the positive (right) button, 1 the negative (left) one; a null or empty button
 * text hides that button. List items may be Strings, DialogItems, ShareMenuItems or beans with a
 * title or name field.
 */
public class DialogHelper2 {

	/**
	 * which is 0 for the right button and 1 for the left one, as bindButtons sends them.
	 */
	public interface DialogButtonListener {
		void onButtonClick(Dialog dialog, int which);
	}

	public interface ConfirmCallback {
		void onConfirm(Dialog dialog, boolean confirmed, String text);
	}

	/**
	 * time is in whole seconds, the same unit createDateTimeDialog takes.
	 */
	public interface DateSelectListener {
		void onDateSelected(long time);
	}

	public interface FilterSelectListener {
		void onFilterSelected(FilterData.FilterOption option);
	}

	/**
	 * position is the slot in createPhotoMenu's text array, divider slot included.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}

	public static Dialog createConfirmDialog(Context context, String title, String positive,
			String negative, String message, DialogButtonListener listener) {
		return createConfirmDialog(context, title, positive, negative, message, 0, listener);
	}

	public static Dialog createConfirmDialog(Context context, String title, String positive,
			String negative, String message, int iconRes, DialogButtonListener listener) {
		// buildButtonDialog takes the left text before the right, which is why negative is passed
		// before positive here.
		return buildButtonDialog(context, iconRes, title, message, negative, positive, listener);
	}

	/**
	 * A confirm dialog with a "don't remind again" box; the text handed back is "true" when it is
	 * ticked.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String positive,
			String negative, String message, int iconRes, final ConfirmCallback callback) {
		final Dialog dialog = newDialog(context, R.layout.dialog_common);
		fillHeader(dialog, iconRes, title, message);
		// This is the only factory that makes the check box visible.
		final CheckBox check = (CheckBox) dialog.findViewById(R.id.dialog_check);
		check.setVisibility(View.VISIBLE);
		bindButtons(dialog, negative, positive, new DialogButtonListener() {
			@Override
			public void onButtonClick(Dialog d, int which) {
				if (callback != null) {
					// confirmed is true for the right button; the box state goes out as the string
					// "true" or "false" whichever button was hit, and the dialog stays open until
					// the callback dismisses it.
					callback.onConfirm(d, which == 0, String.valueOf(check.isChecked()));
				}
			}
		});
		return dialog;
	}

	public static Dialog createMessageDialog(Context context, int iconRes, String title,
			String message, String leftButton, String rightButton, DialogButtonListener listener) {
		// Unlike createConfirmDialog, the texts here are passed on in the left, right order given.
		return buildButtonDialog(context, iconRes, title, message, leftButton, rightButton, listener);
	}

	public static Dialog createMessageDialog(Context context, String title, String message) {
		// The null left text hides that button, so only the right OK button shows, and it just
		// closes the dialog.
		return buildButtonDialog(context, 0, title, message, null,
				context.getString(R.string.common_dialog_ok), new DialogButtonListener() {
					@Override
					public void onButtonClick(Dialog dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * A full-screen guide image; width or height 0 keeps the image's own size in that direction.
	 */
	public static Dialog createDialog(Activity activity, int imageRes, int width, int height,
			View.OnClickListener listener) {
		// A size of 0 or less becomes WRAP_CONTENT; e.g. width 600 and height 0 give a
		// 600-pixel-wide image whose height follows its aspect through adjustViewBounds in
		// newImageDialog.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width > 0 ? width : RelativeLayout.LayoutParams.WRAP_CONTENT,
				height > 0 ? height : RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Dialog dialog = newImageDialog(activity, imageRes, width, params);
		ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
		// The listener is set on the image only, so taps on the shaded area around it do nothing.
		image.setOnClickListener(listener);
		return dialog;
	}

	public static Dialog createDialog(Activity activity, int imageRes, int width,
			RelativeLayout.LayoutParams params, View.OnTouchListener listener) {
		// With caller-made params, width is used only where params.width is WRAP_CONTENT.
		Dialog dialog = newImageDialog(activity, imageRes, width, params);
		ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
		image.setOnTouchListener(listener);
		return dialog;
	}

	/**
	 * An input dialog; the given text is shown as the hint of the empty field.
	 */
	public static Dialog createInputDialog(Context context, String title, String positive,
			String negative, String hint, final ConfirmCallback callback) {
		final Dialog dialog = newDialog(context, R.layout.dialog_common);
		fillHeader(dialog, 0, title, null);
		final EditText input = (EditText) dialog.findViewById(R.id.name_edit_text);
		input.setVisibility(View.VISIBLE);
		input.setHint(hint);
		bindButtons(dialog, negative, positive, new DialogButtonListener() {
			@Override
			public void onButtonClick(Dialog d, int which) {
				if (callback != null) {
					// The text is trimmed, so input of only spaces reaches the callback as an
					// empty string; the dialog is left open for the callback to close.
					callback.onConfirm(d, which == 0, input.getText().toString().trim());
				}
			}
		});
		return dialog;
	}

	public static Dialog createListDialog(Context context, String title, List<?> items,
			AdapterView.OnItemClickListener listener) {
		Dialog dialog = newDialog(context, R.layout.dialog_common);
		fillHeader(dialog, 0, title, null);
		// The button row is hidden, so a row tap is the only way out besides back or outside
		// touch, and listener must dismiss the dialog itself.
		dialog.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
		showList(dialog, new ItemAdapter(context, items, -1), listener);
		return dialog;
	}

	public static Dialog createSortDialog(Context context, String title, int selected,
			List<?> items, AdapterView.OnItemClickListener listener) {
		Dialog dialog = newDialog(context, R.layout.dialog_common);
		fillHeader(dialog, 0, title, null);
		dialog.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
		// selected is a row index drawn in the main colour; -1 or an index outside the list marks
		// none.
		showList(dialog, new ItemAdapter(context, items, selected), listener);
		return dialog;
	}

	/**
	 * Share channels above a copy-link button (0) and a cancel button (1). Without a button
	 * listener only cancel is shown and it closes the dialog.
	 */
	public static Dialog createShareDialog(Context context, List<?> items,
			DialogButtonListener listener, AdapterView.OnItemClickListener itemListener) {
		return createShareDialog(context, items, null, listener, itemListener);
	}

	/**
	 * The share targets under the given title (the common share title when it is empty), with a
	 * cancel button.
	 */
	public static Dialog createShareDialog(Context context, List<?> items, String title,
			AdapterView.OnItemClickListener itemListener) {
		return createShareDialog(context, items, title, null, itemListener);
	}

	private static Dialog createShareDialog(Context context, List<?> items, String title,
			DialogButtonListener listener, AdapterView.OnItemClickListener itemListener) {
		Dialog dialog = newDialog(context, R.layout.dialog_common);
		// isEmpty covers null as well as "", and the public overload without a title passes null,
		// so it always gets the default share title.
		fillHeader(dialog, 0, TextUtils.isEmpty(title) ? context.getString(R.string.common_dialog_share_title) : title, null);
		showList(dialog, new ItemAdapter(context, items, -1), itemListener);
		// With a listener, cancel sits on the left and reports 1, copy link on the right reports
		// 0, and the listener must dismiss; without one, the lone right button is cancel and
		// closes the dialog.
		if (listener != null) {
			bindButtons(dialog, context.getString(R.string.common_dialog_cancel),
					context.getString(R.string.common_dialog_copy_link), listener);
		} else {
			bindButtons(dialog, null, context.getString(R.string.common_dialog_cancel),
					new DialogButtonListener() {
						@Override
						public void onButtonClick(Dialog d, int which) {
							d.dismiss();
						}
					});
		}
		// Done after the content is set; the window is pinned to the bottom edge at full screen
		// width.
		setBottom(dialog);
		return dialog;
	}

	/**
	 * The knowledge points of one section; the selected ones are shown ticked and a tap toggles
	 * the tick before the listener hears of it.
	 */
	public static Dialog showKnowsDialog(Context context, String title, List<?> children,
			final List<?> selected, final AdapterView.OnItemClickListener listener,
			DialogButtonListener buttonListener) {
		Dialog dialog = newDialog(context, R.layout.dialog_common);
		fillHeader(dialog, 0, title, null);
		final ItemAdapter adapter = new ItemAdapter(context, children, -1);
		// The adapter marks every item contained in this list, compared through contains; the list
		// object is used as given, so changes the listener makes to it show after the redraw
		// below.
		adapter.checked = selected;
		showList(dialog, adapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
				// Redrawn after the listener has run, so an item it added to or removed from the
				// selected list is already reflected.
				adapter.notifyDataSetChanged();
			}
		});
		// Only an OK button on the right, reporting 0; buttonListener decides whether to dismiss.
		bindButtons(dialog, null, context.getString(R.string.common_dialog_ok), buttonListener);
		return dialog;
	}

	public static Dialog createDateTimeDialog(Context context, long time,
			final DateSelectListener listener) {
		final Dialog dialog = newDialog(context, R.layout.dialog_common);
		fillHeader(dialog, 0, context.getString(R.string.common_dialog_date_title), null);
		FrameLayout content = (FrameLayout) dialog.findViewById(R.id.dialog_content);
		content.setVisibility(View.VISIBLE);
		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		pickers.addView(datePicker);
		pickers.addView(timePicker);
		content.addView(pickers);

		final Calendar calendar = Calendar.getInstance();
		// time is in seconds, so it is multiplied to milliseconds, e.g. 1,000 becomes 1,000,000; 0
		// or less keeps the current moment.
		if (time > 0) {
			calendar.setTimeInMillis(time * 1000);
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		bindButtons(dialog, context.getString(R.string.common_dialog_cancel),
				context.getString(R.string.common_dialog_ok), new DialogButtonListener() {
					@Override
					public void onButtonClick(Dialog d, int which) {
						// which 1 is the left cancel button and closes the dialog; the OK path
						// does not dismiss, leaving that to the listener.
						if (which != 0) {
							d.dismiss();
							return;
						}
						Calendar picked = Calendar.getInstance();
						// Seconds are set to 0 but the milliseconds of getInstance remain;
						// dividing by 1000 drops them, so the listener gets whole seconds in the
						// same unit as time.
						picked.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute(), 0);
						if (listener != null) {
							listener.onDateSelected(picked.getTimeInMillis() / 1000);
						}
					}
				});
		return dialog;
	}

	/**
	 * A reward task: its icon, how far it has got and what it asks for.
	 */
	public static Dialog createTaskDialog(Context context, String iconUrl, String progress,
			String description) {
		Dialog dialog = newDialog(context, R.layout.dialog_common);
		// progress fills the title slot and description the message slot; an empty one is hidden
		// by setTextOrHide.
		fillHeader(dialog, 0, progress, description);
		ImageView icon = (ImageView) dialog.findViewById(R.id.dialog_icon);
		if (!TextUtils.isEmpty(iconUrl)) {
			icon.setVisibility(View.VISIBLE);
			// The icon is loaded and shown only for a non-empty URL.
			ImageLoader.getInstance().displayImage(iconUrl, icon, 0);
		}
		bindButtons(dialog, null, context.getString(R.string.common_dialog_ok),
				new DialogButtonListener() {
					@Override
					public void onButtonClick(Dialog d, int which) {
						d.dismiss();
					}
				});
		return dialog;
	}

	/**
	 * Lists the children of a region node; the picked child is reported and the dialog closes.
	 */
	public static Dialog createPickerDialog(Context context, CityModel data,
			final CityPickerCallback callback) {
		final Dialog dialog = newDialog(context, R.layout.dialog_common);
		// A null node gives an untitled dialog with no rows, since ItemAdapter counts a null list
		// as 0.
		fillHeader(dialog, 0, data != null ? data.getName() : null, null);
		dialog.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
		final List<?> children = data != null ? data.getChildren() : null;
		showList(dialog, new ItemAdapter(context, children, -1), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (callback != null) {
					// The dialog is closed before the callback; each child is cast to CityModel,
					// so the node's children must be CityModel objects.
					callback.onPicked((CityModel) children.get(position));
				}
			}
		});
		return dialog;
	}

	/**
	 * One answer option of an analysis: its label, its content and the share who chose it.
	 */
	public static Dialog createAnswerDialog(Context context, AnswerAnalysis.AnswerOption option,
			String answer) {
		// An option is marked right when the answer equals either its label or its content.
		boolean right = answer != null && (answer.equals(option.label) || answer.equals(option.content));
		String title = option.label + (right ? context.getString(R.string.common_dialog_right_answer) : "");
		Dialog dialog = newDialog(context, R.layout.dialog_common);
		fillHeader(dialog, 0, title, android.text.Html.fromHtml(
				(option.content != null ? option.content : "") + " " + (int) (option.rate * 100) + "%").toString());
		bindButtons(dialog, null, context.getString(R.string.common_dialog_ok),
				new DialogButtonListener() {
					@Override
					public void onButtonClick(Dialog d, int which) {
						d.dismiss();
					}
				});
		return dialog;
	}

	/**
	 * A one-time tip overlay whose bubble sits at the given window y; any tap calls the listener.
	 */
	public static Dialog showPopup(Context context, int y, int type, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		TextView tip = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
		// type 1 picks the multi-correction tip; any other value picks the default tip.
		tip.setText(type == 1 ? R.string.common_tip_correct_multi : R.string.common_tip_default);
		FrameLayout root = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = Math.max(0, y);
		root.addView(tip, params);
		// The listener sits on the full-screen root, so a tap anywhere reaches it; nothing here
		// dismisses the dialog.
		root.setOnClickListener(listener);
		dialog.setContentView(root);
		return dialog;
	}

	public static PopupWindow createListPopup(Context context, int selectedIndex, List<?> items,
			AdapterView.OnItemClickListener listener, View.OnClickListener cancelListener) {
		// selectedIndex both colours that row in the adapter and is set as the list's checked item
		// in buildPopup.
		return buildPopup(context, new ItemAdapter(context, items, selectedIndex), selectedIndex,
				listener, cancelListener);
	}

	/**
	 * A drop-down of filter texts; type says which filter it is and is read by the item listener.
	 */
	public static PopupWindow createFilterPopup(Context context, int selected, List<?> options,
			int type, AdapterView.OnItemClickListener listener, View.OnClickListener cancelListener) {
		return buildPopup(context, new ItemAdapter(context, options, selected), selected, listener,
				cancelListener);
	}

	/**
	 * A drop-down of filter options; the one whose id or value equals selectedId is marked.
	 */
	public static PopupWindow createFilterPopup(Context context, String selectedId,
			final List<FilterData.FilterOption> options, final FilterSelectListener listener,
			View.OnClickListener cancelListener) {
		int selected = -1;
		// Linear search for the first option whose id or value equals selectedId; a null
		// selectedId or no match leaves -1, so nothing is marked.
		for (int i = 0; options != null && i < options.size(); i++) {
			FilterData.FilterOption option = options.get(i);
			if (selectedId != null && (selectedId.equals(option.id) || selectedId.equals(option.value))) {
				selected = i;
				break;
			}
		}
		return buildPopup(context, new ItemAdapter(context, options, selected), selected,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (listener != null) {
							// The listener gets the option object itself rather than its position.
							listener.onFilterSelected(options.get(position));
						}
					}
				}, cancelListener);
	}

	/**
	 * Photo source menu: 0 the album, 2 the camera, 3 cancel.
	 */
	public static PopupWindow createPhotoMenu(Context context, final OnItemSelectedListener listener) {
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(context.getResources().getColor(R.color.common_white));
		// 0 stands for a divider, not a text; it still takes a slot, so the reported positions
		// follow this array.
		int[] texts = {R.string.common_photo_album, 0, R.string.common_photo_camera,
				R.string.common_dialog_cancel};
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] == 0) {
				View divider = new View(context);
				divider.setBackgroundColor(context.getResources().getColor(R.color.common_divider));
				menu.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				continue;
			}
			View row = inflater.inflate(R.layout.dialog_list_item, menu, false);
			((TextView) row.findViewById(R.id.dialog_item_text)).setText(texts[i]);
			// Copied into a final local for the listener; the number reported is the array index,
			// divider slot counted.
			final int position = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemSelected(position);
					}
				}
			});
			menu.addView(row);
		}
		PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside touch lets a tap outside the popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		return popup;
	}

	private static PopupWindow buildPopup(Context context, ItemAdapter adapter, int selected,
			AdapterView.OnItemClickListener listener, View.OnClickListener cancelListener) {
		View root = LayoutInflater.from(context).inflate(R.layout.popup_list, null);
		ListView list = (ListView) root.findViewById(R.id.popup_list);
		list.setAdapter(adapter);
		// Guarded so -1 or an index past the end checks nothing.
		if (selected >= 0 && selected < adapter.getCount()) {
			list.setItemChecked(selected, true);
		}
		list.setOnItemClickListener(listener);
		// The popup fills the screen, so a tap on the root outside the list rows reaches
		// cancelListener.
		root.setOnClickListener(cancelListener);
		PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		return popup;
	}

	private static Dialog newDialog(Context context, int layoutRes) {
		Dialog dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, otherwise the framework
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRes);
		Window window = dialog.getWindow();
		if (window != null) {
			// Replaces the theme's window background so only the layout itself draws.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return dialog;
	}

	private static Dialog newImageDialog(Activity activity, int imageRes, int width,
			RelativeLayout.LayoutParams params) {
		// The translucent no-title theme makes the dialog cover the screen; the shade colour on
		// the root supplies the dimming.
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		RelativeLayout root = new RelativeLayout(activity);
		root.setBackgroundColor(activity.getResources().getColor(R.color.common_shade));
		ImageView image = new ImageView(activity);
		image.setId(R.id.dialog_image);
		image.setImageResource(imageRes);
		image.setAdjustViewBounds(true);
		// Fills in the width only when the params leave it to wrap, so a width already in the
		// params wins.
		if (width > 0 && params.width == RelativeLayout.LayoutParams.WRAP_CONTENT) {
			params.width = width;
		}
		root.addView(image, params);
		dialog.setContentView(root);
		return dialog;
	}

	private static Dialog buildButtonDialog(Context context, int iconRes, String title,
			String message, String left, String right, DialogButtonListener listener) {
		Dialog dialog = newDialog(context, R.layout.dialog_common);
		fillHeader(dialog, iconRes, title, message);
		bindButtons(dialog, left, right, listener);
		return dialog;
	}

	private static void fillHeader(Dialog dialog, int iconRes, String title, String message) {
		ImageView icon = (ImageView) dialog.findViewById(R.id.dialog_icon);
		// An id of 0 or less leaves the icon as the layout has it.
		if (iconRes > 0) {
			icon.setImageResource(iconRes);
			icon.setVisibility(View.VISIBLE);
		}
		setTextOrHide((TextView) dialog.findViewById(R.id.dialog_title), title);
		setTextOrHide((TextView) dialog.findViewById(R.id.dialog_message), message);
	}

	private static void bindButtons(final Dialog dialog, String left, String right,
			final DialogButtonListener listener) {
		// Both buttons get handlers even when hidden; neither dismisses the dialog, and with a
		// null listener a click does nothing.
		TextView leftBtn = (TextView) dialog.findViewById(R.id.dialog_left_btn);
		TextView rightBtn = (TextView) dialog.findViewById(R.id.dialog_right_btn);
		setTextOrHide(leftBtn, left);
		setTextOrHide(rightBtn, right);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonClick(dialog, 1);
				}
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonClick(dialog, 0);
				}
			}
		});
	}

	private static void showList(Dialog dialog, ItemAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(adapter);
		// A null listener leaves rows without any click effect.
		list.setOnItemClickListener(listener);
	}

	private static void setBottom(Dialog dialog) {
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Spans the full screen width so the bottom sheet reaches both edges.
			lp.width = ActivityUtil.getScreenWidth(dialog.getContext());
			window.setAttributes(lp);
		}
	}

	private static void setTextOrHide(TextView view, String text) {
		// isEmpty treats null and "" alike, so either hides the view.
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Known types are checked first, then public fields by reflection in the order title, name,
	 * sectionName, where the first non-null value wins and toString is the last resort; getField
	 * finds only public fields, inherited ones included, so a bean with a null public title and a
	 * public name "Math" shows "Math".
	 */
	static String getItemTitle(Object item) {
		if (item == null) {
			return "";
		}
		if (item instanceof CharSequence) {
			return item.toString();
		}
		if (item instanceof DialogItem) {
			return ((DialogItem) item).title;
		}
		if (item instanceof ShareMenuItem) {
			return ((ShareMenuItem) item).title;
		}
		if (item instanceof CityModel) {
			return ((CityModel) item).getName();
		}
		if (item instanceof FilterData.FilterOption) {
			FilterData.FilterOption option = (FilterData.FilterOption) item;
			// name is preferred; when it is null the title is returned even if that is null too.
			return option.name != null ? option.name : option.title;
		}
		for (String name : new String[]{"title", "name", "sectionName"}) {
			try {
				Field field = item.getClass().getField(name);
				Object value = field.get(item);
				if (value != null) {
					return value.toString();
				}
			} catch (Exception e) {
				// no such field: try the next name
			}
		}
		return item.toString();
	}

	/**
	 * Only DialogItem and ShareMenuItem carry icons; 0 makes getView hide the row icon.
	 */
	static int getItemIcon(Object item) {
		if (item instanceof DialogItem) {
			return ((DialogItem) item).iconRes;
		}
		if (item instanceof ShareMenuItem) {
			return ((ShareMenuItem) item).iconRes;
		}
		return 0;
	}

	private static class ItemAdapter extends BaseAdapter {
		private final Context context;
		private final List<?> items;
		/**
		 * Index of the row drawn in the main colour; -1 marks none.
		 */
		private final int selected;
		/**
		 * Set after construction, here only by showKnowsDialog; any item it contains is marked
		 * too.
		 */
		List<?> checked;

		ItemAdapter(Context context, List<?> items, int selected) {
			this.context = context;
			this.items = items;
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// No null check is needed here: getCount gives 0 for a null list, so no position is
			// ever asked for.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, which is why colour and icon visibility are both set on every
			// call, for marked and unmarked rows alike.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, parent, false);
			}
			Object item = getItem(position);
			TextView text = (TextView) convertView.findViewById(R.id.dialog_item_text);
			text.setText(getItemTitle(item));
			boolean marked = position == selected || (checked != null && checked.contains(item));
			text.setTextColor(context.getResources().getColor(
					marked ? R.color.common_main_color : R.color.common_dialog_text));
			ImageView icon = (ImageView) convertView.findViewById(R.id.dialog_item_icon);
			int iconRes = getItemIcon(item);
			if (iconRes > 0) {
				icon.setImageResource(iconRes);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
