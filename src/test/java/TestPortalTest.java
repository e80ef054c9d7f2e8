/*
 * Runs TestPortal's load threads against a stub portal process. With the stub up, each of three
 * threads must record hits, no errors and ordered delay statistics. A second run after the stub is
 * stopped must record errors.
 */
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

import com.sydalor.portalapi.PortalStubProcess;

public class TestPortalTest {
	/**
	 * Casting to Number accepts any boxed numeric type stored in the map.
	 */
	private static int stat(HashMap stat, String key){
		return ((Number)stat.get(key)).intValue();
	}

	@Test
	public void threadsHitThePortalAndCountErrorsWhenItIsDown() throws Exception{
		TestPortal tester = TestPortal.getTester();
		PortalStubProcess stub = new PortalStubProcess("load1=alice\n");
		try{
			tester.setParameters("load1", 3, 20);
			tester.start();
			assertTrue(tester.isRunning());
			Thread.sleep(500);
			tester.stop();
			assertFalse(tester.isRunning());
		}finally{
			stub.stop();
		}
		Vector stats = tester.getThreadStats();
		assertEquals(3, stats.size());
		Iterator i = stats.iterator();
		while(i.hasNext()){
			HashMap s = (HashMap)i.next();
			assertTrue(stat(s, "HITS") > 0);
			// The thread's error list is the assertion message, so a failing run shows the errors.
			assertEquals(tester.getThreadErrors(stat(s, "ID")).toString(), 0, stat(s, "ERRORS"));
			assertTrue(stat(s, "MIN_DELAY") <= stat(s, "AVG_DELAY") && stat(s, "AVG_DELAY") <= stat(s, "MAX_DELAY"));
		}

		// The stub is already stopped here, so hits are expected to fail.
		tester.start();
		Thread.sleep(300);
		tester.stop();
		assertTrue(stat((HashMap)tester.getThreadStats().get(0), "ERRORS") > 0);
		assertTrue(((String)tester.getThreadErrors(0).get(0)).startsWith("Hit #0"));
	}
}
