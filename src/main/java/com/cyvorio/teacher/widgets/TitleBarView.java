/*
 * Inflates the title bar layout and gives setters for each part: back, left text, title with
 * subtitle or icon, right text, two right icons and a menu button. The bar reaches its fragment
 * through getBaseUIFragment. Back calls onClose, refresh reads the menu items to show or hide the
 * menu button, and a menu tap reads them again to build a drop-down. Most setters both fill a view
 * and show or hide it, depending on whether the text is empty or the resource is zero.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.app.widget.TitleBar;

import java.util.List;

/**
 * The app's title bar: back button, centred title with an optional subtitle, and on the right a
 * text button, an icon button and the menu button that lists the fragment's menu items.
 */
public class TitleBarView extends TitleBar {

	private final TextView backView;
	private final TextView leftText;
	private final TextView titleText;
	private final TextView subtitleText;
	private final TextView rightText;
	private final ImageView rightIcon;
	private final ImageView rightIcon2;
	private final TextView menuButton;
	private PopupWindow menuPopup;

	public TitleBarView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
		setBackgroundColor(getResources().getColor(R.color.common_main_color));
		// This minimum height is also the exact height that onMeasure forces.
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.common_title_bar_height));
		backView = (TextView) findViewById(R.id.title_bar_back);
		leftText = (TextView) findViewById(R.id.title_bar_left_text);
		titleText = (TextView) findViewById(R.id.title_bar_title);
		subtitleText = (TextView) findViewById(R.id.title_bar_subtitle);
		rightText = (TextView) findViewById(R.id.title_bar_right_text);
		rightIcon = (ImageView) findViewById(R.id.title_bar_right_icon);
		rightIcon2 = (ImageView) findViewById(R.id.title_bar_right_icon2);
		menuButton = (TextView) findViewById(R.id.title_bar_menu);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back does nothing when no fragment is attached.
				if (getBaseUIFragment() != null) {
					getBaseUIFragment().onClose();
				}
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
	}

	/**
	 * The bar is always the title bar's height: its children fill it, so wrapping them would take
	 * all the height the parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	public void setTitle(String title) {
		titleText.setText(title);
		// Each setTitle call clears the icon, the click listener and the subtitle. That is why the
		// subtitle and icon variants call it first and then add their part.
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		titleText.setOnClickListener(null);
		subtitleText.setVisibility(View.GONE);
	}

	@Override
	public void setTitle(String title, String subtitle) {
		setTitle(title);
		// An empty subtitle stays hidden by the call above.
		if (!TextUtils.isEmpty(subtitle)) {
			subtitleText.setText(subtitle);
			subtitleText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitleWithIcon(int iconRes, String title, View.OnClickListener listener) {
		setTitle(title);
		// The icon sits right of the title text, and the whole title becomes the click target.
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
		titleText.setOnClickListener(listener);
	}

	@Override
	public void setTitleRightText(String text) {
		rightText.setText(text);
		// Null or empty text hides the right text view.
		rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitleRightClick(String text, View.OnClickListener listener) {
		// Routes through setRightText and from there setTitleRightText, so text, visibility and
		// listener are all set.
		setRightText(text, listener);
	}

	@Override
	public void setTextSize(float size) {
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@Override
	public TextView getTitleText() {
		return titleText;
	}

	@Override
	public TextView getTitleLeftText() {
		return leftText;
	}

	@Override
	public void setLeftText(String text, View.OnClickListener listener) {
		leftText.setText(text);
		leftText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		// The listener is set even when empty text hides the view.
		leftText.setOnClickListener(listener);
	}

	@Override
	public void setBackBtnVisible(boolean visible) {
		// INVISIBLE keeps the back button's space in the layout, unlike GONE.
		backView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setBackBtnDrawable(int drawableRes) {
		// Clears the text so the drawable background is the only content.
		backView.setText("");
		backView.setBackgroundResource(drawableRes);
	}

	@Override
	public void setRightIcon(int iconRes, View.OnClickListener listener) {
		rightIcon.setImageResource(iconRes);
		// A resource of 0 hides the icon; the listener is set either way.
		rightIcon.setVisibility(iconRes != 0 ? View.VISIBLE : View.GONE);
		rightIcon.setOnClickListener(listener);
	}

	/**
	 * A second icon button, left of the one set by setRightIcon.
	 */
	public void setRightSecondButton(int iconRes, View.OnClickListener listener) {
		rightIcon2.setImageResource(iconRes);
		rightIcon2.setVisibility(iconRes != 0 ? View.VISIBLE : View.GONE);
		rightIcon2.setOnClickListener(listener);
	}

	@Override
	public void setRightText(String text, View.OnClickListener listener) {
		setTitleRightText(text);
		rightText.setOnClickListener(listener);
	}

	@Override
	public void setRightTextButton(String text, int bgRes, int textSizeSp, int textColor,
								   View.OnClickListener listener) {
		setRightText(text, listener);
		// A bgRes of 0 removes the background.
		rightText.setBackgroundResource(bgRes);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		rightText.setTextColor(textColor);
	}

	public void setRightMoreTxtColor(int color) {
		rightText.setTextColor(color);
	}

	/**
	 * Puts a drawable left of the right text, padding pixels away from it.
	 */
	public void setRightTextDrawable(Drawable drawable, int padding) {
		if (drawable != null) {
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set from its intrinsic size. Null clears the left drawable.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		rightText.setCompoundDrawables(drawable, null, null, null);
		// The padding is in pixels, not dp.
		rightText.setCompoundDrawablePadding(padding);
	}

	public TextView getMoreTextView() {
		return rightText;
	}

	@Override
	public void setMenuButtonVisible(boolean visible) {
		menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the menu button when the fragment has menu items and hides it when it has none.
	 */
	@Override
	public void refresh() {
		BaseUIFragment<?> fragment = getBaseUIFragment();
		List<ShareMenuItem> items = fragment != null ? fragment.getMenuItems() : null;
		// The button is hidden when there is no fragment or its menu list is null or empty.
		setMenuButtonVisible(items != null && !items.isEmpty());
	}

	private void showMenu() {
		final BaseUIFragment<?> fragment = getBaseUIFragment();
		// Items are read again on each tap, so the menu shows the current list even without
		// refresh.
		final List<ShareMenuItem> items = fragment != null ? fragment.getMenuItems() : null;
		if (items == null || items.isEmpty()) {
			return;
		}
		// An open menu is closed before a new one replaces it in menuPopup.
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
		menuPopup = DialogHelper2.createListPopup(getContext(), -1, items,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The popup closes before the fragment handles the chosen item.
						menuPopup.dismiss();
						fragment.onMenuItemClick(items.get(position));
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuPopup.dismiss();
					}
				});
		// The menu drops down from the bar itself.
		menuPopup.showAsDropDown(this);
	}
}
