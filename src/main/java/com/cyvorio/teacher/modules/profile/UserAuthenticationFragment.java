/*
 * Lets a teacher fill in a real name, certificate number, ID card number and a certificate photo,
 * and then submit them for review. The first layout comes from the locally stored TeacherInfo, and
 * a status query then updates it from the server. The photo is taken with the camera into
 * photoFile, compressed into photoBytes, shown, and can be previewed. On submit, the bytes are
 * decoded and handed to an upload thread. The static certStatus is shared by initViews,
 * refreshInfo, updateCertStatus and onClick, and onClick ignores every tap while the status is 1
 * or 3.
 */
package com.cyvorio.teacher.modules.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.CertStatusResult;
import com.cyvorio.teacher.base.bean.CertUploadResult;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.services.ServiceFactory;
import com.cyvorio.teacher.base.services.model.TeacherInfo;
import com.cyvorio.teacher.base.services.user.UserInfoService;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.base.util.FileUtils;
import com.solsabex.framework.log.Logger;
import com.cyvorio.teacher.base.util.ImageUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.ImagePreviewerEditFragment;
import com.cyvorio.teacher.modules.homework.upload.RecorderController;
import com.cyvorio.base.service.upload.UploadListener;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticationFragment extends BaseUIFragment implements View.OnClickListener {

    private RelativeLayout certNumberLayout;

    public static String uploadKey;

    TextView certNumberText;
    private RelativeLayout nameLayout;
    private RelativeLayout idCardLayout;
    TextView nameText;
    TextView idCardText;
    private RelativeLayout photoLayout;

    /**
     * Compressed photo bytes set in onActivityResult; startUpload decodes them again, so they must
     * be set before a submit reaches it.
     */
    byte[] photoBytes;
    ImageView photoImage;
    /**
     * Holds the one path passed to the previewer; previewPhoto empties it before each use.
     */
    private ArrayList imagePaths;

    String certCode;

    private RelativeLayout approvedLayout;
    private TextView pendingText;
    private TextView rejectText;
    private Button submitButton;
    private View submitArea;
    private String endTime;

    TextView statusText;

    /**
     * Static, so the value is shared by every instance. initViews sets it from TeacherInfo and
     * updateCertStatus sets it from the server reply, and onClick reads it to block editing.
     */
    public static int certStatus = 0; // 0:没上传, 1:已认证, 2:认证失败
    // , 3：上传成功(等待审核)
    boolean hasPhoto;

    TeacherInfo teacherInfo;
    RecorderController recorderCtrl;
    /**
     * Created with this fragment and attached to the upload task in uploadPhoto.
     */
    UploadListener uploadCallback = new UploadCallback(this);

    /**
     * Reads TeacherInfo and copies its endTime here, because initViews needs endTime for the
     * pending text when the status is 3.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        teacherInfo = LoginUserHelper.getTeacherInfo();
        imagePaths = new ArrayList();
        // The recorder controller is looked up from the application context by a service name and
        // cast, and uploadPhoto depends on it.
        recorderCtrl = (RecorderController) BaseApp.getAppContext().getSystemService("com.knownbox.teacher_recorder_ctrl");
        endTime = teacherInfo.endTime;
        hasPhoto = false;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("\u8ba4\u8bc1\u4fe1\u606f");
        getLoadingView().showLoading();
        initViews(view);
        refreshInfo();
        bindClickListeners();
        loadData(User_QUERY_CERT_STATUS, 2);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_userinfodocument_edit, null);
    }

    /**
     * 初始化页面的一些控件
     */
    private void initViews(View contentView) {
        // Every view lookup is skipped when TeacherInfo is null, which leaves the fields
        // unassigned for the methods that follow.
        teacherInfo = LoginUserHelper.getTeacherInfo();

        if (teacherInfo != null) {
            submitButton = (Button) contentView.findViewById(R.id.btn_submit_userdoc);
            approvedLayout = (RelativeLayout) contentView.findViewById(R.id.linear_approve);
            nameLayout = (RelativeLayout) contentView.findViewById(R.id.linear_name);
            certNumberLayout = (RelativeLayout) contentView.findViewById(R.id.linear_doc_number);
            idCardLayout = (RelativeLayout) contentView.findViewById(R.id.linear_id_card);
            photoLayout = (RelativeLayout) contentView.findViewById(R.id.linear_photo);
            pendingText = (TextView) contentView.findViewById(R.id.text_wait_review);
            rejectText = (TextView) contentView.findViewById(R.id.text_reject_reason);
            nameText = (TextView) contentView.findViewById(R.id.text_name);
            certNumberText = (TextView) contentView.findViewById(R.id.certNumberText);
            statusText = (TextView) contentView.findViewById(R.id.statusText);
            idCardText = (TextView) contentView.findViewById(R.id.text_id_card);
            photoImage = (ImageView) contentView.findViewById(R.id.image_photo);
            submitArea = contentView.findViewById(R.id.userdocument_submit_area);

            String status = teacherInfo.certStatus;
            // An empty status counts as 0; a non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            if (TextUtils.isEmpty(status)) {
                certStatus = 0;
            } else {
                certStatus = Integer.parseInt(status);
            }

            // A status outside 0 to 3 matches no case, so the layout's default visibilities stay.
            switch (certStatus) {
                case 0:
                    // 未认证
                    submitButton.setVisibility(View.VISIBLE);
                    submitArea.setVisibility(View.VISIBLE);
                    approvedLayout.setVisibility(View.GONE);
                    pendingText.setVisibility(View.GONE);
                    rejectText.setVisibility(View.GONE);
                    break;
                case 1:
                    // 已认证
                    submitButton.setVisibility(View.GONE);
                    submitArea.setVisibility(View.GONE);
                    approvedLayout.setVisibility(View.VISIBLE);
                    pendingText.setVisibility(View.GONE);
                    rejectText.setVisibility(View.GONE);
                    break;
                case 2:
                    // 认证失败
                    submitButton.setVisibility(View.VISIBLE);
                    submitArea.setVisibility(View.VISIBLE);
                    approvedLayout.setVisibility(View.GONE);
                    pendingText.setVisibility(View.GONE);
                    rejectText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // 等待审核
                    submitButton.setVisibility(View.GONE);
                    submitArea.setVisibility(View.GONE);
                    approvedLayout.setVisibility(View.GONE);
                    pendingText.setVisibility(View.VISIBLE);
                    // Builds the pending text from the formatted submit date and the remaining day
                    // count, placed between fixed pieces of text.
                    String formatTime = formatDate(endTime);
                    String remainTime = getRemainingDays(endTime);
                    pendingText.setText(formatTime + "\u63d0\u4ea4\uff0c\u9884\u8ba1" + remainTime + "\u4e2a\u5de5\u4f5c\u65e5\u5185\u5ba1\u6838\u5b8c\u6210\u3002");
                    rejectText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Writes a debug log only when key is null or empty, so the logged value is always empty or
     * "null".
     */
    private void showEmptyHint(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.debug("UserAuthenticationFragment", "empty: " + key);
        }
    }

    /**
     * 将时间戳（秒）转换成显示的日期格式
     */
    private String formatDate(String time) {
        // The pattern puts a literal character after the year, the month and the day, and it uses
        // the default locale and time zone.
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5",
                Locale.getDefault());
        // The input is whole seconds since the epoch, so it is scaled to milliseconds. For
        // example, "86400" becomes 86400000 ms, which is the second day of 1970 in UTC. A null or
        // non-numeric string throws NumberFormatException.
        Date displayDate = new Date(Long.parseLong(time)*1000);
        return displayFormat.format(displayDate);
    }

    /**
     * 根据工作日获取剩余天数
     */
    private String getRemainingDays(String time) {
        // The pattern "D" gives the day of the year, from 1 to 365 or 366, so days can be
        // subtracted within one year.
        SimpleDateFormat dayFormat = new SimpleDateFormat("D", Locale.getDefault());
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

        Date currentDate = new Date();
        Date submitDate = new Date(Long.parseLong(time)*1000);

        int currentDay = Integer.parseInt(dayFormat.format(currentDate));
        int currentYear = Integer.parseInt(yearFormat.format(currentDate));
        int submitDay = Integer.parseInt(dayFormat.format(submitDate));
        int submitYear = Integer.parseInt(yearFormat.format(submitDate));

        String remainingTime;
        // Within one year, the count is 5 minus the elapsed days, so submit day 100 and today day
        // 102 give "3". The count counts calendar days and falls below zero after more than five
        // days.
        if(currentYear == submitYear) {
            remainingTime = (5 - (currentDay - submitDay)) + "";
        }
        else {
            // Across a year boundary, the whole submit year is added. For example, with a 365-day
            // year, submit day 364 and today day 2 give 5 - (365 + 2 - 364) = "2".
            remainingTime = (5 - (getDaysInYear(submitYear) + currentDay - submitDay)) + "";
        }

        return remainingTime;
    }

    /**
     * 获取某年的天数
     *
     * @param year  年份
     * @return 该年的天数
     */
    private static int getDaysInYear(int year) {
        // The calendar keeps today's month and day and changes only the year, and getActualMaximum
        // then returns 365 or 366 for that year.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * 显示获取的声明资料信息
     */
    private void refreshInfo() {
        // Reloads TeacherInfo so the text reflects any edits saved through the dialog listeners.
        teacherInfo = LoginUserHelper.getTeacherInfo();

        // An empty value shows a fixed placeholder. onClick checks the TeacherInfo fields and not
        // this text, so a placeholder never counts as filled in.
        if (TextUtils.isEmpty(teacherInfo.realName)) {
            nameText.setText("\u672a\u586b\u5199");
        } else {
            nameText.setText(teacherInfo.realName);
        }

        if (TextUtils.isEmpty(teacherInfo.certNumber)) {
            certNumberText.setText("\u672a\u586b\u5199");
        } else {
            certNumberText.setText(teacherInfo.certNumber);
        }

        if(TextUtils.isEmpty(teacherInfo.idCardNumber)){
            idCardText.setText("\u672a\u586b\u5199");
        } else {
            idCardText.setText(teacherInfo.idCardNumber);
        }

        // Only statuses 0 to 3 set the status text; for status 2, the reject reason from
        // TeacherInfo is also appended to the reject text.
        if (certStatus == 0) {
            statusText.setText("\u62cd\u7167\u4e0a\u4f20");
        } else if (certStatus == 1) {
            statusText.setText("\u5df2\u8ba4\u8bc1");
        } else if (certStatus == 2) {
            statusText.setText("\u91cd\u65b0\u8ba4\u8bc1");
            rejectText.setText("\u8bc1\u4ef6\u5ba1\u6838\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20\u3002\u5931\u8d25\u539f\u56e0\uff1a" + teacherInfo.rejectReason);
        } else if (certStatus == 3) {
            statusText.setText("\u6b63\u5728\u5ba1\u6838");
        }
    }

    /**
     * 绑定需要处理点击事件的控件
     */
    private void bindClickListeners() {
        // All six views go to onClick; the photo image is clickable only once showCapturedPhoto
        // has made it visible.
        nameLayout.setOnClickListener(this);
        certNumberLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        idCardLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        photoImage.setOnClickListener(this);
    }

    /**
     * 显示图片预览
     */
    private void previewPhoto() {
        // Clearing first keeps the list at a single entry, the current photoFile, so photoFile
        // must already be set by takePhoto.
        if (imagePaths.size() > 0) {
            imagePaths.clear();
        }
        imagePaths.add(photoFile.getAbsolutePath());
        previewImages(imagePaths);
    }

    /**
     * 显示输入真实姓名的对话框
     */
    private void showNameDialog() {
        // The dialog opens with the current text, which is the placeholder when no name is set
        // yet.
        Dialog dialog = DialogHelper2.createInputDialog(getActivity(), "\u771f\u5b9e\u59d3\u540d", "\u786e\u8ba4", "\u53d6\u6d88",
                nameText.getText().toString(), new NameDialogListener(this));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示输入身份证号码的对话框
     */
    private void showIdCardDialog() {
        // Like showNameDialog, this starts from the shown text and passes the result to its own
        // listener.
        Dialog dialog = DialogHelper2.createInputDialog(getActivity(), "\u8eab\u4efd\u8bc1\u53f7\u7801", "\u786e\u8ba4", "\u53d6\u6d88",
                    idCardText.getText().toString(), new IdCardDialogListener(this));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示输入证件编码的对话框
     */
    private void showCertDialog() {
        // Starts from the shown certificate number text and passes the result to
        // CertDialogListener.
        Dialog dialog = DialogHelper2.createInputDialog(getActivity(), "17\u4f4d\u6559\u5e08\u8d44\u683c\u8bc1\u53f7\u7801", "\u786e\u8ba4", "\u53d6\u6d88",
                certNumberText.getText().toString(), new CertDialogListener(this));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Request code sent with the camera intent and matched in onActivityResult.
     */
    private static final int FILE_CAPTURE = 160;
    private File photoFile;

    /**
     * 拍照，并存储到文件
     */
    private void takePhoto() {
        // No capture is started without an SD card; a toast is shown instead.
        if (!FileUtils.isSdCardAvailable()) {
            Toast.makeText(getActivity(), "SD\u5361\u4e0d\u5b58\u5728\uff0c\u4e0d\u80fd\u62cd\u7167", Toast.LENGTH_SHORT).show();
        } else {
            try {
                String path = StorageUtils.getImageDir();
                // The user id and the time in milliseconds are joined with no separator, so id
                // "42" at 1700000000000 gives "421700000000000.jpg".
                String file = LoginUserHelper.getTeacherInfo().userId + System.currentTimeMillis() + ".jpg";
                photoFile = new File(path, file);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = Uri.fromFile(photoFile);
                // EXTRA_OUTPUT makes the camera write the full image to photoFile, which
                // onActivityResult then reads back.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cameraIntent, FILE_CAPTURE);
            } catch (Exception e) {
                ToastUtils.postShortToast(BaseApp.getAppContext(), "\u62cd\u7167\u5f02\u5e38\uff01");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Other request codes, a cancelled capture, or a file that was never written are ignored.
        if (requestCode == FILE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (null != photoFile && photoFile.exists()) {
                showCapturedPhoto();

                // 压缩图片
                photoBytes = ImageUtils.compressImage(photoFile, 300, 800, 800);
                // Decoding the compressed bytes first means no save thread is started for bytes
                // that do not form an image.
                Bitmap photoBmp = decodeBitmap(photoBytes);
                if (photoBmp != null) {
                    // 保存图片到SD卡
                    Thread saveThread = new SavePhotoThread(this, photoBmp);
                    saveThread.start();
                }
            }
        }
    }

    /**
     * 拍照完成后，展示照片
     */
    final void showCapturedPhoto() {
        // hasPhoto and the visible image change together and only when the file decodes; the
        // submit check relies on that visibility.
        ActivityUtil.hideSoftInput(getActivity());
        Bitmap photoBmp = ImageUtils.decodeFile(photoFile.getAbsolutePath());
        if (photoBmp != null) {
            photoImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            photoImage.setImageBitmap(photoBmp);
            photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            hasPhoto = true;
        }
    }

    /**
     * Passes the path list with start index 0 and two flags to the previewer, and registers a
     * PreviewCallback for edits.
     */
    private void previewImages(ArrayList paths) {
        ActivityUtil.hideSoftInput(getActivity());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", paths);
        bundle.putInt("index", 0);
        bundle.putBoolean("islocal", true);
        bundle.putBoolean("hideEdit", true);
        ImagePreviewerEditFragment fragment = (ImagePreviewerEditFragment) Fragment
                .instantiate(getActivity(), ImagePreviewerEditFragment.class.getName(), bundle);
        fragment.setOnImagesEditedListener(new PreviewCallback(this));
        navigateTo(fragment);
    }

    /**
     * 开始进行上传的线程
     */
    private void startUpload() {
        // Reached only from the submit branch of onClick after every field and the photo have been
        // checked.
        Bitmap photoBmp = decodeBitmap(photoBytes);
        if (photoBmp != null) {
            // 上传证件照
            Thread uploadThread = new UploadThread(this, photoBmp);
            uploadThread.start();
        }
    }

    /**
     * 将拍摄的照片保存到文件
     */
    void savePhoto(Bitmap bitmap) {
        // The old file is removed before writing. If the stream cannot be opened, the error is
        // only printed and the file stays gone.
        photoFile.delete();
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(photoFile);
            // Writes the bitmap as JPEG at quality 100; the stream is closed in finally whether or
            // not the write fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传证件照片
     */
    void uploadPhoto(Bitmap bitmap, byte[] data) {
        // Shows the loading view, which stays up until a later onGet or onFail hides it.
        getLoadingView().showLoading();
        // The name has the form userId_millis_random.png, where the random part is 0 to 99, for
        // example "42_1700000000000_57.png".
        String fileName = teacherInfo.userId + "_" + System.currentTimeMillis() + "_"
                + (int) (Math.random() * 100.0) + ".png";
        recorderCtrl.uploadImage(data, fileName);
        // The callback is attached to the task the controller returns right after uploadImage is
        // called.
        recorderCtrl.getUploadTask().setListener(uploadCallback);
    }

    /**
     * A zero-length array returns null without decoding, and bytes that BitmapFactory cannot
     * decode also give null; the array itself must not be null.
     */
    public Bitmap decodeBytes(byte[] data) {
        Bitmap bitmap = null;
        if (data.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * 根据byte数组，生成相应的位图对象
     */
    private Bitmap decodeBitmap(byte[] data) {
        return decodeBytes(data);
    }

    /**
     * 保存更新后的教师信息
     */
    final void updateUserInfo() {
        // Hands the whole TeacherInfo, including the fields just copied in onGet, to the user info
        // service.
        UserInfoService userInfoService = (UserInfoService) ServiceFactory.getInstance()
                .getService(UserInfoService.class);
        userInfoService.updateTeacherInfo(teacherInfo);
    }

    /**
     * Action ids used by loadData and matched in onProcess, onGet, onPreAction and onFail.
     */
    static final int User_UPLOAD_CERT = 1;
    private static final int User_QUERY_CERT_STATUS = 2;

    @Override
    public BaseResult onProcess(int id, int type, Object... objects) {
        // The upload expects four String arguments in order: real name, certificate code, ID card
        // number and image; fewer arguments throw ArrayIndexOutOfBoundsException.
        if (id == User_UPLOAD_CERT) {
            // 提交资料数据
            String url = ApiUrls.getCertUploadUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("real_name", (String) objects[0]);
                jsonObject.put("certificate_code", (String) objects[1]);
                jsonObject.put("id_card", (String) objects[2]);
                jsonObject.put("certificate_img", (String) objects[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String postText = jsonObject.toString();
            CertUploadResult response = (CertUploadResult) new ApiRequest()
                        .post(url, postText, new CertUploadResult());
            // A missing or unavailable response is turned into null, and so is any id other than
            // the two constants.
            if (response != null && response.isAvailable()) {
                return response;
            }
            return null;
        }

        if (id == User_QUERY_CERT_STATUS) {
            // 查询证件审核状态
            String url = ApiUrls.getCertStatusUrl(LoginUserHelper.getToken());
            CertStatusResult response = (CertStatusResult) new ApiRequest().get(url,
                    new CertStatusResult(), -1L);
            if (response != null && response.isAvailable()) {
                return response;
            }
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        hideLoading();
        // Compares the first argument against the task constants, the same value onProcess
        // receives as id.
        if (action == User_UPLOAD_CERT) {
            if (result.isAvailable()) {
                CertUploadResult uploadResult = (CertUploadResult) result;

                // Six server fields are copied onto the local TeacherInfo before updateUserInfo,
                // so the pending text below uses the new endTime.
                teacherInfo.photoUrl = uploadResult.teacherInfo.photoUrl;
                teacherInfo.certStatus = uploadResult.teacherInfo.certStatus;
                teacherInfo.certNumber = uploadResult.teacherInfo.certNumber;
                teacherInfo.realName = uploadResult.teacherInfo.realName;
                teacherInfo.idCardNumber = uploadResult.teacherInfo.idCardNumber;
                teacherInfo.endTime = uploadResult.teacherInfo.endTime;

                updateUserInfo();

                UserUploadDocomentPicSuccessFragment successFragment = (UserUploadDocomentPicSuccessFragment) Fragment.instantiate(getActivity(),
                        UserUploadDocomentPicSuccessFragment.class.getName(), null);
                navigateTo(successFragment);


                // The layout is switched to the pending state directly, and the photo is hidden so
                // that statusText shows in its place.
                approvedLayout.setVisibility(View.GONE);
                pendingText.setVisibility(View.VISIBLE);
                String formatTime = formatDate(teacherInfo.endTime);
                String remainTime = getRemainingDays(teacherInfo.endTime);
                pendingText.setText(formatTime + "\u63d0\u4ea4\uff0c\u9884\u8ba1" + remainTime + "\u4e2a\u5de5\u4f5c\u65e5\u5185\u5ba1\u6838\u5b8c\u6210\u3002");
                rejectText.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                submitArea.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                photoImage.setVisibility(View.GONE);
                statusText.setText("\u6b63\u5728\u5ba1\u6838");

                // Two broadcasts tell other screens that the user's information has changed.
                ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_userinfochange"));
                ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.infoedit.changed"));
            }
        } else if (action == User_QUERY_CERT_STATUS) {
            if (result.isAvailable()) {
                CertStatusResult statusResult = (CertStatusResult) result;
                updateCertStatus(statusResult);
            }
        }
    }

    /**
     * 调用证件审核状态接口，返回数据刷新证件状态
     */
    public void updateCertStatus(CertStatusResult result) {
        // A null result is ignored. Any other status is stored in certStatus, but only 0 to 3
        // change the views.
        if(result != null) {
            certStatus = result.status;
            if (result.status == 1) {
                // 已认证
                submitButton.setVisibility(View.GONE);
                submitArea.setVisibility(View.GONE);
                approvedLayout.setVisibility(View.VISIBLE);
                pendingText.setVisibility(View.GONE);
                rejectText.setVisibility(View.GONE);
                statusText.setText("\u5df2\u8ba4\u8bc1");
            } else if (result.status == 2) {
                // 认证失败
                submitButton.setVisibility(View.VISIBLE);
                submitArea.setVisibility(View.VISIBLE);
                approvedLayout.setVisibility(View.GONE);
                pendingText.setVisibility(View.GONE);

                rejectText.setVisibility(View.VISIBLE);
                // Only the visibility and clickability change here; the reject text keeps what
                // refreshInfo put in it.
                rejectText.setClickable(true);

                statusText.setText("\u91cd\u65b0\u8ba4\u8bc1");
            } else if (result.status == 3) {
                // 等待审核
                submitButton.setVisibility(View.GONE);
                submitArea.setVisibility(View.GONE);
                approvedLayout.setVisibility(View.GONE);
                // The pending text is not rewritten here, so it shows whatever initViews set,
                // which is text only when the local status was 3.
                pendingText.setVisibility(View.VISIBLE);
                rejectText.setVisibility(View.GONE);
                statusText.setText("\u6b63\u5728\u5ba1\u6838");
            } else if (result.status == 0) {
                // 未认证
                submitButton.setVisibility(View.VISIBLE);
                submitArea.setVisibility(View.VISIBLE);
                approvedLayout.setVisibility(View.GONE);
                pendingText.setVisibility(View.GONE);
                rejectText.setVisibility(View.GONE);
                statusText.setText("\u62cd\u7167\u4e0a\u4f20");
            }
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // An upload shows a toast, because uploadPhoto has already shown the loading view; any
        // other action shows the loading view.
        if (action == User_UPLOAD_CERT) {
            ToastUtils.showToast(getActivity(), "\u8d44\u6599\u4e0a\u4f20\u4e2d...");
        } else {
            getLoadingView().showLoading();
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result) {
        // Only upload failures are reported here, and the base onFail is not called. A failed
        // status query leaves the screen as initViews drew it; either way the loading view is hidden.
        if (action == User_UPLOAD_CERT) {
            ToastUtils.postShortToast(getActivity(), "\u63d0\u4ea4\u8d44\u6599\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Status 1 or 3 makes every field, the photo and the submit button read-only.
        if(certStatus == 1 || certStatus == 3) {
            return;
        }

        switch (v.getId()) {
            case R.id.linear_name:
                showNameDialog();
                break;
            case R.id.linear_doc_number:
                showCertDialog();
                break;
            case R.id.linear_id_card:
                showIdCardDialog();
                break;
            case R.id.linear_photo:
                // Without a captured photo the row starts the camera; with one, it opens the
                // preview.
                if (hasPhoto) {
                    previewPhoto();
                } else {
                    takePhoto();
                }
                break;
            case R.id.image_photo:
                previewPhoto();
                break;
            case R.id.btn_submit_userdoc:
                // Checks run in a fixed order and stop at the first missing item, using the
                // TeacherInfo fields, and the photo counts as present only while its image is
                // visible.
                if (TextUtils.isEmpty(teacherInfo.realName)) {
                    ToastUtils.postShortToast(getActivity(), "\u8bf7\u586b\u5199\u6559\u5e08\u771f\u5b9e\u59d3\u540d");
                } else if (TextUtils.isEmpty(teacherInfo.certNumber)) {
                    ToastUtils.postShortToast(getActivity(), "\u8bf7\u586b\u5199\u6559\u5e08\u8bc1\u4ef6\u7f16\u53f7");
                } else if (TextUtils.isEmpty(teacherInfo.idCardNumber)) {
                    ToastUtils.postShortToast(getActivity(), "\u8bf7\u586b\u5199\u8eab\u4efd\u8bc1\u53f7\u7801");
                } else if(photoImage.getVisibility() != View.VISIBLE) {
                    ToastUtils.postShortToast(getActivity(), "\u8bf7\u62cd\u6444\u8bc1\u4ef6\u7167");
                } else {
                    startUpload();
                }
                break;
            default:
                break;
        }
    }
}
