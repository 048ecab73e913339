package com.obtelor.android.project.readKids.constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FurtherControlTest {
	@Test
	public void switchesComeFromTheConfigAssetAndDefaultToOff() {
		assertTrue(FurtherControl.hasFurther(RuntimeEnvironment.getApplication(), FurtherControl.Register_Further_Key));
		assertFalse(FurtherControl.hasFurther(RuntimeEnvironment.getApplication(), FurtherControl.ForcedUpdate_Further_Key));
		assertFalse(FurtherControl.hasFurther(RuntimeEnvironment.getApplication(), "no_such_further"));
	}
}
