/*
 * Builds and shows this app's dialogs from layout resources: a one-button and a two-button message
 * box, a four-way card choice, three text-input prompts, a full-screen permission notice, an
 * app-update prompt and an image popup. Most methods inflate a layout, store the new dialog in
 * bottomDialog, and pass the view to onBottomDialog, which centers, animates and shows it. The
 * message and card dialogs return their confirm view so the caller can attach its own action. The
 * input dialogs check the text themselves and report it through an EventBus event with a tag and a
 * JSON body. onPermissionDialog and showHomePopup cast the context to Activity.
 */
package com.wellarel.dxmore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.activity.ChargeActivity;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.UpdateEntity;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.wxapi.WXHelper;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Objects;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.EventBus;

import update.UpdateAppUtils;

public class BottomCenterDialog {
    private final Context mContext;
    /**
     * Holds the dialog created by the most recent show call on this instance; each dismiss
     * listener reads this field when clicked, so it closes whichever dialog this instance created
     * last.
     */
    public Dialog bottomDialog;
    /**
     * Card code picked in showCardSelect ("1", "2", "T" or "S"); it stays empty until the user
     * changes the selection and keeps its value across later dialogs on the same instance.
     */
    public String card_select="";

    public BottomCenterDialog(Context context) {
        this.mContext = context;
    }

