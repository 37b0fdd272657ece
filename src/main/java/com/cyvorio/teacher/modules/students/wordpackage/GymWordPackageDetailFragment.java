/*
 * Shows the words of one word package for a student in a class, under a header with the cover
 * image, rank label, mastery counts and a progress ring. onCreateImpl reads the package id, name
 * and image URL, the class and student ids, and an error-package flag from the arguments.
 * onViewCreatedImpl builds the header and grid and starts the load with loadDefaultData. onProcess
 * posts the ids as JSON, and onGet passes the parsed WordPackageDetailInfo to bindPackageInfo. For
 * the error package, the level row, the counts and the ring are hidden.
 */
package com.cyvorio.teacher.modules.students.wordpackage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.base.utils.ActivityUtil;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.image.ImageOptions;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.WordPackageDetailInfo;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.widgets.CircleProgressBar;
import com.cyvorio.teacher.widgets.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词包详情（单词列表）
 */
public class GymWordPackageDetailFragment extends BaseUIFragment<FragmentWidgetAccessor> {
	private boolean isErrorPackage;//是否为错词包

	private String classId, studentId;
    private String imageUrl, packageName;
    private int packageId;
	private HeaderGridView gridView;
	private ImageView packageImage;
	private CircleProgressBar progressRing;
	private TextView levelNameText, nextRankWordCountText, unlockWordCountText;
	private View lineLeft, lineRight;
	private WordPackageDetailAdapter listAdapter;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);

		setTitleBarVisible(true);

		// getArguments() must be non-null. Only the error flag has an explicit default; a missing
		// id reads as 0 and a missing string reads as null, as Bundle does.
		isErrorPackage = getArguments().getBoolean("IS_ERROR_WORD_PACKAGE", false);
		packageId = getArguments().getInt("WORD_PACKAGE_ID");
		packageName = getArguments().getString("WORD_PACKAGE_NAME");
		imageUrl = getArguments().getString("WORD_PACKAGE_IMG_URL");
		classId = getArguments().getString("class_id");
		studentId = getArguments().getString("student_id");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_gym_word_package_details, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		getUIFragmentHelper().getTitleBarView().setTitle(packageName);

		gridView = (HeaderGridView) view.findViewById(R.id.gridView);
		View headerView = View.inflate(getActivity(), R.layout.layout_gym_word_package_details_header, null);
        packageImage = (ImageView) headerView.findViewById(R.id.ivPicture);
		progressRing = (CircleProgressBar) headerView.findViewById(R.id.cpbRing);
		// The ring uses the same colours, 3-dip stroke widths and 90-degree setting as each cell
		// in WordPackageListAdapter.
		progressRing.setColors(getResources().getColor(R.color.color_e8e8e8), getResources().getColor(R.color.color_ffb44c));
		progressRing.setStrokeWidth(ActivityUtil.dip2px(getActivity(), 3));
		progressRing.setBgStrokeWidth(ActivityUtil.dip2px(getActivity(), 3));
		progressRing.setBreachDegrees(90);
		levelNameText = (TextView) headerView.findViewById(R.id.tvLevelName);
		lineLeft = headerView.findViewById(R.id.viewLineLeft);
		lineRight = headerView.findViewById(R.id.viewLineRight);
		unlockWordCountText = (TextView) headerView.findViewById(R.id.tvUnLockWordCount);
		nextRankWordCountText = (TextView) headerView.findViewById(R.id.tvNextRankWordCount);
		gridView.addHeaderView(headerView);
		// The error package has no rank progression, so its level row, counts and ring stay
		// hidden; bindPackageInfo skips updating them for the same flag.
		if (isErrorPackage) {
			headerView.findViewById(R.id.llLevel).setVisibility(View.GONE);
			nextRankWordCountText.setVisibility(View.GONE);
			unlockWordCountText.setVisibility(View.GONE);
			progressRing.setVisibility(View.GONE);
		}

        // 单词包封面图片
        int defaultImgRes = isErrorPackage? R.drawable.ic_wrong_word_package : R.drawable.gym_default_img_for_word_package;
        ImageLoader.getInstance().displayImage(imageUrl, packageImage, defaultImgRes, new ImageOptions());

		listAdapter = new WordPackageDetailAdapter(getActivity());
		gridView.setAdapter(listAdapter);

		// Request id 1 with no extra parameters; onProcess does not read either.
		loadDefaultData(1, new Object[0]);
	}

	@Override
	public BaseResult onProcess(int requestId, int resultType, Object... params) {
		super.onProcess(requestId, resultType, params);
		// A JSONException is only logged, and the request is still sent with the keys added so
		// far. A null class or student id leaves that key out, because org.json's put removes a
		// key when the value is null.
		JSONObject json = new JSONObject();
		try {
			json.put("student_id", studentId);
			json.put("class_id", classId);
			json.put("wp_id", packageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The login token goes into the request URL; the JSON body travels as the POST payload.
		return new ApiRequest<WordPackageDetailInfo>().post(ApiUrls.getStudentWordsDetailUrl(LoginUserHelper.getToken()), json.toString(), new WordPackageDetailInfo());
	}

	@Override
	public void onGet(int requestId, int resultType, BaseResult result, Object... params) {
		super.onGet(requestId, resultType, result, params);
		// This assumes the result parsed by onProcess is a WordPackageDetailInfo.
		bindPackageInfo((WordPackageDetailInfo) result);
	}

	private void bindPackageInfo(WordPackageDetailInfo wordPackageInfo) {
		// Unlocked words are added before locked ones, so the grid always lists all unlocked words
		// first.
		List<WordPackageDetailInfo.WordItem> dataList = new ArrayList<WordPackageDetailInfo.WordItem>();
		dataList.addAll(wordPackageInfo.unlockedWords);
		dataList.addAll(wordPackageInfo.lockedWords);
		// When there are no words at all, only the empty state is shown; the header labels and the
		// adapter keep their earlier contents.
		if (wordPackageInfo.lockedWords.size() + wordPackageInfo.unlockedWords.size() == 0) {
			getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.ic_empty_error_rank, "暂无单词");
		} else {
			// The rank colour comes from getRankColor and is used for the label and both side
			// lines.
			levelNameText.setTextColor(getRankColor(wordPackageInfo.rank));
			lineRight.setBackgroundColor(getRankColor(wordPackageInfo.rank));
			lineLeft.setBackgroundColor(getRankColor(wordPackageInfo.rank));
			levelNameText.setText(wordPackageInfo.rankName);
			if (!isErrorPackage) {
				// Rank 3 is the last rank with its own colour in getRankColor, and no next-rank
				// hint is shown for it.
				if (wordPackageInfo.rank == 3) {
					nextRankWordCountText.setVisibility(View.GONE);
				} else {
					nextRankWordCountText.setVisibility(View.VISIBLE);
					nextRankWordCountText.setText("距离" + wordPackageInfo.nextRankName + "词包还有" + wordPackageInfo.wordsToNextRank + "个单词待掌握");
				}
				// masteredCountText overrides masteredCount when it is non-empty. Integer.parseInt
				// throws NumberFormatException if that text is not a plain integer.
				int unLockCount = wordPackageInfo.masteredCount;
				if (!TextUtils.isEmpty(wordPackageInfo.masteredCountText)) {
					unLockCount = Integer.parseInt(wordPackageInfo.masteredCountText);
				}
				unlockWordCountText.setText("已掌握单词" + unLockCount + "/" + wordPackageInfo.wordCount);
				// For example, 30 mastered words with progressTotal 120 gives 30 * 100 / 120 = 25,
				// so the ring is set to 25. The division is done in float and the result is
				// truncated.
				float progress = unLockCount * 100f / wordPackageInfo.progressTotal;
				progressRing.setProgress((int) progress);
			}
			listAdapter.setItems(dataList);
		}
	}

	/**
	 * Ranks 1, 2 and 3 each have their own colour; any other value falls back to the last one.
	 */
	private int getRankColor(int packageRank) {
		if (packageRank == 1) {
			return getActivity().getResources().getColor(R.color.color_54bf11);
		} else if (packageRank == 2) {
			return getActivity().getResources().getColor(R.color.color_ff7555);
		} else if (packageRank == 3) {
			return getActivity().getResources().getColor(R.color.color_ff5555);
		} else {
			return getActivity().getResources().getColor(R.color.color_c8c8c8);
		}
	}
}
