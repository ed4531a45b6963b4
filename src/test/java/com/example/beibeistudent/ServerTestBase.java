/*
 * Shared base for the app's Robolectric tests. It starts one StubServer per test class, points
 * CustomerHttpClient at it before each test, and offers helpers that sign in and pump the main
 * looper. The server and the uncaught list are static and shared by every test in a class. reset()
 * at the start of each test is what keeps tests apart.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.beibeistudent.util.CustomerHttpClient;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Starts the backend stand-in once per test class on a free loopback port, points the app's
 * server setting at it, and gives each test fresh server state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static StubServer server;
	/** What the app's background threads threw and nobody caught; on a phone each one ends the app. */
	protected static final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the system choose a free port, and address() then reports the real one.
		server = new StubServer(0);
		server.start();
		// Installed for the whole JVM, so exceptions from the app's worker threads land in
		// uncaught instead of being lost; the handler stays set after the class ends.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			uncaught.add(e);
			e.printStackTrace();
		});
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		// The server state is reset, then the address is restored, since a previous test may have
		// left answerGarbage or another address in place. Only then is the exception list cleared.
		server.reset();
		CustomerHttpClient.setServer(server.address());
		uncaught.clear();
	}

	/** Points the app at an address that answers every request with a body that is no reply envelope. */
	protected static void answerGarbage() {
		CustomerHttpClient.setServer(server.address() + "files/book1001.pdf");
	}

	/** Signs in through LoginActivity, as the user does, and returns the home screen it opens. */
	protected static Intent signIn(String account, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_account)).setText(account);
		((EditText) login.findViewById(R.id.activity_login_pwd)).setText(password);
		login.findViewById(R.id.activity_login_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		return home;
	}

	/** Signs in as the seeded user 1. */
	protected static Intent signIn() {
		// The account and password match a user seeded on the server.
		return signIn("13800000001", "123456");
	}

	/** Runs the main looper, advancing its clock, until the condition holds; fails after 15 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// Wall-clock time bounds the wait, because idle() both sleeps for real and advances the
		// looper's clock.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			idle(50);
		}
	}

	/** Lets background threads work for a while and runs what they posted to the main looper. */
	protected static void idle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The sleep gives worker threads real time. idleFor then moves the paused main looper's
		// clock by the same amount, so posts and delayed messages due in that window run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
