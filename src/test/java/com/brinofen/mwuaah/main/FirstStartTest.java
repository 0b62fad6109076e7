/*
 * Runs a whole first start and checks the screens Phone.path recorded in order: splash, help,
 * login and main, then a second splash that goes straight to main because the sign-in was kept.
 */
package com.brinofen.mwuaah.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.brinofen.mwuaah.AppTest;

import stubs.AppStart;
import stubs.Phone;

public class FirstStartTest extends AppTest {
	@Test
	public void helpThenLoginReachTheFriendsTimelineAndTheNextStartGoesStraightToMain() throws Exception {
		// The returned text is the home screen's content, which must show the seeded friend's
		// statuses.
		String home = AppStart.run();
		assertEquals(asList("SplashActivity", "HelpActivity", "LoginActivity", "MainActivity", "SplashActivity",
				"MainActivity"), Phone.path);
		assertTrue(home, home.contains("laowang") && home.contains("今天天气不错") && home.contains("晚上一起吃饭吗？"));
	}
}
