/*
 * Robolectric tests that drive the account screens as a user would, by clicking views and setting
 * field text. They then check toasts, started screens, ACache entries and the bodies the server
 * received. Checks made before any request read the latest toast at once, while results that
 * depend on the server go through waitFor or waitForToast. Fresh accounts come from newPhone and
 * are registered either through the screens or by posting straight to a page, with passwords
 * hashed by MyMd5.MD5.
 */
package com.bellenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.util.ACache;
import com.bellenor.util.MyMd5;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 18: my tab, login, register, forgot password, profile, nickname, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

	/**
	 * Works for EditText and Button ids too, since both extend TextView.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * setText notifies the field's text watchers just as typing would.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the click listener at once on the test thread; any work it hands to
	 * another thread must be waited for.
	 */
	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static ACache cache() {
		// ACache.get keeps one instance per cache folder, so this reads and writes the same store
		// as the screens.
		return ACache.get(RuntimeEnvironment.getApplication());
	}

	/** The my tab of a started app, reached as a user reaches it. */
	private static MainActivity myTab() {
		MainActivity main = startMain();
		click(main, R.id.main_ll_my);
		// The nickname view appearing in main's tree shows that the tab's content is in place.
		waitFor("the my tab", () -> main.findViewById(R.id.my_tv_nickname) != null);
		return main;
	}

	private static Login_Activity loginScreen() {
		// While logged out, the my-info row opens the login screen, and follow returns that new
		// screen.
		click(myTab(), R.id.my_ll_myinfo);
		return follow(Login_Activity.class);
	}

	/** Waits for the SMS stand-in's request to mobile and answers the code it carried. */
	private static String codeSentTo(String mobile) {
		// Matching the mobile keeps an earlier code request for another number from being taken.
		waitFor("the code", () -> lastRequest("send_message.php") != null && lastRequest("send_message.php").contains(mobile));
		// The code comes from the "code" key of the request body, which must hold exactly four
		// digits.
		Matcher code = Pattern.compile("\"code\":\"(\\d{4})\"").matcher(lastRequest("send_message.php"));
		assertTrue(code.find());
		return code.group(1);
	}

	@Test
	public void myTabShowsTheAccountAndItsLinks() throws Exception {
		MainActivity main = myTab();
		assertEquals("未登录", text(main, R.id.my_tv_nickname));
		// Logged out, favourites lead to login, while settings open anyway.
		click(main, R.id.my_ll_favorite);
		assertStarted(Login_Activity.class);
		click(main, R.id.my_ll_setting);
		assertStarted(Setting_Activity.class);

		// logIn returns the mobile of the account it signs in, and that mobile becomes the
		// nickname shown.
		String mobile = logIn();
		// Leaving the tab and coming back makes it read the signed-in account.
		click(main, R.id.main_ll_subscribe);
		waitFor("the article tab", () -> true);
		click(main, R.id.main_ll_my);
		waitFor("the mobile", () -> text(main, R.id.my_tv_nickname).equals(mobile));
		ImageView photo = (ImageView) main.findViewById(R.id.my_iv_photo);
		// Done once the photo no longer comes from the default ico_user drawable.
		waitFor("the avatar", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ico_user);
		// Logged in, the photo opens the profile screen and favourites open their own screen
		// instead of login.
		click(main, R.id.my_iv_photo);
		assertStarted(Information_Activity.class);
		click(main, R.id.my_ll_favorite);
		assertStarted(Favorite_Activity.class);
	}

	@Test
	public void loginWarnsRefusesAndLogsIn() throws Exception {
		Login_Activity login = loginScreen();
		click(login, R.id.login_bt_login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		String mobile = newPhone();
		type(login, R.id.login_et_phone, mobile);
		click(login, R.id.login_bt_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_pass, "secret");
		click(login, R.id.login_bt_login);
		// An unknown number needs the server's answer, so this toast is waited for.
		waitForToast("手机号不存在");

		// The account is registered with MD5 of "secret", and the screen's plain "secret" logs in
		// below, so the screen hashes the typed text the same way.
		String uid = post("user_register.php", "type", "1", "mobile", mobile, "password", MyMd5.MD5("secret")).getString("uid");
		type(login, R.id.login_et_pass, "wrong");
		click(login, R.id.login_bt_login);
		waitForToast("用户密码错误");
		type(login, R.id.login_et_pass, "secret");
		click(login, R.id.login_bt_login);
		waitForToast("登录成功");
		assertStarted(MainActivity.class);
		assertEquals(uid, cache().getAsString("uid"));
		assertEquals(mobile, cache().getAsString("mobile"));
		// With no nickname of its own, the account is shown by its mobile, and gender and
		// profession start as "0".
		assertEquals(mobile, cache().getAsString("nickname"));
		assertEquals("0", cache().getAsString("gender"));
		assertEquals("0", cache().getAsString("profession"));
		assertTrue(cache().getAsString("avatar").contains("get_image.php"));

		click(login, R.id.login_ll_forgetpass);
		assertStarted(ForgetPass_Activity.class);
		click(login, R.id.login_bt_register);
		assertStarted(Register_Activity.class);
		click(login, R.id.login_tv_look);
		assertStarted(MainActivity.class);
	}

	@Test
	public void registerWithTheSentCodeThenSexAndWork() throws Exception {
		click(loginScreen(), R.id.login_bt_register);
		Register_Activity register = follow(Register_Activity.class);
		String taken = newPhone();
		post("user_register.php", "type", "1", "mobile", taken, "password", MyMd5.MD5("x"));
		type(register, R.id.register_et_phone, taken);
		click(register, R.id.register_bt_vcode);
		waitForToast("该手机号已被注册");

		String mobile = newPhone();
		type(register, R.id.register_et_phone, mobile);
		click(register, R.id.register_bt_vcode);
		// The code typed below is the one the screen sent, read back from its request.
		String code = codeSentTo(mobile);
		waitForToast("验证码发送成功");
		Button codeButton = (Button) register.findViewById(R.id.register_bt_vcode);
		assertFalse(codeButton.isEnabled());
		// One second of passed time takes the label to 59, so the countdown ticks once a second.
		passTime(1000);
		assertEquals("59秒", codeButton.getText().toString());
		type(register, R.id.register_et_vcode, code);
		type(register, R.id.register_et_pass, "secret");
		type(register, R.id.register_et_repass, "secret");
		// A registration tried with no network must leave the register button usable again.
		offline(() -> click(register, R.id.register_bt_register));
		assertTrue(register.findViewById(R.id.register_bt_register).isEnabled());
		click(register, R.id.register_bt_register);
		waitForToast("注册成功");

		SelectSex_Activity sex = follow(SelectSex_Activity.class);
		click(sex, R.id.selectsex_bt_next);
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		click(sex, R.id.selectsex_iv_female);
		assertEquals(R.drawable.ico_pic_mum_yes,
				shadowOf(sex.findViewById(R.id.selectsex_iv_female).getBackground()).getCreatedFromResId());
		click(sex, R.id.selectsex_bt_next);
		SelectWork_Activity work = follow(SelectWork_Activity.class);
		click(work, R.id.selectwork_bt_done);
		assertEquals("请选择一个您的职业", ShadowToast.getTextOfLatestToast());
		click(work, R.id.selectwork_iv_stu);
		click(work, R.id.selectwork_bt_done);
		waitForToast("信息提交成功");
		assertStarted(MainActivity.class);
		// The cache keeps the chosen sex as display text but the profession as the code "2" for
		// student.
		assertEquals("女", cache().getAsString("gender"));
		assertEquals("2", cache().getAsString("profession"));

		// The server holds the same profession, read back through a direct login.
		assertEquals("2", post("user_login.php", "type", "1", "mobile", mobile, "password", MyMd5.MD5("secret"))
				.getString("profession"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
		click(loginScreen(), R.id.login_ll_forgetpass);
		ForgetPass_Activity forget = follow(ForgetPass_Activity.class);
		type(forget, R.id.forgetpass_et_phone, newPhone());
		click(forget, R.id.forgetpass_bt_vcode);
		waitForToast("该手机号尚未注册");

		String mobile = newPhone();
		post("user_register.php", "type", "1", "mobile", mobile, "password", MyMd5.MD5("old"));
		type(forget, R.id.forgetpass_et_phone, mobile);
		click(forget, R.id.forgetpass_bt_vcode);
		String code = codeSentTo(mobile);
		type(forget, R.id.forgetpass_et_vcode, code);
		click(forget, R.id.forgetpass_bt_certain);
		ResetPass_Activity reset = follow(ResetPass_Activity.class);
		assertEquals("手机号：+86  " + mobile, text(reset, R.id.resetpass_tv_phone));
		type(reset, R.id.resetpass_et_pass, "new");
		type(reset, R.id.resetpass_et_repass, "new");
		click(reset, R.id.resetpass_bt_certain);
		waitForToast("密码修改成功");
		assertTrue(reset.isFinishing());
		// Status "1" for a login with the new hash shows that the password really changed.
		assertEquals("1", post("user_login.php", "type", "1", "mobile", mobile, "password", MyMd5.MD5("new"))
				.getString("status"));
	}

	@Test
	public void badInputIsRefusedBeforeAnyRequest() {
		// Every toast here is read at once without waiting, so each refusal comes from the
		// screen's own checks.
		click(loginScreen(), R.id.login_bt_register);
		Register_Activity register = follow(Register_Activity.class);
		click(register, R.id.register_bt_vcode);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Eleven digits alone don't pass the number check.
		type(register, R.id.register_et_phone, "12345678901");
		click(register, R.id.register_bt_vcode);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		click(register, R.id.register_bt_register);
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		// A typed code is refused even though no code was ever requested here.
		type(register, R.id.register_et_vcode, "1234");
		click(register, R.id.register_bt_register);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

		// Built directly with Robolectric, skipping the navigation the other tests go through.
		ForgetPass_Activity forget = Robolectric.buildActivity(ForgetPass_Activity.class).setup().get();
		type(forget, R.id.forgetpass_et_phone, "1380000");
		click(forget, R.id.forgetpass_bt_vcode);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		click(forget, R.id.forgetpass_bt_certain);
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

		// The reset screen reads its number from the "phone" extra.
		Intent withPhone = new Intent(RuntimeEnvironment.getApplication(), ResetPass_Activity.class).putExtra("phone", "13800000000");
		ResetPass_Activity reset = Robolectric.buildActivity(ResetPass_Activity.class, withPhone).setup().get();
		click(reset, R.id.resetpass_bt_certain);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.resetpass_et_pass, "one");
		type(reset, R.id.resetpass_et_repass, "two");
		click(reset, R.id.resetpass_bt_certain);
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileChangesPhotoSexAndWork() throws Exception {
		String mobile = logIn();
		click(myTab(), R.id.my_ll_myinfo);
		Information_Activity info = follow(Information_Activity.class);
		assertEquals(mobile, text(info, R.id.information_tv_nickname));
		assertEquals("男", text(info, R.id.information_tv_sex));
		assertEquals("未定义", text(info, R.id.information_tv_work));
		ShadowActivity screen = shadowOf(info);

		// The first pass answers the gallery pick and then the crop it leads to.
		click(info, R.id.information_ll_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_information_fromphoto).performClick();
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		// A crop that answers without a picture leaves the photo as it was.
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());

		click(info, R.id.information_ll_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_information_fromphoto).performClick();
		Intent pick = screen.getNextStartedActivityForResult().intent;
		// The gallery choice starts ACTION_PICK for a result.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		cropAndUpload(screen);

		// The camera path needs mounted external storage and a MediaStore provider, which
		// MediaScanner supplies.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(info, R.id.information_ll_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_information_takephoto).performClick();
		Intent camera = screen.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		screen.receiveResult(camera, Activity.RESULT_OK, new Intent());
		cropAndUpload(screen);

		click(info, R.id.information_ll_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_information_felman).performClick();
		waitForToast("性别修改成功");
		assertEquals("女", text(info, R.id.information_tv_sex));
		// The screen shows the chosen sex as text while the request sends gender "2".
		assertTrue(lastRequest("user_profile.php").contains("\"gender\":\"2\""));

		click(info, R.id.information_ll_work);
		SelectWork_Activity work = follow(SelectWork_Activity.class);
		// Reached from the profile, the done button carries this label.
		assertEquals("确定", text(work, R.id.selectwork_bt_done));
		click(work, R.id.selectwork_iv_retire);
		click(work, R.id.selectwork_bt_done);
		waitForToast("信息提交成功");
		assertTrue(work.isFinishing());
		// Retired is stored as profession "4", and the work screen closes itself.
		assertEquals("4", cache().getAsString("profession"));
	}

	/** The system's media scanner, which the camera intent's file URI goes through. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Every call, whatever its method, answers the same image URI under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers the crop that the screen asked for with a picture, and waits for its upload. */
	private static void cropAndUpload(ShadowActivity screen) {
		Intent crop = screen.getNextStartedActivityForResult().intent;
		// After a pick or a capture, the screen must ask for the crop action.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Kept so the last check can show that the avatar really changed.
		String before = cache().getAsString("avatar");
		// Both passes wait for the same toast, so clearing old toasts keeps the first upload's
		// toast from satisfying the second wait.
		ShadowToast.reset();
		screen.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		waitForToast("头像修改成功");
		assertTrue(cache().getAsString("avatar").contains("id=avatar"));
		assertFalse(cache().getAsString("avatar").equals(before));
	}

	@Test
	public void nicknameIsClearedCheckedAndSaved() throws Exception {
		String mobile = logIn();
		click(myTab(), R.id.my_ll_myinfo);
		click(follow(Information_Activity.class), R.id.information_ll_nikename);
		ChangeName_Activity change = follow(ChangeName_Activity.class);
		View clear = change.findViewById(R.id.changename_bt_clear);
		assertEquals(View.GONE, clear.getVisibility());
		// Spaces alone show the clear button, yet they are refused as content.
		type(change, R.id.changename_et_newname, "  ");
		assertEquals(View.VISIBLE, clear.getVisibility());
		click(change, R.id.changename_bt_certain);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		click(change, R.id.changename_bt_clear);
		assertEquals(View.GONE, clear.getVisibility());

		// Submitting the current nickname, here the mobile, reports success and closes the screen
		// without sending any request.
		type(change, R.id.changename_et_newname, mobile);
		int requests = server.getRequests().size();
		click(change, R.id.changename_bt_certain);
		waitForToast("昵称修改成功");
		assertTrue(change.isFinishing());
		assertEquals(requests, server.getRequests().size());

		ChangeName_Activity again = Robolectric.buildActivity(ChangeName_Activity.class).setup().get();
		type(again, R.id.changename_et_newname, "小明");
		click(again, R.id.changename_bt_certain);
		// This toast would match the earlier one, so finishing is what marks the save.
		waitFor("the save", () -> again.isFinishing());
		assertEquals("小明", text(Robolectric.buildActivity(Information_Activity.class).setup().get(),
				R.id.information_tv_nickname));
		// The server has the name too; logIn's account uses the password "secret".
		assertEquals("小明", post("user_login.php", "type", "1", "mobile", mobile, "password", MyMd5.MD5("secret"))
				.getString("nickname"));
	}

	@Test
	public void settingsLoggedOutAndInWithLogout() throws Exception {
		MainActivity main = myTab();
		click(main, R.id.my_ll_setting);
		Setting_Activity out = follow(Setting_Activity.class);
		assertEquals("未登录", text(out, R.id.setting_tv_phone));
		assertEquals(View.GONE, out.findViewById(R.id.setting_ll_logout).getVisibility());
		click(out, R.id.setting_ll_pass);
		assertStarted(Login_Activity.class);

		String mobile = logIn();
		click(main, R.id.my_ll_setting);
		Setting_Activity in = follow(Setting_Activity.class);
		assertEquals(mobile, text(in, R.id.setting_tv_phone));
		assertEquals(View.VISIBLE, in.findViewById(R.id.setting_ll_logout).getVisibility());
		click(in, R.id.setting_ll_pass);
		// Logged in, the password row starts a screen carrying the mobile as "phone", read from
		// the application's queue of started activities.
		Intent reset = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(mobile, reset.getStringExtra("phone"));
		click(in, R.id.setting_ll_clean);
		assertEquals("0.0M", text(in, R.id.setting_tv_clean));

		click(in, R.id.setting_ll_about);
		assertStarted(About_Activity.class);

		click(in, R.id.setting_ll_logout);
		// Logout drops uid from the cache and sends type "2" to user_login.php.
		waitFor("the logout", () -> cache().getAsString("uid") == null);
		assertTrue(lastRequest("user_login.php").contains("\"type\":\"2\""));
		assertStarted(Login_Activity.class);
		assertTrue(in.isFinishing());
		// Both the settings screen and main end, not only the screen that was clicked.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutLoadsItsPage() {
		click(myTab(), R.id.my_ll_setting);
		click(follow(Setting_Activity.class), R.id.setting_ll_about);
		About_Activity about = follow(About_Activity.class);
		WebView web = (WebView) about.findViewById(R.id.about_wv_web);
		assertEquals("http://www.company.example/about-us", shadowOf(web).getLastLoadedUrl());
		click(about, R.id.about_tv_back);
		assertTrue(about.isFinishing());
	}
}
