package com.brinofen.mwuaah;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;
import com.brinofen.mwuaah.util.OAuthConstant;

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

	@After
	public void stopServer() {
		server.stop();
	}
}
