/*
 * Hands out a fixed, always-valid session whose user name and session id come from
 * portal.null.username and portal.null.sessionID in the Portal bundle, whatever the request. The
 * static block builds one instance so its constructor loads these values into static fields before
 * getSession is first used.
 */
package com.sydalor.portalapi;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class NullPortal {
	private static NullPortal _portal;
	private static Logger _log;
	private static String _userName;
	private static String _sessionID;
	
	static{
		_log = Logger.getLogger(NullPortal.class);
		// Must come after the logger is set, since init logs through _log on failure.
		_portal = new NullPortal();
	}
	
	public NullPortal(){
		init();
	}
	
	private void init(){
	  try{
		  ResourceBundle resources = ResourceBundle.getBundle("Portal");
		  _userName = resources.getString("portal.null.username");
		  _sessionID = resources.getString("portal.null.sessionID");
	  }catch(Exception e){
	  	// If the bundle or a key is missing, the fields stay null and getSession still returns a
	  	// valid session with null values.
	  	_log.debug(e.toString());
	  }
	}
	
	public static PortalSession getSession(HttpServletRequest req){
		// The request is not read; each call returns a new session object.
		PortalSession session = new PortalSession();
		session.setUserName(_userName);
		session.setSessionID(_sessionID);
		session.setValid(true);
		session.setLastAccess();
		return session;
	}
}
