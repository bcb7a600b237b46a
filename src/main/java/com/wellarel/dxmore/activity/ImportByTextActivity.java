/*
 * Collects lines of phone numbers in one text box and shows how many non-blank lines it holds. The
 * box is filled by typing, by pasting the clipboard's first item, or from a file handed over by an
 * ACTION_VIEW intent (plain text, .xls or .xlsx). initView binds the views, registers the activity
 * as text watcher and click listener, then runs handleIntent, whose readers write their result
 * into the box. Each change reaches afterTextChanged and recounts through updatePhoneCount, and
 * each reader also schedules a recount one second later. On import the text is trimmed,
 * ValidatorUtils extracts the valid numbers, the result is posted on EventBus, and the activity
 * finishes.
 */
package com.wellarel.dxmore.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.util.UriUtils;
import com.wellarel.dxmore.util.ValidatorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.WriteException;

import me.zhouzhuo.zzexcelcreator.ZzExcelCreator;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 导入文件包括两类：文本导入、微信导入
 */
public class ImportByTextActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    @BindView(R.id.edit_text_import)
    EditText editTextImport;
    @BindView(R.id.tv_phone_clear)
    TextView tvPhoneClear;
    @BindView(R.id.tv_phone_size)
    TextView tvPhoneSize;
    @BindView(R.id.btn_import)
    Button btnImport;
    @BindView(R.id.tv_phone_paste)
    TextView tvPhonePaste;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    /**
     * Holds the box's content plus the pasted text while pastePhone builds it; clearPhone resets
     * it to empty.
     */
    private String text = "";
    /**
     * Last computed count of non-blank lines, written by clearPhone, pastePhone and
     * updatePhoneCount.
     */
    private int phoneNum = 0;

    @Override
    protected int initLayout() {
        return R.layout.activity_text_import;
    }

    @Override
    protected void initView() {
        // Binding must come first: every line below uses the bound views, and handleIntent may
        // write into the box before any user input.
        ButterKnife.bind(this);
        editTextImport.addTextChangedListener(this);
        btnImport.setOnClickListener(this);
        tvPhoneClear.setOnClickListener(this);
        tvPhonePaste.setOnClickListener(this);
        title.setText("文本导入");
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Replaces all of the intent's flags with the read grant before its data URI is read
        // further down.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String action = intent.getAction(); //action确定是接受文本还是文件
        String type = intent.getType(); //type为文件类型
        // Only ACTION_VIEW with a MIME type is treated as a file; any other launch keeps the
        // screen in text-import mode with nothing loaded.
        if (null != type && Intent.ACTION_VIEW.equals(action)) {
            // 接收文件
            title.setText("微信导入");
            handleFileType(intent, type);
        }
    }

    /**
     * text/plain is read straight from the URI; any other type needs a real file path. The
     * extension alone picks the reader: a name ending in .xlsx goes to the zip/XML parser, and
     * everything else, .xls or not, goes to the jxl reader.
     */
    private void handleFileType(Intent intent, String type) {
        if ("text/plain".equals(type)) {
            handleTextUri(intent.getData());
        } else {
            String fileAbsolutePath = UriUtils.getFileAbsolutePath(mContext, intent.getData());
            // An empty path means the URI could not be resolved to a file, so nothing is loaded.
            if (TextUtils.isEmpty(fileAbsolutePath)) {
                ToastUtil.showToast(mContext, "获取内容失败，请检查权限是否开启");
                return;
            }
            File file = new File(fileAbsolutePath);
            //判断导入类型
            if (file.getName().endsWith(".xlsx")) {
                readXlsXFile(file);
            } else {
                readXlsFile(file);
            }
        }
    }

	@Override
	public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tv_phone_clear: {
          //一键清零
          clearPhone();
          break;
        }
        case R.id.btn_import: {
          //导入
          importPhone();
          break;
        }
        case R.id.tv_phone_paste: {
          //粘贴
          pastePhone();
          break;
        }
      }
    }

    /**
     * Resets the field, the box and the count; calling onResume here reruns updatePhoneCount so
     * the label shows 0.
     */
    private void clearPhone() {
        text = "";
        editTextImport.setText("");
        phoneNum = 0;
        onResume();
    }

    private void pastePhone() {
        // Starts from what the box already holds, so a paste appends rather than replaces.
        text = editTextImport.getText().toString();
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = cm.getPrimaryClip();
        // Only the first clip item is used, and only if it has text; otherwise the box is
        // unchanged and only the count is refreshed.
        if (null != data && data.getItemCount() > 0 && data.getItemAt(0).getText() != null) {
            CharSequence pasted = data.getItemAt(0).getText();
            //这里剪贴板只有一个value值，所以取第一组个就OK了，要取所有值的话就遍历下
            text += pasted;
            // A trailing newline is ensured so the next paste starts on its own line. For example,
            // box "a\n" plus clipboard "b" gives "a\nb", shown as "a\nb\n", a count of 2. If the
            // box does not end in a newline, the paste joins its last line.
            if (text.endsWith("\n")) {
                editTextImport.setText(text);
            } else {
                editTextImport.setText(String.format("%s\n", text));
            }
            // Moves the cursor to the end so typing continues after the pasted text.
            editTextImport.setSelection(editTextImport.getText().length());
        }
        phoneNum = countNonBlankLines(editTextImport);
        onResume();
    }

    /**
     * 通过自己写的验证工具类来提取符合正则手机号码
     */
    private void importPhone() {
        // This local shadows the text field; it is taken fresh from the box and trimmed, so
        // whitespace-only input counts as empty.
        String text = editTextImport.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(mContext, "请粘贴或输入需要导入的号码~");
            return;
        }

        // getImportedPhone decides which parts are valid numbers; an empty map means none matched,
        // and nothing is posted.
        LinkedHashMap<String, Object> regexPhone = ValidatorUtils.getImportedPhone(text);
        if (regexPhone.isEmpty()) {
            ToastUtil.showToast(mContext, "没有符合格式的号码!");
            return;
        }

        JSONObject json = new JSONObject();
        json.put("phone", regexPhone);

        // The map travels under the key phone in an EventEntity tagged import_text to whichever
        // EventBus subscriber handles it, and this screen then closes.
        EventEntity eventEntity = new EventEntity(0, "import_text", json);
        EventBus.getDefault().post(eventEntity);
        finish();
    }

    /**
     * 计算 EditText 中输入的行数
     *
     * @param editText editText
     * @return int 返回当前的行数
     */
    private int countNonBlankLines(EditText editText) {
        // Counts non-blank lines. For example, "a\n\n b\n" gives 2: the empty
        // middle line is skipped, and split drops the trailing empty string.
        String[] strings = editText.getText().toString().split("\n");
        /*去除行中的空字符串*/
        int line = 0;
        for (String string : strings) {
            if (!string.trim().isEmpty()) {
                line++;
            }
        }
        return line;
    }

    private void handleTextUri(Uri uri) {
        // Blank or unreadable content returns silently, leaving the box as it was.
        String fileContent = UriUtils.getFileContent(this, uri);
        if (StringUtils.isBlank(fileContent)) {
            return;
        }
        // setText already triggers afterTextChanged; the delayed runnable below recounts once more
        // after one second.
        editTextImport.setText(fileContent);
        editTextImport.setSelection(editTextImport.getText().length());
        // The Handler is tied to the looper of the thread that creates it, here the one running
        // initView, so the runnable and its runOnUiThread body run on the UI thread.
        new Handler().postDelayed(() -> {
            try {
                runOnUiThread(() -> {
                    updatePhoneCount();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);
    }

    private void readXlsFile(File file) {
        int rowCount;
        try {
            // jxl is opened only to read the first sheet's row count and is closed again; the
            // cells are then read through ZzExcelCreator on the same file.
            Workbook workbook = Workbook.getWorkbook(file);
            Sheet sheet = workbook.getSheet(0);
            rowCount = sheet.getRows();
            workbook.close();
            ZzExcelCreator creator = ZzExcelCreator.getInstance().openExcel(file).openSheet(0);
            String phone, name;
            StringBuilder builder = new StringBuilder();
            // Column 0 holds the number and column 1 the name. Only rows whose trimmed first cell
            // passes checkPhone's isPhone flag are kept, each as number, space, name and newline,
            // so a row with P and N becomes "P N".
            for (int i = 0; i < rowCount; i++) {
                phone = creator.getCellContent(0, i).trim();
                if (ValidatorUtils.checkPhone(phone).getBoolean("isPhone")) {
                    name = creator.getCellContent(1, i);
                    builder.append(phone).append(" ").append(name);
                    builder.append('\n');
                }
            }
            // Drops the final newline so the text does not end with an empty line; empty output
            // stays empty.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            creator.close();
            editTextImport.setText(builder.toString());
            editTextImport.setSelection(editTextImport.getText().length());
            new Handler().postDelayed(() -> {
                try {
                    runOnUiThread(() -> {
                        updatePhoneCount();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 1000);
        } catch (IOException | BiffException | WriteException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取文件内容失败，请检查您的文件是否损坏或使用txt文件导入");
        }
    }

    /**
     * An .xlsx file is a zip of XML parts. The shared-string table is read first because text
     * cells in the sheet store only an index into it. Only the first worksheet, sheet1.xml, is
     * scanned after that.
     */
    public void readXlsXFile(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> sharedString = new ArrayList<>();

        // Closing the zip file also closes the entry streams read from it.
        try (ZipFile xlsxFile = new ZipFile(file)) {
            ZipEntry sharedStringXML = xlsxFile.getEntry("xl/sharedStrings.xml");
            // Without a shared-string table the method returns inside the try, so the box is not
            // touched.
            if (sharedStringXML == null) {
                ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
                return;
            }
            InputStream inputStream = xlsxFile.getInputStream(sharedStringXML);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            // Set between an rPh start tag and end tag, so phonetic readings are not appended to
            // the cell text.
            boolean isPhonetic = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // One entry per si element, in document order, so list position equals the
                    // index a sheet cell's v refers to. The t elements of its rich-text runs are
                    // joined; the phonetic t inside rPh is left out.
                    if (xmlPullParser.getName().equalsIgnoreCase("si")) {
                        sharedString.add("");
                    } else if (xmlPullParser.getName().equalsIgnoreCase("rPh")) {
                        isPhonetic = true;
                    } else if (xmlPullParser.getName().equalsIgnoreCase("t") && !isPhonetic) {
                        int last = sharedString.size() - 1;
                        // For <si><r><t>13</t></r><r><t>9</t></r></si> the last entry grows from
                        // "" to "13" to "139".
                        sharedString.set(last, sharedString.get(last) + xmlPullParser.nextText());
                    }
                } else if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equalsIgnoreCase("rPh")) {
                    isPhonetic = false;
                }
                eventType = xmlPullParser.next();
            }

            // Only the worksheet stored as sheet1.xml is read; other sheets are ignored.
            ZipEntry sheetXML = xlsxFile.getEntry("xl/worksheets/sheet1.xml");
            InputStream inputStreamSheet = xlsxFile.getInputStream(sheetXML);
            XmlPullParser xmlPullParserSheet = Xml.newPullParser();
            xmlPullParserSheet.setInput(inputStreamSheet, "utf-8");
            int eventTypeSheet = xmlPullParserSheet.getEventType();
            boolean isString = false;
            // nextText is never reset between rows. Once any v has been read, every later row end
            // appends a newline, even when that row matched nothing. The resulting blank lines are
            // not counted by countNonBlankLines.
            String nextText = null;
            while (eventTypeSheet != XmlPullParser.END_DOCUMENT) {
                switch (eventTypeSheet) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserSheet.getName();
                        if (tag.equalsIgnoreCase("row")) {

                        } else if (tag.equalsIgnoreCase("c")) {
                            //如果下一个是字符串，t的值就是s
                            String t = xmlPullParserSheet.getAttributeValue(null, "t");
                            // Only t="s" marks its following v as an index into sharedString.
                            // Any other cell (number, formula string, boolean) holds its literal
                            // value in v.
                            isString = "s".equals(t);
                        } else if (tag.equalsIgnoreCase("v")) {
                            // A v element holds the cell value; matching cells in the same row are
                            // appended with no separator between them.
                            nextText = xmlPullParserSheet.nextText();
                            if (nextText != null) {
                                if (isString) {
                                    // For a text cell the value is parsed as the shared-string
                                    // index. getRetainFigure's result is what isMobile checks, but
                                    // the unfiltered shared string is what gets appended.
                                    String content = ValidatorUtils.getRetainFigure(String.valueOf(sharedString.get(Integer.parseInt(nextText))));
                                    if (ValidatorUtils.isMobile(content)) {
                                        stringBuilder.append(sharedString.get(Integer.parseInt(nextText)));
                                    }
                                } else {
                                    // Literal values go through the same test and again append the
                                    // original text, not the filtered one.
                                    String content = ValidatorUtils.getRetainFigure(nextText);
                                    if (ValidatorUtils.isMobile(content)) {
                                        stringBuilder.append(nextText);
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Each row end appends a newline once nextText has been set, which gives
                        // one line per row.
                        if (xmlPullParserSheet.getName().equalsIgnoreCase("row")) {
                            if (nextText != null) {
                                stringBuilder.append("\n");
                            }
                        }

                        break;
                }
                eventTypeSheet = xmlPullParserSheet.next();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
        }

        // Removes the newline left by the last row.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        editTextImport.setText(stringBuilder.toString());
        editTextImport.setSelection(editTextImport.getText().length());
        new Handler().postDelayed(() -> {
            try {
                runOnUiThread(() -> {
                    updatePhoneCount();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);

    }

    public void readXlsXFile2(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> sharedString = new ArrayList<>();

        try {
            ZipFile xlsxFile = new ZipFile(file);
            ZipEntry sharedStringXML = xlsxFile.getEntry("xl/sharedStrings.xml");
            if (sharedStringXML == null) {
                ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
                return;
            }
            InputStream inputStream = xlsxFile.getInputStream(sharedStringXML);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        editTextImport.setText(stringBuilder.toString());
        editTextImport.setSelection(editTextImport.getText().length());
        new Handler().postDelayed(() -> {
            try {
                runOnUiThread(() -> {
                    updatePhoneCount();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);

    }

    /**
     * Back arrow in the app bar; the binding class routes its click here.
     */
    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including setText from the readers and from paste, recounts the lines.
        updatePhoneCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initData() {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recounts when the screen returns to the foreground and whenever clearPhone or pastePhone
        // call this directly.
        updatePhoneCount();
    }

    /**
     * Recomputes phoneNum from the box and shows it in the size label, formatted with
     * Locale.CHINA.
     */
    private void updatePhoneCount() {
        phoneNum = countNonBlankLines(editTextImport);
        tvPhoneSize.setText(String.format(Locale.CHINA, "共 %d 条", phoneNum));
    }
}
