/*
 * Runs LoginActivity and FindDetailActivity against the inherited server and checks what a sign-in
 * stores and what a password reset changes. tryLogin builds a fresh sign-in screen on each call,
 * fills both fields and clicks, leaving the caller to wait for the outcome. signIn() from the base
 * class covers the full successful path. Results are read from the localusers SharedPreferences,
 * from toasts and from recorded launches.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.example.beibeistudent.util.CustomerHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, reset a password. */
public class LoginTest extends ServerTestBase {

	/** Types into the sign-in screen and presses the button; returns the screen. */
	private Activity tryLogin(String account, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_account)).setText(account);
		((EditText) login.findViewById(R.id.activity_login_pwd)).setText(password);
		login.findViewById(R.id.activity_login_login).performClick();
		return login;
	}

	@Test
	public void signInStoresUserAndOpensHome() {
		signIn();
		// After signIn() the localusers preferences hold the user's id, account, stored password,
		// the server's files/ URL, and the head picture and balance from the reply.
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("localusers", Context.MODE_PRIVATE);
		assertEquals("1", p.getString("userid", null));
		assertEquals("13800000001", p.getString("account", null));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", p.getString("userpwd", null));
		assertEquals(server.address() + "files/", p.getString("url", null));
		assertEquals("head1.png", p.getString("headPicture", null));
		assertEquals("500.00", p.getString("balance", null));
	}

	@Test
	public void wrongPasswordIsRefused() {
		Activity login = tryLogin("13800000001", "000000");
		// A wrong password ends in a toast. No screen is started and the sign-in screen stays
		// open.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetPasswordSignsIn() {
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("localusers", Context.MODE_PRIVATE);
		// The place values are written before the reset, so the end of the test can show that the
		// reset leaves them in place.
		p.edit().putString("latitude", "39.99").putString("longitude", "116.31").putString("location", "北京市海淀区").commit();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_account)).setText("13800000001");
		// The forgotten-password link passes the typed account on as phone.
		login.findViewById(R.id.activity_login_forgetpwd).performClick();
		Intent reset = shadowOf(login).getNextStartedActivity();
		assertEquals("13800000001", reset.getStringExtra("phone"));

		Activity find = Robolectric.buildActivity(FindDetailActivity.class, reset).setup().get();
		((EditText) find.findViewById(R.id.finddetailpwd_newpwd)).setText("654321");
		((EditText) find.findViewById(R.id.finddetailpwd_newpwd1)).setText("654320");
		// Two different new passwords are refused with a toast right after the click, with no wait
		// for a reply.
		find.findViewById(R.id.finddetailpwd_ensure).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.finddetailpwd_newpwd1)).setText("654321");
		// a reply that is no envelope closes the progress dialog and says so
		answerGarbage();
		find.findViewById(R.id.finddetailpwd_ensure).performClick();
		waitFor(() -> "服务器好像不给力，请稍等".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The client is pointed at the test server again before the third try.
		CustomerHttpClient.setServer(server.address());
		find.findViewById(R.id.finddetailpwd_ensure).performClick();
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		// A successful reset returns to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		// the stored place outlives the reset
		assertEquals("39.99", p.getString("latitude", null));
		assertEquals("116.31", p.getString("longitude", null));
		assertEquals("北京市海淀区", p.getString("location", null));

		// The new password signs in. After the toasts are cleared, the old password brings a toast
		// and no launch.
		signIn("13800000001", "654321");
		ShadowToast.reset();
		Activity old = tryLogin("13800000001", "123456");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(old).getNextStartedActivity());
	}
}