    /**
     * The back key and outside touches cannot close this dialog, and the returned confirm view has
     * no listener. The caller must attach one that dismisses bottomDialog, or the dialog stays
     * open.
     */
    public TextView showCenterDialogNoCancel(String title, String msg, String btnName) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        //除确定按钮外，其他皆不可取消
        bottomDialog.setCancelable(false);
        TextView tv_title = contentView.findViewById(R.id.tv_bottom_dialog_name);
        tv_title.setText(title);
        TextView tv_msg = contentView.findViewById(R.id.tv_bottom_dialog_content);
        tv_msg.setText(msg);
        TextView tv_cancel = contentView.findViewById(R.id.tv_bottom_dialog_cancel);
        tv_cancel.setVisibility(View.GONE);
        TextView tv_confirm = contentView.findViewById(R.id.tv_bottom_dialog_confirm);
        tv_confirm.setText(btnName);
        onBottomDialog(contentView);
        return tv_confirm;
    }


    /**
     * Cancel, the back key or an outside touch all close this dialog; it is already showing when
     * the confirm view is returned, so the caller's listener handles the clicks that follow.
     */
    public TextView showCenterDialog(String title, String msg, String cancelName, String confirmName) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        bottomDialog.setCancelable(true);
        TextView tv_title = contentView.findViewById(R.id.tv_bottom_dialog_name);
        tv_title.setText(title);
        TextView tv_msg = contentView.findViewById(R.id.tv_bottom_dialog_content);
        tv_msg.setText(msg);
        TextView tv_cancel = contentView.findViewById(R.id.tv_bottom_dialog_cancel);
        tv_cancel.setText(cancelName);
        tv_cancel.setOnClickListener(v -> bottomDialog.dismiss());
        TextView tv_confirm = contentView.findViewById(R.id.tv_bottom_dialog_confirm);
        tv_confirm.setText(confirmName);
        onBottomDialog(contentView);
        return tv_confirm;
    }

    /**
     * Any code other than "1", "2" or "T" pre-checks the S option, so "X" and "" both land on S; a
     * null code throws in the string switch.
     */
    public TextView showCardSelect(String card_select_code) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_card_select, null);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        bottomDialog.setCancelable(true);
        RadioButton rbSelect;
        switch (card_select_code){
            case "1":
                rbSelect=contentView.findViewById(R.id.rb_dial_select_a);
                break;
            case "2":
                rbSelect=contentView.findViewById(R.id.rb_dial_select_b);
                break;
            case "T":
                rbSelect=contentView.findViewById(R.id.rb_dial_select_t);
                break;
            default:
                rbSelect=contentView.findViewById(R.id.rb_dial_select_s);
                break;
        }
        // This option is checked before the change listener is attached, so the preset does not
        // write card_select; an empty card_select after confirm means the passed code was kept.
        rbSelect.setChecked(true);
        RadioGroup rgCardDialSelectGroup=contentView.findViewById(R.id.rg_dial_select);
        rgCardDialSelectGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId){
                case R.id.rb_dial_select_a:
                    card_select="1";
                    break;
                case R.id.rb_dial_select_b:
                    card_select="2";
                    break;
                case R.id.rb_dial_select_t:
                    card_select="T";
                    break;
                case R.id.rb_dial_select_s:
                    card_select="S";
                    break;
            }

        });
        TextView tv_cancel = contentView.findViewById(R.id.tv_bottom_dialog_cancel);
        tv_cancel.setOnClickListener(v -> bottomDialog.dismiss());
        // Returned without a listener; the caller reads card_select in its own handler.
        TextView tv_confirm = contentView.findViewById(R.id.tv_bottom_dialog_confirm);
        onBottomDialog(contentView);
        return tv_confirm;
    }

    /**
     * Uses a local dialog instead of bottomDialog and returns it, so the caller must dismiss it,
     * and later show calls on this instance do not replace it.
     */
    public Dialog onPermissionDialog(String msg) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_permission_dialog, null);
        Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
        dialog.setCancelable(true);
        TextView tv_msg = contentView.findViewById(R.id.tv_bottom_dialog_content);
        tv_msg.setText(msg);

        // 设置自定义布局
        dialog.setContentView(contentView);

        // 设置宽高为全屏
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // getLayoutParams is non-null here only because setContentView above has already attached
        // the view to the window; an inflated view with no parent has no params.
        params.width = mContext.getResources().getDisplayMetrics().widthPixels;
        params.height = mContext.getResources().getDisplayMetrics().heightPixels;
        contentView.setLayoutParams(params);

        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.TOP);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // The cast needs an Activity context; if the activity is finishing, the dialog is not
        // shown but is still returned.
        if (!((Activity) mContext).isFinishing()) {
            dialog.show();//显示对话框
        }
        return dialog;
    }

    /**
     * A blank or whitespace-only name shows a toast and leaves the dialog open; otherwise the
     * dialog closes and a "taskArchive" event carries the trimmed name.
     */
    public void showArchiveTask(){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_archive_task, null);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        bottomDialog.setCancelable(true);
        EditText et_input = contentView.findViewById(R.id.tv_bottom_dialog_input);
        TextView tv_cancel = contentView.findViewById(R.id.tv_bottom_dialog_cancel);
        tv_cancel.setOnClickListener(v -> bottomDialog.dismiss());
        TextView tv_confirm = contentView.findViewById(R.id.tv_bottom_dialog_confirm);
        onBottomDialog(contentView);
        tv_confirm.setOnClickListener(v -> {
            String taskName = et_input.getText().toString().trim();
            if (taskName.isEmpty()) {
                ToastUtil.showToast(mContext, "任务名不能为空！");
                return;
            }
            bottomDialog.dismiss();
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("taskName",taskName);
                EventBus.getDefault().post(new EventEntity(0,"taskArchive",jsonObject));
            } catch (JSONException e) {
                // A failed put is rethrown unchecked, so it crashes instead of being silently
                // dropped.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Same flow as showArchiveTask for a nickname, posted as "changeName", with an added length
     * rule.
     */
    public void showChangeName(){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_name, null);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        bottomDialog.setCancelable(true);
        EditText et_input = contentView.findViewById(R.id.tv_bottom_dialog_input);
        TextView tv_cancel = contentView.findViewById(R.id.tv_bottom_dialog_cancel);
        tv_cancel.setOnClickListener(v -> bottomDialog.dismiss());
        TextView tv_confirm = contentView.findViewById(R.id.tv_bottom_dialog_confirm);
        onBottomDialog(contentView);
        tv_confirm.setOnClickListener(v -> {
            String nickName = et_input.getText().toString().trim();
            if (nickName.isEmpty()) {
                ToastUtil.showToast(mContext, "昵称不能为空！");
                return;
            }
            // Counts UTF-16 units of the trimmed text: 20 characters pass, while 21 are rejected
            // and the dialog stays open.
            if (nickName.length()>20) {
                ToastUtil.showToast(mContext, "昵称太长！\n不能超过20个字！");
                return;
            }
            bottomDialog.dismiss();
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("nickName",nickName);
                EventBus.getDefault().post(new EventEntity(0,"changeName",jsonObject));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Same flow for a resource text, posted as "AddResource"; this prompt has no length limit.
     */
    public void showAddResource(){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_resource, null);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        bottomDialog.setCancelable(true);
        EditText et_input = contentView.findViewById(R.id.tv_bottom_dialog_input);
        TextView tv_cancel = contentView.findViewById(R.id.tv_bottom_dialog_cancel);
        tv_cancel.setOnClickListener(v -> bottomDialog.dismiss());
        TextView tv_confirm = contentView.findViewById(R.id.tv_bottom_dialog_confirm);
        onBottomDialog(contentView);
        tv_confirm.setOnClickListener(v -> {
            String resourceDetail = et_input.getText().toString().trim();
            if (resourceDetail.isEmpty()) {
                ToastUtil.showToast(mContext, "资料不能为空！");
                return;
            }
            bottomDialog.dismiss();
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("resourceDetail",resourceDetail);
                EventBus.getDefault().post(new EventEntity(0,"AddResource",jsonObject));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Hands the prompt to UpdateAppUtils instead of building a dialog, so bottomDialog is left
     * untouched.
     */
    public void showUpdate(UpdateEntity updateEntity) {
        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("PLENTIFUL");

        UpdateConfig updateConfig = new UpdateConfig();
        updateConfig.setAlwaysShowDownLoadDialog(true);
        updateConfig.setShowNotification(true);
        updateConfig.setShowDownloadingToast(true);
        updateConfig.setNotifyImgRes(R.mipmap.icon_logo_round_256);
        updateConfig.setServerVersionCode(updateEntity.getVersionCode());
        updateConfig.setServerVersionName(updateEntity.getVersionName());
        // Any non-zero forceUpdate marks the update as forced: 1 or 2 gives true, and 0 gives
        // false.
        updateConfig.setForce(updateEntity.getForceUpdate() != 0);

        // The title goes through Html.fromHtml, so markup in the version name is rendered; version
        // name "2.1" ends the title with "V2.1".
        String updateTitle = "发现新版本 V" + updateEntity.getVersionName();
        UpdateAppUtils.getInstance()
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .apkUrl(updateEntity.getDownloadUrl())
                .updateTitle(Html.fromHtml(updateTitle))
                .updateContent(updateEntity.getUpdateContent())
                .setUpdateBtnClickListener(()->{
                    return false;
                })
                .update();
    }

    /**
     * Tapping the image closes the popup and then acts on actionType: 3 opens ChargeActivity, and
     * 2 opens a WeChat customer-service chat with code as the corp id and url as the chat link.
     * Any other value only closes the popup.
     */
    public void showHomePopup(String bitmapURL, int actionType, String code, String url) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_home_pupup, null);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        bottomDialog.setCancelable(true);
        ImageView iv_popup_view=contentView.findViewById(R.id.iv_popup_view);
        // Glide loads the image asynchronously, so the popup can appear before the picture does.
        Glide.with(mContext).load(bitmapURL).into(iv_popup_view);
        iv_popup_view.setOnClickListener(view -> {
            bottomDialog.dismiss();
            if (actionType==3){
                //页面内打开
                Intent intent = new Intent(mContext, ChargeActivity.class);
                mContext.startActivity(intent);
            }else if (actionType==2){
                //微信跳转
                final IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
                if (WXHelper.isWxAppInstalled(mContext, WXAPIFactory.createWXAPI(mContext,"YOUR_WX_APP_ID"))){
                    //微信版本需支持客服会话
                    if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT){
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        req.corpId = code;
                        req.url = url;
                        api.sendReq(req);
                    }
                }else {
                    ToastUtil.showToast(mContext,"未发现微信，请安装后再试");
                }

            }
        });
        ImageView iv_popup_close=contentView.findViewById(R.id.iv_popup_close);
        iv_popup_close.setOnClickListener(v -> {
            bottomDialog.dismiss();
        });
        // Unlike onBottomDialog, this path removes the decor padding and sets width and height to
        // MATCH_PARENT, so the layout fills the whole window.
        bottomDialog.setContentView(contentView);
        Window window = bottomDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Showing is skipped while the activity is finishing; a non-Activity context fails the
        // cast.
        if (!((Activity) mContext).isFinishing()) {
            bottomDialog.show();//显示对话框
        }
    }


    /**
     * Shared last step for most dialogs: sets the content, centers it, applies the animation and
     * shows it, with no check for a finishing activity; it throws if the dialog has no window.
     */
    private void onBottomDialog(View contentView) {
        bottomDialog.setContentView(contentView);
        Objects.requireNonNull(bottomDialog.getWindow()).setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();//显示对话框
    }

}
