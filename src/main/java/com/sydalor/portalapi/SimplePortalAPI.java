/*
 * Looks a session up over HTTP: it posts the URL-encoded session id as plain text to the
 * configured URL and reads the whole reply. The reply is split into two comma-separated name=value
 * pairs, the first value taken as user name and the second as status; "VALID" in any case makes
 * the session valid. Any failure, including a malformed reply, is logged and null is returned.
 */
package com.sydalor.portalapi;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SimplePortalAPI implements PortalAPIType{
	private static Logger _log;
	
	static{
		_log = Logger.getLogger(SimplePortalAPI.class);
	}
	
	public PortalSession getSession(String sessionID, String url){
		PortalSession session = null;
		String userName = null;
		String sessionStatus = null;
		String valStr = null;
	    String header = "";
		URLConnection conn = null;
		
		try{
		  _log.debug("session request against " + url);	    	 		
		  conn = new URL(url).openConnection();
		  
		  conn.setDoInput (true);
		  // Enabling output makes an HTTP connection send a POST.
		  conn.setDoOutput (true);

		  // Encoded as form data, e.g. "a b" becomes "a+b".
		  String strReq = URLEncoder.encode(sessionID, "UTF-8");
		  _log.debug("doing post of session id");

		  conn.setRequestProperty("Content-type", "text/plain");
		  PrintWriter out = new PrintWriter(conn.getOutputStream());
		  out.print(strReq);
		  out.close();
		  
		  BufferedReader bReader = null;
	    	
		  try{
			 bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		  }catch (FileNotFoundException e) {
		  	// Reached when the server answers not found; the error body is read instead, and if
		  	// there is none bReader stays null and the readLine below throws, ending in the catch.
		  	InputStream is = ((HttpURLConnection)conn).getErrorStream();
		  	if(is == null)
		  	  _log.debug("Couldn't get input stream");
		  	else
	    	  bReader = new BufferedReader(new InputStreamReader(is));
		  }
		  
		  
		  // Read the whole response body into one string
		  StringBuffer sb = new StringBuffer();
		  String line;
		  
		  while ((line = bReader.readLine()) != null) {
			// Lines are joined with no separator.
			sb.append(line);
		  }
		  bReader.close();
		  
		  _log.debug("post result =" + sb.toString());
		  
		  // E.g. "user=u1,status=valid" gives "user=u1" and "status=valid"; a reply without two
		  // comma parts throws NoSuchElementException, and extra parts are ignored.
		  StringTokenizer attrTok = new StringTokenizer(sb.toString(), ",");
		  header = attrTok.nextToken();
		  valStr = attrTok.nextToken();
		  
		  StringTokenizer headTok = new StringTokenizer(header, "=");
		  // The key before "=" is skipped, whatever it is; a value stops at the next "=", so
		  // "user=a=b" yields "a".
		  headTok.nextToken();
		  
		  userName = headTok.nextToken();
		  
		  headTok = new StringTokenizer(valStr, "=");
		  headTok.nextToken();
		  sessionStatus = headTok.nextToken();

		  session = new PortalSession();
		  if((userName != null) && (sessionStatus != null) && 
		    ("VALID".equals(sessionStatus.toUpperCase()))){
			  session.setUserName(userName);
			  session.setSessionID(sessionID);
			  session.setValid(true);
		  }else{
			  // Any other status, e.g. "EXPIRED", still returns a session with its name and id,
			  // but invalid.
			  session.setUserName(userName);
			  session.setSessionID(sessionID);
			  session.setValid(false);
		  }
		}catch(Exception e){
			_log.error(e.toString());
			// The connection is closed only on this error path, and the method returns null.
			if(conn instanceof HttpURLConnection) ((HttpURLConnection)conn).disconnect();
		}
		
		return session;
	}
}
