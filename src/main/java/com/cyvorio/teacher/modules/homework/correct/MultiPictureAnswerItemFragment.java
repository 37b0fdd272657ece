/*
 * Shows one student's answer made of several pictures as a vertical pager of
 * SinglePictureAnswerItemFragment pages, with numbered page tabs, a sub-question indicator,
 * recommend and praise marks, a button that opens the correction editor, and a voice-comment
 * panel. onCreateViewImpl reads the HomeworkInfo from the arguments, and initViews builds every
 * view from it. Each child page gets the same picture arrays and passes its page-loaded and
 * correct events on to listeners that the parent sets. Marks go through the CorrectionService
 * taken from the activity, whose callbacks redraw the mark icons, and a size event from its
 * dispatcher jumps pages. Recordings live in a RecorderFlowLayout; each change posts the whole
 * list as JSON through loadDefaultData, onProcess, onGet and onFail.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.service.player.PlayerBus;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.codec.HashUtils;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionService;
import com.cyvorio.teacher.modules.homework.correct2.QuestionResultCallback;
import com.cyvorio.teacher.modules.homework.correct2.QuestionResultListener;
import com.cyvorio.teacher.modules.homework.correct2.SizeChangeListener;
import com.cyvorio.teacher.widgets.CorrectSubAnswerIndicatorView;
import com.cyvorio.teacher.widgets.DirectionalViewPager;
import com.cyvorio.teacher.widgets.PagerIndicator;
import com.cyvorio.teacher.widgets.RecorderFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPictureAnswerItemFragment extends BaseCorrectPageFragment {

    /**
     * Index of the selected sub-question tab. Both the indicator's listener and each tab's own
     * click handler set it.
     */
    private int currentIndex = 0;

    private HomeworkInfo answerItem;
    private SimplePagerAdapter<SinglePictureAnswerItemFragment> pagerAdapter;
    private DirectionalViewPager viewPager;

    private ImageView rmdView, correctView, praiseView;
    private PagerIndicator subQuestionIndicator;
    private LinearLayout hintContainer;
    private View subQuestionPanel;
    private CorrectionService collectCtrl;
    private PlayerBus playerBus;

    private RecorderFlowLayout recorderLayout;
    private View recorderPanel;
    private TextView recorderNumText;
    private ImageView voiceImage;
    private View voiceButton;
    private TextView voiceNumText;

    private Dialog dialog;
    private Dialog guideDialog;
    private Dialog hintDialog;

    /**
     * Comma-split h and i of answerItem, filled by initSubPages. Both stay null when h is empty or
     * the answer state is invalid, which the correct button checks. correctUrls can be shorter
     * than rawUrls, so every read checks its length first.
     */
    private String[] rawUrls;
    private String[] correctUrls;

    /**
     * Set by the parent through the public setters. Each child page's listeners forward to these
     * only when they are non-null, so the parent may leave either unset.
     */
    private SinglePictureAnswerItemFragment.OnPageLoadedListener subPageListener;
    private BaseCorrectFragment.CorrectCallback correctListener;

    /**
     * Pager position last reported by onPageSelected. The correct button opens the editor on
     * rawUrls[currentPage]. It starts at 0 because ViewPager does not report the first page.
     */
    private int currentPage = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(1);
        setSlideable(false);
        // Playback service looked up on the activity by name. initViews binds it to the recorder
        // layout, and onDestroyImpl stops it if a recording is still playing.
        playerBus = (PlayerBus) getActivity().getSystemService("player_bus");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // answerItem must be read before initViews, because initViews and every mark handler read
        // it. A missing argument leaves it null, and initViews then skips the pager and recorder
        // setup.
        answerItem = (HomeworkInfo) getArguments().getSerializable("answerItem");
        View view = View.inflate(getActivity(), R.layout.layout_multi_picture_answer_item, null);

        initViews(view);

        return view;
    }

    @Override
    public HomeworkInfo getAnswerItem() {
        return answerItem;
    }

    /**
     * Maps each non-empty comma entry of h to a file in the correct directory, named by
     * HashUtils.hash of that entry plus "_correct". For example, "a,,b" gives two files, for a and
     * b. The result is an empty list, never null, when answerItem is null or h is empty.
     */
    public List<File> getCorrectFiles() {
        List<File> files = new ArrayList<File>();
        if (answerItem != null) {
            if (!TextUtils.isEmpty(answerItem.h)) {
                String[] urls = answerItem.h.split(",");
                for (int i = 0; i < urls.length; i++) {
                    if (!TextUtils.isEmpty(urls[i])) {
                        File file = new File(StorageUtils.getCorrectDir(), HashUtils.hash(urls[i]) + "_correct");
                        files.add(file);
                    }
                }
            }
        }

        return files;
    }

    private void initViews(View view) {
        // The service is looked up by name on the activity. The size listener added here is
        // removed in onDestroyImpl, so the two calls must stay paired.
        collectCtrl = (CorrectionService) getActivity().getSystemService("com.knownbox.wb.teacher_collect_ctrl");
        collectCtrl.getEventDispatcher().addSizeListener(pageJumpListener);
        rmdView = (ImageView) view.findViewById(R.id.answer_correct_item_rmd);
        correctView = (ImageView) view.findViewById(R.id.answer_correct_item_correct);
        correctView.setImageResource(R.drawable.bg_answer_correct_item);
        praiseView = (ImageView) view.findViewById(R.id.answer_correct_item_praise);

        rmdView.setOnClickListener(clickListener);
        praiseView.setOnClickListener(clickListener);
        correctView.setOnClickListener(clickListener);

        voiceImage = (ImageView) view.findViewById(R.id.answer_correct_item_voice_img);
        voiceButton = view.findViewById(R.id.answer_correct_item_voice);
        voiceNumText = (TextView) view.findViewById(R.id.answer_correct_item_voice_num);
        voiceButton.setOnClickListener(clickListener);

        subQuestionPanel = view.findViewById(R.id.multi_picture_answer_item_subquestionindicator_panel);
        subQuestionIndicator = (PagerIndicator) view.findViewById(R.id.multi_picture_answer_item_subquestionindicator);
        // Selecting from the indicator and clicking a tab lead to the same state: currentIndex is
        // updated and the indicator is told to show that item.
        subQuestionIndicator.setPageIndicatorListener(new PagerIndicator.PageIndicatorListener() {
            @Override
            public void onPageSelected(int index) {
                currentIndex = index;
                subQuestionIndicator.setCurrentItem(index);
            }
        });

        hintContainer = (LinearLayout) view.findViewById(R.id.answer_correct_item_hint_container);

        // With a null answerItem, viewPager, recorderPanel, recorderLayout and recorderNumText all
        // stay null. Methods that use them without a check, such as addRecorder, must not be
        // called in that case.
        if (answerItem != null) {
            refreshMarkState();
            viewPager = (DirectionalViewPager) view.findViewById(R.id.multi_picture_answer_item_viewpager);
            viewPager.setOrientation(1);
            // This adapter is never attached to the pager. initSubPages replaces it when h is
            // non-empty, so with an invalid state or an empty h, onDestroyImpl and
            // showGuideIfNeeded find an adapter with no pages.
            pagerAdapter = new SimplePagerAdapter<SinglePictureAnswerItemFragment>(getChildFragmentManager());
            viewPager.setOnPageChangeListener(pageChangeListener);

            recorderPanel = view.findViewById(R.id.answer_correct_item_recorder_view);
            recorderLayout = (RecorderFlowLayout) view.findViewById(R.id.answer_correct_item_recorder);
            recorderNumText = (TextView) view.findViewById(R.id.answer_correct_item_recorder_num);

            if (this.answerItem.isValidState()) {
                initSubPages();
                initSubQuestionIndicator();
            } else {
                getUIFragmentHelper().getEmptyView().showEmpty(0, "学生还没有提交作业");
            }

            // The player is bound before setRecorders, and refreshVoiceState runs last, so the
            // voice button and panel match the recordings loaded from w.
            recorderLayout.bindAudioController(playerBus);
            recorderLayout.setRecorders(answerItem.w);
            recorderLayout.setOnRecorderChangedListener(recorderChangedListener);

            refreshVoiceState();
        }
    }

    /**
     * All tabs are removed first so that a repeated call does not duplicate them. Each entry of n
     * gets one 45dp tab, and the whole panel is hidden when n is null or empty.
     */
    private void initSubQuestionIndicator() {
        List<HomeworkInfo.Attachment> subs = answerItem.n;
        int width = ActivityUtil.dip2px(45.0F);
        subQuestionIndicator.getTabLayout().removeAllViews();
        if (subs != null && !subs.isEmpty()) {
            for (int m = 0; m < subs.size(); m++) {
                HomeworkInfo.Attachment sub = subs.get(m);
                CorrectSubAnswerIndicatorView subView = (CorrectSubAnswerIndicatorView) View.inflate(getActivity(), R.layout.layout_correct_sub_answer_indicator, null);
                subView.setFillInAnswerItem(sub);
                subQuestionIndicator.addTab(m, width, subView);

                // The loop variable is copied to a final local so the click handler keeps the
                // index of its own tab.
                final int index = m;
                subView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentIndex = index;
                        subQuestionIndicator.setCurrentItem(index);
                    }
                });
            }
            subQuestionIndicator.setTabWidth(width);
            setSubQuestionPanelVisible(true);
        } else {
            setSubQuestionPanelVisible(false);
        }
    }

    /**
     * The panel is looked up in initViews, so the null check covers calls made before it is found.
     */
    private void setSubQuestionPanelVisible(boolean visible) {
        if (subQuestionPanel != null) {
            subQuestionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds one child page per non-empty comma entry of h. When there is more than one entry, it
     * also adds a numbered tab per page to hintContainer. An empty h shows an empty view and
     * leaves the pager without an adapter.
     */
    private void initSubPages() {
        if (!TextUtils.isEmpty(answerItem.h)) {
            rawUrls = answerItem.h.split(",");
            correctUrls = answerItem.i.split(",");

            pagerAdapter = new SimplePagerAdapter<SinglePictureAnswerItemFragment>(getChildFragmentManager());
            List<SinglePictureAnswerItemFragment> fragments = new ArrayList<SinglePictureAnswerItemFragment>();
            hintContainer.removeAllViews();

            for (int i = 0; i < rawUrls.length; i++) {
                if (!TextUtils.isEmpty(rawUrls[i])) {
                    String correctUrl = "";
                    // A missing correct entry becomes "". For example, with three entries in
                    // rawUrls and one in correctUrls, pages 1 and 2 get "".
                    if (correctUrls.length > i) {
                        correctUrl = correctUrls[i];
                    }
                    // Each page receives its own raw and correct entry plus both full arrays, the
                    // same argument set the correct button later gives the editor.
                    Bundle args = new Bundle();
                    args.putSerializable("answerItem", answerItem);
                    args.putString("rawUrl", rawUrls[i]);
                    args.putStringArray("rawUrls", rawUrls);
                    args.putString("correctUrl", correctUrl);
                    args.putStringArray("correctUrls", correctUrls);

                    SinglePictureAnswerItemFragment fragment = (SinglePictureAnswerItemFragment) SinglePictureAnswerItemFragment.newFragment(
                            getActivity(), SinglePictureAnswerItemFragment.class, args, BaseUIFragment.AnimType.ANIM_NONE);
                    fragments.add(fragment);
                    // When a child reports a loaded index, the pager moves to it first and the
                    // parent's listener is told after.
                    fragment.setPageLoadedListener(new SinglePictureAnswerItemFragment.OnPageLoadedListener() {
                        @Override
                        public void onPageLoaded(int index) {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(index);
                            }
                            if (subPageListener != null) {
                                subPageListener.onPageLoaded(index);
                            }
                        }
                    });
                    fragment.setCorrectListener(new BaseCorrectFragment.CorrectCallback() {
                        @Override
                        public void onAction() {
                            if (correctListener != null) {
                                correctListener.onAction();
                            }
                        }
                    });

                    // Tabs appear only when h has two or more entries. The top margin is 25dp for
                    // two to five entries and 10dp for six or more. For example, three pictures
                    // give 25dp tabs and seven give 10dp tabs.
                    if (rawUrls.length > 1) {
                        int marginTop = ActivityUtil.dip2px(10.0F);
                        if (rawUrls.length < 6) {
                            marginTop = ActivityUtil.dip2px(25.0F);
                        }
                        int rightPadding = ActivityUtil.dip2px(8.0F);

                        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tvParams.setMargins(0, marginTop, 0, 0);
                        TextView tv = new TextView(getActivity());
                        // Tab labels are 1-based: the first entry shows "1".
                        tv.setText(String.valueOf(i + 1));
                        tv.setTextColor(Color.WHITE);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                        tv.setBackgroundResource(R.drawable.answer_pic_select_nor);
                        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        tv.setPadding(0, 0, rightPadding, 0);
                        tv.setLayoutParams(tvParams);

                        // The tab stores the entry's position i and uses it directly as the pager
                        // position.
                        final int index = i;
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewPager != null) {
                                    viewPager.setCurrentItem(index);
                                }
                            }
                        });
                        hintContainer.addView(tv);
                    }
                }
            }

            pagerAdapter.setItems(fragments);
            // An offscreen limit equal to the page count keeps every child page attached rather
            // than rebuilt when it scrolls out of view.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(pagerAdapter);

            // ViewPager does not call onPageSelected for the first page when the adapter is set,
            // so the first tab is highlighted by hand here.
            highlightHintItem(0);
        } else {
            getUIFragmentHelper().getEmptyView().showEmpty("答案不存在");
        }
    }

    public void setSubPageListener(SinglePictureAnswerItemFragment.OnPageLoadedListener listener) {
        this.subPageListener = listener;
    }

    public void setCorrectListener(BaseCorrectFragment.CorrectCallback listener) {
        this.correctListener = listener;
    }

    /**
     * The string "1" in g picks the selected recommend icon, and "1" in f picks the selected
     * praise icon. Any other value, null included, picks the normal icon, because equals is called
     * on the literal.
     */
    public void refreshMarkState() {
        if (answerItem != null) {
            rmdView.setImageResource("1".equals(answerItem.g) ? R.drawable.answer_correct_item_rmd_select
                    : R.drawable.answer_correct_item_rmd_nor);
            praiseView.setImageResource("1".equals(answerItem.f) ? R.drawable.answer_correct_item_praise_select
                    : R.drawable.answer_correct_item_praise_nor);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The mark icons are redrawn from answerItem each time this page becomes visible.
        if (visible) {
            refreshMarkState();
        }
    }

    /**
     * Gives the tab at highlightPage the selected background and resets all the others. An index
     * past the last tab leaves every tab normal, and an empty container does nothing.
     */
    public void highlightHintItem(int highlightPage) {
        for (int i = 0; i < hintContainer.getChildCount(); i++) {
            TextView tv = (TextView) hintContainer.getChildAt(i);
            if (highlightPage == i) {
                tv.setBackgroundResource(R.drawable.answer_pic_select);
            } else {
                tv.setBackgroundResource(R.drawable.answer_pic_select_nor);
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Mark layers load only when a page is selected. An exception from loading is
            // swallowed so that the tab highlight and currentPage still update.
            SinglePictureAnswerItemFragment fragment = pagerAdapter.getItem(position);
            if (fragment != null) {
                try {
                    fragment.loadMarkLayers();
                } catch (Exception e) {
                }
            }
            highlightHintItem(position);
            currentPage = position;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.answer_correct_item_rmd:
                    // An item already marked only shows a toast. Otherwise, a true "mark_rmd"
                    // preference sends the mark at once, and false asks first through the dialog.
                    // The praise branch follows the same rule with f and "mark_praise".
                    if ("1".equals(answerItem.g)) {
                        ToastUtils.postShortToast(getActivity(), "已经推荐过了！");
                    } else {
                        if (PreferenceUtils.getBoolean("mark_rmd", false)) {
                            collectCtrl.markAnswerAsReviewed(answerItem, recommendCallback);
                        } else {
                            showRecommendDialog();
                        }
                    }
                    break;
                case R.id.answer_correct_item_praise:
                    if ("1".equals(answerItem.f)) {
                        ToastUtils.postShortToast(getActivity(), "已经赞过了！");
                    } else {
                        if (PreferenceUtils.getBoolean("mark_praise", false)) {
                            collectCtrl.markAnswerAsChecked(answerItem, praiseCallback);
                        } else {
                            showPraiseDialog();
                        }
                    }
                    break;
                case R.id.answer_correct_item_correct:
                    // An answer without pictures has nothing to open.
                    if (rawUrls == null || correctUrls == null) {
                        break;
                    }
                    String correctUrl = "";
                    // As in initSubPages, a correctUrls array shorter than the page index gives an
                    // empty correct entry.
                    if (correctUrls.length > currentPage) {
                        correctUrl = correctUrls[currentPage];
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("answerItem", getAnswerItem());
                    args.putString("rawUrl", rawUrls[currentPage]);
                    args.putStringArray("rawUrls", rawUrls);
                    args.putString("correctUrl", correctUrl);
                    args.putStringArray("correctUrls", correctUrls);
                    args.putBoolean("isEditable", true);

                    final AnswerCorrectEditFragment editFragment = (AnswerCorrectEditFragment) Fragment.instantiate(
                            getActivity(), AnswerCorrectEditFragment.class.getName(), args);
                    // Only panel-opened is handled: once the edit panel is fully open,
                    // onEditPageOpened receives this editor.
                    editFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                        @Override
                        public void onPanelSlide(View panel, float slideOffset) {

                        }

                        @Override
                        public void onPanelOpened(View panel) {
                            onEditPageOpened(editFragment);
                        }

                        @Override
                        public void onPanelClosed(View panel) {
                        }
                    });
                    navigateTo(editFragment);
                    break;
                case R.id.answer_correct_item_voice:
                    toggleVoicePanel();
                    break;
            }
        }
    };

    /**
     * The result is handled inside a runnable posted through HandlerUtils, so the icon and toast
     * updates run through that handler rather than on the thread that delivered the callback.
     */
    private QuestionResultCallback recommendCallback = new QuestionResultCallback() {
        @Override
        public void onQuestionResult(final HomeworkInfo result, final BaseResult response) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (response.isAvailable()) {
                        refreshMarkState();
                    } else {
                        String toast = "";
                        // Code 21202 also sets g on the returned item to "1" before redrawing. The
                        // other listed codes only choose the toast text, and any unlisted code
                        // leaves the text as "".
                        if ("21202".equals(response.getErrorCode())) {
                            toast = "已经推荐过了！";
                            result.g = "1";
                            refreshMarkState();
                        } else if ("20011".equals(response.getErrorCode())) {
                            toast = "答案不存在！";
                        } else if ("20005".equals(response.getErrorCode())) {
                            toast = "作业不存在！";
                        } else if ("20013".equals(response.getErrorCode())) {
                            toast = "学生不存在！";
                        }
                        ToastUtils.postShortToast(getActivity(), toast);
                    }
                }
            });
        }
    };

    /**
     * Mirrors recommendCallback. Code 21201 sets f to "1", and the shared codes give the same
     * toasts.
     */
    private QuestionResultListener praiseCallback = new QuestionResultListener() {
        @Override
        public void onQuestionResult(final HomeworkInfo result, final BaseResult response) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (response.isAvailable()) {
                        refreshMarkState();
                    } else {
                        String toast = "";
                        if ("21201".equals(response.getErrorCode())) {
                            toast = "已经赞过了！";
                            result.f = "1";
                            refreshMarkState();
                        } else if ("20011".equals(response.getErrorCode())) {
                            toast = "答案不存在！";
                        } else if ("20005".equals(response.getErrorCode())) {
                            toast = "作业不存在！";
                        } else if ("20013".equals(response.getErrorCode())) {
                            toast = "学生不存在！";
                        }
                        ToastUtils.postShortToast(getActivity(), toast);
                    }
                }
            });
        }
    };

    /**
     * Each change is uploaded before the tip and the voice state are refreshed. The tip reads the
     * current recording count, so the layout's list must be non-null here.
     */
    RecorderFlowLayout.RecorderChangedListener recorderChangedListener = new RecorderFlowLayout.RecorderChangedListener() {
        @Override
        public void onRecordersChanged() {
            uploadRecorders();
            updateRecorderTip();
            refreshVoiceState();
        }
    };

    /**
     * With no recordings, only a toast is shown. Otherwise, the panel flips between GONE and
     * VISIBLE along with the icon. A panel that is INVISIBLE matches neither branch and stays as
     * it is.
     */
    private void toggleVoicePanel() {
        if (recorderLayout.getRecorders() == null || recorderLayout.getRecorders().size() == 0) {
            ToastUtils.postShortToast(BaseApp.getAppContext(), "还没有进行录音呢.");
            return;
        }

        if (recorderPanel.getVisibility() == View.GONE) {
            recorderPanel.setVisibility(View.VISIBLE);
            showRecorderTip();
            voiceImage.setImageResource(R.drawable.answer_correct_item_voice_select);
        } else if (recorderPanel.getVisibility() == View.VISIBLE) {
            recorderPanel.setVisibility(View.GONE);
            voiceImage.setImageResource(R.drawable.answer_correct_item_voice_nor);
        }
    }

    /**
     * The single dialog field is shared by the recommend, praise and upload-fail dialogs and the
     * guide popup, so any one still showing is dismissed before being replaced.
     */
    private void showRecommendDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(),
                "将此作业推荐到该班全部学生?", "确定", "取消", "", R.drawable.bt_correct_markrmd_icon,
                new DialogHelper2.ConfirmCallback() {
                    @Override
                    public void onConfirm(Dialog dialog, boolean remember, String attachment) {
                        // The mark is sent only when remember is true. The preference is then
                        // stored as Boolean.valueOf(attachment): "true" in any letter case stores
                        // true so later clicks skip the dialog, and any other text, null included,
                        // stores false. Both branches dismiss through the field, not the
                        // parameter.
                        if (remember) {
                            PreferenceUtils.putBoolean("mark_rmd", Boolean.valueOf(attachment));
                            collectCtrl.markAnswerAsReviewed(answerItem, recommendCallback);
                            MultiPictureAnswerItemFragment.this.dialog.dismiss();
                        } else {
                            MultiPictureAnswerItemFragment.this.dialog.dismiss();
                        }
                    }
                });
        dialog.show();
    }

    private void showPraiseDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(),
                "该题学生作答不错，称赞下?", "确定", "取消", "",
                R.drawable.bt_correct_praise_icon, new DialogHelper2.ConfirmCallback() {
                    @Override
                    public void onConfirm(Dialog dialog, boolean remember, String attachment) {
                        // Same flow as the recommend dialog, with the "mark_praise" key and the
                        // praise callback.
                        if (remember) {
                            PreferenceUtils.putBoolean("mark_praise", Boolean.valueOf(attachment));
                            collectCtrl.markAnswerAsChecked(answerItem, praiseCallback);
                            MultiPictureAnswerItemFragment.this.dialog.dismiss();
                        } else {
                            MultiPictureAnswerItemFragment.this.dialog.dismiss();
                        }
                    }
                });
        dialog.show();
    }

    private void showUploadFailDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A button value of 0 calls uploadRecorders again, and any other value only closes the
        // dialog. Both paths dismiss it through the field.
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "上传失败", "重试", "放弃", "上传失败，是否重试？", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which) {
                if (which == 0) {
                    uploadRecorders();
                }
                MultiPictureAnswerItemFragment.this.dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

        // Draw containers are released for every page. A single try wraps the whole loop, so one
        // failing page stops the release of the pages after it. The items are then cleared and the
        // references nulled.
        if (pagerAdapter != null) {
            try {
                int count = pagerAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    SinglePictureAnswerItemFragment fragment = pagerAdapter.getItem(i);
                    fragment.releaseDrawContainer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pagerAdapter.setItems(null);
            pagerAdapter = null;
        }

        if (viewPager != null) {
            viewPager.removeAllViews();
            // With viewPager nulled, a delayed jump from pageJumpListener skips the page move. Its
            // getItem call on the null adapter throws, and that runnable catches and logs the
            // exception.
            viewPager = null;
        }

        // Playback is stopped only while the recorder layout reports it is playing. The layout is
        // then unbound from the player.
        if (playerBus != null && recorderLayout != null) {
            if (recorderLayout.isPlaying()) {
                try {
                    playerBus.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (recorderLayout != null && playerBus != null) {
                recorderLayout.unbindAudioController();
            }
        }
        // Removes the size listener added in initViews, so the service stops calling into this
        // destroyed fragment.
        if (collectCtrl != null) {
            collectCtrl.getEventDispatcher().removeSizeListener(pageJumpListener);
        }
    }

    private void showRecorderTip() {
        updateRecorderTip();
    }

    private void updateRecorderTip() {
        // The format gets 5 minus the recording count. For example, two recordings give 3. The
        // span colours the single character at index 4, so the formatted text must be at least
        // five characters long, or setSpan throws.
        String recorderTip = String.format(getResources().getString(R.string.recorder_tip), 5 - recorderLayout.getRecorders().size());
        SpannableStringBuilder builder = new SpannableStringBuilder(recorderTip);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_main_app)), 4, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        recorderNumText.setText(builder);
    }

    /**
     * The tip is refreshed only when the panel is already visible. The new list is then uploaded.
     * This method needs recorderLayout, which exists only when answerItem was present in
     * initViews.
     */
    public void addRecorder(UserAccount account) {
        recorderLayout.addRecorder(account);
        if (recorderPanel != null && recorderPanel.getVisibility() == View.VISIBLE) {
            showRecorderTip();
        }
        refreshVoiceState();
        uploadRecorders();
    }

    /**
     * With recordings, the button shows their count and the panel is opened. Without any, the
     * button becomes INVISIBLE, keeping its layout space, and the panel becomes GONE.
     */
    private void refreshVoiceState() {
        if (recorderLayout != null && recorderLayout.getRecorders() != null &&
                !recorderLayout.getRecorders().isEmpty()) {
            voiceButton.setVisibility(View.VISIBLE);
            voiceNumText.setText("" + recorderLayout.getRecorders().size());

            recorderPanel.setVisibility(View.VISIBLE);
            voiceImage.setImageResource(R.drawable.answer_correct_item_voice_select);
        } else {
            voiceImage.setImageResource(R.drawable.answer_correct_item_voice_nor);

            voiceButton.setVisibility(View.INVISIBLE);
            recorderPanel.setVisibility(View.GONE);
        }
    }

    public List<UserAccount> getRecorders() {
        // Returns null when the views were never built, and otherwise the layout's own list.
        if (recorderLayout == null) {
            return null;
        }
        return recorderLayout.getRecorders();
    }

    /**
     * Posts every recording's src (its uploaded address) and duration together with the question, student, homework and
     * answer ids. putOpt leaves out src when it is null. A JSONException is only logged, and
     * whatever was built so far is still sent.
     */
    private void uploadRecorders() {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (UserAccount account : recorderLayout.getRecorders()) {
                JSONObject toObj = new JSONObject();
                toObj.putOpt("src", account.code);
                toObj.put("duration", account.start);
                array.put(toObj);
            }
            object.put("audios", array);
            object.put("question_id", answerItem.p);
            object.put("student_id", answerItem.c);
            object.put("homework_id", answerItem.o);
            object.put("answer_id", answerItem.a);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The JSON text becomes obj[0] in onProcess. If the JSON was only partly built, that
            // partial text is still sent.
            loadDefaultData(0x01, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreAction(int what, int status) {
        super.onPreAction(what, status);
        getUIFragmentHelper().getLoadingView().showLoading();
    }

    @Override
    public BaseResult onProcess(int action, int what, Object... obj) {
        // Ignores action and what, so every request started through loadDefaultData here posts its
        // first argument as the body to the upload URL built from the login token.
        String bookUrl = ApiUrls.getUploadTeacher2StudentUrl(LoginUserHelper.getToken());
        return new ApiRequest<BaseResult>().post(bookUrl, (String) obj[0], new BaseResult());
    }

    @Override
    public void onGet(int action, int whaw, BaseResult result) {
        super.onGet(action, whaw, result);
        showContent();
    }

    @Override
    public void onFail(int action, int what, BaseResult result) {
        // After a failure, the content is restored and the retry dialog is offered.
        super.onFail(action, what, result);
        showContent();
        showUploadFailDialog();
    }

    /**
     * The guide shows only when neither hintDialog nor guideDialog is showing, the pager has more
     * than one page, and "prefs_guide_correct_multi" is still false. Null dialogs pass the first
     * check.
     */
    public void showGuideIfNeeded() {
        if ((hintDialog == null || !hintDialog.isShowing()) &&
                (guideDialog == null || !guideDialog.isShowing())) {
            if (pagerAdapter != null && viewPager != null) {
                if (pagerAdapter.getCount() > 0) {
                    if (PreferenceUtils.getBoolean("prefs_guide_correct_multi", false) == false) {
                        // 展示引导
                        if (pagerAdapter.getCount() > 1) {
                            showGuideOverlay();
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * The popup is placed 30dp above the tab column's y position in the window. For example, y =
     * 400px at density 2 gives 400 - 60 = 340px. The flag is saved right after show, so the guide
     * appears once even if it is closed at once.
     */
    private void showGuideOverlay() {
        if (dialog == null || !dialog.isShowing()) {
            int[] location = new int[2];
            hintContainer.getLocationInWindow(location);
            dialog = DialogHelper2.showPopup(getActivity(), location[1] - ActivityUtil.dip2px(30.0F), 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            PreferenceUtils.putBoolean("prefs_guide_correct_multi", true);
        }
    }

    private SizeChangeListener pageJumpListener = new SizeChangeListener() {
        @Override
        public void onSizeChanged(final int index, final int page) {
            // Runs 200ms later. It moves the pager to page, saves the marked bitmap of the child
            // at index, then tells subPageListener about page. The two may differ: index 0 and
            // page 1 save page 0 and show page 1. Errors are logged, and the listener is still
            // notified.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(viewPager != null){
                            viewPager.setCurrentItem(page);
                        }
                        SinglePictureAnswerItemFragment fragment = pagerAdapter.getItem(index);
                        fragment.saveMarkedBitmap();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (subPageListener != null) {
                        subPageListener.onPageLoaded(page);
                    }
                }
            }, 200);
        }
    };

    @Override
    public void onEditPageOpened(AnswerCorrectEditFragment fragment) {
        super.onEditPageOpened(fragment);
        fragment.getCurrentIndex();
    }
}
