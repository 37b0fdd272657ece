/*
 * Shows a full-screen pager of images whose URLs come from the arguments, with a "current / total"
 * indicator. When a correction image exists at the same index, it is drawn over a copy of the
 * original. Tapping any image closes the fragment. The adapter inflates one item view per URL up
 * front, and the pager adds and removes those same views as pages come and go.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewerFragment extends BaseUIFragment<FragmentWidgetAccessor> {
	private ViewPager pager;
	private PreviewPagerAdapter adapter;
	private ArrayList<String> imageUrls;
	private ArrayList<String> correctImageUrls;
	private int startPosition;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// Callers must use these argument keys exactly as spelled here, otherwise the lists come
		// back null.
		imageUrls = getArguments().getStringArrayList("imgage_url_array");
		correctImageUrls = getArguments().getStringArrayList("image_url_array_correct");
		startPosition = getArguments().getInt("start_postion",0);
		// finish() does not stop the view callbacks that follow, which is why they still check
		// imageUrls for null.
		if(imageUrls == null || imageUrls.size() == 0){
			finish();
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(),R.layout.activity_image_previewer,null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		final TextView indexText = (TextView) view.findViewById(R.id.cur_index_text);
		indexText.setText("1");

		pager = (ViewPager) view.findViewById(R.id.image_view_pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// The indicator is one-based, so page index 2 shows "3".
				indexText.setText((pos+1)+"");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The adapter is built only once, and only when URLs exist; startPosition is applied after
		// the adapter is set.
		if(adapter == null && imageUrls != null){
			adapter =new PreviewPagerAdapter(getActivity());
			pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			 pager.setCurrentItem(startPosition);
		}
		
		// With five URLs the label reads " / 5", next to the indicator.
		if(imageUrls != null){
			((TextView) view.findViewById(R.id.count_text)).setText(" / " + imageUrls.size());
		}
		
	}

	/**
	 * The views are indexed by position and built once, so a page that comes back reuses its
	 * earlier view.
	 */
	class PreviewPagerAdapter extends PagerAdapter{
		private List<View> itemViews;

		public PreviewPagerAdapter(Context context){
			if(imageUrls != null){
				itemViews = new ArrayList<View>();
				for(int i = 0; i < imageUrls.size(); i++){
					View itemView = View.inflate(getActivity(), R.layout.item_image_previewer, null);
					itemViews.add(itemView);
				}
			}
		}

		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// With no data, no page view is created.
			if(imageUrls == null || itemViews == null){
				return null;
			}
			((ViewPager) container).addView(itemViews.get(position));
			final ImageView imageView = (ImageView) itemViews.get(position)
					.findViewById(R.id.image);
			String url = imageUrls.get(position);
			// The original loads first and is copied into a new bitmap of the same size and config
			// through an identity matrix. The correction image, if any, is then drawn on that
			// copy, so the downloaded original is never drawn on.
			ImageLoader.getInstance().loadImage(url,"",new ImageLoader.ImageLoadListener() {

				@Override
				public void onLoadComplete(String url, final Bitmap bitmap, Object extra) {
					if(bitmap !=null){
					final Bitmap bitmapS = Bitmap.createBitmap(
							bitmap.getWidth(), bitmap.getHeight(),
							bitmap.getConfig());
					final Canvas canvas = new Canvas(bitmapS);
					canvas.drawBitmap(bitmap, new Matrix(), null);
					// overlay the correction image on a copy of the original, if one exists
					if(correctImageUrls != null
							&& correctImageUrls.size() > position){
						url = correctImageUrls.get(position);
						// The callback's url parameter is reused to hold the correction URL. A
						// missing list, a list shorter than position, or an empty entry all show
						// the plain copy.
						if(!TextUtils.isEmpty(url)){
							ImageLoader.getInstance().loadImage(url,"",new ImageLoader.ImageLoadListener() {
                                @Override
                                public void onLoadComplete(String url, Bitmap bitmap, Object extra) {
									if (bitmap != null) {
										// The overlay is drawn at its own size from the top-left
										// corner without scaling. If it fails to load, the copy of
										// the original is still shown.
										canvas.drawBitmap(bitmap, 0, 0, null);
									}
									if (bitmapS != null) {
										imageView.setImageDrawable(new BitmapDrawable(bitmapS));
									} else {
										imageView.setImageResource(R.drawable.default_image);
									}
								}
							});
						} else {
							if (bitmapS != null) {
								imageView.setImageDrawable(new BitmapDrawable(bitmapS));
							} else {
								imageView.setImageResource(R.drawable.default_image);
							}
						}
					}else{
						if (bitmapS != null) {
							imageView.setImageDrawable(new BitmapDrawable(bitmapS));
						} else {
							imageView.setImageResource(R.drawable.default_image);
						}
					}
				} else {
						// The original failed to load, so the placeholder is shown and no overlay
						// is tried.
						imageView.setImageResource(R.drawable.default_image);
					}

			}});

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The view added to the container is also the key returned, which matches the identity
			// test in isViewFromObject.
			return itemViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions outside the built views are ignored rather than indexed.
			if(itemViews == null || position >= itemViews.size()){
				return;
			}
			((ViewPager) container).removeView(itemViews.get(position));
		}

	}
}
