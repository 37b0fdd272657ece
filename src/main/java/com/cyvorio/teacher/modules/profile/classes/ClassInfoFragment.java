/*
 * Reads a ClassInfoItem from the "class" argument, shows its details and offers three edits, each
 * posted as JSON under its own task code: TASK_RENAME, TASK_HEAD or TASK_DELETE. A head change
 * first reads the gallery picture into bytes in onActivityResult and uploads them through the
 * upload service; only then is the returned URL posted. onProcess builds each body and picks the
 * endpoint, and onGet writes the change into classInfo, redraws, broadcasts class-info and
 * class-group changes and tells the callback. onFail shows the same toast for every action, and
 * without a class the page closes itself when its view is created.
 */
package com.cyvorio.teacher.modules.profile.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Settings of one class (argument "class", a ClassInfoItem): head image, name, class code, group
 * number and students; change the head image (a picture from the gallery, uploaded), rename the
 * class or delete it. The callback hears a change or the removal.
 */
public class ClassInfoFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Set by the opener through setCallback and optional; every call site checks it for null.
     */
    public interface Callback {
        void onClassChanged(ClassInfoItem classInfo);

        void onClassRemoved();
    }

    /**
     * Task codes passed to loadData and switched on in onProcess and onGet.
     */
    private static final int TASK_RENAME = 1;
    private static final int TASK_DELETE = 2;
    private static final int TASK_HEAD = 3;
    /**
     * Request code that onActivityResult matches for the gallery pick.
     */
    private static final int REQUEST_PICK_HEAD = 1;

    /**
     * Rename and head changes update this object in place, and it is the object handed to
     * onClassChanged.
     */
    private ClassInfoItem classInfo;
    private Callback callback;
    private Dialog dialog;

    private TextView nameView;
    private ImageView headView;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle args = getArguments();
        if (args != null) {
            // The value is read as a plain object first, so a ClassInfoItem is taken directly;
            // with no arguments or no usable value, classInfo stays null and onViewCreatedImpl
            // closes the page.
            Object value = args.get("class");
            if (value instanceof ClassInfoItem) {
                classInfo = (ClassInfoItem) value;
            } else if (value instanceof Parcelable) {
                classInfo = args.getParcelable("class");
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_info_settings, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Every later step reads classInfo, so the page closes before any of them can run.
        if (classInfo == null) {
            finish();
            return;
        }
        getUIFragmentHelper().getTitleBarView().setTitle("班群设置");
        headView = (ImageView) view.findViewById(R.id.class_settings_head);
        nameView = (TextView) view.findViewById(R.id.class_settings_name);
        TextView gradeView = (TextView) view.findViewById(R.id.class_settings_grade);
        TextView codeView = (TextView) view.findViewById(R.id.class_settings_code);
        TextView countView = (TextView) view.findViewById(R.id.class_settings_student_count);

        ImageLoader.getInstance().displayImage(classInfo.headPhoto, headView,
                R.drawable.group_class_default_img, new DefaultImageOptions());
        nameView.setText(classInfo.className);
        gradeView.setText(TextUtils.isEmpty(classInfo.grade) ? "" : QuestionTypes.getGradeName(classInfo.grade));
        // The group number is shown when it is set; otherwise the class code is shown.
        codeView.setText(TextUtils.isEmpty(classInfo.groupNo) ? classInfo.classCode : classInfo.groupNo);
        // An empty count shows as "0", so "" becomes "0人".
        countView.setText((TextUtils.isEmpty(classInfo.studentCount) ? "0" : classInfo.studentCount) + "人");

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                // The picked image comes back in onActivityResult under REQUEST_PICK_HEAD.
                startActivityForResult(pick, REQUEST_PICK_HEAD);
            }
        });
        view.findViewById(R.id.class_settings_name_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        view.findViewById(R.id.class_settings_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick, a missing URI or a detached page returns here
        // without any upload.
        if (requestCode != REQUEST_PICK_HEAD || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || getActivity() == null) {
            return;
        }
        byte[] image;
        try {
            // A null stream makes readAll throw an IOException, so it is reported like a read
            // failure.
            image = readAll(getActivity().getContentResolver().openInputStream(data.getData()));
        } catch (IOException e) {
            ToastUtils.postShortToast(getActivity(), "操作失败");
            return;
        }
        // The loading dialog stays up through the upload and the following TASK_HEAD post; if the
        // upload fails, it is hidden below.
        getUIFragmentHelper().getLoadingStateView().showLoadingDialog();
        // The upload service is looked up by name from the activity.
        UploadService uploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");
        uploadService.upload(new UploadTask(1, image), new UploadListener() {
            @Override
            public void onSuccess(UploadTask task, String url) {
                if (getActivity() != null) {
                    // The URL returned by the upload becomes image_url in the TASK_HEAD post.
                    loadData(TASK_HEAD, 2, url);
                }
            }

            @Override
            public void onFailure(UploadTask task, int code, String message, String rawCode) {
                if (getActivity() != null) {
                    hideLoading();
                    ToastUtils.postShortToast(getActivity(), "操作失败");
                }
            }
        });
    }

    /**
     * Copies the whole stream into memory and closes it in finally, even when a read throws. For
     * example, a 20000-byte picture takes reads of 8192, 8192 and 3616 bytes, and the loop stops
     * when read returns -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no picture");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void showRenameDialog() {
        // Any dialog still showing is closed first, so only one is open at a time.
        dismissDialog();
        dialog = DialogHelper2.createInputDialog(getActivity(), "修改班级名称", "确定", "取消",
                classInfo.className, new DialogHelper2.ConfirmCallback() {
                    @Override
                    public void onConfirm(Dialog d, boolean confirmed, String text) {
                        d.dismiss();
                        // Empty input, or a name equal to the current one after trimming, sends
                        // nothing; for example, " Class 1 " when the name is "Class 1".
                        if (confirmed && !TextUtils.isEmpty(text) && !text.trim().equals(classInfo.className)) {
                            loadData(TASK_RENAME, 2, text.trim());
                        }
                    }
                });
        dialog.show();
    }

    private void showDeleteDialog() {
        dismissDialog();
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "删除班群", "删除", "取消",
                "删除后学生将退出该班群，确定删除吗？", new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog d, int which) {
                        d.dismiss();
                        // Index 0 starts the delete; any other index only closes the dialog.
                        if (which == 0) {
                            loadData(TASK_DELETE, 2);
                        }
                    }
                });
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // Every action's body has class_id: rename adds class_name, a head change adds image_url,
        // and a delete sends class_id alone.
        JSONObject body = new JSONObject();
        String url;
        try {
            body.put("class_id", classInfo.classId);
            if (action == TASK_RENAME) {
                body.put("class_name", (String) params[0]);
                url = ApiUrls.getUpdateClassInfoUrl(LoginUserHelper.getToken());
            } else if (action == TASK_DELETE) {
                url = ApiUrls.getDeleteClassUrl(LoginUserHelper.getToken());
            } else if (action == TASK_HEAD) {
                body.put("image_url", (String) params[0]);
                url = ApiUrls.getUploadClassImageUrl(LoginUserHelper.getToken());
            } else {
                // An unknown action, like a JSON error, returns null without a request.
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return new ApiRequest<BaseResult>().post(url, body.toString(), new BaseResult());
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == TASK_RENAME) {
            // params[0] is the trimmed name that was posted, so the shown name matches the server
            // request.
            classInfo.className = (String) params[0];
            nameView.setText(classInfo.className);
            BroadcastSender.sendClassInfoChanged(false, classInfo.headPhoto, classInfo.className, classInfo.classId);
            BroadcastSender.sendClassGroupChanged();
            ToastUtils.postShortToast(getActivity(), "修改成功");
            if (callback != null) {
                callback.onClassChanged(classInfo);
            }
        } else if (action == TASK_HEAD) {
            classInfo.headPhoto = (String) params[0];
            // headPhoto and headUrl both get the new URL, so either field shows the new image.
            classInfo.headUrl = classInfo.headPhoto;
            ImageLoader.getInstance().displayImage(classInfo.headPhoto, headView,
                    R.drawable.group_class_default_img, new DefaultImageOptions());
            BroadcastSender.sendClassInfoChanged(false, classInfo.headPhoto, classInfo.className, classInfo.classId);
            BroadcastSender.sendClassGroupChanged();
            ToastUtils.postShortToast(getActivity(), "修改成功");
            if (callback != null) {
                callback.onClassChanged(classInfo);
            }
        } else if (action == TASK_DELETE) {
            // This broadcast passes true, while the rename and head branches pass false.
            BroadcastSender.sendClassInfoChanged(true, classInfo.headPhoto, classInfo.className, classInfo.classId);
            BroadcastSender.sendClassGroupChanged();
            ToastUtils.postShortToast(getActivity(), "班群已删除");
            if (callback != null) {
                callback.onClassRemoved();
            }
            // The page closes after the broadcasts and the callback, since the class no longer
            // exists.
            finish();
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result, Object... params) {
        super.onFail(action, type, result, params);
        // The same message is shown for a failed rename, head change or delete.
        if (getActivity() != null) {
            ToastUtils.postShortToast(getActivity(), "操作失败");
        }
    }
}
