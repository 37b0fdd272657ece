/*
 * Adapts a list of rank items for a ListView. Each row shows the 1-based rank, the name, a
 * progress bar parsed from the rate string and an avatar loaded by ImageLoader, and ranks one to
 * three are coloured differently. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.cyvorio.teacher.modules.students.hmkresultrank;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.RankData;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.widgets.DefaultImageOptions;
import com.cyvorio.teacher.widgets.TextProgressBar;

import java.util.List;

public class RankListAdapter extends BaseAdapter {
	private List<RankData.RankItem> rankList;
	private Context context;

	/**
	 * The list is kept by reference, so changes to it show up only after the adapter is notified.
	 */
	public RankListAdapter(Context context, String type,
			List<RankData.RankItem> rankList) {
		this.context = context;
		this.rankList = rankList;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its holder built only when no recycled view is offered; otherwise
		// the holder comes back from the tag.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.layout_rank_listview_item, null);
			holder = new ViewHolder();

			holder.indexView = (TextView) convertView
					.findViewById(R.id.rank_item_index);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.rank_item_name);
			holder.progressBar = (TextProgressBar) convertView
					.findViewById(R.id.rank_item_progress);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.rank_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RankData.RankItem item = rankList.get(position);

		// The rank comes from the list position, so the list must already be in rank order:
		// position 0 shows "1".
		holder.indexView.setText(String.valueOf(position + 1));
		holder.nameView.setText(String.valueOf(item.name));
		// The progress is reset to 0 first. A null or empty rate then stays at 0, and any other
		// rate is converted by toIntString before being parsed as an int.
		holder.progressBar.setProgressValue(0);
		int progress = TextUtils.isEmpty(item.rate) ? 0 : Integer
				.parseInt(EmailValidator.toIntString(item.rate));
		holder.progressBar.setProgressValue(progress);
		ImageLoader.getInstance().displayImage(
                item.headPhoto, holder.avatarView,
                R.drawable.default_img, new DefaultImageOptions());

		// Positions 0 to 2 (ranks 1 to 3) get the main app colour. The else branch sets gray
		// explicitly because a recycled row would otherwise keep its previous colour.
		if (position < 3) {
			holder.indexView.setTextColor(context.getResources().getColor(
					R.color.color_main_app));
		}else{
			holder.indexView.setTextColor(0xff898989);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public TextView indexView;
		public TextView nameView;
		public TextProgressBar progressBar;
		public ImageView avatarView;
	}

}
