package com.brinofen.mwuaah.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brinofen.mwuaah.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/** Pages through the help with its visible forward button until the activity finishes. */
	private HelpActivity readThrough(Intent intent) {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		ViewGroup controls = (ViewGroup) help.findViewById(R.id.AbsoluteLayout_pic);
		for (int i = 0; i < 10 && !help.isFinishing(); i++) {
			// the forward control is the last visible one (next, then over on the last page)
			for (int c = controls.getChildCount() - 1; c >= 0; c--) {
				View v = controls.getChildAt(c);
				if (v.getVisibility() == View.VISIBLE) {
					v.performClick();
					break;
				}
			}
		}
		assertTrue(help.isFinishing());
		return help;
	}

	@Test
	public void firstRunGoesOnToLogin() {
		HelpActivity help = readThrough(new Intent());
		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void fromTheMenuItJustCloses() {
		HelpActivity help = readThrough(new Intent().putExtra("more", "1"));
		assertNull(shadowOf(help).getNextStartedActivity());
	}
}
