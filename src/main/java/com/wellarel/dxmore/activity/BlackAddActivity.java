/*
 * Collects phone numbers, one per line, from typing or the clipboard, and submits them as a
 * blacklist batch. Both the text watcher and onResume call updatePhoneCount, which counts the
 * non-blank lines and shows the total, so the counter follows every edit, clear and paste. On
 * import, the text is split into lines and only lines passing isMobile are kept. Between 1 and
 * 1,000 of them are then sent joined by commas. On a code 0 reply, the activity returns result
 * code 201 and closes.
 */
package com.wellarel.dxmore.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.util.FormatUtil;
import com.wellarel.dxmore.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class BlackAddActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.edit_text_import)
    EditText editTextImport;//输入框
    @BindView(R.id.tv_phone_clear)
    TextView tvPhoneClear;    //清空
    @BindView(R.id.tv_phone_size)
    TextView tvPhoneSize;//号码数
    @BindView(R.id.btn_import)
    Button btnImport;//导入
    @BindView(R.id.tv_phone_paste)
    TextView tvPhonePaste;//粘贴
    //存放输入内容的字符串
    private String text = "";


    //一共多少个电话号，刷新显示
    private int phoneNum = 0;


    @Override
    protected void initView() {
        ButterKnife.bind(this);
        editTextImport.addTextChangedListener(this);
        btnImport.setOnClickListener(this);
        tvPhoneClear.setOnClickListener(this);
        tvPhonePaste.setOnClickListener(this);

        title.setText("录入黑名单");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_black_add;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_phone_clear:
                clearPhone();
                break;
            case R.id.tv_phone_paste:
                pastePhone();
                break;
            case R.id.btn_import:

                // Only the whole text is trimmed; each line goes to isMobile as it stands.
                String phoneStr = editTextImport.getText().toString().trim();

                if(TextUtils.isEmpty(phoneStr)){
                    ToastUtil.showToast(mContext, "请粘贴或输入需要导入的号码~");
                    return;
                }

                //解析一下
                String[] lines = phoneStr.split("\n");
                List<String> phones = new ArrayList<>();
                for (String line : lines) {
                    if (FormatUtil.isMobile(line)) {
                        phones.add(line);
                    }
                }

                // The shown count includes non-blank lines that fail isMobile, so it can exceed
                // what is sent. For example, three lines with one malformed line send two numbers.
                if(phones.isEmpty()){
                    ToastUtil.showToast(mContext, "没有符合手机号格式的号码!");
                    return;
                }

                // The limit counts valid numbers after filtering, so 1,000 valid lines plus any
                // invalid ones still go through.
                if(phones.size()>1000){
                    ToastUtil.showToast(mContext,"一次最多录入1000条!");
                    return;
                }

                HashMap<String, Object> map = new HashMap<>();
                // The numbers go as one string, so lines A and B become "A,B".
                map.put("phone", StringUtils.join(phones, ","));
                requestPut("task/addBlack", map, new DxmCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseNetBean baseBean) {
                        if (baseBean.getCode() == 0) {
                            // The activity closes with result 201 only on code 0; otherwise it
                            // stays open showing the server message.
                            BlackAddActivity.this.setResult(201);
                            BlackAddActivity.this.finish();
                        }
                        ToastUtil.showToastSync(BlackAddActivity.this.mContext, baseBean.getMsg());
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
        }
    }

    /**
     * 清空号码
     */
    private void clearPhone() {
        // Setting empty text also fires afterTextChanged, and the onResume call then recomputes
        // the count, which is 0 here.
        text = "";
        editTextImport.setText("");
        phoneNum = 0;
        onResume();
    }

    /**
     * 读取粘贴板的内容，追加显示并将光标移到末尾
     */
    private void pastePhone() {
        // Pasted text is appended to whatever the box already holds.
        text = editTextImport.getText().toString();
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        // Only the first clip item's text is used. With none, the box is unchanged and only the
        // count is refreshed.
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {  //当剪切版有内容的时候进行
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence textExtra = item.getText();
            text += textExtra;
            // A trailing newline is ensured so that the next paste starts a new line; e.g. 111
            // pasted into an empty box becomes 111 followed by a newline.
            if (text.endsWith("\n")) {
                editTextImport.setText(text);
            } else {
                editTextImport.setText(String.format("%s\n", text));//末尾补换行，后续粘贴的号码另起一行
            }
            //光标移到末尾
            editTextImport.setSelection(editTextImport.getText().length());
        }

        // onResume is called directly for its count refresh.
        phoneNum = this.countNonBlankLines(editTextImport);
        onResume();

    }


    /**
     * 获取非空行数
     */
    private int countNonBlankLines(EditText editText) {
        // Counts non-blank lines: "a\n\n b\n" gives 2, and empty text
        // gives 0.
        String str = editText.getText().toString();
        // split drops trailing empty strings, and the trim check skips blank inner lines.
        String[] lines = str.split("\n");
        int count = 0;
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                count++; //只记录非空串
            }
        }
        return count;
    }

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        this.finish();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit, including the setText calls in clearPhone and pastePhone.
        this.updatePhoneCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count when the screen returns, and when clearPhone or pastePhone call
        // onResume directly.
        this.updatePhoneCount();
    }

    private void updatePhoneCount() {
        phoneNum = this.countNonBlankLines(editTextImport);
        tvPhoneSize.setText(String.format(Locale.CHINA, "共 %d 条", phoneNum));
    }
}
