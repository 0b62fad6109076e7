/*
 * stubs.AppStart: the local start of the app (README, "Start"). It plays the phone's part only (stubs.Phone):
 * it starts the stubs.StubServer on loopback, launches SplashActivity under Robolectric as a launcher would,
 * and prints each screen the app reaches and what it shows. Where a person would act, it types and taps as
 * that person: through the help pages, an account and a password, the login button, a pull on the empty
 * home list. Before the app starts, a second client (another phone) signs in as laowang and posts, and the
 * account the user will sign in with follows laowang, so the home tab has a friends timeline to show.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.main.SplashActivity;

import zendetec.Paging;
import zendetec.Weibo;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	static final String ACCOUNT = "xiaoming", PASSWORD = "xm123456";

	@Test
	public void start() throws Exception {
		Phone.verbose = true;
		StubServer server = StubServer.start();
		try {
			run();
		} finally {
			Phone.endProcess();
			server.stop();
			Phone.verbose = false;
		}
	}

	/** The first start and the next one; returns what the home tab of the next start shows. */
	public static String run() throws Exception {
		Phone.reset();
		otherPhone();
		say("first start");
		Activity screen = firstStart(ACCOUNT, PASSWORD);
		say("pulling down the home tab's empty list to load it");
		pull(screen);
		say(Phone.describe(screen));
		Phone.close();
		say("second start");
		Phone.launch(SplashActivity.class);
		screen = Phone.next(30000);
		Activity main = screen;
		// the home tab shows what the first start stored
		if (!Phone.waitFor(30000, () -> hasRows(main.getWindow().getDecorView()))) {
			throw new IllegalStateException("the home tab shows no statuses:\n" + Phone.describe(screen));
		}
		String home = Phone.describe(screen);
		say(home);
		return home;
	}

	/** The first start, as a person goes: the help pages, the account and password, the login button; returns MainActivity. */
	public static Activity firstStart(String account, String password) throws Exception {
		return login(toLogin(), account, password);
	}

	/** The first start up to the login screen: the splash, then the help pages tapped through. */
	public static Activity toLogin() throws Exception {
		Phone.launch(SplashActivity.class);
		Activity screen = Phone.next(30000);
		while (screen.getClass().getSimpleName().equals("HelpActivity")) {
			// a person taps through the help pages until they close
			View button = lastClickable(screen.getWindow().getDecorView());
			if (button == null || !button.performClick()) {
				throw new IllegalStateException("the help pages cannot be left");
			}
			Activity after = Phone.nextOrNull(500);
			if (after == null) {
				say("tapped " + (button instanceof android.widget.TextView ? ((android.widget.TextView) button).getText() : "")
						+ "; " + Phone.describe(screen));
			}
			screen = after != null ? after : screen;
		}
		return screen;
	}

	/** Types the account and password on the login screen and taps its button; returns MainActivity. */
	public static Activity login(Activity screen, String account, String password) throws Exception {
		say("typing " + account + " and a password, tapping the login button");
		typeAndLogin(screen, account, password);
		return Phone.next(30000);
	}

	/** Types account and password into LoginActivity as a person would and taps its login button. */
	public static void typeAndLogin(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.userNameEditText)).setText(account);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginImageButton).performClick();
	}

	/** A pull down on the home tab's list of MainActivity, which loads it from the server; waits for its rows. */
	public static void pull(Activity screen) throws Exception {
		pull(((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.update_date_inner));
		if (!Phone.waitFor(30000, () -> hasRows(screen.getWindow().getDecorView()))) {
			throw new IllegalStateException("the pull loaded nothing:\n" + Phone.describe(screen));
		}
	}

	/** A finger pulls the view down, as on an empty list to load it, once the list shows that panel. */
	public static void pull(View panel) throws Exception {
		if (!Phone.waitFor(30000, panel::isShown)) {
			throw new IllegalStateException("the list shows no panel to pull");
		}
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** Another phone: laowang posts twice, and the account the user will sign in with follows laowang. */
	static void otherPhone() throws Exception {
		Weibo laowang = new Weibo();
		long laowangId = signIn(laowang, "laowang", "lw123456");
		laowang.updateStatus("今天天气不错");
		laowang.updateStatus("晚上一起吃饭吗？");
		Weibo xiaoming = new Weibo();
		signIn(xiaoming, ACCOUNT, PASSWORD);
		xiaoming.createFriendshipByUserid("" + laowangId);
		say("server: laowang posted " + laowang.getFriendsTimeline(new Paging(1)).size() + " statuses; "
				+ ACCOUNT + " follows laowang");
	}

	public static long signIn(Weibo weibo, String account, String password) throws Exception {
		weibo.setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);
		weibo.getOAuthRequestToken("Weibo://LoginActivity");
		zendetec.http.AccessToken token = weibo.getXAuthAccessToken(account, password, "client_auth");
		weibo.setOAuthAccessToken(token.getToken(), token.getTokenSecret());
		return token.getUserId();
	}

	/** Whether the view shows a list with rows besides its header and footer. */
	static boolean hasRows(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			return l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount();
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (hasRows(((android.view.ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static View lastClickable(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = lastClickable(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
			return null;
		}
		return v.hasOnClickListeners() ? v : null;
	}

	static void say(String s) {
		if (Phone.verbose) {
			System.out.println(s.startsWith("[start]") ? s : "[start] " + s);
		}
	}
}
