/*
 * Shows a list of image paths in a ViewPager and lets the user remove the current one after a
 * confirm dialog. The arguments are copied into a private list in onCreateImpl, and the pager
 * adapter reads that list directly. Each delete shrinks the list, refreshes the adapter and
 * re-selects a valid page. The title tracks the page as position plus one over the count. On
 * destroy, the remaining paths are passed once, as a fresh copy, to the registered listener.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the chosen pictures. Unless "hideEdit" is set the shown picture can be
 * deleted; on leaving, the pictures left are handed back to the opener.
 */
public class ImagePreviewerEditFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    public interface OnImagesEditedListener {
        void onImagesEdited(List<String> images);
    }

    /**
     * Working copy of the "list" argument, owned by this fragment. The adapter, the title and
     * delete all index into it, and any change must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> images;
    /**
     * Set from "islocal"; when true, absolute paths are turned into file URIs before loading.
     */
    private boolean isLocal;
    private boolean hideEdit;
    private int startIndex;
    private ViewPager pager;
    private ImagePagerAdapter adapter;
    private OnImagesEditedListener listener;
    /**
     * Guards onDestroyImpl so the listener receives the result at most once.
     */
    private boolean reported;

    /**
     * The listener must be set before the fragment is destroyed; otherwise the edited list is not
     * delivered.
     */
    public void setOnImagesEditedListener(OnImagesEditedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle args = getArguments();
        images = new ArrayList<String>();
        if (args != null) {
            if (args.getStringArrayList("list") != null) {
                images.addAll(args.getStringArrayList("list"));
            }
            // An out-of-range index is kept here but ignored when the pager is set up, which
            // leaves the first page shown.
            startIndex = args.getInt("index", 0);
            isLocal = args.getBoolean("islocal", false);
            hideEdit = args.getBoolean("hideEdit", false);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // With hideEdit the title bar gets no delete action, so the list can't change and the
        // listener receives the same paths that were passed in.
        if (!hideEdit) {
            getTitleBar().setRightText("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        }
        return View.inflate(getActivity(), R.layout.fragment_image_previewer_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.hw2_image_edit_pager);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        // For example, 3 images with index 5 skip this step and stay on page 0.
        if (startIndex >= 0 && startIndex < images.size()) {
            pager.setCurrentItem(startIndex);
        }
        // Sets the title for the starting page, including page 0, where no page change happens.
        updateTitle(pager.getCurrentItem());
    }

    /**
     * Position 0 of 3 images shows "1/3"; an empty list clears the title.
     */
    private void updateTitle(int position) {
        if (images.isEmpty()) {
            getTitleBar().setTitle("");
        } else {
            getTitleBar().setTitle((position + 1) + "/" + images.size());
        }
    }

    private void confirmDelete() {
        if (images.isEmpty()) {
            return;
        }
        DialogHelper2.createConfirmDialog(getActivity(), "删除图片", "删除", "取消", "确定要删除这张图片吗？",
                new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        // Only button index 0 deletes; any other button just closes the dialog.
                        if (which == 0) {
                            deleteCurrent();
                        }
                    }
                }).show();
    }

    private void deleteCurrent() {
        if (images.isEmpty()) {
            return;
        }
        int position = pager.getCurrentItem();
        images.remove(position);
        // Deleting the last picture closes the screen, and the empty list then goes to the
        // listener on destroy.
        if (images.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        // Keeps the same index unless it fell off the end. Deleting index 2 of 3 leaves 2 items,
        // so page 1 is shown.
        int next = Math.min(position, images.size() - 1);
        pager.setCurrentItem(next, false);
        // Set explicitly because staying on the same index after a delete fires no page change.
        updateTitle(next);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (!reported && listener != null) {
            reported = true;
            // A copy is passed, so later changes to images don't reach the caller's list.
            listener.onImagesEdited(new ArrayList<String>(images));
        }
    }

    private String toUri(String path) {
        if (isLocal && path != null && path.startsWith("/")) {
            return "file://" + path;
        }
        return path;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, because a
         * page view doesn't record which path it shows.
         */
        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a delete.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(getResources().getColor(R.color.hw2_black));
            ImageLoader.getInstance().displayImage(toUri(images.get(position)), imageView, 0);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
