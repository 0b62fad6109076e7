package com.brinofen.mwuaah;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void appNameResolvesUnderItsRNumber() {
		assertFalse(RuntimeEnvironment.getApplication().getString(R.string.app_name).isEmpty());
	}
}
