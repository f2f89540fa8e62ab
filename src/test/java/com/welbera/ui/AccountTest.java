/*
 * Drives login, registration and the forgotten-password screen against the backend. The tests
 * check toasts, the user written to shared preferences, and the backend's member records. Empty or
 * mismatched fields are refused on the screen before any request, so those toasts are read right
 * after the click. Server answers arrive later and are waited for. A successful login binds the
 * device name kept under XMPP_USERNAME to that member, and a failed one binds nothing.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.Button;

import com.welbera.custom.CreateCode;
import com.welbera.entry.UserData;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		backend();
	}

	@Test
	public void logInStoresTheMemberWithCourierFlagAndBindsTheDeviceOnlyOnSuccess() {
		// Seeds the device name that the login flow later sends to the backend as the member's
		// deviceID.
		RuntimeEnvironment.getApplication().getSharedPreferences("client_preferences", 0).edit()
				.putString("XMPP_USERNAME", "device-7").commit();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.edit_name, "13800000001");
		type(login, R.id.edit_pwd, "wrong");
		click(login, R.id.btn_submit);
		// The wrong password keeps the activity open, so the same screen is used for the second
		// attempt.
		waitForToast("用户名或密码错误");
		type(login, R.id.edit_name, "13800000002");
		type(login, R.id.edit_pwd, "123456");
		click(login, R.id.btn_submit);
		// A successful login finishes the activity; that is the signal the reply has been handled.
		waitUntil(login::isFinishing);
		UserData user = AppSharePreferencesUtil.getUserInfo(RuntimeEnvironment.getApplication(), false);
		assertEquals(2, user.getUid());
		// Member 13800000002 is a courier in the backend's data, and the saved user carries that
		// flag.
		assertTrue(user.isKudiyuan());
		assertEquals("13800000002", user.getUsername());
		// The device binding can land after the screen has finished, so the backend is polled for
		// it.
		waitUntil(() -> "device-7".equals(backend().find("members", "memberCode", "13800000002").optString("deviceID")));
		// optString returns "" when the field is missing, so this holds whether the failed
		// member's deviceID was never set or was left empty.
		assertEquals("", backend().find("members", "memberCode", "13800000001").optString("deviceID"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Both empty-field checks happen before any request, so no wait is needed for these
		// toasts.
		click(login, R.id.btn_submit);
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_name, "13800000001");
		click(login, R.id.btn_submit);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_pwd, "wrong");
		click(login, R.id.btn_submit);
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		// A failed login saves no user, so getUserInfo still gives null.
		assertNull(AppSharePreferencesUtil.getUserInfo(login, false));
	}

	@Test
	public void registerWithTheSmsCodeThenLogInWhileAWrongCodeOrARefusalKeepsTheForm() throws Exception {
		RegistActivity regist = Robolectric.setupActivity(RegistActivity.class);
		type(regist, R.id.edit_name, "13900000009");
		type(regist, R.id.edit_pwd, "secret");
		click(regist, R.id.require_code);
		Button code = (Button) regist.findViewById(R.id.require_code);
		// The button's label changes once sending starts, and the button stops taking clicks so
		// the code cannot be requested twice.
		waitUntil(() -> code.getText().toString().startsWith("正在发送验证码"));
		assertFalse(code.isClickable());
		// This number differs from the code the backend sent; the mismatch is caught on the screen
		// and the toast is read straight away.
		type(regist, R.id.yanzhema, "12345678901");
		click(regist, R.id.btn_submit);
		assertEquals("请检查验证码是否一致", ShadowToast.getTextOfLatestToast());
		// The backend keeps each code it sends under the phone number, which gives the test the
		// right code to type.
		String sent = backend().data.getJSONObject("smsCodes").getString("13900000009");
		type(regist, R.id.yanzhema, sent);
		click(regist, R.id.btn_submit);
		waitUntil(regist::isFinishing);
		// A completed registration opens the login screen and finishes the form.
		assertEquals(LoginActivity.class.getName(), started(regist).getComponent().getClassName());
		JSONObject member = backend().find("members", "memberCode", "13900000009");
		// The member is stored with this fixed hash, not with the password as typed.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", member.getString("password"));

		// A fresh form: asking for a code for a number that is already registered is refused, with
		// no code sent.
		RegistActivity again = Robolectric.setupActivity(RegistActivity.class);
		type(again, R.id.edit_name, "13900000009");
		click(again, R.id.require_code);
		waitForToast("该手机号已注册，请登录！");
		type(again, R.id.edit_name, "13900000010");
		type(again, R.id.edit_pwd, "secret");
		click(again, R.id.require_code);
		waitUntil(() -> backend().data.getJSONObject("smsCodes").has("13900000010"));
		// The member is inserted after the code was sent, so the submit below hits a number the
		// server now sees as registered and refuses it.
		backend().table("members").put(new JSONObject().put("uid", backend().nextId("members", "uid")).put("memberCode", "13900000010")
				.put("password", "e14fcd72fc01736928c70c08a0328de5").put("kudiyuan", false).put("userType", false));
		type(again, R.id.yanzhema, backend().data.getJSONObject("smsCodes").getString("13900000010"));
		click(again, R.id.btn_submit);
		waitForToast("该手机号已注册或验证码有误");
		// A refusal from the server leaves the form open.
		assertFalse(again.isFinishing());
		// The agreement link still opens its screen on the form that stayed open.
		click(again, R.id.textxieyi);
		assertEquals(UserProtocolActivity.class.getName(), started(again).getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordNeedsTheDrawnCaptcha() {
		ForgetPwdActivity forget = Robolectric.setupActivity(ForgetPwdActivity.class);
		type(forget, R.id.edit_name, "13800000001");
		type(forget, R.id.edit_yzm, "wrong");
		click(forget, R.id.btn_submit);
		assertEquals("验证码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		// CreateCode's current code is the one drawn on screen; typing it passes the local check,
		// so the request goes to the server.
		type(forget, R.id.edit_yzm, CreateCode.getInstance().getCode());
		click(forget, R.id.btn_submit);
		waitForToast("密码已通过短信发送到您的手机");
	}
}
