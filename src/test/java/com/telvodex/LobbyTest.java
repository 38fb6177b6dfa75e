package com.telvodex;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.telvodex.domino.R;

import org.junit.Test;

public class LobbyTest extends AppTest {

	@Test
	public void startShowsLogIn() throws Exception {
		Activity lobby = launch().get();
		assertNotNull(lobby.findViewById(R.id.loginButton));
	}
}
