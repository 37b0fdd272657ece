package com.cyvorio.teacher.modules.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A page of the first-use guide: while a virtual homework is open, the page is filled from bundled
 * guide data and a shaded layer over it takes the first tap and hands it to the guide listener.
 */
public class BaseGuideFragment extends BaseUIFragment<FragmentWidgetAccessor> {

	/**
	 * Where the tip sits on the guide layer: the upper part, the middle or the lower part.
	 */
	private static final int GUIDE_TOP = 1;
	private static final int GUIDE_CENTER = 2;
	private static final int GUIDE_BOTTOM = 3;

	/**
	 * Set when a virtual homework is opened and cleared when its correction is done.
	 */
	private static final String PREFS_VIRTUAL_HOMEWORK = "prefs_virtual_homework";

	private View guideLayer;
	private TextView guideTip;
	private int guideType = GUIDE_CENTER;
	private View.OnClickListener guideClickListener;

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		View content = super.createContentView(container, savedInstanceState);
		FrameLayout root = new FrameLayout(getActivity());
		if (content != null) {
			root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		guideLayer = View.inflate(getActivity(), R.layout.mbase_guide_layer, null);
		guideTip = (TextView) guideLayer.findViewById(R.id.mbase_guide_tip);
		guideLayer.setVisibility(View.GONE);
		guideLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGuide();
				if (guideClickListener != null) {
					guideClickListener.onClick(v);
				}
			}
		});
		root.addView(guideLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		placeTip();
		return root;
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		guideLayer = null;
		guideTip = null;
	}

	/**
	 * The guide runs for as long as the virtual homework is open.
	 */
	public boolean needShowGuide() {
		return PreferenceUtils.getBoolean(PREFS_VIRTUAL_HOMEWORK, false);
	}

	/**
	 * Shows the guide layer; the next tap on it goes to the guide listener.
	 */
	public void showGuide() {
		if (guideLayer != null) {
			placeTip();
			guideLayer.setVisibility(View.VISIBLE);
			guideLayer.bringToFront();
		}
	}

	private void hideGuide() {
		if (guideLayer != null) {
			guideLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the page from the guide data instead of the server; nothing is loading then.
	 */
	public void loadOverview() {
		showContent();
	}

	public void setGuideType(int type) {
		guideType = type;
		placeTip();
	}

	/**
	 * Arms the guide: the layer goes up and its next tap goes to listener.
	 */
	public void setGuideClickListener(View.OnClickListener listener) {
		guideClickListener = listener;
		if (listener != null) {
			showGuide();
		}
	}

	/**
	 * The bundled guide data, in the server's answer form: 2 the homework's detail, 3 the analysis
	 * of its question. Null for any other value.
	 */
	public JSONObject getGuideData(int which) {
		int res;
		switch (which) {
			case 2:
				res = R.raw.mbase_guide_homework;
				break;
			case 3:
				res = R.raw.mbase_guide_analysis;
				break;
			default:
				return null;
		}
		InputStream in = null;
		try {
			in = getResources().openRawResource(res);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new JSONObject(out.toString("UTF-8"));
		} catch (IOException e) {
			debug("guide data: " + e);
		} catch (JSONException e) {
			debug("guide data: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	private void placeTip() {
		if (guideTip == null) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideTip.getLayoutParams();
		if (guideType == GUIDE_TOP) {
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		} else if (guideType == GUIDE_BOTTOM) {
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		} else {
			params.gravity = Gravity.CENTER;
		}
		guideTip.setLayoutParams(params);
	}
}
