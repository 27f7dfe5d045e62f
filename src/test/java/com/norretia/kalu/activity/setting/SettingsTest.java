/*
 * Drives the settings list, reached from the main screen's setup button, through registering,
 * logging in and out, feedback, help and about. Each row tap opens a page that the test fills and
 * submits. Rows sit at fixed positions: 0 login or logout, 1 register, 2 help, 3 feedback, 4
 * about. submit waits for the page to settle and returns the toast it left, so each assertion
 * reads either a field check's message or the server's reply.
 */
package com.norretia.kalu.activity.setting;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.SettingAdapterModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Counts across every test in the run and is never reset, so no two tests register the same
     * logon id on Phone.server.
     */
    private static int accounts;

    private ListView settings;
    private String email;
    private String phone;

    @Before
    public void setUp() throws Exception {
        Phone.start(true);
        MainOptActivity main = Robolectric.buildActivity(MainOptActivity.class).setup().get();
        main.findViewById(R.id.sys_setup_btn).performClick();
        Phone.run(100);
        settings = main.findViewById(R.id.frag_sys_setup_setting_list);
        email = "user" + (++accounts) + "@example.com";
        phone = "1380013" + (8000 + accounts);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < settings.getCount(); i++) {
            SettingAdapterModel model = (SettingAdapterModel) settings.getItemAtPosition(i);
            rows.add(model.getName() + "|" + model.getDescription());
        }
        return rows;
    }

    /** Taps the settings row and returns the page it opened. */
    private <T extends Activity> T open(int position) throws Exception {
        // The position is passed as both position and id. Phone.next() then returns whatever
        // activity the tap started, cast to the caller's type.
        settings.performItemClick(Phone.row(settings, position), position, position);
        return Phone.next();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Taps the button and returns the toast it gave, waiting for the server's answer. */
    private static String submit(Activity page, int id) throws Exception {
        // Clearing toasts first makes the return value null when the click produced none, instead
        // of an older toast.
        ShadowToast.reset();
        Button button = page.findViewById(id);
        button.performClick();
        // The wait ends when the button is enabled again or the page is closing, which covers both
        // a refused request and one that succeeded and finished the page.
        Phone.await(() -> button.isEnabled() || page.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private CreateUserActivity register(String password) throws Exception {
        // Row 1 opens registration. Both password fields get the same value, so only a field the
        // caller overwrites afterwards can be at fault.
        CreateUserActivity page = open(1);
        type(page, R.id.frag_sys_setup_register_email, email);
        type(page, R.id.frag_sys_setup_register_phone, phone);
        type(page, R.id.frag_sys_setup_register_password, password);
        type(page, R.id.frag_sys_setup_register_password_confirm, password);
        return page;
    }

    @Test
    public void registeringLogsInAndATakenLogonIdShowsTheServersMessage() throws Exception {
        assertEquals(List.of("登录|登录可以获得更多服务", "注册|", "帮助|", "反馈|", "关于|"), rows());
        CreateUserActivity page = register("secret1");
        submit(page, R.id.frag_sys_setup_register_submit_btn);
        assertTrue(page.isFinishing());
        assertEquals(email + "|已登录", rows().get(0));
        assertTrue(open(0) instanceof LogoutActivity);

        // A fresh page with the same email and no phone reaches the server, which refuses it; the
        // page stays open.
        page = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        type(page, R.id.frag_sys_setup_register_email, email);
        type(page, R.id.frag_sys_setup_register_password, "another");
        type(page, R.id.frag_sys_setup_register_password_confirm, "another");
        assertEquals("该账号已被注册", submit(page, R.id.frag_sys_setup_register_submit_btn));
        assertFalse(page.isFinishing());
    }

    @Test
    public void registrationChecksEachFieldAndSendsNothingOnAFault() throws Exception {
        CreateUserActivity page = register("secret1");
        // Field ids are kept as strings so that id, input and expected toast share one array. Each
        // row breaks one check: a blank email, a seven-digit phone, an email without "@", a
        // five-character password, or a confirmation that differs.
        String[][] faults = {
                {"" + R.id.frag_sys_setup_register_email, " ", "请输入email"},
                {"" + R.id.frag_sys_setup_register_phone, "1380013", "请输入11位电话号."},
                {"" + R.id.frag_sys_setup_register_email, "user.example.com", "email格式不正确."},
                {"" + R.id.frag_sys_setup_register_password, "12345", "请输入密码，最少6位，最多20位."},
                {"" + R.id.frag_sys_setup_register_password, "secret2", "密码确认和密码不一致."},
        };
        for (String[] fault : faults) {
            // A freshly filled form per fault makes the listed field the only bad one, so the
            // toast names exactly that check.
            page = register("secret1");
            type(page, Integer.parseInt(fault[0]), fault[1]);
            assertEquals(fault[2], submit(page, R.id.frag_sys_setup_register_submit_btn));
        }
        page = register("secret1");
        // An empty phone is accepted, so the same form with no phone registers and closes the
        // page.
        type(page, R.id.frag_sys_setup_register_phone, "");
        submit(page, R.id.frag_sys_setup_register_submit_btn);
        assertTrue(page.isFinishing());
    }

    @Test
    public void logsInWithTheRightPasswordOnlyAndLogsOutAgain() throws Exception {
        submit(register("secret1"), R.id.frag_sys_setup_register_submit_btn);
        open(0).findViewById(R.id.frag_sys_setup_logout_submit_btn).performClick();
        Phone.await(() -> settings.getCount() == 5);

        LoginActivity login = open(0);
        // The empty id and the empty password are refused one at a time, id first. Only with both
        // filled does the request get the server's wrong-password message.
        assertEquals("请输入邮箱或手机号", submit(login, R.id.frag_sys_setup_login_submit_btn));
        type(login, R.id.frag_sys_setup_login_id, email);
        assertEquals("请输入密码", submit(login, R.id.frag_sys_setup_login_submit_btn));
        type(login, R.id.frag_sys_setup_login_password, "wrong1");
        assertEquals("用户名或密码错误.", submit(login, R.id.frag_sys_setup_login_submit_btn));

        ConnectivityManager connectivity = login.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved and then cleared, so this login is refused for want of a
        // connection. It is put back before the next login, which would otherwise fail the same
        // way.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(login, R.id.frag_sys_setup_login_password, "secret1");
        assertEquals("网络连接不可用，请检查您的网络，然后重试.", submit(login, R.id.frag_sys_setup_login_submit_btn));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A new login page with the phone number as id shows that either id logs in to the same
        // account.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.frag_sys_setup_login_id, phone);
        type(login, R.id.frag_sys_setup_login_password, "secret1");
        submit(login, R.id.frag_sys_setup_login_submit_btn);
        assertTrue(login.isFinishing());
        assertEquals(email + "|已登录", rows().get(0));

        LogoutActivity logout = open(0);
        assertEquals(email, ((TextView) logout.findViewById(R.id.frag_sys_setup_logout_nickname)).getText().toString());
        submit(logout, R.id.frag_sys_setup_logout_submit_btn);
        assertTrue(logout.isFinishing());
        assertEquals(List.of("登录|登录可以获得更多服务", "注册|"), rows().subList(0, 2));
    }

    @Test
    public void feedbackTakesOneToFiveHundredCharactersAndThanksOnceSaved() throws Exception {
        FeedbackActivity page = open(3);
        assertEquals("反馈内容长度在1-500字符之间.", submit(page, R.id.frag_sys_setup_feedback_submit));
        // 501 characters is one past the 500 limit and gets the same message as an empty text.
        type(page, R.id.frag_sys_setup_feedback_content, "好".repeat(501));
        assertEquals("反馈内容长度在1-500字符之间.", submit(page, R.id.frag_sys_setup_feedback_submit));

        String server = System.getProperty("norretia.http.host");
        // The host property points at a local address where the request fails, giving the failure
        // toast. It is restored afterwards so the next submission reaches Phone.server.
        System.setProperty("norretia.http.host", "http://127.0.0.1:9");
        type(page, R.id.frag_sys_setup_feedback_content, "  很好用 " + email);
        assertEquals("提交反馈失败，请稍后重试.", submit(page, R.id.frag_sys_setup_feedback_submit));
        System.setProperty("norretia.http.host", server);

        Button button = page.findViewById(R.id.frag_sys_setup_feedback_submit);
        button.performClick();
        // A saved feedback disables the content field and the button and changes the button's
        // text, so the wait watches the field rather than a toast.
        Phone.await(() -> !page.findViewById(R.id.frag_sys_setup_feedback_content).isEnabled());
        assertEquals("谢谢您.信息已反馈.", button.getText().toString());
        assertFalse(button.isEnabled());
        assertTrue(Phone.server.getFeedback().contains("很好用 " + email));
    }

    @Test
    public void helpAndAboutShowTheirPagesUnderTheTitleBarWhoseReturnLabelClosesThem() throws Exception {
        String[] pages = {"file:///android_asset/static/help.html", "file:///android_asset/static/about.html"};
        for (int i = 0; i < 2; i++) {
            // Positions 2 and 4 open help and about, each showing an asset page in a WebView.
            Activity page = open(2 + 2 * i);
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.frag_sys_setup_static_html)).getLastLoadedUrl());
            TextView back = page.findViewById(R.id.title_bar_return);
            assertEquals(android.view.View.VISIBLE, back.getVisibility());
            back.performClick();
            assertTrue(page.isFinishing());
        }
    }
}
