/*
 * Renders word packages as grid cells, which the padding rule lays out three to a row. Each cell
 * shows an image, a name, a rank label, two coloured lines, a background chosen by rank and a
 * mastery ring. A locked package (unlockState of 0 or less) gets the fallback colour, the lock
 * background and an empty ring. An unlocked package uses its rank for the colours and background,
 * and masteredCount over wordCount for the ring. A cell click either opens
 * GymWordPackageDetailFragment with the argument keys it reads, or asks the owning
 * GymWordPackageListFragment to show its locked dialog.
 */
package com.cyvorio.teacher.modules.students.wordpackage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.WordPackageListInfo;
import com.cyvorio.teacher.widgets.CircleProgressBar;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

public class WordPackageListAdapter extends ArrayListAdapter<WordPackageListInfo.WordPackage> {

    /**
     * The owning fragment supplies the activity for creating the detail fragment, and provides
     * navigateTo and showLockedDialog.
     */
    private GymWordPackageListFragment fragment;
    private String classId, studentId;
    /**
     * The outer side padding for the first and third columns: 12 dip converted to pixels once in
     * the constructor.
     */
    private int padding;

    public WordPackageListAdapter(Context context, GymWordPackageListFragment fragment, String classId, String studentId) {
        super(context);
        this.fragment = fragment;
        padding = ActivityUtil.dip2px(context, 12f);
        this.classId = classId;
        this.studentId = studentId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewHolder viewHolder;
        // A new cell is inflated and its views are cached in the holder stored as its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_gym_word_package_list_item, null);
            viewHolder = new ListViewHolder();
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rlRootView);
            viewHolder.packageImage = (ImageView) convertView.findViewById(R.id.ivPicture);
            viewHolder.progressRing = (CircleProgressBar) convertView.findViewById(R.id.cpbRing);
            viewHolder.wordPackageNameText = (TextView) convertView.findViewById(R.id.tvWordPackageName);
            viewHolder.levelNameText = (TextView) convertView.findViewById(R.id.tvLevelName);
            viewHolder.lineLeft = convertView.findViewById(R.id.viewLineLeft);
            viewHolder.lineRight = convertView.findViewById(R.id.viewLineRight);
            viewHolder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.llBg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }
        final WordPackageListInfo.WordPackage packageInfo = getItem(position);
        // A null item leaves a recycled cell unchanged apart from its padding.
        if (packageInfo != null) {
            // The ring style is set again on every bind with the same values as the header ring in
            // GymWordPackageDetailFragment.
            viewHolder.progressRing.setColors(context.getResources().getColor(R.color.color_e8e8e8), context.getResources().getColor(R.color.color_ffb44c));
            viewHolder.progressRing.setStrokeWidth(ActivityUtil.dip2px(3));
            viewHolder.progressRing.setBgStrokeWidth(ActivityUtil.dip2px(3));
            viewHolder.progressRing.setBreachDegrees(90);
            // 1000 is not a rank of 1, 2 or 3, so getLevelColor and getWordPackageIcon both return
            // their fallback.
            if (packageInfo.unlockState <= 0) {
                viewHolder.levelNameText.setText("待解锁");
                viewHolder.levelNameText.setTextColor(getLevelColor(1000));
                viewHolder.lineLeft.setBackgroundColor(context.getResources().getColor(R.color.color_c8c8c8));
                viewHolder.lineRight.setBackgroundColor(context.getResources().getColor(R.color.color_c8c8c8));
                viewHolder.wordPackageNameText.setTextColor(context.getResources().getColor(R.color.color_d2d2d2));
                viewHolder.backgroundLayout.setBackgroundResource(getWordPackageIcon(1000));
                // The progress is reset so a recycled cell does not keep the previous package's
                // ring.
                viewHolder.progressRing.setProgress(0);
            } else {
                viewHolder.levelNameText.setText(packageInfo.rankName);
                viewHolder.levelNameText.setTextColor(getLevelColor(packageInfo.rank));
                viewHolder.lineLeft.setBackgroundColor(getLevelColor(packageInfo.rank));
                viewHolder.lineRight.setBackgroundColor(getLevelColor(packageInfo.rank));
                viewHolder.wordPackageNameText.setTextColor(context.getResources().getColor(R.color.color_585858));
                viewHolder.backgroundLayout.setBackgroundResource(getWordPackageIcon(packageInfo.rank));
                // For example, 12 mastered of 40 words gives 100 * 12 / 40 = 30. The float result
                // is truncated to an int for the ring.
                float progress = 100f * packageInfo.masteredCount / packageInfo.wordCount;
                viewHolder.progressRing.setProgress((int) progress);
            }
            ImageLoader.getInstance().displayImage(packageInfo.imageUrl, viewHolder.packageImage, R.drawable.gym_default_img_for_word_package, new DefaultImageOptions());
            viewHolder.wordPackageNameText.setText(packageInfo.name);
            // A new listener is set on each bind and captures this position's item, so a recycled
            // cell always acts on the package it currently shows.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check reads the captured item's unlockState at click time, using the
                    // same rule as the styling above.
                    if (packageInfo.unlockState > 0) {
                        Bundle bundle = new Bundle();
                        // The keys match those read in GymWordPackageDetailFragment.onCreateImpl,
                        // and the error flag is false for a normal package.
                        bundle.putBoolean("IS_ERROR_WORD_PACKAGE", false);
                        bundle.putInt("WORD_PACKAGE_ID", packageInfo.id);
                        bundle.putString("WORD_PACKAGE_NAME", packageInfo.name);
                        bundle.putString("WORD_PACKAGE_IMG_URL", packageInfo.imageUrl);
                        bundle.putString("class_id", classId);
                        bundle.putString("student_id", studentId);

                        GymWordPackageDetailFragment wordPackageDetailFragment = (GymWordPackageDetailFragment) GymWordPackageDetailFragment.newFragment(fragment.getActivity(), GymWordPackageDetailFragment.class, bundle);
                        fragment.navigateTo(wordPackageDetailFragment);
                    } else {
                        fragment.showLockedDialog();
                    }
                }
            });
        }

        // Padding depends on position, so it is reapplied on every bind; the top and bottom
        // padding are kept.
        applyPadding(position, convertView);

        return convertView;
    }

    private void applyPadding(int position, View convertView) {
        // The position modulo 3 picks the column. The left column gets 12 dip outside and 2 dip
        // inside, the middle gets 7 dip on each side, and the right mirrors the left. For example,
        // position 4 is a middle cell.
        switch (position % 3) {
            case 0:
                convertView.setPadding(padding, convertView.getPaddingTop(), ActivityUtil.dip2px(context, 2), convertView.getPaddingBottom());
                break;
            case 1:
                convertView.setPadding(ActivityUtil.dip2px(context, 7), convertView.getPaddingTop(), ActivityUtil.dip2px(context, 7), convertView.getPaddingBottom());
                break;
            case 2:
                convertView.setPadding(ActivityUtil.dip2px(context, 2), convertView.getPaddingTop(), padding, convertView.getPaddingBottom());
                break;
        }
    }

    /**
     * Ranks 1 to 3 map to their own backgrounds; any other value, including the locked marker
     * 1000, maps to the lock background.
     */
    private int getWordPackageIcon(int packageRank) {
        if (packageRank == 1) {
            return R.drawable.gym_ic_word_package_junior;
        } else if (packageRank == 2) {
            return R.drawable.gym_ic_word_package_secondary;
        } else if (packageRank == 3) {
            return R.drawable.gym_ic_word_package_senior;
        } else {
            return R.drawable.gym_ic_word_package_lock;
        }
    }

    /**
     * Uses the same rank-to-colour mapping as getRankColor in GymWordPackageDetailFragment, so a
     * package's label keeps its colour on both screens.
     */
    private int getLevelColor(int packageRank) {
        if (packageRank == 1) {
            return context.getResources().getColor(R.color.color_54bf11);
        } else if (packageRank == 2) {
            return context.getResources().getColor(R.color.color_ff7555);
        } else if (packageRank == 3) {
            return context.getResources().getColor(R.color.color_ff5555);
        } else {
            return context.getResources().getColor(R.color.color_c8c8c8);
        }
    }

    private class ListViewHolder {
        private RelativeLayout rootLayout;
        private ImageView packageImage;
        private CircleProgressBar progressRing;
        private TextView wordPackageNameText, levelNameText;
        private View lineLeft, lineRight;
        private LinearLayout backgroundLayout;
    }
}
