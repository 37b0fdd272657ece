/*
 * Renders the word items of one package in the detail grid and reuses row views through a holder
 * stored as the view tag. An unlocked word shows its text and either a well-known mark or a bar
 * whose width grows with its mastery level. A locked word shows only the locked layout. Padding is
 * chosen by position, treating the items as a two-column grid with outer side padding and extra
 * bottom space on the last row.
 */
package com.cyvorio.teacher.modules.students.wordpackage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.WordPackageDetailInfo;

public class WordPackageDetailAdapter extends ArrayListAdapter<WordPackageDetailInfo.WordItem> {

    public WordPackageDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder viewHolder;
        // A new row is inflated and its child views are cached in the holder, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new DetailViewHolder();
            convertView = View.inflate(context, R.layout.layout_gym_word_package_details_list_item, null);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.llRootView);
            viewHolder.unlockedLayout = convertView.findViewById(R.id.unlocked_layout);
            viewHolder.lockedLayout = convertView.findViewById(R.id.locked_layout);
            viewHolder.wordContentText = (TextView) convertView.findViewById(R.id.word_content);
            viewHolder.wellKnownView = convertView.findViewById(R.id.well_known);
            viewHolder.unwellKnownView = convertView.findViewById(R.id.unwell_known);
            viewHolder.progressView = convertView.findViewById(R.id.progress);
            viewHolder.progressDescText = (TextView) convertView.findViewById(R.id.progress_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) convertView.getTag();
        }
        final WordPackageDetailInfo.WordItem wordInfo = getItem(position);
        // A null item leaves a recycled row showing its previous content; padding is still applied
        // below.
        if (wordInfo != null) {
            if (wordInfo.unlocked) {//已解锁
                viewHolder.unlockedLayout.setVisibility(View.VISIBLE);
                viewHolder.lockedLayout.setVisibility(View.GONE);
                viewHolder.wordContentText.setText(wordInfo.word);
                // A well-known word hides the progress views, so their width and text are updated
                // only in the other branch.
                if (wordInfo.wellKnown) {
                    viewHolder.unwellKnownView.setVisibility(View.GONE);
                    viewHolder.wellKnownView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.unwellKnownView.setVisibility(View.VISIBLE);
                    viewHolder.wellKnownView.setVisibility(View.GONE);
                    int progressTotalPx = ActivityUtil.dip2px(context, 75);
                    // The bar width is masteryLevel / fullMasteryLevel of 75 dip in pixels,
                    // truncated. For example, level 3 of 5 gives 0.6 of that width.
                    int progressWidth = (int) ((float) wordInfo.masteryLevel * 1f / (float) wordInfo.fullMasteryLevel * progressTotalPx);
                    ViewGroup.LayoutParams params = viewHolder.progressView.getLayoutParams();
                    params.width = progressWidth;
                    viewHolder.progressView.setLayoutParams(params);
                    viewHolder.progressDescText.setText(wordInfo.masteryLevel + "/" + wordInfo.fullMasteryLevel);
                }
            } else {
                viewHolder.unlockedLayout.setVisibility(View.GONE);
                viewHolder.lockedLayout.setVisibility(View.VISIBLE);
            }
        }

        // Padding is set on every bind because recycled rows keep the padding of their earlier
        // position.
        applyPadding(viewHolder.rootLayout, position);

        return convertView;
    }

    private void applyPadding(View view, int position) {
        // The parity of the item count decides which positions form the final row and get the
        // 16-dip bottom padding.
        switch (getCount() % 2) {
            case 0:
                if (position % 2 == 0) {
                    // With an even count, the final row holds the last two items. For example,
                    // with 6 items, positions 4 and 5 get the bottom padding.
                    if (position == getCount() - 2) {
                        view.setPadding(ActivityUtil.dip2px(context, 13), 0, 0, ActivityUtil.dip2px(context, 16));
                    } else {
                        view.setPadding(ActivityUtil.dip2px(context, 13), 0, 0, 0);
                    }
                } else {
                    if (position == getCount() - 1) {
                        view.setPadding(0, 0, ActivityUtil.dip2px(context, 13), ActivityUtil.dip2px(context, 16));
                    } else {
                        view.setPadding(0, 0, ActivityUtil.dip2px(context, 13), 0);
                    }
                }
                break;
            case 1:
                if (position % 2 == 0) {
                    // With an odd count, the last item sits alone at an even position. For
                    // example, with 5 items only position 4 gets the bottom padding, and odd
                    // positions never do.
                    if (position == getCount() - 1) {
                        view.setPadding(ActivityUtil.dip2px(context, 13), 0, 0, ActivityUtil.dip2px(context, 16));
                    } else {
                        view.setPadding(ActivityUtil.dip2px(context, 13), 0, 0, 0);
                    }
                } else {
                    view.setPadding(0, 0, ActivityUtil.dip2px(context, 13), 0);
                }
                break;
        }
    }

    /**
     * Caches the row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    private class DetailViewHolder {
        private LinearLayout rootLayout;
        private View unlockedLayout;
        private View lockedLayout;
        private TextView wordContentText;
        private View wellKnownView;
        private View unwellKnownView;
        private View progressView;
        private TextView progressDescText;
    }
}
