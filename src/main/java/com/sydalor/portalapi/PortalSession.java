/*
 * Holds one session's user name, id, validity flag, last-access time and attribute map. Setters
 * and the constructor are package-private, so only the portalapi classes fill a session and other
 * code reads it. A new session starts invalid, with null name, id and last access.
 */
package com.sydalor.portalapi;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class PortalSession{
	private static Logger _log;
	
	private String _userName;
	private String _sessionID;
	private HashMap _attributes;
	private Date _lastAccess;
	private boolean _isValid;
	
	static{
		_log = Logger.getLogger(PortalSession.class);
	}
	
	PortalSession(){
		_isValid = false;
		_attributes = new HashMap();
	}
	
	public String getUserName(){
		return _userName;
	}
	void setUserName(String userName){
		this._userName = userName;
	}
	
	public String getSessionID(){
		return _sessionID;	
	}
	
	void setSessionID(String sessionID){
		this._sessionID = sessionID;		
	}
	
	public boolean isValid(){
		return _isValid;
	}
	
	void setValid(boolean isValid){
		this._isValid = isValid;
	}
	
	void setLastAccess(){
		this._lastAccess = new Date();
	}
	
	public Date getLastAccess(){
		return _lastAccess;
	}

	public Vector getAttribute(String key){
		Vector val = null;
		// Null for a missing key; a stored value that is not a Vector throws ClassCastException.
		if(_attributes.containsKey(key)){
		  val = (Vector)_attributes.get(key);
		}
		return val;
	}
	
	public Map getAttributes(){
		// Returns the session's own map, so changes made through it change the session.
		return _attributes;
	}
	
	public boolean equals(PortalSession session){
		// Compares by session id only, and throws NullPointerException when this session's id is
		// null.
		if(_sessionID.equals(session.getSessionID())){
			return true;
		}else{
			return false;
		}
	}
	
	public String toString(){
		// Name and id only; validity and attributes are not shown.
		return "userName: " + this._userName + "  sessionID: " + this._sessionID;
	} 
}
