package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class StartJobTest extends JobTestBase {

	@Test
	public void firstLaunchOpensStageSelectionThenTheMainScreen() {
		CiSplash splash = start(CiSplash.class);
		assertEquals(CiSet.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, splash.isFinishing());

		stage(1);
		splash = start(CiSplash.class);
		assertEquals(CiMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
