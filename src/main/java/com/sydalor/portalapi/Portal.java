/*
 * Resolves a request to a PortalSession and keeps valid ones cached by session id. The first call
 * to any public method runs init, which reads the Portal bundle, picks a PortalAPIType
 * implementation by class name and starts the single Portal instance as a background thread. The
 * session id comes from the configured cookie, or else from the servlet session. The thread
 * periodically re-asks the backend about cached valid sessions and removes invalid ones once they
 * have gone unused for the purge interval.
 */
package com.sydalor.portalapi;

import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class Portal extends Thread{
	private static Logger _log;
	private static Portal _portal;
	private static int _checkSeconds;
	/**
	 * Age in milliseconds after which an invalid cached session is removed.
	 */
	private static long _purgeMS;
	private static String _url;
	private static String _cookieName;
	/**
	 * Volatile so the unlocked checks in the public methods see init's result; init checks again
	 * under its lock.
	 */
	private static volatile boolean _active;
	
	//API Type
	private static String _apiClassName;
	private static Class[] _apiParams;
	private static Class _apiClass;
	private static Constructor _apiConst;
	private static Object[] _apiArgs;
	
	private static ResourceBundle _resources;
	/**
	 * Every access is synchronized on this map.
	 */
	private static HashMap _sessions;
	
	static{
		_log = Logger.getLogger(Portal.class);
		_portal = new Portal();
		_active = false;
		_apiParams = new Class[0];
		_apiArgs = new Object[0];
	}
	
	private Portal(){}
	
	private static synchronized void init(){
		// A caller that waited on the lock while another thread ran init returns here without
		// repeating it.
		if(_active) return;
		_sessions = new HashMap();
		
	  try{
		  ResourceBundle resources = ResourceBundle.getBundle("Portal");
		  _cookieName = resources.getString("cookie.name");
		  _apiClassName = resources.getString("api.type");
		  _url = resources.getString("api.url");
		  // A missing key aborts the rest of this block, so later keys stay unset; a missing
		  // api.type leaves the class name null and the reflection below fails.
		  _checkSeconds = Integer.parseInt(resources.getString("session.check.seconds"));
		  // Minutes to milliseconds: 30 becomes 1,800,000.
		  _purgeMS = Long.parseLong(resources.getString("session.invalid.purge.minutes")) * 1000 * 60;
	  }catch(Exception e){
	  	_log.debug(e.toString());
	  }
	  
	  //Get API Type
	  try{
		  _apiParams = new Class[0];
		  _apiClass = Class.forName(_apiClassName);
		  // The configured class needs a public no-argument constructor and must implement
		  // PortalAPIType for the cast in getPortalSession.
		  _apiConst = _apiClass.getConstructor(_apiParams);
		  _apiArgs = new Object[0];

	  }catch(Exception e){
	  	_log.error(e.toString());
	  }
	  
	  // The background thread is started and _active set even if configuration failed, so init
	  // never runs again.
	  _portal.start();
	  _active = true;
	}
	
	public static PortalSession getSession(HttpServletRequest req){
	  if(!_active){
		init();
	  }
	  
	  PortalSession session = null;

	  try{
			String sessionID = Portal.getSessionID(req);
			
			PortalSession cached;
			synchronized(_sessions){
			  cached = (PortalSession)_sessions.get(sessionID);
			}
			// A cached but invalid entry falls through to a fresh lookup, and a valid result
			// replaces it; invalid results are never cached.
			if((cached != null) && (cached.isValid())){
				_log.debug("Session found");
				session = cached;
				session.setLastAccess();
			}else{
				_log.debug("Session not found - Checking portal for session");
				PortalSession temp = getPortalSession(sessionID);
				if((temp != null) && (temp.isValid())){
					_log.debug("adding to session list");
					session = temp;
					synchronized(_sessions){
					  _sessions.put(sessionID, session);
					}
				}
			}
	  }catch(Exception e){
	  	_log.error(e.toString());
	  }

	  // Null when no valid session is found or an error occurs.
	  return session;
	}
	
	public static PortalSession getPortalSession(String sessionID){
	  if(!_active){
		init();
	  }
		
	  PortalSession session = null;

	  try{
		// A new backend instance is made for every lookup.
		PortalAPIType api = (PortalAPIType)_apiConst.newInstance(_apiArgs);
		session = api.getSession(sessionID, _url);
	  }catch(Exception e){
		_log.error(e.toString());
	  }

		return session;
	}

	public static String getSessionID(HttpServletRequest req){
	  if(!_active){
		init();
	  }
	  
	  String sessionID = null;
	  
	  try{
		Cookie[] cookies = req.getCookies();
		
		if ( cookies != null && cookies.length > 0 ) {
   			for(int i=0; i < cookies.length; i++ ) {
   				if (cookies[i].getName().equals(_cookieName)) {
   					// The first cookie with the configured name wins; its value is URL-decoded,
   					// e.g. "abc%3D" becomes "abc=".
   					sessionID = URLDecoder.decode(cookies[i].getValue(),"UTF-8");
   					_log.debug("sessionID found in cookie");
   					return sessionID;
   				}
   			}
   		}
   		// Without that cookie, getSession() on the request returns the servlet session's id,
   		// creating a session if there is none.
   		sessionID = req.getSession().getId();
	  }catch(Exception e){
	  	_log.error(e.toString());
	  }
	
	  return sessionID;
	}
	
	public void run(){
		_log.debug("Starting Portal Thread");
		PortalSession session = null;
		String sessionID = null;
		boolean run = true;
		// Never ends; an exception in one sweep is logged and the next sweep follows after the
		// sleep.
		while(run){
		   try{
			   sleep(_checkSeconds * 1000);
			   PortalSession portalSession;
			   _log.debug("Checking sessions");
			   String temp;
			   Vector sessions = new Vector();
			   // Copies the sessions under the lock so the slow backend calls below run without
			   // holding it.
			   synchronized(_sessions){
				 Iterator i = _sessions.keySet().iterator();
				 while(i.hasNext()){
				   temp = (String)i.next();
				   sessions.add( _sessions.get(temp)  );
				 }
			   }

			   Iterator j = sessions.iterator();
			   while(j.hasNext()){
			   	  session = (PortalSession)j.next();
				  sessionID = session.getSessionID();
				  if(session.isValid()){
					_log.debug("    Session is valid - performing check");
					PortalAPIType api = (PortalAPIType)_apiConst.newInstance(_apiArgs);
					portalSession = api.getSession(sessionID, _url);
					if(portalSession != null){
						// A null reply leaves validity as it was, and last access is refreshed
						// either way, so a valid session never ages out.
						session.setValid(portalSession.isValid());
					}
					session.setLastAccess();
				  }else{
				  	Date now = new Date();
					// Because the check that marked a session invalid also set its last access,
					// e.g. with 30 minutes it is removed at the first sweep over 30 minutes after
					// that check.
					if(session.getLastAccess().getTime() < now.getTime() - _purgeMS){
					  synchronized(_sessions){
					    _log.debug("    Session is invalid and out of date");
						_log.debug("Removing session for user: " + session.getUserName());
						_sessions.remove(sessionID);
					  }
					}
				  }
			   }
		   }catch(Exception e){
		   	  _log.error("run(): " + e.toString());
		   }
	 	}
	}
}
