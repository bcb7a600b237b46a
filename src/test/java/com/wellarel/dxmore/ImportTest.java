/*
 * Drives each import path of the app end to end under Robolectric: it logs in on the dial tab,
 * opens an import screen from the "+" popup or by handing the app a file, and feeds it input. That
 * input is pasted or typed text, an .xls written with jxl, an .xlsx zipped by hand, drawn bitmaps
 * for recognition, a picked city or saved tasks. It then checks the rows stored for the logged-in
 * user and the count shown on the dial tab. dial() sets the shared field home, which openImport()
 * and assertList() read, so each test calls it before anything else. The picture tests also need a
 * recognition process listening on local port 443, started at most once per JVM by startOcr().
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.interfaces.IPickerViewData;
import com.wellarel.dxmore.activity.ImportByDistrictActivity;
import com.wellarel.dxmore.activity.ImportByPictureActivity;
import com.wellarel.dxmore.activity.ImportByTaskActivity;
import com.wellarel.dxmore.activity.ImportByTextActivity;
import com.wellarel.dxmore.activity.ImportByWechatActivity;
import com.wellarel.dxmore.dao.AreaPhoneDao;
import com.wellarel.dxmore.dao.PhoneDao;
import com.wellarel.dxmore.entity.PhoneEntity;
import com.wellarel.dxmore.fragment.HomeFragment;
import com.wellarel.dxmore.util.PhotoUtil;
import com.wellarel.dxmore.util.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Each import screen, opened from the dial tab, puts its numbers into the dial list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture import draws, decodes and compresses real bitmaps
public class ImportTest extends AppTest {
    /**
     * The Robolectric application, used for system services, preferences and the DAOs that read
     * the stored rows.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null until dial() sets it to the activity returned by loggedIn(); homeFragment() and
     * openImport() look up the dial tab through it.
     */
    private Activity home;

    /** Shared storage as on a phone: the public Pictures folder lies inside it. */
    @Before
    public void deviceHasSharedStorage() {
        // The same temp folder comes back on each call, so calling this method again mid-test
        // restores the normal public directory after a test has pointed it elsewhere.
        java.nio.file.Path sdcard = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @Test
    public void typedAndPastedNumbersReachTheList() throws Exception {
        // Each test passes its own number, and dial() asserts that the list is still empty before
        // anything is imported.
        dial("13800000101");
        Activity screen = openImport(0);
        assertTrue(screen instanceof ImportByTextActivity);
        // With an empty field, importing only shows a toast and leaves the screen open.
        screen.findViewById(R.id.btn_import).performClick();
        assertEquals("请粘贴或输入需要导入的号码~", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The dashes are stripped, so this paste yields 13800001111 paired with the name written
        // before it.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "张三 138-0000-1111"));
        screen.findViewById(R.id.tv_phone_paste).performClick();
        // This paste holds three numbers, with names after a number or before a full-width colon;
        // "+86 138 0000 1111" loses its prefix and spaces and repeats the first paste.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "13800002222李四\n\n王五：13800003333，+86 138 0000 1111"));
        screen.findViewById(R.id.tv_phone_paste).performClick();
        // Four numbers were pasted, but the repeat is merged on screen, so the count reads 3.
        assertEquals("共 3 条", text(screen.getWindow().getDecorView(), R.id.tv_phone_size));
        screen.findViewById(R.id.btn_import).performClick();
        assertTrue(screen.isFinishing());
        assertList("13800001111=张三", "13800002222=李四", "13800003333=王五");
        // Zero duplicates are reported because the repeat was already merged before import.
        assertEquals("导入3条号码！\n 已自动清除0条重复号码！", ShadowToast.getTextOfLatestToast());

        // numbers already listed are dropped; text without a number imports nothing
        screen = openImport(0);
        EditText edit = screen.findViewById(R.id.edit_text_import);
        // "12345" has too few digits to count as a number, so nothing matches.
        edit.setText("没有号码 12345");
        screen.findViewById(R.id.btn_import).performClick();
        assertEquals("没有符合格式的号码!", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tv_phone_clear).performClick();
        // Trace: 13800002222 is already listed (1 duplicate), 13800004444 is new (1 imported), and
        // the two landlines are not taken.
        edit.setText("13800002222\n13800004444 赵六\n021-6123456 钱七\n0755-86012345"); // landlines of 10 and 12 digits are left out
        screen.findViewById(R.id.btn_import).performClick();
        // The new row is appended after the three existing ones.
        assertList("13800001111=张三", "13800002222=李四", "13800003333=王五", "13800004444=赵六");
        assertEquals("导入1条号码！\n 已自动清除1条重复号码！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spreadsheetOpenedIntoTheAppIsImported() throws Exception {
        dial("13800000102");
        File xls = new File(app.getCacheDir(), "客户.xls");
        WritableWorkbook book = Workbook.createWorkbook(xls);
        WritableSheet sheet = book.createSheet("Sheet1", 0);
        // The header row and the "123" row are dropped; the spaced mobile number and the 11-digit
        // landline are kept.
        String[][] rows = {{"电话", "姓名"}, {"13900001111", "周一"}, {"139 0000 2222", "吴二"}, {"123", "无效"},
                {"010-62345678", "郑三"}};
        for (int r = 0; r < rows.length; r++) {
            sheet.addCell(new Label(0, r, rows[r][0]));
            sheet.addCell(new Label(1, r, rows[r][1]));
        }
        book.write();
        book.close();
        // Opening the file lands on the screen titled 微信导入, whose field shows the kept rows as
        // written in the sheet.
        Activity screen = openFile(Uri.fromFile(xls), "application/vnd.ms-excel");
        assertEquals("微信导入", text(screen.getWindow().getDecorView(), R.id.tv_app_bar_title));
        assertEquals("13900001111 周一\n139 0000 2222 吴二\n010-62345678 郑三",
                ((EditText) screen.findViewById(R.id.edit_text_import)).getText().toString());
        screen.findViewById(R.id.btn_import).performClick();
        // The stored numbers lose their spaces and dash: "139 0000 2222" becomes 13900002222 and
        // "010-62345678" becomes 01062345678.
        assertList("13900001111=周一", "13900002222=吴二", "01062345678=郑三");

        // an .xlsx sheet: names in rich-text runs and with phonetic text, numbers as text, as
        // numbers and as formula results
        File xlsx = new File(app.getCacheDir(), "客户.xlsx");
        // The archive holds just two entries, the shared-string table and the first sheet, and the
        // reader resolves cells between them.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xlsx))) {
            zip.putNextEntry(new ZipEntry("xl/sharedStrings.xml"));
            // Shared strings by index: 0 is 冯四 split across two runs, 1 is 陈五 with a phonetic run
            // after it, and 2 is the number 13900003333.
            zip.write(("<sst><si><r><t>冯</t></r><r><t>四</t></r></si><si><t>陈五</t><rPh><t>チェン</t></rPh></si>"
                    + "<si><t>13900003333</t></si></sst>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
            // Cells with t="s" hold a shared-string index, t="n" holds a numeric value, and
            // t="str" holds a formula with its cached result in v.
            zip.write(("<worksheet><sheetData><row><c t=\"s\"><v>2</v></c><c t=\"s\"><v>0</v></c></row>"
                    + "<row><c t=\"n\"><v>13900004444</v></c><c t=\"s\"><v>1</v></c></row>"
                    + "<row><c t=\"str\"><f>A2+1111</f><v>13900005555</v></c></row></sheetData></worksheet>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        screen = openFile(Uri.fromFile(xlsx), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        screen.findViewById(R.id.btn_import).performClick();
        // The three numbers from the .xlsx are appended with empty names after the .xls rows.
        assertList("13900001111=周一", "13900002222=吴二", "01062345678=郑三", "13900003333=", "13900004444=",
                "13900005555=");
    }

    @Test
    public void photoOfAListIsReadIntoTheList() throws Exception {
        // Recognition runs against the local process, which must be listening before any picture
        // is sent.
        startOcr();
        dial("13800000103");
        Activity screen = openImport(2);
        assertTrue(screen instanceof ImportByPictureActivity);
        // On open, the screen loads its demo picture into the web view.
        assertEquals("https://download.imports.example/image/demo/pzdr.png",
                shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Without camera and storage permissions, the tap ends in a toast after the main looper
        // runs.
        screen.findViewById(R.id.tv_open_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("因您拒绝媒体存储和相机权限"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.tv_open_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the permissions granted, the tap starts the platform's image-capture action.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = picture("13812345678", "张三", "13987654321", "李四");
        // The test writes the photo where the screen told the camera to save it, as a camera app
        // would.
        save(photo, new File(PhotoUtil.currentPhotoPath));
        // shared Pictures can take no file for the crop (its path leaves no room for a file name):
        // the user is told, nothing is cropped
        String deep = RuntimeEnvironment.getTempDirectory().create("full").toString();
        // Each pass appends "/" and at most 200 x's, capped so the path ends at exactly 4070
        // characters; from a length of 4000, the last pass adds "/" plus 69 x's.
        while (deep.length() < 4070) {
            deep += "/" + "x".repeat(Math.min(200, 4069 - deep.length()));
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(java.nio.file.Paths.get(deep));
        // The camera result arrives while the public directory points at the over-long path, so no
        // crop file can be made.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("获取内容失败，请检查权限是否开启", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Restores the normal shared storage before the second attempt.
        deviceHasSharedStorage();
        screen.findViewById(R.id.tv_open_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera = shadowOf(screen).getNextStartedActivity();
        // The path is read again after the new tap, in case the screen chose a new photo file.
        save(photo, new File(PhotoUtil.currentPhotoPath));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The test writes the picture to the crop output path, as the crop app would.
        save(photo, new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // awaitLong is used because recognition goes over the network and can take far longer than
        // an ordinary wait.
        awaitLong("the recognised numbers", () -> rows().size() == 2);
        // Each name is stored with the number drawn on the same row.
        assertList("13812345678=张三", "13987654321=李四");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pictureFromTheAlbumPairsNamesByPosition() throws Exception {
        startOcr();
        // The account is created and configured through the backend before dial() logs it in.
        String token = account("13800000104");
        api(token, "mine/series", "series=0&pictureType=2&blank=10&card=S&ipCode=&ipCode2=");
        dial("13800000104");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MODE_ERRORED on the manage-external-storage op means the app lacks all-files access.
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        Activity screen = openImport(2);
        // without all-files access the settings screen comes first, where the user allows it
        screen.findViewById(R.id.tv_open_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(screen).getNextStartedActivity().getAction());
        // Access is allowed only after the settings screen has been requested, as if the user had
        // switched it on there.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);

        // a picture without numbers imports nothing
        pickAndCrop(screen, picture("客户名单", "", "", ""));
        // Either toast is accepted, depending on which stage rejects a picture with no number in
        // it.
        awaitLong("the OCR answer", () -> "没有符合格式的号码!".equals(ShadowToast.getTextOfLatestToast())
                || "未识别到手机号".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open so the user can try another picture.
        assertFalse(screen.isFinishing());

        pickAndCrop(screen, picture("13612345678", "钱七", "13712345678", ""));
        awaitLong("the recognised numbers", () -> rows().size() == 2);
        // The second drawn row has no name, so its number is stored with an empty name.
        assertList("13612345678=钱七", "13712345678=");
    }

    @Test
    public void districtNumbersComeFromThePickedCity() throws Exception {
        dial("13800000105");
        // The token saved at login is reused for direct backend calls.
        String token = (String) SPUtil.getData(app, "token", "");
        Activity screen = openImport(3);
        assertTrue(screen instanceof ImportByDistrictActivity);
        // The district screen opens with a bottom dialog asking for a region, and confirming it
        // opens the picker.
        Dialog ask = dialog();
        assertEquals("请先选择需要导入的地区", text(ask.getWindow().getDecorView(), R.id.tv_bottom_dialog_content));
        ask.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        // the cities load in the background: a picker opened before that is empty, so open it again
        waitFor("the city list", () -> {
            if (list(ShadowDialog.getLatestDialog(), "options1").getAdapter().getCount() > 0) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            screen.findViewById(R.id.tv_place).performClick();
            return false;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        // The city wheel is searched only after the province is chosen, so it lists that
        // province's cities.
        choose(list(picker, "options1"), "广东省");
        choose(list(picker, "options2"), "深圳市");
        clickText(picker, "确定");
        assertEquals("广东省-深圳市", text(screen.getWindow().getDecorView(), R.id.tv_place));
        // The expected segments are fetched from the same backend as a comma-separated list for
        // the city code.
        List<String> segments = Arrays.asList(api(token, "task/areaList", "cityCode=440300")
                .getJSONObject("data").getString("numList").split(","));
        waitFor("the city's segments", () -> segmentsStored(segments));
        // Picking the city also stores the city and province codes in the saved user info.
        assertEquals("440300", SPUtil.getUserInfo(app).getCity());
        assertEquals("440000", SPUtil.getUserInfo(app).getProvince());

        RecyclerView amounts = screen.findViewById(R.id.rv_input_num);
        amounts.findViewHolderForAdapterPosition(1).itemView.performClick(); // 200条
        screen.findViewById(R.id.btn_input_by_place).performClick();
        // Each poll advances the main looper by 100 ms so the background generation can post its
        // rows.
        waitFor("200 numbers in the list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows().size() == 200;
        });
        for (PhoneEntity row : rows()) {
            // Every generated number has 11 digits, and its first seven digits are one of the
            // city's segments.
            assertTrue(row.getPhone(), row.getPhone().length() == 11 && segments.contains(row.getPhone().substring(0, 7)));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedTaskIsImportedAndDeleted() throws Exception {
        dial("13800000106");
        String token = (String) SPUtil.getData(app, "token", "");
        // The phone value is comma-separated "number:name" pairs, and an empty name follows a bare
        // colon.
        api(token, "task/archive", "name=老客户&phone=13500001111:孙八,13500002222:");
        api(token, "task/archive", "name=新客户&phone=13500003333:");
        Activity screen = openImport(4);
        assertTrue(screen instanceof ImportByTaskActivity);
        RecyclerView tasks = screen.findViewById(R.id.rv_refresh_all);
        // The idle after the count lets the RecyclerView bind its rows; before that,
        // findViewHolderForAdapterPosition can return null.
        waitFor("two tasks", () -> tasks.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 holds the task saved last.
        View newest = tasks.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("新客户", text(newest, R.id.tv_name));
        assertEquals("1条", text(newest, R.id.tv_num));
        // Only the prefix is checked, because the rest of the remark depends on when the task was
        // saved.
        assertTrue(text(newest, R.id.tv_remark).startsWith("保存于20"));

        // Delete with nothing selected only shows a toast.
        screen.findViewById(R.id.btn_task_delete).performClick();
        assertEquals("请点击选择要删除的任务", ShadowToast.getTextOfLatestToast());
        newest.performClick();
        screen.findViewById(R.id.btn_task_delete).performClick();
        waitFor("the deleted task gone", () -> tasks.getAdapter().getItemCount() == 1);
        // The deletion is confirmed on the backend as well as in the list.
        assertEquals(1, api(token, "task/List", "").getJSONObject("data")
                .getJSONArray("taskList").size());

        shadowOf(Looper.getMainLooper()).idle();
        // After the deletion, the remaining task is at position 0, and importing it stores its two
        // numbers.
        tasks.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.btn_task_import).performClick();
        waitFor("the task's numbers in the list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows().size() == 2;
        });
        assertList("13500001111=孙八", "13500002222=");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wechatHelpOpensWechatAndItsFileIsImported() throws Exception {
        dial("13800000107");
        Activity screen = openImport(1);
        assertTrue(screen instanceof ImportByWechatActivity);
        WebView help = screen.findViewById(R.id.web_view);
        assertEquals("https://web.example/assets/wxdr.html", shadowOf(help).getLastLoadedUrl());
        // Until the package is installed, the button only shows a toast.
        screen.findViewById(R.id.tv_web_button_b).performClick();
        assertEquals("未发现微信，请安装后再试", ShadowToast.getTextOfLatestToast());

        // Registers a package under the name the screen checks for, so the button can launch it.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.tv_web_button_b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The screen starts that package's launcher activity by explicit component and then
        // finishes.
        assertEquals("com.tencent.mm.ui.LauncherUI", opened.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // in WeChat the user opens a received .txt file with this app
        File txt = new File(app.getCacheDir(), "名单.txt");
        // CRLF line endings with each name written before its number.
        Files.write(txt.toPath(), "李雷 13700001111\r\n韩梅梅 13700002222\r\n".getBytes(StandardCharsets.UTF_8));
        Activity text = openFile(Uri.fromFile(txt), "text/plain");
        // One second of main-looper time lets the file be read and the count be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("共 2 条", text(text.getWindow().getDecorView(), R.id.tv_phone_size));
        text.findViewById(R.id.btn_import).performClick();
        assertList("13700001111=李雷", "13700002222=韩梅梅");
    }

    // ---- helpers ----

    /** Logs in and stays on the dial tab. */
    private void dial(String phone) throws Exception {
        // loggedIn() returns the activity that dial() keeps in home for the helpers below.
        home = loggedIn(phone);
        assertTrue(rows().isEmpty());
    }

    private HomeFragment homeFragment() {
        // Returns the first HomeFragment among home's attached support fragments.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        // Throws an AssertionError so the test fails with a clear message instead of a null
        // pointer.
        throw new AssertionError("no HomeFragment");
    }

    /** Taps "+" on the dial tab and the import row (0 text, 1 WeChat, 2 picture, 3 district, 4 task). */
    private Activity openImport(int row) throws Exception {
        homeFragment().getView().findViewById(R.id.iv_add_phone).performClick();
        // The "+" tap shows a popup, found as the application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.rv_problem_sets);
        // Idling lets the popup's list bind its rows before one is looked up by position.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Tapping a row must also dismiss the popup.
        assertFalse(popup.isShowing());
        // front names the home activity when follow() runs; the tests then check that the returned
        // activity is the screen the row opens.
        front = home;
        return follow();
    }

    /** Opens the file as another app does (ACTION_VIEW), through the manifest's intent filter. */
    private Activity openFile(Uri uri, String type) throws Exception {
        // setPackage keeps resolution inside this app, and the size check makes sure exactly one
        // manifest activity accepts the type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).setPackage(app.getPackageName());
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, found.size());
        view.setClassName(app, found.get(0).activityInfo.name);
        return open(view);
    }

    private List<PhoneEntity> rows() {
        // userId is kept as a string preference; with no login, the "" default makes parseInt
        // throw NumberFormatException.
        return new PhoneDao(app).queryAllByUserId(Integer.parseInt((String) SPUtil.getData(app, "userId", "")));
    }

    /** Waits until the dial list holds exactly these "number=name" rows, in order, and shows their count. */
    private void assertList(String... expected) {
        // Waits on the row count first, then compares content and order as "number=name"; a
        // missing name shows as "null" if getName() returns null.
        waitFor("the imported numbers", () -> rows().size() == expected.length);
        List<String> got = new ArrayList<>();
        for (PhoneEntity row : rows()) {
            got.add(row.getPhone() + "=" + row.getName());
        }
        assertEquals(Arrays.asList(expected), got);
        // The dial tab title shows the row count, for example "(3)条" for three rows.
        assertEquals("(" + expected.length + ")条", text(homeFragment().getView(), R.id.tv_task_name));
    }

    /** The local segment table (used by "清除外地号码") holds exactly these segments. */
    private boolean segmentsStored(List<String> segments) {
        AreaPhoneDao dao = new AreaPhoneDao(app);
        // Equal sizes plus every expected segment being present mean the table holds the same
        // segments, as long as the expected list has no repeats.
        return dao.queryAll().size() == segments.size() && segments.stream().allMatch(dao::containsSegment);
    }

    /**
     * Picker wheels are found by content description, and the first match is used; with no match,
     * get(0) throws IndexOutOfBoundsException.
     */
    private static ListView list(Dialog picker, String description) {
        ArrayList<View> found = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return (ListView) found.get(0);
    }

    private static void choose(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items are compared by getPickerViewText() when they implement IPickerViewData, and
            // by equals() otherwise.
            if (label.equals(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : item)) {
                // Clicks position i with i as the item id and no view, as a tap on that entry
                // would.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + label + " in the picker");
    }

    private static void clickText(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Clicks the first view whose text matches the label.
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The album pick, then the crop app writing the picture where the screen asked it to. */
    private static void pickAndCrop(Activity screen, Bitmap picture) throws Exception {
        screen.findViewById(R.id.tv_open_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // "output" is the key that MediaStore.EXTRA_OUTPUT also names, and the picture goes to the
        // file the screen asked the crop to write.
        save(picture, new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        // The result carries no data, so the screen must read the cropped picture from the output
        // file.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** A white picture with two rows: a number on the left, a name far to its right. */
    private static Bitmap picture(String phone1, String name1, String phone2, String name2) {
        // A 1000 by 360 white canvas with 64 px text: the rows sit at baselines 120 and 280,
        // numbers at x 40 and names at x 720, and an empty string draws nothing.
        Bitmap bitmap = Bitmap.createBitmap(1000, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        canvas.drawText(phone1, 40, 120, paint);
        canvas.drawText(name1, 720, 120, paint);
        canvas.drawText(phone2, 40, 280, paint);
        canvas.drawText(name2, 720, 280, paint);
        return bitmap;
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        // Creates the parent folders first, since the photo and crop paths may point into folders
        // that do not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95, as a camera app would typically save it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** waitFor with room for the OCR (tesseract) to answer. */
    private static void awaitLong(String what, BooleanSupplier condition) {
        // Allows up to 60 seconds overall; each waitFor that gives up with an AssertionError is
        // caught and started again until this deadline.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                waitFor(what, condition);
            } catch (AssertionError notYet) {
                // go on until the longer deadline
            }
        }
    }

    /**
     * The child process is held statically so it stays shared across tests and can be destroyed at
     * JVM shutdown.
     */
    private static Process ocr;

    /** Starts the stand-in OCR service (stubs/ocr) once per test JVM, beside the backend. */
    static synchronized void startOcr() throws Exception {
        // If something already answers on the port, from an earlier test or another process, no
        // new process is started.
        if (ocrListening()) {
            return;
        }
        // Runs stubocr.OcrServer in a child JVM on the same classpath, with its two path
        // arguments, sending all output to ocr.log.
        ocr = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "stubocr.OcrServer", "target/stub-server", "stubs/ocr/ocr-keystore.p12")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server/ocr.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> ocr.destroy()));
        // Polls every 100 ms for up to 20 seconds, and fails early if the child process has
        // already exited.
        long end = System.currentTimeMillis() + 20000;
        while (!ocrListening()) {
            if (System.currentTimeMillis() > end || !ocr.isAlive()) {
                fail("stand-in OCR service did not start, see target/stub-server/ocr.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean ocrListening() {
        // Any failure to connect to local port 443 counts as not listening, and a successful
        // socket is closed right away.
        try (Socket ignored = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
