package com.brinofen.mwuaah;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.widget.EditText;

import com.brinofen.mwuaah.main.SplashActivity;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;
import com.brinofen.mwuaah.util.OAuthConstant;

import stubs.AppStart;
import stubs.Phone;
import stubs.StubServer;

/** A fresh app (as a new process would have it) on a fresh phone, against a fresh stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void freshApp() throws Exception {
		ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(OAuthConstant.class, "instance", null);
		ConfigHelper.LoginUserID = null;
		ConfigHelper.bShowAny = false;
		ConfigHelper.IsLocalRegSuc = false;
		ConfigHelper.bExitClearMemory = false;
		Phone.reset();
		server = StubServer.start();
	}

	/**
	 * A first start as a person makes it: splash, help pages tapped through, account and password
	 * typed, login tapped. Returns MainActivity.
	 */
	protected static Activity signIn(String account, String password) throws Exception {
		Phone.launch(SplashActivity.class);
		Activity screen = Phone.next(10000);
		while (screen.getClass().getSimpleName().equals("HelpActivity")) {
			AppStart.lastClickable(screen.getWindow().getDecorView()).performClick();
			Activity after = Phone.nextOrNull(500);
			screen = after != null ? after : screen;
		}
		((EditText) screen.findViewById(R.id.userNameEditText)).setText(account);
		((EditText) screen.findViewById(R.id.passwordEditText)).setText(password);
		screen.findViewById(R.id.loginImageButton).performClick();
		return Phone.next(20000);
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
