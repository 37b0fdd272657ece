/*
 * Shows a student's word packages in a grid, under a header with summary counts and an entry to
 * the error-word package. onViewCreatedImpl starts the load with loadDefaultData. onProcess posts
 * the student and class ids, and onGet passes the parsed WordPackageListInfo to
 * bindWordPackageInfo, which stores it in a field that the error-package click reads later. Taps
 * on package cells are handled in WordPackageListAdapter, which either navigates to
 * GymWordPackageDetailFragment or calls back into showLockedDialog. The guide and locked dialogs
 * share one field, so opening one closes the other, and whichever is showing is dismissed in
 * onDestroyImpl.
 */
package com.cyvorio.teacher.modules.students.wordpackage;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.image.ImageOptions;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.WordPackageListInfo;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.HeaderGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词包列表
 */
public class GymWordPackageListFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private String classId, studentId;
    private HeaderGridView gridView;
    private LinearLayout emptyView;
    private ImageView errorPackageImage;
    private TextView notControlledWordText, unlockedTopicCountText, wrongWordCountText, controlledWordText, errorPackageNameText;
    private WordPackageListAdapter adapter;

    /**
     * Holds the last non-null result. It stays null until the first response arrives, which the
     * error-package click handler checks for.
     */
    private WordPackageListInfo wordPackageInfo;
    /**
     * Shared by showGuideDialog and showLockedDialog; each one dismisses the previous dialog
     * before replacing it.
     */
    private Dialog dialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setTitleBarVisible(true);

        classId = getArguments().getString("class_id");
        studentId = getArguments().getString("student_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_gym_word_package_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBarView().setTitle("单词包");
        // The question icon in the title bar opens the guide that explains how mastery changes.
        getUIFragmentHelper().getTitleBarView().setRightIcon(R.drawable.ic_gym_question, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideDialog();
            }
        });

        gridView = (HeaderGridView) view.findViewById(R.id.gridView);

        View headerView = View.inflate(getActivity(), R.layout.layout_gym_word_package_header, null);
        unlockedTopicCountText = (TextView) headerView.findViewById(R.id.tvUnlockedTopicCount);
        wrongWordCountText = (TextView) headerView.findViewById(R.id.tvWrongWordCount);
        errorPackageNameText = (TextView) headerView.findViewById(R.id.errorwpname);
        controlledWordText = (TextView) headerView.findViewById(R.id.tvControlledWord);
        emptyView = (LinearLayout) headerView.findViewById(R.id.llEmptyView);
        headerView.findViewById(R.id.llWrongWordPackage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error package opens only once data has loaded and the package has at least
                // one word. Before the response arrives, or with zero error words, a toast is
                // shown instead.
                if (wordPackageInfo != null && wordPackageInfo.errorPackage != null && wordPackageInfo.errorPackage.wordCount > 0) {
                    openErrorPackage(wordPackageInfo.errorPackage);
                } else {
                    ToastUtils.postShortToast(getActivity(), "暂无错词");
                }
            }
        });
        notControlledWordText = (TextView) headerView.findViewById(R.id.tvNotControlledWord);
        errorPackageImage = (ImageView) headerView.findViewById(R.id.ivErrorWordPackage);
        gridView.addHeaderView(headerView);

        // The adapter gets this fragment for navigation and for the locked dialog, and gets the
        // ids to pass on to the detail page.
        adapter = new WordPackageListAdapter(getActivity(), this, classId, studentId);
        gridView.setAdapter(adapter);

        loadDefaultData(1, new Object[0]);
    }

    @Override
    public BaseResult onProcess(int requestId, int resultType, Object... params) {
        super.onProcess(requestId, resultType, params);
        JSONObject json = new JSONObject();
        try {
            json.put("student_id", studentId);
            json.put("class_id", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ApiRequest<WordPackageListInfo>().post(ApiUrls.getStudentWordsListUrl(LoginUserHelper.getToken()), json.toString(), new WordPackageListInfo());
    }

    @Override
    public void onGet(int requestId, int resultType, BaseResult result, Object... params) {
        super.onGet(requestId, resultType, result, params);
        bindWordPackageInfo((WordPackageListInfo) result);
    }

    private void bindWordPackageInfo(WordPackageListInfo wordPackageInfo) {
        if (wordPackageInfo != null) {
            this.wordPackageInfo = wordPackageInfo;
            // The adapter items are replaced only for a non-empty list. An empty or null list
            // leaves the earlier items in the adapter, and the check at the end shows the empty
            // view.
            if (this.wordPackageInfo.packages != null && this.wordPackageInfo.packages.size() > 0) {
                adapter.setItems(this.wordPackageInfo.packages);
                emptyView.setVisibility(View.GONE);
            }
            // Concatenating with the empty string turns the int count into text.
            notControlledWordText.setText("" + this.wordPackageInfo.notControlledWordCount);
            // Shown as unlocked over total, for example 3 unlocked of 10 packages gives "3/10".
            String topicCount = this.wordPackageInfo.unlockedPackageCount + "/" + this.wordPackageInfo.packageCount;
            unlockedTopicCountText.setText(topicCount);
            controlledWordText.setText(String.valueOf(this.wordPackageInfo.controlledWordCount));
            // The error package is optional. Its name replaces the header text only when it is
            // non-empty; otherwise the previous text stays.
            if (wordPackageInfo.errorPackage != null) {
                ImageLoader.getInstance().displayImage(this.wordPackageInfo.errorPackage.imageUrl, errorPackageImage, R.drawable.ic_wrong_word_package, new ImageOptions());
                wrongWordCountText.setText(String.valueOf(this.wordPackageInfo.errorPackage.wordCount));
                if (!TextUtils.isEmpty(this.wordPackageInfo.errorPackage.name)) {
                    errorPackageNameText.setText(this.wordPackageInfo.errorPackage.name);
                }
            }
        }
        // This also runs when the new result is null. In that case the field still holds the
        // earlier result, so the empty view appears only if that earlier result was missing or had
        // no packages.
        if (this.wordPackageInfo == null || this.wordPackageInfo.packages == null || this.wordPackageInfo.packages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showGuideDialog() {
        // The shared dialog is closed first so that two message dialogs never stack.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.ic_newer_guid, "每答对一个单词，其掌握程度加1\n每答错一个单词，其掌握程度减1\n单词掌握程度为5，即为完全掌握", "", "", "确定", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int buttonNumber) {
                // This dismisses through the shared field, which holds this dialog unless another
                // one has replaced it since.
                GymWordPackageListFragment.this.dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Public because WordPackageListAdapter calls it when a locked package is tapped.
     */
    public void showLockedDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.ic_newer_guid, "该词包尚未解锁", "", "", "知道了", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int buttonNumber) {
                GymWordPackageListFragment.this.dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds the same argument keys that GymWordPackageDetailFragment reads, with the error flag
     * set to true so that fragment hides the rank and progress views.
     */
    private void openErrorPackage(WordPackageListInfo.WordPackage packageInfo) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_ERROR_WORD_PACKAGE", true);
        bundle.putInt("WORD_PACKAGE_ID", packageInfo.id);
        bundle.putString("WORD_PACKAGE_NAME", packageInfo.name);
        bundle.putString("WORD_PACKAGE_IMG_URL", packageInfo.imageUrl);
        bundle.putString("class_id", classId);
        bundle.putString("student_id", studentId);

        // The fragment is created through the framework factory with the bundle, then shown
        // through this fragment's navigateTo.
        GymWordPackageDetailFragment wordPackageDetailFragment = (GymWordPackageDetailFragment) GymWordPackageDetailFragment.newFragment(getActivity(), GymWordPackageDetailFragment.class, bundle);
        navigateTo(wordPackageDetailFragment);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Dismissing here keeps a guide or locked dialog from staying on screen after the fragment
        // is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
