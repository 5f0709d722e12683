package com.selvivo.qszj;

import static org.junit.Assert.assertNotNull;

import com.selvivo.qszj.activity.GuiActivity;

import org.junit.Test;

public class SmokeTest extends AppTest {
	@Test
	public void launcherShowsTheGuide() throws Exception {
		assertNotNull(start(GuiActivity.class).findViewById(R.id.btn_go));
		login();
	}
}
