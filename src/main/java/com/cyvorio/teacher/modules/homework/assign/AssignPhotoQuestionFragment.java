/*
 * Builds and submits a photo question: up to three images, a description, a type (free answer,
 * single choice or multiple choice) with its options and right answers, and a list of knowledge
 * items. The draft is written to preferences in onDestroyImpl unless a submit succeeded, and
 * loadSavedData restores it when the view is created. On submit, the images are uploaded one after
 * another through uploadNextImage, each result collected in questionData. Then submitQuestion
 * builds the JSON and posts it with network type 2. onGet stores the returned question, notifies
 * the listener and closes the fragment.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.PersonalGroupData;
import com.cyvorio.teacher.base.bean.PictureUploadResult;
import com.cyvorio.teacher.base.bean.QuestionResult;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.FileUtils;
import com.cyvorio.teacher.base.util.ImageUtils;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.ImagePreviewerEditFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.modules.homework.imagepicker.MultiImagesPickerFragment;
import com.cyvorio.teacher.widgets.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照出题
 */
public class AssignPhotoQuestionFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private EditText descriptionEdit;
    /**
     * Shows the description length as "n/350", refreshed by updateTextCount on every text change.
     */
    private TextView lengthText;
    private LinearLayout thumbLayout;
    /**
     * Both buttons go through changeChoiceCount, which keeps the option count between 2 and 8.
     */
    private ImageView increaseButton,decreaseButton;
    /**
     * The only store of the option count: its text is parsed with Integer.parseInt in
     * changeChoiceCount, refreshChoiceOptions, submitQuestion and onDestroyImpl, so it has to hold
     * a number.
     */
    private TextView choiceNumberText;
    private LinearLayout choiceLayout;
    /**
     * Its left margin is recomputed after layout in refreshChoiceOptions so it lines up with
     * choiceAnswerLayout.
     */
    private View choiceAnswerContainer;
    private FlowLayout knowledgeLayout,choiceAnswerLayout;
    private RadioGroup typeGroup;
    private View knowledgeButton;

    private PopupWindow popupWindow;
    private List<String> imagePaths;
    /**
     * Selected knowledge items, created on the first updateKnowledgeViews call; submitQuestion
     * joins their ids with commas.
     */
    private ArrayList<SectionInfo.SectionItem> knowledges;

    /**
     * Receives the submitted question in onGet.
     */
    private HomeworkRepository groupManager;

    /**
     * Zero-based indexes into optionLabels marking the right answers; created lazily in
     * refreshChoiceOptions and sorted before it is turned into letters.
     */
    private List<Integer> selectedOptions;
    /**
     * 0 is single choice, 1 is multiple choice and 2 is free answer, as mapped from the radio
     * buttons; 2 is the default when no draft is stored.
     */
    private int questionType;
    /**
     * Eight labels, which matches the upper bound of 8 in changeChoiceCount, so any option index
     * stays in range.
     */
    private String[] optionLabels = {"A", "B", "C", "D", "E", "F", "G", "H"};
    private QuestionItem submittedQuestion;
    /**
     * Set only in onGet; onDestroyImpl uses it to decide between saving the draft and clearing it.
     */
    private boolean submitted = false;
    /**
     * File that the camera is told to write to; onActivityResult checks it for request code 18.
     */
    private File photoFile;
    private int pendingCount = 0;

    /**
     * Holds one entry per uploaded image, in upload order; startUpload empties it before each
     * upload run.
     */
    private PictureUploadResult questionData;

    private AssignPhotoQuestionFragment.OnSubmitListener submitListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Starts empty so the size checks in submit and refreshThumbnails work before or without a
        // restored draft.
        imagePaths = new ArrayList<String>();
        // The repository is looked up through the application context's service lookup under a
        // custom name and cast to its type.
        groupManager = (HomeworkRepository) BaseApp.getAppContext().getSystemService("com.knownbox.teacher_makehomework");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        this.getUIFragmentHelper().getTitleBar().setTitle("拍照出题");
        return View.inflate(getActivity(), R.layout.layout_assign_photo, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);

        descriptionEdit = (EditText) rootView.findViewById(R.id.assign_photo_edit);
        lengthText = (TextView) rootView.findViewById(R.id.assign_photo_edit_length);
        choiceNumberText = (TextView) rootView.findViewById(R.id.assign_photo_choice_number);
        thumbLayout = (LinearLayout) rootView.findViewById(R.id.assign_photo_thumb_layout);
        choiceLayout = (LinearLayout) rootView.findViewById(R.id.assign_photo_choice_layout);
        choiceAnswerLayout = (FlowLayout) rootView.findViewById(R.id.assign_photo_choice_answer);
        knowledgeLayout = (FlowLayout) rootView.findViewById(R.id.assign_photo_knowledge_layout);
        typeGroup = (RadioGroup) rootView.findViewById(R.id.assign_photo_radiogroup);
        increaseButton = (ImageView) rootView.findViewById(R.id.assign_photo_choice_increase);
        decreaseButton = (ImageView) rootView.findViewById(R.id.assign_photo_choice_decrease);
        knowledgeButton = rootView.findViewById(R.id.assign_photo_knowledge);
        choiceAnswerContainer = rootView.findViewById(R.id.assign_photo_choice_answer_layout);

        // All three buttons share clickListener, which dispatches on the view id.
        increaseButton.setOnClickListener(clickListener);
        decreaseButton.setOnClickListener(clickListener);
        knowledgeButton.setOnClickListener(clickListener);

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also runs when loadSavedData sets the restored description, so the counter is
                // right from the start.
                updateTextCount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checking a radio maps its id to a type code and then calls onQuestionTypeChanged, which
        // clears any selected answers.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.assign_photo_radio_answer:
                        questionType = 2;
                        break;
                    case R.id.assign_photo_radio_sniglechoice:
                        questionType = 0;
                        break;
                    case R.id.assign_photo_radio_muitlchoice:
                        questionType = 1;
                        break;
                }
                onQuestionTypeChanged();
            }
        });

        // The title bar's right text acts as the submit button; the keyboard is hidden before
        // validation starts.
        this.getUIFragmentHelper().getTitleBar().setRightText("提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtil.hideSoftInput(getActivity());
                submit();
            }
        });
        // Runs last because restoring checks a radio button and sets text, which fire the
        // listeners wired above.
        loadSavedData();
    }

    /**
     * 加载本地缓存的内容
     */
    private void loadSavedData() {
        // A stored list replaces the empty default only if it has entries.
        List<String> savedFiles = PreferenceUtils.getStringList("picture_file");
        if (savedFiles != null && savedFiles.size() > 0) {
            this.imagePaths = savedFiles;
        }
        // Drawn even with no images so the add button appears.
        refreshThumbnails();

        questionType = PreferenceUtils.getInt("picture_questionType", 2);
        // Radio children are addressed by position: 0 is free answer, 1 single choice, 2 multiple
        // choice. Checking one fires the type listener, which clears selectedOptions, so the
        // stored answers are only restored further down.
        if (questionType == 2) {
            ((RadioButton) typeGroup.getChildAt(0)).setChecked(true);
        } else if (questionType == 0) {
            ((RadioButton) typeGroup.getChildAt(1)).setChecked(true);
        } else if (questionType == 1) {
            ((RadioButton) typeGroup.getChildAt(2)).setChecked(true);
        }

        String desc = PreferenceUtils.getString("picture_description");
        if (!TextUtils.isEmpty(desc)) {
            descriptionEdit.setText(desc);
        }

        // Option count and answers are restored only for the choice types.
        if (questionType == 0
                || questionType == 1) {
            // resetSavedData writes 4 here, so a draft started after a successful submit begins
            // with four options.
            int options = PreferenceUtils.getInt("picture_options");
            choiceNumberText.setText(options + "");

            // The restored answer list replaces the empty one left behind when the radio was
            // checked.
            List<Integer> rightAnswser = PreferenceUtils.getIntegerList("picture_rightAnswer");
            if (rightAnswser != null && !rightAnswser.isEmpty()) {
                selectedOptions = rightAnswser;
            }
            refreshChoiceOptions();
        }

        // Called even when nothing is stored, because it also creates the knowledges list that
        // submitQuestion iterates.
        List<SectionInfo.SectionItem> tmpKnowledges = PreferenceUtils.getSectionList("picture_knowledge");
        updateKnowledgeViews(tmpKnowledges);
    }

    /**
     * 提交内容
     */
    private void submit() {
        // A question needs at least one image or some description text.
        if (imagePaths.size() == 0 && descriptionEdit.getText().toString().length() == 0) {
            ToastUtils.postShortToast(getActivity(), "请添加图片或者描述");
            return;
        }

        // Choice types need at least one selected answer.
        if (questionType == 0 || questionType == 1) {
            if (selectedOptions.size() == 0) {
                ToastUtils.postShortToast(getActivity(), "请选择答案");
                return;
            }
        }

        // With no images, the question is posted at once; otherwise the loading view is shown and
        // the upload chain runs, with submitQuestion called from its last success.
        if (imagePaths.size() == 0) {
            //没有选择图片的情况下
            submitQuestion();
        } else {
            try {
                getUIFragmentHelper().getLoadingView().showLoading();
                startUpload();
            } catch (Exception e) {
                e.printStackTrace();
                showContent();
                ToastUtils.postShortToast(getActivity(), "上传图片失败，请稍后提交!");
            }
        }
    }

    /**
     * Uploads the image at uploadIndex. Each success either moves to the next index by calling
     * itself or, once all entries are present, submits, so only one upload is in flight at a time.
     */
    private void uploadNextImage() {
        // Reaching past the end means the chain ran out without isAllImagesUploaded returning
        // true, so it is reported as a failure.
        if (uploadIndex >= imagePaths.size()) {
            showContent();
            ToastUtils.postShortToast(getActivity(), "提交图片失败");
            return;
        }

        final UploadService uploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");
        // Strips the URI prefix to get a plain file path for the existence check and the read.
        final String localPic = imagePaths.get(uploadIndex).replace("file://", "");
        if (new File(localPic).exists()) {
            final PictureUploadResult.PictureEntry entry = new PictureUploadResult.PictureEntry();
            // readImageBytes fills this array; submitQuestion sends sizes[0] as width and sizes[1]
            // as height.
            int[] sizes = new int[2];
            byte[] imagedata = ImageUtils.readImageBytes(localPic, sizes);
            entry.sizes = sizes;
            uploadService.upload(new UploadTask(1, imagedata),
                    new UploadListener() {
                        @Override
                        public void onStart(UploadTask task) {

                        }

                        @Override
                        public void onProgress(UploadTask task, double progress) {

                        }

                        @Override
                        public void onSuccess(UploadTask task, String resultUrl) {
                            // An empty URL counts as a failure. uploadIndex is not reset on this
                            // path, but startUpload resets it on the next submit.
                            if (TextUtils.isEmpty(resultUrl)) {
                                showContent();
                                ToastUtils.postShortToast(getActivity(), "提交图片失败");
                                Map<String, String> obj1 = new HashMap<String, String>();
                                obj1.put("result", "fail:获取图片地址失败");
                                MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_PHOTO_QUESTION_UPLOAD", obj1);
                                return;
                            }
                            // Entries are appended in completion order. Because the next upload
                            // starts only after this one succeeds, that order matches imagePaths.
                            // For two images: index 0 succeeds and pictures has size 1, not 2, so
                            // index 1 uploads; then the size is 2 and the question is submitted.
                            entry.pictureUrl = resultUrl;
                            questionData.pictures.add(entry);
                            if (isAllImagesUploaded()) {
                                uploadIndex = 0;
                                showContent();
                                submitQuestion();
                            } else {
                                uploadIndex++;
                                uploadNextImage();
                            }
                            // The success event is logged after the next upload or the submit has
                            // been started.
                            Map<String, String> obj = new HashMap<String, String>();
                            obj.put("result", "success");
                            MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_PHOTO_QUESTION_UPLOAD", obj);

                        }

                        @Override
                        public void onFailure(UploadTask task, int statusCode, String reasonPhrase, String rawCode) {
                            // Hides the loading view and resets the index. Entries already
                            // uploaded stay in questionData until startUpload clears them.
                            showContent();
                            uploadIndex = 0;
                            ToastUtils.postShortToast(getActivity(), "提交图片失败");
                            Map<String, String> obj = new HashMap<String, String>();
                            obj.put("result", "fail:" + reasonPhrase);
                            MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_PHOTO_QUESTION_UPLOAD", obj);
                        }

                        @Override
                        public void onRetry(UploadTask task, int statusCode, String reasonPhrase, String rawCode) {

                        }
                    });
        } else {
            //如果对应的上传文件不存在，上传失败
            uploadIndex = 0;
            // A missing local file stops the whole chain; nothing after this index is uploaded.
            showContent();
            ToastUtils.postShortToast(getActivity(), "上传的文件不存在，请确认后提交!");
            Map<String, String> obj1 = new HashMap<String, String>();
            obj1.put("result", "fail:文件不存在");
            MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_PHOTO_QUESTION_UPLOAD", obj1);

        }
    }

    /**
     * Position in imagePaths of the image currently being uploaded.
     */
    private int uploadIndex = 0;
    /**
     * Creates the result holder once and then empties it, so a retry never mixes in entries from
     * an earlier attempt.
     */
    private void startUpload() {
        if (questionData == null) {
            questionData = new PictureUploadResult();
            questionData.pictures = new ArrayList<PictureUploadResult.PictureEntry>();
        }
        questionData.pictures.clear();
        uploadIndex = 0;
        uploadNextImage();
    }

    /**
     * True only when there is one entry per image path and every entry has a URL.
     */
    private boolean isAllImagesUploaded() {
        if (questionData == null || questionData.pictures == null) {
            return false;
        }

        if (questionData.pictures.size() != imagePaths.size()) {
            return false;
        }

        for (int i = 0; i < questionData.pictures.size(); i++) {
            PictureUploadResult.PictureEntry entry = questionData.pictures.get(i);
            if (entry == null || TextUtils.isEmpty(entry.pictureUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Proceeds when there are no images, or when at least one uploaded entry exists; otherwise the
     * else branch reports a failed image submit.
     */
    private void submitQuestion() {
        if (imagePaths.size() == 0 || (questionData != null && questionData.pictures != null && questionData.pictures.size() > 0)) {
            JSONArray imagesArray = new JSONArray();
            PictureUploadResult.PictureEntry pictureEntry;
            // questionData stays null when no upload has ever run, in which case images is sent as
            // an empty array.
            if (questionData != null) {
                for (int i = 0; i < questionData.pictures.size(); i++) {
                    pictureEntry = questionData.pictures.get(i);
                    // Any entry without a URL aborts the whole submit.
                    if (TextUtils.isEmpty(pictureEntry.pictureUrl)) {
                        ToastUtils.postShortToast(getActivity(), "提交图片失败");
                        return;
                    }

                    JSONObject pictureJson = new JSONObject();
                    try {
                        pictureJson.put("src", pictureEntry.pictureUrl);
                        pictureJson.put("width", pictureEntry.sizes[0]);
                        pictureJson.put("height", pictureEntry.sizes[1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    imagesArray.put(pictureJson);
                }
            }

            // For the choice types, rightAnswer and options collect letters; for free answer both
            // stay empty strings.
            int myQuestionType = this.questionType;
            StringBuffer rightAnswer = new StringBuffer();
            StringBuffer options = new StringBuffer();
            if (myQuestionType == 0
                    || myQuestionType == 1) {
                if (selectedOptions.size() == 0) {
                    ToastUtils.postShortToast(getActivity(), "请选择答案");
                    return;
                }
                // Sorting makes the letters ascending: answers selected as [2, 0] give "AC".
                Collections.sort(selectedOptions);
                for (int i = 0; i < selectedOptions.size(); i++) {
                    rightAnswer.append(optionLabels[selectedOptions.get(i)]);
                }

                // The options string lists the first N labels, so a count of 4 gives "ABCD".
                int optionCount = Integer.parseInt(choiceNumberText.getText().toString());
                for (int i = 0; i < optionCount; i++) {
                    options.append(optionLabels[i]);
                }
            }

            // Ids are joined with a trailing comma that is then removed, so ids 12 and 15 give
            // "12,15"; with no items the string stays empty.
            StringBuffer knowledgeIds = new StringBuffer();
            for (SectionInfo.SectionItem item : knowledges) {
                knowledgeIds.append(item.id);
                knowledgeIds.append(",");
            }
            if (knowledgeIds.lastIndexOf(",") != -1) {
                knowledgeIds.deleteCharAt(knowledgeIds.length() - 1);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // Keys are the request field names exactly as written, and the server reads them
                // by these names.
                jsonObject.put("question_type", questionType);
                jsonObject.put("right_answer", rightAnswer.toString());
                jsonObject.put("discription", descriptionEdit.getText().toString());
                jsonObject.put("options", options.toString());
                jsonObject.put("knowledgeids", knowledgeIds.toString());
                jsonObject.put("images", imagesArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Network type 2 matches the branches in onProcess, onGet and onFail, where this JSON
            // string arrives as params[0].
            loadData(2, 2, jsonObject.toString());
        } else {
            ToastUtils.postShortToast(getActivity(), "提交图片失败");
        }
    }

    private void showImageSourceMenu() {
        // Dismisses an open menu first so two popups are never stacked.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ActivityUtil.hideSoftInput(getActivity());
        popupWindow = DialogHelper2.createPhotoMenu(getActivity(), new DialogHelper2.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                // Position 0 opens the multi-image picker and position 2 starts the camera. Every
                // other position only dismisses the menu.
                switch (position) {
                    case 0:
                        //照片
                        Bundle args = new Bundle();
                        // The picker may return only the remaining slots out of 3; with one image
                        // already chosen, the limit is 2.
                        args.putInt("limit", 3 - imagePaths.size());
                        MultiImagesPickerFragment mipFragment = (MultiImagesPickerFragment) Fragment
                                .instantiate(getActivity(), MultiImagesPickerFragment.class.getName(), args);
                        mipFragment.setOnImagesPickedListener(new MultiImagesPickerFragment.OnImagesPickedListener() {

                            @Override
                            public void onImagesPicked(List<String> options) {
                                if (options != null && options.size() > 0) {
                                    for (int i = 0; i < options.size(); i++) {
                                        // Paths already in the list are skipped, so picking the
                                        // same image twice adds it once.
                                        if (!imagePaths.contains(options.get(i))) {
                                            imagePaths.add(options.get(i));
                                        }
                                    }
                                }
                                refreshThumbnails();
                            }
                        });
                        navigateTo(mipFragment);
                        break;
                    case 2:
                        //拍照
                        if (!FileUtils.isSdCardAvailable()) {
                            ToastUtils.postShortToast(getActivity(), "SD卡不存在，不能拍照");
                            // Returning here leaves the menu open, because the dismiss at the end
                            // of this method is skipped.
                            return;
                        }
                        // The file name combines the user id and the current time in milliseconds,
                        // inside the photo directory, whose folders are created first.
                        photoFile = new File(StorageUtils.getPhotoDir(),
                                LoginUserHelper.getLoginUser().userId + "_" + System.currentTimeMillis() + ".jpg");
                        photoFile.getParentFile().mkdirs();
                        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri path = Uri.fromFile(photoFile);
                        // EXTRA_OUTPUT has the camera write the full image to photoFile;
                        // onActivityResult picks it up under request code 18.
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, path);
                        takePhotoIntent.putExtra("return-data", false);
                        try {
                            startActivityForResult(takePhotoIntent, 18);
                        } catch (Exception e) {
                            // 不能打开照相机
                            e.printStackTrace();
                            ToastUtils.postShortToast(BaseApp.getAppContext(), "拍照异常！");
                        }
                        break;
                }
                // Runs after either branch, including after navigation or a failed camera start.
                popupWindow.dismiss();
            }
        });
        // The menu is anchored below the title bar.
        popupWindow.showAsDropDown(getTitleBar());
    }

    /**
     * 更新知识点显示
     */
    private void updateKnowledgeViews(List<SectionInfo.SectionItem> resultKnowledges) {
        // The first call creates the list; later calls clear both the list and the chip views
        // before rebuilding them.
        if (this.knowledges == null) {
            this.knowledges = new ArrayList<SectionInfo.SectionItem>();
        } else {
            this.knowledges.clear();
            knowledgeLayout.removeAllViews();
        }
        // With no items the list remains non-null but empty, and the chip area is hidden.
        if (resultKnowledges == null || resultKnowledges.isEmpty()) {
            knowledgeLayout.setVisibility(View.GONE);
            return;
        } else {
            knowledgeLayout.setVisibility(View.VISIBLE);
        }
        this.knowledges.addAll(resultKnowledges);
        for (final SectionInfo.SectionItem item : knowledges) {
            final View itemView = View.inflate(getActivity(), R.layout.layout_photo_knowledge_item, null);
            TextView titleName = (TextView) itemView.findViewById(R.id.dv_konwledge_item_title);
            titleName.setText(item.name);
            titleName.setSingleLine(true);
            FlowLayout.LayoutParams oParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            oParams.rightMargin = ActivityUtil.dip2px(10);
            oParams.topMargin = ActivityUtil.dip2px(5);
            ImageView deleteButton = (ImageView) itemView.findViewById(R.id.dv_konwledge_item_delete);
            // Deleting a chip removes its item from knowledges and its view from the layout, and
            // hides the layout once the last chip is gone.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    knowledges.remove(item);
                    knowledgeLayout.removeView(itemView);
                    if (knowledgeLayout.getChildCount() == 0) {
                        knowledgeLayout.setVisibility(View.GONE);
                    }
                }
            });
            knowledgeLayout.addView(itemView, oParams);
        }
    }

    /**
     * Writes the count as, for example, "12/350" for 12 characters; the guard skips the update
     * while lengthText is unset.
     */
    private void updateTextCount() {
        if (lengthText != null) {
            int length = descriptionEdit.getText().toString().length();
            lengthText.setText(length + "/350");
        }
    }

    private void previewImages(ArrayList<String> array, int index) {
        ActivityUtil.hideSoftInput(this.getActivity());
        ArrayList<String> photos = new ArrayList<String>();
        for (int i = 0; i<array.size(); i++) {
            if (!array.get(i).contains("file://")) {
                photos.add("file://" + array.get(i));
            } else {
                photos.add(array.get(i));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", photos);
        bundle.putInt("index", index);
        ImagePreviewerEditFragment fragment = (ImagePreviewerEditFragment) Fragment
                .instantiate(getActivity(), ImagePreviewerEditFragment.class.getName(), bundle);
        fragment.setOnImagesEditedListener(new ImagePreviewerEditFragment.OnImagesEditedListener() {

            @Override
            public void onImagesEdited(List<String> images) {
                // The edited list replaces imagePaths, so images removed in the previewer
                // disappear here too.
                imagePaths = images;
                refreshThumbnails();
            }
        });
        navigateTo(fragment);
    }

    private void openKnowledgePicker() {
        ActivityUtil.hideSoftInput(getActivity());
        Bundle bundle = new Bundle();
        // The current selection is passed only when non-empty; the picker's result rebuilds the
        // chips through updateKnowledgeViews.
        if (knowledges != null && knowledges.size() > 0) {
            bundle.putSerializable("knowledges", knowledges);
        }
        AssignPhotoKnowsFragment knowFragment = (AssignPhotoKnowsFragment)Fragment
                .instantiate(getActivity(), AssignPhotoKnowsFragment.class.getName(), bundle);
        knowFragment.setOnKnowsSelectedListener(new AssignPhotoKnowsFragment.KnowsSelectListener() {

            @Override
            public void onKnowsSelected(List<SectionInfo.SectionItem> resultKnowledges) {
                updateKnowledgeViews(resultKnowledges);
            }
        });
        navigateTo(knowFragment);
    }

    /**
     * 题目类型选择改变听回调
     */
    private void onQuestionTypeChanged() {
        // Answers from the previous type are dropped whenever the type changes.
        if (selectedOptions != null) {
            selectedOptions.clear();
        }
        switch (questionType) {
            case 0:
                refreshChoiceOptions();
                break;
            case 1:
                refreshChoiceOptions();
                break;
            case 2:
                // Free-answer questions have no options, so the whole choice section is hidden.
                choiceLayout.setVisibility(View.GONE);
                break;
        }

    }

    private void changeChoiceCount(boolean increase) {
        ActivityUtil.hideSoftInput(getActivity());
        // Parses the displayed count and refuses to go above 8 or below 2.
        int currentNumber = Integer.parseInt(choiceNumberText.getText().toString());
        if (increase) {
            if (currentNumber == 8) {
                //最大8
                return;
            }
            currentNumber += 1;
        } else {
            if (currentNumber == 2) {
                //最少2个
                return;
            }
            // Lowering the count drops the removed option from the answers: going from 5 to 4
            // removes index 4, label "E". The Integer cast makes remove match by value, not by
            // position.
            currentNumber -= 1;
            if (selectedOptions != null) {
                selectedOptions.remove((Integer) currentNumber);
            }
        }
        choiceNumberText.setText(String.valueOf(currentNumber));
        refreshChoiceOptions();
    }

    /**
     * 刷新选择题选项
     */
    private void refreshChoiceOptions() {
        ActivityUtil.hideSoftInput(getActivity());
        // Making the section visible here also covers the calls that come from restoring a draft
        // or switching type.
        choiceLayout.setVisibility(View.VISIBLE);
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<Integer>();
        }

        // Delayed by 20 ms so choiceAnswerLayout has a window position; the container's left
        // margin becomes that x coordinate plus 15 dp.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] outLoc = new int[2];
                choiceAnswerLayout.getLocationInWindow(outLoc);
                LinearLayout.LayoutParams choiceLp = (LinearLayout.LayoutParams) choiceAnswerContainer.getLayoutParams();
                choiceLp.leftMargin = outLoc[0] + ActivityUtil.dip2px(15);
                choiceAnswerContainer.setLayoutParams(choiceLp);
            }
        }, 20);

        // Builds one label per option from the displayed count, for example A to C for 3.
        int currentNumber = Integer.parseInt(choiceNumberText.getText().toString());
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < currentNumber; i++) {
            options.add(optionLabels[i]);
        }
        choiceAnswerLayout.setSelectableItems(getActivity(), options, 14, ActivityUtil.dip2px(115), ActivityUtil.dip2px(33),
                getActivity().getResources().getColorStateList(R.color.color_assign_photo_choice_answer),
                R.drawable.bg_assign_photo_choice_answer, selectedOptions,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's tag is read as the option index.
                        int index = (Integer) v.getTag();
                        // Single choice keeps exactly one index; multiple choice toggles the
                        // clicked one, removing it by value through the Integer cast.
                        if (questionType == 0) {
                            selectedOptions.clear();
                            selectedOptions.add(index);
                        } else {
                            if (selectedOptions.contains(index)) {
                                selectedOptions.remove((Integer) index);
                            } else {
                                selectedOptions.add(index);
                            }
                        }
                        // Redraws the options so the new selection shows.
                        refreshChoiceOptions();
                    }
                }, null);
    }

    private void refreshThumbnails() {
        ActivityUtil.hideSoftInput(getActivity());
        // Rebuilds the strip from scratch: one 72 dp thumbnail per path, then the add button.
        if (imagePaths == null) {
            return;
        }
        thumbLayout.removeAllViews();

        for (final String path : imagePaths) {
            final View view = View.inflate(getActivity(), R.layout.layout_photo_thumb_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.assign_photo_thumb_item_img);
            // The thumbnail is loaded from the path with the URI prefix removed.
            Bitmap bitmap = ImageUtils.loadThumbnail(path.replace("file://", ""));
            imageView.setImageBitmap(bitmap);

            ImageView delete = (ImageView) view.findViewById(R.id.assign_photo_thumb_item_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the image by value and redraws the strip, which brings the add
                    // button back if it was hidden.
                    imagePaths.remove(path);
                    refreshThumbnails();
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the previewer at the position of this image in the current list.
                    previewImages((ArrayList)imagePaths, imagePaths.indexOf(path));
                }
            });
            LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams
                    (ActivityUtil.dip2px(72), ActivityUtil.dip2px(72));
            oParams.leftMargin = ActivityUtil.dip2px(18);
            thumbLayout.addView(view, oParams);

        }

        //到达最大限制后，不在添加图片
        if (imagePaths.size() != 3) {
            ImageView addImgView = new ImageView(getActivity());
            addImgView.setBackgroundResource(R.drawable.bg_assign_photo_thumb);
            addImgView.setImageResource(R.drawable.bt_add_photo);
            addImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ActivityUtil.dip2px(62), ActivityUtil.dip2px(62));
            params.leftMargin = ActivityUtil.dip2px(18);
            params.gravity = Gravity.BOTTOM;
            thumbLayout.addView(addImgView, params);
            addImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageSourceMenu();
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.assign_photo_choice_increase:
                    changeChoiceCount(true);
                    break;
                case R.id.assign_photo_choice_decrease:
                    changeChoiceCount(false);
                    break;
                case R.id.assign_photo_knowledge:
                    openKnowledgePicker();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 18:
                    // The camera result is used only if the target file now exists on disk.
                    if (photoFile != null && photoFile.exists()) {
                        imagePaths.add(photoFile.getAbsolutePath());
                        refreshThumbnails();
                    }
                    break;
                // Request 19 resolves a content URI to a file path through the media DATA column.
                case 19:
                    if (data == null) {
                        return;
                    }
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        String picturePath = null;
                        Cursor cursor = BaseApp.getAppContext().getContentResolver().query(selectedImageUri,
                                null, null, null, null);
                        if (cursor != null) {
                            try {
                                // Any exception while reading the cursor is logged and leaves
                                // picturePath null, so nothing is added; the cursor is closed
                                // either way.
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                picturePath = cursor.getString(columnIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cursor.close();
                            }
                            if (!TextUtils.isEmpty(picturePath)) {
                                imagePaths.add(picturePath);
                                refreshThumbnails();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onPreAction(int netWorkType, int requestType) {
        super.onPreAction(netWorkType, requestType);
        // Replaces the loading view started for the upload with a message about submitting the
        // question.
        getUIFragmentHelper().getLoadingView().showLoading("题目提交中...");
    }

    @Override
    public BaseResult onProcess(int netWorkType, int requestType, Object... params) {
        BaseResult result = null;
        if (netWorkType == 2) {
            // The login token goes into the URL and the JSON string is posted as the body; network
            // types other than 2 return null.
            String url = ApiUrls.getPhotoQuestionUrl(LoginUserHelper.getToken());
            ApiRequest oRequest = new ApiRequest<QuestionResult>();
            result = (QuestionResult) oRequest.post(url, (String) params[0], new QuestionResult());
        }
        return result;
    }

    @Override
    public void onGet(int netWorkType, int requestType, BaseResult result) {
        super.onGet(netWorkType, requestType, result);
        showContent();
        if (netWorkType == 2) {
            // Marks the fragment as submitted, so onDestroyImpl clears the draft instead of saving
            // it.
            submitted = true;
            submittedQuestion = ((QuestionResult) result).question;
            // The returned question takes its id from questionId and is given type 5 before it
            // goes into the repository.
            submittedQuestion.id = submittedQuestion.questionId;
            submittedQuestion.type = 5;
            groupManager.addQuestionWithId("", submittedQuestion);
            ToastUtils.postShortToast(getActivity(), "已成功上传到拍照题组");
            Map<String, String> obj = new HashMap<String, String>();
            obj.put("result", "success");
            MobclickAgent.onEvent(getActivity(), "EVENT_PHONE_PHOTO_QUESTION", obj);

            HomeworkSubmitter2 submitter2 = (HomeworkSubmitter2) getActivity().
                    getSystemService("com.knownbox.teacher_person_group");
            PersonalGroupData data = submitter2.getCurrentData();
            // A group whose question id is still "0" is given the new question's id.
            if (data != null && data.groupInfo.questionId.equals("0")) {
                data.groupInfo.questionId = submittedQuestion.questionId;
            }
            if (submitListener != null) {
                submitListener.onDone();
            }
            // The listener is notified before the fragment finishes.
            finish();
        }
    }

    @Override
    public void onFail(int netWorkType, int requestType, BaseResult result) {
        if (netWorkType == 2) {
            showContent();
            ToastUtils.postShortToast(getActivity(), "提交题目失败，请稍后重试");
            Map<String, String> obj = new HashMap<String, String>();
            StringBuilder error = new StringBuilder();
            // The failure event carries a summary such as "(statusCode = 500, errorType = submit ,
            // rawCode = X)"; the rawCode part is left out when the error code is empty.
            error.append("(statusCode = ").append(result.getStatusCode());
            error.append(", errorType = submit");
            if (!TextUtils.isEmpty(result.getErrorCode())) {
                error.append(" , rawCode = ").append(result.getErrorCode()).append(")");
            } else {
                error.append(")");
            }
            obj.put("result", "fail" + error.toString());
            MobclickAgent.onEvent(getActivity(), "EVENT_PHONE_PHOTO_QUESTION", obj);

        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // An unsubmitted draft is saved field by field under the same keys loadSavedData reads.
        if (!submitted) {
            PreferenceUtils.putInt("picture_questionType", questionType);
            PreferenceUtils.putString("picture_description", descriptionEdit.getText().toString());
            PreferenceUtils.putStringList("picture_file", imagePaths);
            PreferenceUtils.putIntegerList("picture_rightAnswer", selectedOptions);
            // The option count is stored as a number parsed from the displayed text.
            PreferenceUtils.putInt("picture_options", Integer.parseInt(choiceNumberText.getText().toString()));
            PreferenceUtils.putSectionList("picture_knowledge", knowledges);
        } else {
            // After a successful submit the stored draft is reset and cached image files are
            // deleted.
            resetSavedData();
            deleteCacheImages();
        }
    }

    private void deleteCacheImages() {
        for (String path : imagePaths) {
            // Only paths containing "_cache" are deleted; other images, such as camera photos, are
            // kept.
            if (path.lastIndexOf("_cache") != -1) {
                FileUtils.deleteFile(path);
            }
        }
    }

    private void resetSavedData() {
        // Writes the same defaults loadSavedData falls back on: type 2 and four options, with
        // empty description, images, answers and knowledge items.
        PreferenceUtils.putInt("picture_questionType", 2);
        PreferenceUtils.putString("picture_description", "");
        PreferenceUtils.putStringList("picture_file", (List) null);
        PreferenceUtils.putIntegerList("picture_rightAnswer", (List<Integer>) null);
        PreferenceUtils.putInt("picture_options", 4);
        PreferenceUtils.putSectionList("picture_knowledge", (List) null);
    }

    /**
     * The listener set here is called from onGet just before the fragment finishes.
     */
    public void setOnSubmitListener(AssignPhotoQuestionFragment.OnSubmitListener listener) {
        this.submitListener = listener;
    }

    /**
     * Implemented by the caller to learn that the question was posted successfully.
     */
    public static interface OnSubmitListener {
        void onDone();
    }
}
