package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Paging;
import zendetec.Status;
import zendetec.Weibo;

public class ComposerTest extends AppTest {
	Weibo other;
	Activity main;

	/** Signs in through the app's own screens; returns the home tab with its list loaded. */
	Activity homeTab() throws Exception {
		main = AppStart.firstStart("xiaoming", "xm123456");
		Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		return home;
	}

	List<Status> posted() throws Exception {
		other = new Weibo();
		long id = AppStart.signIn(other, "xiaoming", "xm123456");
		return other.getUserTimeline("" + id, new Paging(1));
	}

	@Test
	public void textStatusWithAndWithoutLocationAndItsChecks() throws Exception {
		Activity home = homeTab();
		Activity blog = compose(home);
		send(blog);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(blog, new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", text(blog, R.id.showWordDateTextView));
		send(blog);
		assertEquals("超过140字限制", ShadowToast.getTextOfLatestToast());

		// no network: the failure dialog offers a retry, which sends once the network is back
		type(blog, "今天第一条");
		ConnectivityManager cm = (ConnectivityManager) blog.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		send(blog);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接失败，请检查网络", shadowOf(offline).getMessage().toString());
		shadowOf(cm).setActiveNetworkInfo(net);
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.waitFor(5000, blog::isFinishing));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// with the location the phone finds
		blog = compose(home);
		type(blog, "我在这里");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		blog.findViewById(R.id.imageView6).performClick();
		shadowOf((LocationManager) blog.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Phone.idle();
		assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, blog.findViewById(R.id.locationImageView).getVisibility());
		send(blog);
		assertTrue(Phone.waitFor(5000, blog::isFinishing));

		// the same text again: the server refuses it and the dialog says why
		blog = compose(home);
		type(blog, "我在这里");
		send(blog);
		assertTrue(Phone.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != offline
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		assertEquals("不能重复发布相同内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!blog.isFinishing());

		// feedback from the More tab: the composer opens addressed to the makers, with the version
		Phone.close();
		main.findViewById(R.id.rb_more).performClick();
		Activity more = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		more.findViewById(R.id.btn_suggestion).performClick();
		blog = Phone.next(5000);
		String to = "@么哇(1.0,android" + Build.VERSION.RELEASE + ",gprs,cmwap):";
		assertEquals(to, text(blog, R.id.blogEditText));
		((EditText) blog.findViewById(R.id.blogEditText)).append("声音太小");
		send(blog);
		assertTrue(Phone.waitFor(5000, blog::isFinishing));

		List<Status> posted = posted();
		assertEquals(3, posted.size());
		assertEquals(to + "声音太小", posted.remove(0).getText());
		assertEquals("我在这里", posted.get(0).getText());
		assertEquals(31.23, posted.get(0).getLatitude(), 1e-6);
		assertEquals(121.47, posted.get(0).getLongitude(), 1e-6);
		assertEquals("今天第一条", posted.get(1).getText());
		assertEquals(0, posted.get(1).getLatitude(), 0);
	}

	Activity compose(Activity home) throws Exception {
		home.findViewById(R.id.btn_title_left).performClick();
		return Phone.next(5000);
	}

	static void send(Activity blog) {
		blog.findViewById(R.id.btn_title_right).performClick();
		Phone.idle();
	}

	static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.blogEditText)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
