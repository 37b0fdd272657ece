/*
 * Shows one student's picture answer by loading the raw image from rawUrl into a DrawContaienr.
 * Once that succeeds, it loads the correction image from correctUrl as the mark bitmap and applies
 * any layer stack that CorrectionService holds for rawUrl. The container becomes clickable,
 * opening the edit page, only after the raw image has loaded. saveMarkedBitmap writes the
 * container's drawing to a file named from the hash of rawUrl. releaseDrawContainer clears the
 * container, and the load callbacks check for it before touching it.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.codec.HashUtils;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.util.DatabaseManager;
import com.cyvorio.teacher.base.util.FileUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionService;
import com.cyvorio.teacher.widgets.correct.DrawContaienr;

import java.io.File;
import java.util.Stack;

public class SinglePictureAnswerItemFragment extends BaseCorrectPageFragment {
    /**
     * Last correction image delivered by loadCorrectImage; null until then. loadMarkLayers passes
     * it to the container only while the task is enabled.
     */
    private Bitmap markBitmap;
    private DrawContaienr drawContainer;
    private HomeworkInfo answerItem;

    /**
     * rawUrl is the key for both the CorrectionService task and the saved file name; the arrays go
     * to the edit page together with the single URLs.
     */
    private String rawUrl = "";
    private String[] rawUrls = null;

    private String correctUrl = "";
    private String[] correctUrls = null;

    /**
     * Obtained from the activity's getSystemService under a custom name, so the hosting activity
     * must supply it under that name.
     */
    private CorrectionService collectController;

    private boolean rawImageLoaded;

    public interface OnPageLoadedListener {
        public void onPageLoaded(int index);
    }

    private OnPageLoadedListener pageLoadedListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(false);
        setSlideable(false);
        answerItem = (HomeworkInfo) getArguments().getSerializable(
                "answerItem");
        rawUrl = getArguments().getString("rawUrl");
        rawUrls = getArguments().getStringArray("rawUrls");

        correctUrl = getArguments().getString("correctUrl");
        correctUrls = getArguments().getStringArray("correctUrls");
    }

    @Override
    public HomeworkInfo getAnswerItem() {
        return answerItem;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        collectController = (CorrectionService) getActivity().getSystemService(
                "com.knownbox.wb.teacher_collect_ctrl");
        View view = View.inflate(getActivity(),
                R.layout.layout_single_picture_answer_item, null);

        drawContainer = (DrawContaienr) view
                .findViewById(R.id.answer_correct_item_drawcontainer);
        // Touch drawing is off; once the raw image loads, a tap opens the edit page instead.
        drawContainer.setTouchable(false);

        // An answer that fails isValidState shows an empty message and never loads images or
        // becomes clickable.
        if (answerItem.isValidState()) {
            loadRawImage();
        } else {
            getUIFragmentHelper().getEmptyView().showEmpty(0, "学生还没有提交作业");
        }
        Logger.debug("devtag", "onCreateViewImpl" + drawContainer);
        return view;
    }

    /**
     * Does nothing when no task exists for rawUrl. Otherwise it replaces the container's layers
     * with the task's stack when there is one. It shows markBitmap only while the task is enabled
     * and clears it otherwise.
     */
    public void loadMarkLayers() {
        CorrectionService.UploadTask task = collectController.getTask(rawUrl);
        if (task == null) {
            return;
        }
        if (drawContainer != null) {
            Stack<DrawContaienr.DrawLayer> stack = task.drawStack;
            if (stack != null) {
                drawContainer.setLayerStack(stack);
            }
            if (task.enabled) {
                drawContainer.setMarkBitmap(markBitmap);
            } else {
                drawContainer.setMarkBitmap(null);
            }
        }
    }

    /**
     * Applies the current task state first so the saved drawing includes it. drawContainer must
     * still exist, so this must run before releaseDrawContainer. The file goes in the correct
     * directory, named with the hash of rawUrl plus "_correct", and whether it exists afterwards
     * is only logged.
     */
    public void saveMarkedBitmap() {
        Logger.debug("devtag", "saveMarkedBitmap" + drawContainer);
        loadMarkLayers();
        Bitmap markBitmap = drawContainer.getDrawingBitmap();
        File f = new File(StorageUtils.getCorrectDir(),
                HashUtils.hash(rawUrl) + "_correct");

        FileUtils.saveBitmap(markBitmap, f);
        DatabaseManager.setDebugTag("is save success :" + f.exists());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Passes the edit page's current index to pageLoadedListener, if one is set.
     */
    @Override
    public void onEditPageOpened(AnswerCorrectEditFragment fragment) {
        super.onEditPageOpened(fragment);
        int index = fragment.getCurrentIndex();
        if (pageLoadedListener != null) {
            pageLoadedListener.onPageLoaded(index);
        }
    }

    public void setPageLoadedListener(OnPageLoadedListener listener) {
        this.pageLoadedListener = listener;
    }

    public void setCorrectListener(BaseCorrectFragment.CorrectCallback corrrectCallback) {
        this.correctListener = corrrectCallback;
    }

    private BaseCorrectFragment.CorrectCallback correctListener;

    /**
     * Tapping the empty view retries loadRawImage.
     */
    private void showLoadError() {
        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_correct_image, "作业图片加载失败\r\n请刷新重试", null,
                null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadRawImage();
                    }
                });
    }

    /**
     * Shows loading, clears rawImageLoaded, then requests rawUrl. The callback is posted through
     * HandlerUtils and returns early if the container was released. On a null bitmap it shows the
     * retry view. Otherwise it sets the raw bitmap, starts loadCorrectImage, enables the edit-page
     * click, sets rawImageLoaded and calls correctListener.
     */
    private void loadRawImage() {
        // A failure to show the loading view is only printed, so the image request still goes out.
        try {
            getUIFragmentHelper().getLoadingView().showLoading();
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        rawImageLoaded = false;
        ImageLoader.ImageLoadListener listener = new ImageLoader.ImageLoadListener() {

            @Override
            public void onLoadComplete(String arg0, final Bitmap bitmap, Object extra) {
                HandlerUtils.post(new Runnable() {

                    @Override
                    public void run() {
                        if (drawContainer == null) {
                            return;
                        }
                        if (bitmap == null) {
                            showLoadError();
                        } else {
                            drawContainer.setRawBitmap(bitmap);
                            loadCorrectImage();
                            drawContainer.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    openEditPage(rawUrls, rawUrl,
                                            correctUrls, correctUrl, true);
                                }
                            });
                            rawImageLoaded = true;
                            if (correctListener != null) {
                                correctListener.onAction();
                            }
                        }

                    }
                });

            }
        };
        ImageLoader.getInstance().loadImage(rawUrl, "", listener);

    }

    /**
     * Unlike the raw load, this callback is not posted through HandlerUtils. It stores the bitmap,
     * which may be null, and shows content before checking drawContainer. Then it reapplies the
     * task layers, which may replace or clear the mark bitmap it just set.
     */
    private void loadCorrectImage() {
        ImageLoader.ImageLoadListener markListener = new ImageLoader.ImageLoadListener() {

            @Override
            public void onLoadComplete(String arg0, Bitmap bitmap, Object extra) {
                markBitmap = bitmap;
                showContent();
                if (drawContainer != null) {
                    drawContainer.setMarkBitmap(bitmap);
                }
                loadMarkLayers();
            }
        };
        ImageLoader.getInstance().loadImage(correctUrl, "", markListener);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        releaseDrawContainer();
    }

    /**
     * The field is nulled after release, so a second call does nothing.
     */
    public void releaseDrawContainer() {
        if (drawContainer != null){
            drawContainer.release();
            drawContainer = null;
        }
    }
}
