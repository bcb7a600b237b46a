/*
 * Drives the login screen under Robolectric. loginScreen() opens it, type() fills fields on the
 * activity held in front, and submit() ticks the agreement box and taps login. Each test then
 * checks which screen follow() opens next and which user SPUtil stored. The tests cover password
 * login, the on-screen checks that disable the button or raise toasts, the server refusing a wrong
 * password, SMS-code login of a phone with no account, and the resend countdown.
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.wellarel.dxmore.activity.HomeActivity;
import com.wellarel.dxmore.activity.LoginActivity;
import com.wellarel.dxmore.util.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Logging in by password and by SMS code. */
public class LoginTest extends AppTest {

    /**
     * Saving agree as Y before launch() lets the app start without the consent step. The screen
     * followed from the launch must then be the login screen, or the cast fails.
     */
    private LoginActivity loginScreen() throws Exception {
        SPUtil.saveData(org.robolectric.RuntimeEnvironment.getApplication(), "agree", "Y");
        launch();
        return (LoginActivity) follow();
    }

    /**
     * Writes into the field of whichever activity front refers to, so front must already be the
     * login screen.
     */
    private void type(int id, String text) {
        ((EditText) front.findViewById(id)).setText(text);
    }

    /**
     * Ticks the agreement box before the click. Without it, a click with valid input only raises
     * the agreement toast.
     */
    private void submit() {
        ((android.widget.CheckBox) front.findViewById(R.id.login_check_box)).setChecked(true);
        front.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void passwordLoginReachesHome() throws Exception {
        account("13900000001");
        loginScreen();
        type(R.id.et_account, "13900000001");
        // The password is the phone's last six digits, which the tests rely on account() having
        // set.
        type(R.id.et_pwd, "000001");
        submit();
        assertTrue(follow() instanceof HomeActivity);
        assertEquals("13900000001", SPUtil.getUserInfo(front).getMobile());
    }

    @Test
    public void passwordLoginChecksOnScreenAndOnTheServer() throws Exception {
        account("13900000002");
        loginScreen();
        // Ten digits keep the button disabled, yet a click on it still raises the phone-number
        // toast.
        type(R.id.et_account, "1390000000");
        type(R.id.et_pwd, "000002");
        assertFalse(front.findViewById(R.id.btn_login).isEnabled());
        front.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.et_account, "13900000002");
        // Five password characters keep the button disabled even with a valid phone; six enable
        // it.
        type(R.id.et_pwd, "12345");
        assertFalse(front.findViewById(R.id.btn_login).isEnabled());
        type(R.id.et_pwd, "000002");
        assertTrue(front.findViewById(R.id.btn_login).isEnabled());
        front.findViewById(R.id.btn_login).performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        type(R.id.et_pwd, "999999");
        submit();
        // A well-formed but wrong password passes the screen's checks and is refused by the
        // server, so only a toast appears and the login screen stays open.
        waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(front.isFinishing());
    }

    @Test
    public void smsCodeLoginOpensANewAccount() throws Exception {
        loginScreen();
        // Switches the screen to SMS-code login, after which et_pwd takes the code instead of a
        // password.
        front.findViewById(R.id.tv_login_type).performClick();
        type(R.id.et_account, "13700000009");
        front.findViewById(R.id.tv_send_sms).performClick();
        waitFor("the code to be sent", () -> "已发送！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((TextView) front.findViewById(R.id.tv_send_sms)).getText().toString().startsWith("已发送"));
        // Reads back the code the backend issued for this phone with checkType 2 and types it into
        // the code field.
        type(R.id.et_pwd, backend("/dev/sms?checkType=2&phone=13700000009").trim());
        submit();
        assertTrue(follow() instanceof HomeActivity);
        // A phone with no prior account still reaches the home screen, which shows four tabs.
        assertEquals(4, ((CommonTabLayout) front.findViewById(R.id.commonTabLayout)).getTabCount());
        assertEquals("13700000009", SPUtil.getUserInfo(front).getMobile());
    }

    @Test
    public void codeCanBeSentAgainAfterTheCountdown() throws Exception {
        loginScreen();
        front.findViewById(R.id.tv_login_type).performClick();
        type(R.id.et_account, "13700000008");
        front.findViewById(R.id.tv_send_sms).performClick();
        waitFor("the code to be sent", () -> "已发送！".equals(ShadowToast.getTextOfLatestToast()));
        // Advancing the main looper 61 seconds ends the send countdown. After that the send button
        // follows only the number's validity: ten digits disable it, eleven enable it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        type(R.id.et_account, "1370000000");
        assertFalse(front.findViewById(R.id.tv_send_sms).isEnabled());
        type(R.id.et_account, "13700000007");
        assertTrue(front.findViewById(R.id.tv_send_sms).isEnabled());
    }
}
