// Stand-in for the portal server that SimplePortalAPI posts to; the real portal is not part of this project.
// Start: java stubs/PortalStub.java PORT SESSIONS_FILE
// SESSIONS_FILE holds one logged-in session a line, SESSIONID=USER, and is read again on each request,
// so removing a line logs that session out. Every other session ID is answered as invalid.
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PortalStub implements HttpHandler{
	private Path _sessionsFile;

	public PortalStub(Path sessionsFile){
		_sessionsFile = sessionsFile;
	}

	public void handle(HttpExchange exchange){
		try{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String sessionID = URLDecoder.decode(body.trim(), "UTF-8");
			String userName = null;

			Iterator i = Files.readAllLines(_sessionsFile, StandardCharsets.UTF_8).iterator();
			while(i.hasNext()){
				String line = (String)i.next();
				int eq = line.indexOf('=');
				if((eq > 0) && line.substring(0, eq).trim().equals(sessionID)){
					userName = line.substring(eq + 1).trim();
				}
			}

			String answer;
			if((userName != null) && (userName.length() > 0)){
				answer = "name=" + userName + ",status=VALID";
			}else{
				answer = "name=unknown,status=INVALID";
			}

			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}catch(Exception e){
			System.err.println(e.toString());
		}finally{
			exchange.close();
		}
	}

	public static void main(String[] args) throws Exception{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", new PortalStub(Paths.get(args[1])));
		server.start();
		System.out.println("Portal stand-in on port " + args[0] + ", sessions from " + args[1]);
	}
}
