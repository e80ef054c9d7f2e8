package com.sydalor.portalapi;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class LoadTestPortalAPITest {
	@Test
	public void handsOutUsersInTurnKeepsThemPerSessionAndStartsOver() throws Exception{
		List users = Files.readAllLines(Paths.get("loadtest-users.txt"));
		LoadTestPortalAPI api = new LoadTestPortalAPI();
		for(int i = 0; i < users.size(); i++){
			PortalSession session = api.getSession("load-" + i, null);
			assertEquals(users.get(i), session.getUserName());
			assertEquals("load-" + i, session.getSessionID());
			assertTrue(session.isValid());
		}
		assertEquals(users.get(0), api.getSession("load-again", null).getUserName());
		assertEquals(users.get(1), api.getSession("load-1", null).getUserName());
	}
}
