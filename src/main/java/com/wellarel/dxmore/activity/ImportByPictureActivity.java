/*
 * Lets the user turn a photo or gallery image into a list of phone numbers via Baidu OCR. Each
 * button first requests storage (and, for the camera, camera) permissions through Acp. On Android
 * 11 and later it also needs all-files access. The chosen or captured image then goes through a
 * system crop screen, and onActivityResult decodes the cropped result to base64 and hands it to
 * baiduOCR. That method fetches an access token from the app backend and posts the image to OCR.
 * It parses the words by line or by position, depending on pictureType from the user config, then
 * posts the extracted numbers as an "image_import" EventBus event and closes.
 */
package com.wellarel.dxmore.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.UserConfigBean;
import com.wellarel.dxmore.util.BitmapFileUtil;
import com.wellarel.dxmore.util.DateUtils;
import com.wellarel.dxmore.util.FormatUtil;
import com.wellarel.dxmore.util.LoadingDialogUtil;
import com.wellarel.dxmore.util.PhotoUtil;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.util.ValidatorUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class ImportByPictureActivity extends BaseActivity implements View.OnClickListener {

    private static final int PICK_FROM_ALBUM = 257;//打开相册
    private static final int PICK_FROM_CROP = 259;//截图

    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.tv_open_camera)
    TextView tvOpenCamera;
    @BindView(R.id.tv_open_image)
    TextView tvOpenImage;

    /**
     * Address of the demo page shown in the WebView; assigned in initView and loaded by initData.
     */
    private String urlAddress;
    /**
     * Where the album crop result is read from. It is reset to null when album picking starts, set
     * by cropPhoto to the crop output file, and replaced by the crop activity's returned URI when
     * one is given.
     */
    private Uri uriTempFile;
    private int pictureType;//识别类型，1按行读取，其他按位置匹配号码与姓名

    @Override
    protected int initLayout() {
        return R.layout.activity_picture_import;
    }

    @Override
    protected void initView() {
        // Binding must happen before any @BindView field is touched, or title and the buttons
        // would still be null here.
        ButterKnife.bind(this);
        title.setText("拍照导入");
        urlAddress = "https://download.imports.example/image/demo/pzdr.png";
        tvOpenCamera.setOnClickListener(this);
        tvOpenImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // pictureType is read once here and decides both the OCR endpoint and the parsing branch
        // later. If the config is missing, the method returns before the WebView is set up, and
        // pictureType keeps its default 0, so the positional path is used.
        UserConfigBean userConfigBean = SPUtil.getUserConfig(mContext);
        if (userConfigBean == null) {
            ToastUtil.showToast(mContext, "获取个人信息失败，请返回重试！");
            return;
        }
        pictureType = userConfigBean.getPictureType();
        initWebView(webView);
        webView.loadUrl(urlAddress);
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so clicks from other views are ignored; the app bar back
        // button is handled separately by onViewClicked.
        switch (v.getId()) {
            case R.id.tv_open_camera:
                onSelectPictureByCamera();
                break;
            case R.id.tv_open_image:
                onSelectPictureByPhoto();
                break;
        }
    }

    private void onSelectPictureByPhoto() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The explanation dialog appears only when some permission is not yet held, and each Acp
        // callback dismisses it, whether the request is granted or denied.
        Dialog finalDialog = !checkPermission(permissions)
                ? new BottomCenterDialog(mContext).onPermissionDialog("获取访问媒体存储权限，用于获取指定文件进行号码识别导入")
                : null;
        Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(permissions).build(), new AcpListener() {
            @Override
            public void onGranted() {
                //申请权限成功之后的回调
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                // Clearing the previous crop target keeps a stale URI from an earlier import from
                // being read if the new crop returns no data.
                uriTempFile = null;
                // On Android 11 and later, granted storage permissions are not enough here.
                // Without all-files access the user is sent to the system settings page, and since
                // onActivityResult has no branch for request code 1024, they must tap the button
                // again afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, PICK_FROM_ALBUM);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                        startActivityForResult(intent, 1024);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, PICK_FROM_ALBUM);
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                //申请权限失败之后的回调
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                ToastUtil.showToast(mContext, "因您拒绝此权限，无法进行图片导入");
            }
        });
    }

    private void onSelectPictureByCamera() {
        // Same flow as album picking, with CAMERA added to the requested permissions.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        Dialog finalDialog = !checkPermission(permissions)
                ? new BottomCenterDialog(mContext).onPermissionDialog("获取访问媒体存储权限，用于获取指定文件进行号码识别导入 \n 获取相机权限，用于拍照进行号码识别导入")
                : null;
        Acp.getInstance(ImportByPictureActivity.this).request(new AcpOptions.Builder().setPermissions(permissions).build(), new AcpListener() {
            @Override
            public void onGranted() {
                //申请权限成功之后的回调
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        // PhotoUtil starts the capture; its result comes back to onActivityResult
                        // under PhotoUtil.REQUEST_CAMERA_CAPTURE.
                        PhotoUtil.getInstance().takePhoto(ImportByPictureActivity.this);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                        startActivityForResult(intent, 1024);
                    }
                } else {
                    PhotoUtil.getInstance().takePhoto(ImportByPictureActivity.this);
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                //申请权限失败之后的回调
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                ToastUtil.showToast(mContext, "因您拒绝媒体存储和相机权限，无法进行拍照导入，请打开我的-权限设置开启权限");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch also requires RESULT_OK, so a cancelled picker, camera or crop does
        // nothing. Camera images are cropped through PhotoUtil and read back from
        // PhotoUtil.outPutUri under CROP_CODE. Album images are cropped by cropPhoto and read back
        // from uriTempFile under PICK_FROM_CROP.
        if (requestCode == PhotoUtil.REQUEST_CAMERA_CAPTURE && resultCode == RESULT_OK) {
            //拍照返回后进行裁剪
            if (!TextUtils.isEmpty(PhotoUtil.currentPhotoPath)) {
                Intent cropIntent = PhotoUtil.getInstance().getCropIntent(ImportByPictureActivity.this);
                if (cropIntent == null) {
                    ToastUtil.showToast(mContext, "获取内容失败，请检查权限是否开启");
                } else {
                    startActivityForResult(cropIntent, PhotoUtil.CROP_CODE);
                }
            }
        } else if (requestCode == PICK_FROM_ALBUM && resultCode == RESULT_OK) {
            cropPhoto(data.getData());
        } else if (requestCode == PhotoUtil.CROP_CODE && resultCode == RESULT_OK) {
            // try-with-resources closes the stream after decoding. An IOException while opening or
            // reading it shows the failure toast instead of calling OCR.
            try (InputStream inputStream = getContentResolver().openInputStream(PhotoUtil.outPutUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                String b64 = BitmapFileUtil.bitmapToBase64(bitmap);
                baiduOCR(b64);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, "图片识别导入失败，请检查图片格式是否有误或咨询客服!");
            }
        } else if (requestCode == PICK_FROM_CROP && resultCode == RESULT_OK) {
            // A URI returned by the crop activity takes precedence; otherwise the output file that
            // cropPhoto asked the cropper to write is read.
            Uri uri = data != null ? data.getData() : null;
            if (uri != null) {
                uriTempFile = uri;
            }
            try (InputStream inputStream = getContentResolver().openInputStream(uriTempFile)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                String b64 = BitmapFileUtil.bitmapToBase64(bitmap);
                baiduOCR(b64);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, "图片识别导入失败，请检查图片格式是否有误或咨询客服!");
            }
        }
    }

    /**
     * 裁剪图片方法实现
     */
    public void cropPhoto(Uri uri) {
        try {
            // This is an implicit intent, so it depends on some installed app handling the crop
            // action. When none does, the ActivityNotFoundException below shows a toast and the
            // import stops.
            Intent intent = new Intent("com.android.camera.action.CROP");
            // 照片URL地址
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // The output file name is built from FormatUtil's timestamp plus "small.jpg" in the
            // external storage root. It is stored in uriTempFile so the PICK_FROM_CROP branch can
            // open it.
            uriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + FormatUtil.currentFileTimeB() + "small.jpg");
            intent.putExtra("output", uriTempFile);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                // From Android N, the read grant lets the crop app open the picked image's content
                // URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, PICK_FROM_CROP);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this,"系统暂不支持剪裁");
        }
    }

    /**
     * Takes the base64 image and works in two network steps: the backend call returns the OCR
     * access token, then the image is posted to the OCR endpoint with that token.
     */
    private void baiduOCR(String img) {
        requestGet("task/OcrAccount", null, true, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // A non-zero backend code stops here with the backend's message, so no OCR request
                // is made.
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    return;
                }
                String host;
                // general_basic returns only recognized text, while general also returns a
                // location box for each word, which the positional branch below reads.
                if (pictureType == 1) {
                    host = "https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic";
                } else {
                    host = "https://aip.baidubce.com/rest/2.0/ocr/v1/general";
                }
                String accessToken = baseBean.getData().getString("baiduOCRToken");
                try {
                    // The base64 text is URL-encoded because it travels in a form body, where its
                    // '+', '/' and '=' characters would otherwise be misread.
                    String param = "image=" + URLEncoder.encode(img, "UTF-8");
                    OkHttpClient client = new OkHttpClient.Builder().build();
                    RequestBody requestBody = RequestBody.Companion.create(param, MediaType.Companion.parse("application/x-www-form-urlencoded"));
                    Request request = new Request.Builder()
                            .url(host + "?access_token=" + accessToken)
                            .addHeader("contentType", "application/x-www-form-urlencoded")
                            .addHeader("Accept", "application/json")
                            .post(requestBody)
                            .build();
                    // The loading dialog is shown just before the call is queued, and both OkHttp
                    // callbacks dismiss it.
                    LoadingDialogUtil.show(ImportByPictureActivity.this, R.layout.dialog_loading_picture_import, false);
                    Log.e("Request", DateUtils.getTime());
                    // OkHttp runs these callbacks on a worker thread, not the main thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LoadingDialogUtil.dismiss();
                            ToastUtil.showToastSync(mContext, "图片识别导入失败，请检查图片格式是否有误或咨询客服!");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            LoadingDialogUtil.dismiss();
                            Log.e("Request", DateUtils.getTime());
                            // requireNonNull throws when the response has no body. OrderedField
                            // keeps the JSON keys in their received order.
                            String result = Objects.requireNonNull(response.body()).string();
                            Log.i("OCRResult:", result);
                            JSONObject resultJson = JSONObject.parseObject(result, Feature.OrderedField);
                            int wordsResultNum = resultJson.getIntValue("words_result_num");
                            // getIntValue gives 0 when the key is absent, so a response without
                            // words_result_num, such as an error reply, also ends with the "no
                            // number found" toast.
                            if (wordsResultNum == 0) {
                                ToastUtil.showToastSync(mContext, "未识别到手机号");
                                return;
                            }
                            JSONArray wordsResult = resultJson.getJSONArray("words_result");
                            StringBuilder stringBuilder = new StringBuilder();
                            if (pictureType == 1) {
                                // Line mode joins every recognized word group with a newline and
                                // leaves number detection to getImportedPhone.
                                for (int i = 0; i < wordsResult.size(); i++) {
                                    JSONObject wordItem = wordsResult.getJSONObject(i);
                                    stringBuilder.append(wordItem.getString("words")).append("\n");
                                }
                            } else {
                                // Each word that is a mobile number becomes an entry, and its
                                // box's top and height are remembered. A later non-number word
                                // counts as that number's name when its top differs by less than
                                // that height; a later match overwrites an earlier name. Example:
                                // a number at top 100 with height 30, then words at top 110
                                // (difference 10, becomes the name) and top 140 (difference 40,
                                // ignored).
                                List<LinkedHashMap> wordList = new ArrayList<>();
                                int top = 0;
                                int height = 0;
                                int line = 0;
                                for (int i = 0; i < wordsResult.size(); i++) {
                                    JSONObject wordItem = wordsResult.getJSONObject(i);
                                    String words = wordItem.getString("words");
                                    if (words.isEmpty()) continue;
                                    JSONObject wordLocation = wordItem.getJSONObject("location");
                                    if (ValidatorUtils.isMobile(words)) {
                                        LinkedHashMap<String, Object> wordMap = new LinkedHashMap<>();
                                        wordMap.put("phone", words);
                                        wordMap.put("name", "");
                                        wordMap.put("line", line);
                                        top = wordLocation.getIntValue("top");
                                        height = wordLocation.getIntValue("height");
                                        wordList.add(wordMap);
                                        line++;
                                    } else {
                                        // 与上一个号码处于同一行的文字作为姓名
                                        if (Math.abs(top - wordLocation.getIntValue("top")) < height) {
                                            wordList.get(line - 1).put("name", words);
                                        }
                                    }
                                }
                                // Each entry is written as the phone immediately followed by its
                                // name, one per line, which is the text getImportedPhone parses.
                                for (LinkedHashMap<String, String> wordItem : wordList) {
                                    stringBuilder.append(wordItem.get("phone")).append(wordItem.get("name")).append("\n");
                                }
                            }
                            // An empty result shows a toast and keeps the screen open. Otherwise
                            // the numbers are wrapped under "phone" in an "image_import" event,
                            // posted on the default EventBus, and the activity finishes.
                            LinkedHashMap<String, Object> phone = ValidatorUtils.getImportedPhone(stringBuilder.toString());
                            if (phone.keySet().isEmpty()) {
                                ToastUtil.showToastSync(mContext, "没有符合格式的号码!");
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("phone", phone);
                                EventEntity eventEntity = new EventEntity(0, "image_import", jsonObject);
                                EventBus.getDefault().post(eventEntity);
                                finish();
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused together with the activity, so the demo page does not
        // keep running while the screen is hidden.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released through the base class helper when the activity is destroyed.
        destroyWebView(webView);
    }

    /**
     * The app bar back arrow closes the screen without importing anything.
     */
    @OnClick(R.id.ll_app_bar_back)
    public void onViewClicked() {
        finish();
    }
}
