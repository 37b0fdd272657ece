/*
 * Renders each SubjectItem as an icon-and-name cell and highlights the one whose numeric id, as a
 * string, equals the logged-in user's subjectCode. A tap on another subject runs changeSubject,
 * which posts that subject with the fragment's gradePart on an AsyncTask, and the updating flag
 * blocks further taps until the answer arrives. On success the cached login user is updated only
 * when it is the fragment's user, a subject-changed broadcast goes out and the grid is redrawn so
 * the highlight moves.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * The subject grid: the teacher's subject is highlighted, and a tap on another one makes it the
 * teacher's subject for the fragment's grade part.
 */
class SubjectAdapter extends SingleTypeAdapter<SubjectItem> {

    private SubjectFragment fragment;
    /**
     * True from the start of a subject post until its onPostExecute; while set, every cell ignores
     * taps, so at most one change is in flight.
     */
    private boolean updating;

    SubjectAdapter(SubjectFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell is inflated; a recycled one gets its icon, name, selection and listener
        // reset below for this position.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_modify_subject_item, null);
        }
        final SubjectItem item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.subject_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.subject_item_name);
        icon.setImageResource(item.iconRes);
        name.setText(item.name);
        // For example, item id 3 matches subjectCode "3"; with no logged-in user the code is null
        // and no cell is highlighted.
        boolean current = String.valueOf(item.id).equals(currentSubject());
        convertView.setSelected(current);
        name.setTextColor(current ? 0xff46b789 : 0xff333333);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current subject is read at tap time, not at bind time, so a subject that
                // became current after the cell was drawn is not posted again.
                if (!updating && !String.valueOf(item.id).equals(currentSubject())) {
                    changeSubject(item);
                }
            }
        });
        return convertView;
    }

    private String currentSubject() {
        UserItem user = LoginUserHelper.getLoginUser();
        return user == null ? null : user.subjectCode;
    }

    private void changeSubject(final SubjectItem item) {
        // Set on the UI thread before the task starts; onPostExecute clears it on success and
        // failure alike.
        updating = true;
        final String subject = String.valueOf(item.id);
        new AsyncTask<Void, Void, BaseResult>() {
            @Override
            protected BaseResult doInBackground(Void... params) {
                // Runs off the UI thread; a null result is treated as a failure below.
                return MainSelectSubjectFragment.postSubject(subject, fragment.gradePart);
            }

            @Override
            protected void onPostExecute(BaseResult result) {
                // Cleared before the attach check, so the grid accepts taps again even if the page
                // has gone.
                updating = false;
                if (fragment.getActivity() == null) {
                    return;
                }
                if (result != null && result.isAvailable()) {
                    UserItem user = LoginUserHelper.getLoginUser();
                    // The new subject and grade part are written into the cached user only when it
                    // is the user this page was opened for.
                    if (user != null && fragment.userId != null && fragment.userId.equals(user.userId)) {
                        user.subjectCode = subject;
                        user.subjectName = item.name;
                        user.gradePart = fragment.gradePart;
                    }
                    BroadcastSender.sendSubjectInfoChanged(subject, fragment.gradePart);
                    ToastUtils.postShortToast(fragment.getActivity(), "已切换为" + item.name);
                    // After the redraw, currentSubject() matches the new item, so the highlight
                    // moves to it.
                    notifyDataSetChanged();
                } else {
                    ToastUtils.postShortToast(fragment.getActivity(), "修改学科失败");
                }
            }
        }.execute();
    }
}
