/*
 * Tests LoadTestPortalAPI against the user list in loadtest-users.txt, read from the working
 * directory. One instance must hand out the listed users in order, wrap to the start, and return
 * the same user when a session ID repeats. Separate instances used from several threads must still
 * share one rotation.
 */
package com.sydalor.portalapi;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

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

	@Test
	public void concurrentRequestsShareOneListInTurn() throws Exception{
		final List users = Files.readAllLines(Paths.get("loadtest-users.txt"));
		final Vector names = new Vector();
		Thread[] threads = new Thread[4];
		for(int t = 0; t < threads.length; t++){
			final int id = t;
			threads[t] = new Thread(() -> {
				for(int i = 0; i < 25 * users.size(); i++){
					names.add(new LoadTestPortalAPI().getSession("concurrent-" + id + "-" + i, null).getUserName());
				}
			});
			threads[t].start();
		}
		for(int t = 0; t < threads.length; t++){
			threads[t].join();
		}
		for(int i = 0; i < users.size(); i++){
			// Four threads each make 25 passes through the list, so one shared rotation gives
			// every user exactly 4 × 25 = 100 names; Vector's add is synchronized, so concurrent
			// adds are not lost.
			assertEquals(100, Collections.frequency(names, users.get(i)));
		}
	}
}
