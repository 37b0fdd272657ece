/*
 * Shows a handwritten composition answer for review: one thumbnail per answer photo with its
 * correction image drawn over it, an analysis web view, and a graded or not-graded label. All data
 * comes from the QuestionItem argument read in onViewCreatedImpl, and nothing is filled in when
 * that argument is absent. Tapping a thumbnail opens ImagePreviewerFragment at that index with
 * both URL lists.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.homework.BaseAnalyizeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写作文
 */
public class StudentAnswerCompFragment extends BaseAnalyizeFragment {

    private LinearLayout photoContainer;
    private WebView answerWebView;
    /**
     * Refers to the item's answerPhotos. It is parallel by index with correctImageUrls, and
     * openImagePreview passes both lists on.
     */
    private List<String> imageUrls;
    private List<String> correctImageUrls;

    private TextView correctStateView;

    private QuestionItem answerItem;

    @Override
    public View onCreateViewImpl(Bundle paramBundle) {
        return View.inflate(getActivity(), R.layout.layout_analysis_answer_composition_scroller, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        answerItem = (QuestionItem) getArguments().getSerializable(
                "questionItem");

        // A missing item leaves the inflated layout unfilled.
        if (answerItem != null) {

            correctImageUrls = answerItem.correctPhotos;
            imageUrls = answerItem.answerPhotos;

            photoContainer = (LinearLayout) view
                    .findViewById(R.id.analysis_photo_list_container);

            if (imageUrls != null && imageUrls.size() > 0) {
                for (int i = 0; i < imageUrls.size(); i++) {
                    final String photoUrl = imageUrls.get(i);
                    // Indexed with the same i as the answer photo, so the correction list needs at
                    // least as many entries as imageUrls.
                    final String correctUrl = correctImageUrls.get(i);
                    final ImageView imageView = new ImageView(getActivity());
                    // The loop index is copied into a final local so each click listener opens its
                    // own photo.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (imageUrls != null
                                    && imageUrls.size() > 0) {
                                openImagePreview(index);
                            }
                        }
                    });

                    // 85dp converted by screen density and truncated to an int. Example: a density
                    // of 2.0 gives 170px, and the 12dp margin gives 24px.
                    int wid = (int) (85 * getActivity().getResources()
                            .getDisplayMetrics().density);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            wid, wid);
                    layoutParams.rightMargin = (int) (12 * getActivity()
                            .getResources().getDisplayMetrics().density);
                    photoContainer.addView(imageView, layoutParams);

                    ImageLoader.getInstance().loadImage(photoUrl, "",
                            new ImageLoader.ImageLoadListener() {

                                @Override
                                public void onLoadComplete(
                                        String url,
                                        Bitmap bitmap,
                                        Object target) {
                                    // Same composition as the analysis view: a blank copy of the
                                    // answer bitmap, the answer drawn at the origin, then the
                                    // correction drawn on top at 0,0 once it loads.
                                    if (bitmap != null) {
                                        final Bitmap combineBitmap = Bitmap
                                                .createBitmap(bitmap.getWidth(),
                                                        bitmap.getHeight(), bitmap
                                                                .getConfig());
                                        final Canvas canvas = new Canvas(
                                                combineBitmap);
                                        canvas.drawBitmap(bitmap, new Matrix(), null);
                                        if (!TextUtils.isEmpty(correctUrl)) {
                                            ImageLoader.getInstance().loadImage(correctUrl, "",
                                                    new ImageLoader.ImageLoadListener() {

                                                        @Override
                                                        public void onLoadComplete(String url,
                                                                      Bitmap mbitmap,
                                                                      Object target) {
                                                            // A failed correction still leaves the answer shown
                                                            // alone.
                                                            if (mbitmap != null) {
                                                                canvas.drawBitmap(mbitmap, 0, 0, null);
                                                            }
                                                            if (combineBitmap != null) {
                                                                imageView.setImageDrawable(new BitmapDrawable(combineBitmap));
                                                            } else {
                                                                imageView.setImageResource(R.drawable.default_image);
                                                            }
                                                        }
                                                    });
                                        } else {
                                            if (combineBitmap != null) {
                                                imageView.setImageDrawable(new BitmapDrawable(combineBitmap));
                                            } else {
                                                imageView.setImageResource(R.drawable.default_image);
                                            }
                                        }
                                    } else {
                                        // A failed answer load shows the default image, and no
                                        // correction is requested.
                                        imageView
                                                .setImageResource(R.drawable.default_image);
                                    }
                                }
                            });

                }
            }

            answerWebView = (WebView) view
                    .findViewById(R.id.analysis_composition_answer_webview);
            // The analysis field is what fills the composition web view.
            EmailValidator.loadHtml(answerWebView, answerItem.analyze);

            correctStateView = (TextView) view.findViewById(R.id.analysis_correct_state);
            try {
                // A rightRate of 0 or above shows "已批改" (graded) in blue; a negative rate shows
                // "未批改" (not graded) in grey. The colours are ARGB ints.
                if (answerItem.rightRate >= 0) {
                    correctStateView.setText("已批改");
                    correctStateView.setTextColor(0xff7da1fd);
                } else {
                    correctStateView.setText("未批改");
                    correctStateView.setTextColor(0xff909090);
                }
            } catch (Exception e) {
                // need do nothing
            }
        }
    }

    /**
     * The casts require both item lists to be ArrayList instances, or a ClassCastException is
     * thrown. start_postion carries the tapped index, so the previewer opens on that photo.
     */
    private void openImagePreview(int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgage_url_array", (ArrayList<String>) imageUrls);
        bundle.putStringArrayList("image_url_array_correct", (ArrayList<String>) correctImageUrls);
        bundle.putInt("start_postion", position);
        BaseSubFragment fragment = (ImagePreviewerFragment) ImagePreviewerFragment
                .instantiate(getActivity(), ImagePreviewerFragment.class.getName(),
                        bundle);
        navigateTo(fragment);
    }


    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
    }

}
