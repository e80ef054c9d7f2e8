/*
 * Supplies sessions for load tests without any remote lookup: user names are read line by line
 * from the file named by portal.loadtest.filename in the Portal bundle. Each new session id takes
 * the next name from the queue and keeps it, so repeated calls with that id get the same name.
 * When the queue runs dry it is refilled from the file. The static queue and map are guarded by
 * the class lock.
 */
package com.sydalor.portalapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class LoadTestPortalAPI implements PortalAPIType{
	private static Logger _log;
	private static boolean _active;

	/**
	 * Names not yet handed out, in file order.
	 */
	private static LinkedList EmployeesAvailable;
	/**
	 * Session id to assigned name; entries are only ever added here.
	 */
	private static HashMap EmployeesAssigned;
	
	static{
		_log = Logger.getLogger(LoadTestPortalAPI.class);
		_active = false;
		
		EmployeesAvailable = new LinkedList();
		EmployeesAssigned = new HashMap();
	}
	
	private static void init(){
		  String fileName 		= "";
		  String line			= "";
		  
		  try {
		  		ResourceBundle resources = ResourceBundle.getBundle("Portal");
		  		fileName 	= resources.getString("portal.loadtest.filename");
			  	// Set before the file is opened, so a failed read still counts as loaded and
			  	// getSession will not retry; only an empty queue in getENumberFromList triggers
			  	// another load.
			  	_active = true;

			  	File inputFile = new File(fileName);
				FileInputStream fis = new FileInputStream(inputFile);
			
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
				while ((line = bufferedReader.readLine()) != null) {
					// Every line is queued, blank ones included; a blank name later yields an
					// invalid session.
					EmployeesAvailable.addLast(line);
				}
				bufferedReader.close();
		  	
		  } catch (Exception e) {
		  	// Failures are only logged, leaving the queue empty or partly filled.
		  	_log.error(e.toString());
		  }
	}
	
	/**
	 * Synchronized on the class, the same lock getSession uses around its lookups.
	 */
	private static synchronized String getENumberFromList() {
		 String nextE = "";
		 
		 if (EmployeesAvailable.size() == 0) {
		 	// start all over again if we run out
		 	EmployeesAvailable = null;
		 	EmployeesAvailable = new LinkedList();
		 	// If the reload still leaves the queue empty, getFirst throws NoSuchElementException,
		 	// which getSession catches.
		 	init();
		 }
		 
 	 	 nextE = (String) EmployeesAvailable.getFirst();
 	 	 EmployeesAvailable.removeFirst();
		 
		 return nextE;
	}
	
	
	private void setENumberAsUsed(String session_id_key, String e_number) {
		EmployeesAssigned.put(session_id_key, e_number);
	} 
	
	/**
	 * The url argument is not used by this implementation.
	 */
	public PortalSession getSession(String sessionID, String url){
		synchronized(LoadTestPortalAPI.class){
			if(!_active){
				init();
			}
		}
		PortalSession session = new PortalSession();
		session.setSessionID(sessionID);

		try{

			String a_number 		= "";
			
			synchronized(LoadTestPortalAPI.class){
				// The check and the assignment share one lock, so two callers with the same new id
				// end up with one name.
				if (EmployeesAssigned.containsKey(sessionID)) {
					a_number = (String)EmployeesAssigned.get(sessionID);
				} else {
					a_number = getENumberFromList();
					setENumberAsUsed(sessionID, a_number);
				}
			}
			
			if ((a_number != null) && (!a_number.equals(""))) {
				session.setUserName(a_number);
				session.setValid(true);
				session.setLastAccess();
			}else{
				// An empty name marks the session invalid.
				session.setUserName("");
				session.setValid(false);
				session.setLastAccess();
			}

		} catch (Exception e) {
		   	String message = "ERROR: exception: " + e.toString();
		   	// The caller still gets the session with its id set, but invalid, with no user name
		   	// and no last-access time.
		   	_log.debug(message);
		}
	
		return session;
	}

}
