package com.brinofen.mwuaah.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.WriteFile;

import stubs.AppStart;
import stubs.Phone;

public class SetActivityTest extends AppTest {

	@Test
	public void voiceQualityIsStoredAndTheCacheIsClearedOnExitWhenChecked() throws Exception {
		WriteFile.LELVE = WriteFile.VOICELELVE[0];
		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		Activity set = settings(main);
		assertEquals(0, voiceDialog(set).getListView().getCheckedItemPosition());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		assertEquals(WriteFile.VOICELELVE[2], WriteFile.LELVE);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("2", ConfigHelper.getAuthInfo(set).getVoiceLevel());

		ListView clean = (ListView) set.findViewById(R.id.setListView2);
		shadowOf(clean).populateItems();
		CheckBox box = (CheckBox) clean.getChildAt(0).findViewById(R.id.setCheckBox);
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(ConfigHelper.bExitClearMemory);

		// a later visit shows both choices as they were left
		Phone.back();
		set = settings(main);
		assertEquals(2, voiceDialog(set).getListView().getCheckedItemPosition());
		clean = (ListView) set.findViewById(R.id.setListView2);
		shadowOf(clean).populateItems();
		assertTrue(((CheckBox) clean.getChildAt(0).findViewById(R.id.setCheckBox)).isChecked());

		// what More's exit runs, before it ends the process, when the box is checked
		File[] kept = { file(ConfigHelper.IMAGE_PATH + "a.png"), file(ConfigHelper.RECORD_PATH + "b.amr"),
				file(ConfigHelper.PHOTO_PATH + "c.jpg") };
		SetActivity.OnClearMemory();
		assertFalse(new File(ConfigHelper.IMAGE_PATH).exists());
		assertFalse(new File(ConfigHelper.RECORD_PATH).exists());
		assertTrue(kept[2].exists());
	}

	/** The More tab's settings button. */
	private static Activity settings(Activity main) throws Exception {
		main.findViewById(R.id.rb_more).performClick();
		Phone.idle();
		((ActivityGroup) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_set).performClick();
		return Phone.next(5000);
	}

	private static AlertDialog voiceDialog(Activity set) {
		shadowOf((ListView) set.findViewById(R.id.setListView1)).performItemClick(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static File file(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f;
	}
}
