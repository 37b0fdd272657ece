/*
 * A full-screen fragment for marking one student's answer image. It reads the answer, the page
 * URLs and an editable flag from its arguments, then shows the raw page in a drawing container.
 * Over that page it lays the saved correction image and the stroke stack kept for each page in a
 * shared correction service. Bottom thumbnails switch pages: each switch reports the old and new
 * index to the service, swaps the URLs and reloads. Loading fetches the raw image first; when
 * editable (or when there is no raw URL) it then fetches the correction image, and finally
 * restores the saved marks, all on the UI thread.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionService;
import com.cyvorio.teacher.widgets.PagerIndicator;
import com.cyvorio.teacher.widgets.correct.DrawContaienr;

import java.util.Stack;

@SuppressLint("ClickableViewAccessibility")
public class AnswerCorrectEditFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Comes from the "isEditable" argument, defaulting to true; when false, the tools are hidden
     * and, if a raw URL is set, the correction image is not downloaded.
     */
    private boolean editable = true;//可编辑

    private HomeworkInfo answerItem;

    private DrawContaienr drawPanel;
    private PagerIndicator pagerIndicator;
    private View penButton, revertButton, forwardButton;

    /**
     * Holds one UploadTask per raw URL string, carrying that page's stroke stack and an enabled
     * flag for the correction overlay.
     */
    private CorrectionService correctStore;


    private int currentIndex = 0;//当前选中大题的index
    private ImageView closeButton;
    private View topBar;
    /**
     * Only assigned in loadCorrectBitmap; the revert listener and the forward button use it to
     * decide whether a hidden correction overlay can be shown again.
     */
    private Bitmap correctBitmap;//批改位图

    /**
     * The current page URL, used as the key into correctStore and compared against thumbnail URLs
     * to detect page switches.
     */
    private String rawUrl = "";
    private String correctUrl = "";
    /**
     * Parallel arrays: thumbnail i uses rawUrls[i] and correctUrls[i], or an empty correction URL
     * when correctUrls is shorter.
     */
    private String[] rawUrls = null;
    private String[] correctUrls = null;
    private View clearButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Arguments are read here, before the view exists, so onViewCreatedImpl can branch on
        // them.
        answerItem = (HomeworkInfo) getArguments().getSerializable("answerItem");
        editable = getArguments().getBoolean("isEditable", true);
        rawUrl = getArguments().getString("rawUrl");
        correctUrl = getArguments().getString("correctUrl");
        rawUrls = getArguments().getStringArray("rawUrls");
        correctUrls = getArguments().getStringArray("correctUrls");
        return View.inflate(getActivity(), R.layout.layout_answer_correct_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Without an answerItem no view is looked up and no listener is attached, so every other
        // method here depends on this branch having run.
        if (answerItem != null) {
            revertButton = view.findViewById(R.id.answer_correct_revert);
            forwardButton = view.findViewById(R.id.answer_correct_forward);
            closeButton = (ImageView) view.findViewById(R.id.answer_correct_close);
            penButton = view.findViewById(R.id.answer_correct_pen);
            clearButton = view.findViewById(R.id.answer_correct_clear);

            revertButton.setOnClickListener(toolClickListener);
            forwardButton.setOnClickListener(toolClickListener);
            closeButton.setOnClickListener(toolClickListener);
            penButton.setOnClickListener(toolClickListener);
            clearButton.setOnClickListener(toolClickListener);
            topBar = view.findViewById(R.id.answer_correct_edit_top);
            pagerIndicator = (PagerIndicator) view.findViewById(R.id.answer_correct_edit_bottom);
            drawPanel = (DrawContaienr) view.findViewById(R.id.answer_correct_edit_drawpanel);
            drawPanel.setRevertListener(drawCallback);

            if (!editable) {
                penButton.setVisibility(View.GONE);
                forwardButton.setVisibility(View.GONE);
                revertButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                drawPanel.setEditable(false);
                closeButton.setImageResource(R.drawable.answer_correct_multi_close);
                // Read-only mode uses a 51dp close icon; editable mode uses 41dp.
                closeButton.getLayoutParams().width = ActivityUtil.dip2px(51);
                closeButton.getLayoutParams().height = ActivityUtil.dip2px(51);
            } else {
                closeButton.setImageResource(R.drawable.answer_correct_single_close);
                closeButton.getLayoutParams().width = ActivityUtil.dip2px(41);
                closeButton.getLayoutParams().height = ActivityUtil.dip2px(41);
                drawPanel.setEditable(true);
            }
            // The service must be fetched before loadRawBitmap and initThumbnails, because
            // applyMarkState and the thumbnail clicks both call into it.
            correctStore = (CorrectionService) getActivity().getSystemService("com.knownbox.wb.teacher_collect_ctrl");

            // An answer in an invalid state shows the empty view and loads no image, but
            // thumbnails are still built below.
            if (answerItem.isValidState()) {
                loadRawBitmap();
            } else {
                getUIFragmentHelper().getEmptyView().showEmpty(0, "学生还没有提交作业");
            }
            initThumbnails();

            penButton.setSelected(drawPanel.isEditable());

        }
    }

    //初始化底部缩略图加载
    private void initThumbnails() {
        if (rawUrls != null && rawUrls.length > 0) {
            // All thumbnails are 68dp squares and share this one LayoutParams instance, with 6dp
            // side margins.
            int scale = ActivityUtil.dip2px(68);
            LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(scale, scale);
            pars.leftMargin = ActivityUtil.dip2px(6);
            pars.rightMargin = ActivityUtil.dip2px(6);
            pars.gravity = Gravity.CENTER_VERTICAL;
            for (int i = 0; i < rawUrls.length; i++) {
                final String url = rawUrls[i];
                String cUrl = "";
                // Example: with 3 raw URLs and 2 correction URLs, the third thumbnail gets an
                // empty correction URL.
                if (i < correctUrls.length) {
                    cUrl = correctUrls[i];
                }
                final String correctUrl = cUrl;
                ImageView thumbnail = new ImageView(getActivity());
                final int index = i;
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pagerIndicator.addTab(i, scale, thumbnail);
                ImageLoader.getInstance().displayImage(url, thumbnail, R.drawable.default_image);
                thumbnail.setLayoutParams(pars);
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the page already shown does nothing. Otherwise updateCount
                        // receives the old index before currentIndex is overwritten, because
                        // getCurrentIndex reads the field.
                        if (!url.equals(rawUrl)) {
                            correctStore.updateCount(getCurrentIndex(), index);
                            pagerIndicator.setCurrentItem(index);
                            currentIndex = index;
                            rawUrl = url;
                            // The outer this is required because the final local correctUrl
                            // shadows the field.
                            AnswerCorrectEditFragment.this.correctUrl = correctUrl;
                            loadRawBitmap();
                        }
                    }
                });

            }
            pagerIndicator.setTabWidth(scale);
        }
        // The local shadows the field until it is stored below. The match is case-insensitive and
        // falls back to 0; for example, a rawUrl equal to rawUrls[2] selects tab 2.
        int currentIndex = 0;
        for (int i = 0; rawUrls != null && i < rawUrls.length; i++) {
            if (rawUrl.equalsIgnoreCase(rawUrls[i])) {
                currentIndex = i;
                break;
            }
        }
        this.currentIndex = currentIndex;
        pagerIndicator.setCurrentItem(currentIndex);
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onClose() {
        super.onClose();
        // On close, the current index is passed as both arguments, whereas a thumbnail switch
        // passes the old and new index.
        correctStore.updateCount(getCurrentIndex(), getCurrentIndex());
    }

    private DrawContaienr.RevertListener drawCallback = new DrawContaienr.RevertListener() {
        @Override
        public void onStateChanged() {
            // The enabled flag records whether the correction overlay is showing, so
            // applyMarkState shows or drops it when this page is loaded again.
            CorrectionService.UploadTask task = correctStore.getTask(rawUrl);
            if (task != null) {
                task.enabled = drawPanel.getMarkBitmap() != null;
            }
            // When a correction image exists, revert stays enabled while the overlay is shown,
            // because revert also removes the overlay; otherwise only strokes enable it.
            if (correctBitmap != null) {
                if (drawPanel.isEmpty() && drawPanel.getMarkBitmap() == null) {
                    revertButton.setEnabled(false);
                } else {
                    revertButton.setEnabled(true);
                }
            } else {
                revertButton.setEnabled(!drawPanel.isEmpty());
            }


            if (correctBitmap != null) {
                // The overlay is hidden, so forward can bring it back and must stay enabled.
                if (drawPanel.getMarkBitmap() == null) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(drawPanel.canForward());
                }
            } else {
                forwardButton.setEnabled(drawPanel.canForward());
            }

            // The done icon shows whenever the page differs from its loaded state: the overlay was
            // removed or strokes exist. The close icon shows when the overlay is present and there
            // are no strokes.
            if (correctBitmap != null) {
                if (drawPanel.getMarkBitmap() == null) {
                    closeButton.setImageResource(R.drawable.answer_correct_single_done);
                } else {
                    if (drawPanel.isEmpty()) {
                        closeButton.setImageResource(R.drawable.answer_correct_single_close);
                    } else {
                        closeButton.setImageResource(R.drawable.answer_correct_single_done);
                    }
                }
            } else {
                if (drawPanel.isEmpty()) {
                    closeButton.setImageResource(R.drawable.answer_correct_single_close);
                } else {
                    closeButton.setImageResource(R.drawable.answer_correct_single_done);
                }
            }
        }
    };

    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.answer_correct_close:
                    onClose();
                    break;
                case R.id.answer_correct_revert:
                    // Revert pops one stroke if there is one and always removes the overlay.
                    // Example: overlay plus 2 strokes becomes 1 stroke with no overlay.
                    if (!drawPanel.isEmpty()) {
                        drawPanel.revert();
                    }
                    drawPanel.setMarkBitmap(null);
                    break;
                case R.id.answer_correct_forward:
                    // Forward first restores a hidden correction overlay; only once the overlay is
                    // shown does it redo strokes.
                    if (correctBitmap != null && drawPanel.getMarkBitmap() == null) {
                        drawPanel.setMarkBitmap(correctBitmap);
                    } else {
                        drawPanel.forward();
                    }

                    break;
                case R.id.answer_correct_clear:
                    drawPanel.clear();
                    break;
                case R.id.answer_correct_pen:
                    // Toggles drawing on and off, and the pen's selected state mirrors the result.
                    drawPanel.setEditable(!drawPanel.isEditable());
                    penButton.setSelected(drawPanel.isEditable());
                    break;
            }
        }
    };


    //加载原图
    private void loadRawBitmap() {
        // The loading view stays up until the callback calls hideLoading.
        getUIFragmentHelper().getLoadingView().showLoading();
        String url = editable == false && !TextUtils.isEmpty(rawUrl) ? rawUrl : rawUrl;
        ImageLoader.getInstance().loadImage(url, "", new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadComplete(String url, final Bitmap bitmap, Object cacheObj) {
                // The load callback is posted to the UI thread before it touches the views.
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();//关闭提示框
                        drawPanel.setRawBitmap(bitmap);
                        // The same condition as the URL choice above: read-only pages with a raw
                        // URL skip the correction download and go straight to restoring marks.
                        if (editable == false && !TextUtils.isEmpty(rawUrl)) {
                            applyMarkState();
                        } else {
                            loadCorrectBitmap();
                        }
                    }
                });
            }
        });
    }

    /*
    * 恢复之前的笔迹
    *
    * */
    private void applyMarkState() {
        // On the first visit to a page, an empty task is created and stored, so later state
        // changes find a task for this URL.
        CorrectionService.UploadTask u = correctStore.getTask(rawUrl);
        if (u == null) {
            u = new CorrectionService.UploadTask();
            u.drawStack = new Stack<DrawContaienr.DrawLayer>();
            correctStore.putTask(rawUrl, u);
        }
        Stack<DrawContaienr.DrawLayer> layerStack = u.drawStack;

        // A disabled task hides the overlay; otherwise the overlay is set to whatever
        // correctBitmap currently holds.
        if (!u.enabled) {
            drawPanel.setMarkBitmap(null);
        } else {
            drawPanel.setMarkBitmap(correctBitmap);
        }

        // The page's stored stroke stack is handed to the panel, bringing back strokes drawn
        // earlier on this page.
        drawPanel.setLayerStack(layerStack);
    }

    //加载批改图
    private void loadCorrectBitmap() {
        getUIFragmentHelper().getLoadingView().showLoading();
        // The page URL is captured so a result that arrives after the user has moved to another
        // page is dropped.
        final String pageUrl = rawUrl;
        ImageLoader.getInstance().loadImage(correctUrl, "", new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadComplete(String url, final Bitmap bitmap, Object cacheObj) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.equals(pageUrl, rawUrl)) {
                            return;
                        }
                        // The field is set on the UI thread before applyMarkState, which reads
                        // correctBitmap, so it sees this page's correction image.
                        correctBitmap = bitmap;
                        hideLoading();
                        // The overlay is set here, but applyMarkState may immediately clear it if
                        // this page's task is disabled.
                        drawPanel.setMarkBitmap(bitmap);
                        applyMarkState();
                    }
                });
            }
        });
    }
}
