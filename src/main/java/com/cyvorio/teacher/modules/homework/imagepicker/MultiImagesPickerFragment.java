/*
 * Lets the user tick up to `limit` device pictures and returns their paths. `onCreateImpl` reads
 * `limit` from the arguments. The view step builds the grid, shows the loading state and queries
 * MediaStore on a background thread named "image-picker", then posts the list back with
 * `HandlerUtils.post` to fill the adapter. Each tap goes through `toggle`, which edits the shared
 * `selected` list, redraws the grid and rewrites the title-bar confirm button. That button hands a
 * copy of `selected` to the listener and finishes, while the adapter reads `selected` for every
 * cell to draw its check mark.
 */
package com.cyvorio.teacher.modules.homework.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the pictures on the device, newest first. Up to "limit" of them can be ticked; "完成"
 * hands the ticked file paths to the opener and closes.
 */
public class MultiImagesPickerFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Receives a new list, so later changes to the picker's selection do not reach the caller's
     * copy.
     */
    public interface OnImagesPickedListener {
        void onImagesPicked(List<String> paths);
    }

    /**
     * Maximum number of ticked pictures; 1 when there are no arguments or no "limit" key.
     */
    private int limit;
    private GridView gridView;
    private ImageAdapter adapter;
    /**
     * Ticked paths in tick order, which is also the order the listener receives. It is shared by
     * `toggle`, the confirm button and the adapter's `getView`.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    /**
     * Optional; when null, confirm only closes the page.
     */
    private OnImagesPickedListener listener;

    public void setOnImagesPickedListener(OnImagesPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        limit = getArguments() != null ? getArguments().getInt("limit", 1) : 1;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("选择图片");
        // Runs before the view exists, so the title bar shows the count from the start, e.g.
        // "完成(0/3)" for a limit of 3.
        updateConfirmText();
        return View.inflate(getActivity(), R.layout.fragment_multi_images_picker, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.hw2_picker_grid);
        adapter = new ImageAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                toggle(adapter.getItem(position));
            }
        });
        // The loading state stays until the query result is posted back.
        getUIFragmentHelper().getLoadingStateView().showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // `queryImages` returns an empty list if `getActivity()` is already null when the
                // thread runs.
                final List<String> paths = queryImages(getActivity());
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity or the view may be gone by the time the query finishes.
                        // `onDestroyViewImpl` nulls `adapter`, so this check drops late results.
                        if (getActivity() == null || adapter == null) {
                            return;
                        }
                        hideLoading();
                        // An empty result shows the empty state and still hands the empty list to
                        // the adapter.
                        if (paths.isEmpty()) {
                            getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.hw2_picture_default, "没有找到图片", null);
                        }
                        adapter.setItems(paths);
                    }
                });
            }
        }, "image-picker").start();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Cleared so the posted query callback can tell that the view no longer exists.
        adapter = null;
    }

    private void toggle(String path) {
        if (path == null) {
            return;
        }
        // Tapping a ticked path always unticks it, even at the limit. With limit 2 and two ticked,
        // tapping a third shows the toast and changes nothing, while tapping a ticked one drops
        // the count to 1.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= limit) {
            ToastUtils.showToast(getActivity(), "最多只能选择" + limit + "张图片");
            return;
        } else {
            selected.add(path);
        }
        // Reached only after a real change; it redraws the check marks and refreshes the count.
        adapter.notifyDataSetChanged();
        updateConfirmText();
    }

    private void updateConfirmText() {
        // Each call replaces the right button and its listener; the listener reads `selected` at
        // click time, not when it was set.
        getTitleBar().setRightText("完成(" + selected.size() + "/" + limit + ")", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing ticked only warns and keeps the picker open.
                if (selected.isEmpty()) {
                    ToastUtils.showToast(getActivity(), "请选择图片");
                    return;
                }
                if (listener != null) {
                    listener.onImagesPicked(new ArrayList<String>(selected));
                }
                finish();
            }
        });
    }

    /**
     * The paths of the device's pictures that still exist, newest first.
     */
    private static List<String> queryImages(Context context) {
        List<String> paths = new ArrayList<String>();
        if (context == null) {
            return paths;
        }
        Cursor cursor = null;
        try {
            // Asks for the DATA column alone, so `getString(0)` below reads the file path. Sorting
            // by DATE_MODIFIED descending gives the newest-first order.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No access to the pictures: the grid stays empty.
        } finally {
            // Runs on success and after a caught exception, so the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    private class ImageAdapter extends ArrayListAdapter<String> {

        ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_multi_images_picker, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.hw2_picker_image);
            ImageView checkView = (ImageView) convertView.findViewById(R.id.hw2_picker_check);
            String path = getItem(position);
            ImageLoader.getInstance().displayImage("file://" + path, imageView, R.drawable.hw2_picture_default);
            // Both the selected state and the visibility are set on every bind, so a recycled
            // `convertView` never keeps another cell's check mark.
            checkView.setSelected(selected.contains(path));
            checkView.setVisibility(selected.contains(path) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
