/*
 * Tests Portal, SimplePortalAPI and NullPortal against one stub portal process shared by the whole
 * class, started before the first test and stopped after the last. Requests are Mockito mocks
 * carrying a PORTALSESSIONID cookie among others. The stub's sessions file maps session IDs to
 * users, and one test edits it to log a session out.
 */
package com.sydalor.portalapi;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PortalTest {
	/**
	 * The last entry holds a space and an ampersand, checked both as a URL-decoded cookie and as
	 * an ID posted by SimplePortalAPI.
	 */
	private static final String SESSIONS = "abc123=alice\ndef456=bob\nghi789=dave\nx y&z=carol\n";
	private static PortalStubProcess _stub;

	@BeforeClass
	public static void startPortal() throws Exception{
		_stub = new PortalStubProcess(SESSIONS);
	}

	@AfterClass
	public static void stopPortal() throws Exception{
		_stub.stop();
	}

	private static HttpServletRequest request(String cookieValue){
		HttpServletRequest req = mock(HttpServletRequest.class);
		// An unrelated cookie comes first, so the lookup must pick PORTALSESSIONID by name.
		when(req.getCookies()).thenReturn(new Cookie[]{new Cookie("OTHER", "x"), new Cookie("PORTALSESSIONID", cookieValue)});
		return req;
	}

	@Test
	public void getSessionAsksPortalCachesValidAndReturnsNullForInvalid(){
		PortalSession session = Portal.getSession(request("abc123"));
		assertEquals("alice", session.getUserName());
		assertEquals("abc123", session.getSessionID());
		// assertSame shows the second lookup returns the cached object rather than a new one.
		assertSame(session, Portal.getSession(request("abc123")));
		assertNull(Portal.getSession(request("nosuch")));
	}

	@Test
	public void getSessionIDDecodesCookieOrTakesContainerSession(){
		assertEquals("x y&z", Portal.getSessionID(request("x+y%26z")));

		HttpServletRequest noCookies = mock(HttpServletRequest.class);
		HttpSession container = mock(HttpSession.class);
		when(noCookies.getSession()).thenReturn(container);
		when(container.getId()).thenReturn("container-1");
		assertEquals("container-1", Portal.getSessionID(noCookies));
	}

	@Test
	public void getPortalSessionAnswersValidOrInvalid(){
		PortalSession bob = Portal.getPortalSession("def456");
		assertEquals("bob", bob.getUserName());
		assertTrue(bob.isValid());
		assertFalse(Portal.getPortalSession("nosuch").isValid());
	}

	@Test
	public void checkThreadDropsSessionLoggedOutOnPortal() throws Exception{
		assertEquals("dave", Portal.getSession(request("ghi789")).getUserName());
		_stub.setSessions(SESSIONS.replace("ghi789=dave\n", ""));
		// Removing dave's line logs the session out on the stub; the loop waits up to about five
		// seconds for Portal to notice and drop its cached session.
		for(int i = 0; i < 50 && Portal.getSession(request("ghi789")) != null; i++){
			Thread.sleep(100);
		}
		assertNull(Portal.getSession(request("ghi789")));
	}

	@Test
	public void simplePortalAPIPostsEncodedIDAndFailsWithoutPortal(){
		String url = ResourceBundle.getBundle("Portal").getString("api.url");
		PortalSession carol = new SimplePortalAPI().getSession("x y&z", url);
		assertEquals("carol", carol.getUserName());
		assertEquals("x y&z", carol.getSessionID());
		assertTrue(carol.isValid());
		// Nothing is expected to listen on port 1, so the request fails and getSession returns
		// null.
		assertNull(new SimplePortalAPI().getSession("abc123", "http://localhost:1/portal"));
	}

	@Test
	public void nullPortalAnswersConfiguredUser(){
		PortalSession session = NullPortal.getSession(mock(HttpServletRequest.class));
		assertEquals("guest", session.getUserName());
		assertEquals("NULLSESSION", session.getSessionID());
		assertTrue(session.isValid());
	}
}
