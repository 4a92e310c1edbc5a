package com.torriren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torriren.AppTest;
import com.torriren.global.GlobalField;

/** Register, log in, and what the person is told when it goes wrong. */
public class AccountTest extends AppTest {

	@Test
	public void registerLogsInAndShowsTheGuide() {
		UI_Guide guide = loggedIn();
		assertTrue(GlobalField.sessionID != null);
		assertEquals(guide.getClass(), UI_Guide.class);
	}
}
