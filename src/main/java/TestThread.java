/*
 * Runs as one load-test worker: until halted, it times each Portal.getPortalSession call for a
 * fixed session id, records failures as text and sleeps between calls. Hit count, total, minimum
 * and maximum delay are kept in fields that other threads read through the getters.
 */
import com.sydalor.portalapi.Portal;
import com.sydalor.portalapi.PortalSession;

import java.util.Date;
import java.util.Vector;

public class TestThread extends Thread{
	/**
	 * Volatile so that haltProcessing, called from another thread, is seen by the loop in run.
	 */
	private volatile boolean _okToRun;
	private int _hits;
	private int _id;
	private long _delayTime;
	private long _maxDelay;
	private long _minDelay;
	private String _sessionId;
	private long _sleep;
	private Vector _errors;
	
	public TestThread(String sessionId, int id, long sleep){
		super();
		_sessionId = sessionId;
		_id = id;
		_sleep = sleep;
		// Set high so the first measured delay replaces it; with no hits getMinDelay still returns
		// 99999.
		_minDelay = 99999;
		_maxDelay = 0;
		_errors = new Vector();
		_okToRun = true;
	}
	
	public void run(){
		PortalSession session = null;
		Date time;
		long delay;
		while(_okToRun){
			time = new Date();
		    try{
				session = Portal.getPortalSession(_sessionId);
			    if(session == null){
			    	// A null session is counted as an error; the message uses the count before
			    	// this hit, so the first call logs "Hit #0".
			    	throw new Exception("Session error");
			    }
		    }catch(Exception ex){
		    	String error = "Hit #" + _hits + ": " + ex.toString();
		    	_errors.add(error);
		    }
		    
		    // Measured in milliseconds for failed and successful calls alike, e.g. start at 1000
		    // and end at 1045 gives 45.
		    delay = (new Date()).getTime() - time.getTime();
		    _delayTime += delay;
		    if(delay < _minDelay){
		    	_minDelay = delay;
		    }
		    if(delay > _maxDelay){
		    	_maxDelay = delay;
		    }
		    
		    _hits ++;
		    
		    try{
		      Thread.sleep(_sleep);
		    }catch(Exception ex){
		    	// An interrupt only shortens the sleep; the loop continues while _okToRun is true.
		    	; // ignore the interrupt
		    }
		    
		}

	}
	
	public void haltProcessing(){
		_okToRun = false;
	}
	
	public int getErrorCount(){
		return _errors.size();
	}
	public Vector getErrors(){
		return _errors;
	}
	
	public int getHits(){
		return _hits;
	}

	public int getTestId() {
		return _id;
	}
	
	public long getAvgDelay(){
		if(_hits > 0){
		  // Integer division truncates: 250 ms over 3 hits gives 83.
		  return _delayTime / _hits;
		}else{
		  return 0;
		}
	}
	public long getMaxDelay(){
		return _maxDelay;
	}
	public long getMinDelay(){
		return _minDelay;
	}
}
