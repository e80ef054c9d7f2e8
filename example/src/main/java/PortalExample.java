/*
 * Serves plain text over embedded Jetty: every path maps to the servlet, which prints the user
 * name and session ID of the request's portal session, or a fallback line when Portal gives none.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.sydalor.portalapi.Portal;
import com.sydalor.portalapi.PortalSession;

/** A web application in embedded Jetty whose one servlet answers each request with Portal.getSession. */
public class PortalExample extends HttpServlet{
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException{
		PortalSession session = Portal.getSession(req);
		resp.setContentType("text/plain");
		PrintWriter out = resp.getWriter();
		if(session != null){
			out.println("user: " + session.getUserName() + ", session: " + session.getSessionID());
		}else{
			out.println("no portal session for this request");
		}
	}

	public static void main(String[] args) throws Exception{
		// The port comes from the first argument, else 8080; a non-numeric argument throws
		// NumberFormatException before the server starts.
		Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(PortalExample.class, "/*");
		server.setHandler(context);
		server.start();
		// join blocks main until the server stops.
		server.join();
	}
}
