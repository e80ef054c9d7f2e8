/*
 * Keeps one shared pool of TestThread workers that load-test the portal by fetching the same
 * session id over and over, and reports per-worker figures. All state is static: setParameters
 * builds the pool, start launches it, stop signals it, and the two getters read live counters
 * while workers run. A Java thread can be started only once, so start rebuilds the pool from the
 * saved parameters when the old workers have already been started.
 */
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class TestPortal {
	private static TestPortal _tester;
	private static Vector _threads;
	private static boolean _running;
	private static String _sessionId;
	private static long _sleepTime;
	
	private TestPortal(){
		_threads = new Vector();
		_running = false;		
	}
	
	public static TestPortal getTester(){
		if(_tester == null){
			// Built on first call only; the constructor resets the static thread list and running
			// flag.
			_tester = new TestPortal();
		}
		
		return _tester;
	}
	
	public void setParameters(String sessionId,
						      int threadCount,
						      long sleepTime){
		// Halts any running workers before the list is cleared, so old threads are not left
		// looping with nothing that can still stop them.
		stop();
		_sessionId = sessionId;
		_sleepTime = sleepTime;
		
		_threads.removeAllElements();
	    for(int i=0; i<threadCount; i++){
	    	// Worker ids run from 0 to threadCount-1; a zero or negative count leaves an empty
	    	// pool.
	    	_threads.add(new TestThread(sessionId, i, sleepTime));
	    }

	}
	
	public void stop(){
		if(_running){
			Iterator i = _threads.iterator();
			TestThread t;
			while(i.hasNext()){
				t = (TestThread)i.next();
				// This only sets a flag; each worker ends after its current call and sleep, and
				// stop does not wait for it.
				t.haltProcessing();
			}
			
			_running = false;
		}
	}
	
	public void start(){
		if(!_running){
			// Only the first worker's state is checked: after start then stop with 3 workers, a
			// second start sees a non-NEW thread and builds 3 fresh ones.
			if((_threads.size() > 0) && (((Thread)_threads.get(0)).getState() != Thread.State.NEW)){
				setParameters(_sessionId, _threads.size(), _sleepTime);
			}
			Iterator i = _threads.iterator();
			TestThread t;
			while(i.hasNext()){
				t = (TestThread)i.next();
				t.start();
			}
			
			_running = true;
		}
	}
	
	public Vector getThreadStats(){
		Vector stats = new Vector();
		
		Iterator i = _threads.iterator();
		TestThread t;
		while(i.hasNext()){
			t = (TestThread)i.next();
			
			HashMap stat = new HashMap();
			// One map per worker, in pool order, with boxed values read while the worker may still
			// be updating them.
			stat.put("ID", new Integer(t.getTestId()));
			stat.put("HITS", new Integer(t.getHits()));
			stat.put("ERRORS", new Integer(t.getErrorCount()));
			stat.put("AVG_DELAY", new Long(t.getAvgDelay()));
			stat.put("MIN_DELAY", new Long(t.getMinDelay()));
			stat.put("MAX_DELAY", new Long(t.getMaxDelay()));
			
			stats.add(stat);
		}
		
		return stats;
	}
	
	public Vector getThreadErrors(int id){
		Vector errors = new Vector();

	    TestThread thread;
		Iterator i = _threads.iterator();
		while(i.hasNext()){
			thread = (TestThread)i.next();
			// Returns the worker's own error list; an unknown id gives a new empty Vector.
			if(thread.getTestId() == id){
				errors = thread.getErrors();
			}
		}
		
		return errors;
	}

	public boolean isRunning() {
		return _running;
	}
}
