/*
 * Shares a timeline status by message from its detail screen: a picture status goes as MMS and a
 * text status as SMS, each to a number picked from the stub contacts. The contacts cover one
 * number written with dashes, two numbers, an empty number and no number at all, so the picker's
 * refusals and its choice dialog are all reached. share finds the status's row by its id and opens
 * the share screen. pick opens the contact screen, and tap clicks a contact by its display name.
 * The server's sent() log is compared only after the send button is pressed, and it is checked to
 * be empty before that.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.main.ContactActivity;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.AppStart;
import stubs.Contacts;
import stubs.MediaServer;
import stubs.Phone;
import zendetec.Weibo;

public class SendMMSTest extends AppTest {

	@Test
	public void sharesAPictureByMmsAndATextBySmsToNumbersFromTheContacts() throws Exception {
		// A static field outlives any single activity, so it is cleared first; a number from an
		// earlier test would otherwise count as chosen.
		ReflectionHelpers.setStaticField(SendMMSActivity.class, "recNumber", null);
		Weibo laowang = new Weibo();
		long laowangId = AppStart.signIn(laowang, "laowang", "lw123456");
		long text = laowang.updateStatus("今天天气不错").getId();
		File png = File.createTempFile("flower", ".png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		long picture = laowang.uploadStatus("看我拍的花", png).getId();
		Weibo me = new Weibo();
		AppStart.signIn(me, "xiaoming", "xm123456");
		me.createFriendshipByUserid("" + laowangId);
		Contacts contacts = Contacts.install();
		contacts.add("张三", "138-0000-0001");
		contacts.add("李四", "13900000002", "13900000003");
		contacts.add("王五", "");
		contacts.add("赵六");

		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		AppStart.pull(main);
		assertTrue(Phone.waitFor(30000, ConfigHelper::getIsLocalRegiter));

		// the picture status, shared by MMS
		Activity mms = share(main, picture);
		assertEquals(View.VISIBLE, mms.findViewById(R.id.iv_mms_send_image_origin).getVisibility());
		mms.findViewById(R.id.btn_title_right).performClick();
		// Sending before any number is chosen is refused with a toast.
		assertEquals("请选择接收号码", ShadowToast.getTextOfLatestToast());
		Activity contact = pick(mms);
		tap(contact, "赵六");
		// A contact with no number is refused on the contact screen, which stays open. The one
		// with an empty number instead returns to the share screen with its own toast.
		assertEquals("[赵六]没有可用号码,请先添加!", ShadowToast.getTextOfLatestToast());
		tap(contact, "王五");
		assertEquals(mms, Phone.back());
		assertEquals("该联系人没有号码", ShadowToast.getTextOfLatestToast());
		// the second of 李四's two numbers is chosen in the dialog
		tap(pick(mms), "李四");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the second of that contact's two numbers, then confirms it.
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Phone.back();
		assertEquals("13900000003", ((Button) mms.findViewById(R.id.btn_mms_sel_from_contact)).getText().toString());
		// Nothing has been sent until the send button is pressed.
		assertTrue(server.sent().isEmpty());
		mms.findViewById(R.id.btn_title_right).performClick();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(mms.isFinishing());
		MediaServer.Sent sent = server.sent().get(0);
		// Kind, number and trimmed text are joined so that one assertion covers all three.
		assertEquals("mms 13900000003 看我拍的花", sent.kind + " " + sent.to + " " + sent.text.trim());
		// The message needs the title prefix and a picture with at least one byte.
		assertTrue(sent.title, sent.title.startsWith("您的好友") && sent.imageBytes > 0);

		// the text status, shared by SMS to 张三, whose number is stored with dashes
		Phone.back();
		Phone.back();
		mms = share(main, text);
		tap(pick(mms), "张三");
		Phone.back();
		mms.findViewById(R.id.btn_title_right).performClick();
		sent = server.sent().get(1);
		// The stored number 138-0000-0001 reaches the server with its dashes removed, as
		// 13800000001.
		assertEquals("sms 13800000001 今天天气不错", sent.kind + " " + sent.to + " " + sent.text.trim());
	}

	/** From the home tab: the status's row, then the share button of its detail screen. */
	private static Activity share(Activity main, long id) throws Exception {
		Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		ListView list = ReflectionHelpers.getField(home, "weibo_ListView");
		int pos = 0;
		while (list.getItemIdAtPosition(pos) != id) {
			pos++;
		}
		shadowOf(list).performItemClick(pos);
		Phone.next(30000).findViewById(R.id.btn_mms).performClick();
		return Phone.next(30000);
	}

	private static Activity pick(Activity mms) throws Exception {
		mms.findViewById(R.id.btn_mms_sel_from_contact).performClick();
		Activity contact = Phone.next(30000);
		assertTrue(contact instanceof ContactActivity);
		return contact;
	}

	/**
	 * Each list item is a contacts cursor positioned on its row, and the first row whose
	 * display_name matches exactly is clicked.
	 */
	private static void tap(Activity contact, String name) {
		ListView list = (ListView) contact.findViewById(R.id.list_contact);
		for (int i = 0; i < list.getCount(); i++) {
			Cursor c = (Cursor) list.getItemAtPosition(i);
			if (c.getString(c.getColumnIndex("display_name")).equals(name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
