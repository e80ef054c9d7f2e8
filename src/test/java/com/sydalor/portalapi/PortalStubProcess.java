/*
 * Launches the stub portal as a separate JVM in source-file mode, giving it a temp sessions file
 * that setSessions rewrites. The constructor blocks until the port accepts connections.
 */
package com.sydalor.portalapi;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ResourceBundle;

/** Runs stubs/PortalStub.java on the port of the test Portal.properties, with a sessions file the test sets. */
public class PortalStubProcess {
	private File _sessionsFile;
	private Process _process;

	public PortalStubProcess(String sessions) throws Exception{
		_sessionsFile = File.createTempFile("sessions", ".txt");
		_sessionsFile.deleteOnExit();
		setSessions(sessions);
		// The port is read from api.url in the Portal resource bundle, so the stub listens where
		// the tests' configured URL points.
		int port = new URL(ResourceBundle.getBundle("Portal").getString("api.url")).getPort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		_process = new ProcessBuilder(java, "stubs/PortalStub.java", String.valueOf(port), _sessionsFile.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/portal-stub.log")).start();
		// Polls up to 300 times at 100 ms, about 30 seconds, and stops early if the process exits;
		// on failure the process is destroyed before throwing.
		for(int i = 0; i < 300 && _process.isAlive(); i++){
			try{
				new Socket("localhost", port).close();
				return;
			}catch(IOException e){
				Thread.sleep(100);
			}
		}
		stop();
		throw new IllegalStateException("portal stand-in did not start on port " + port);
	}

	public void setSessions(String sessions) throws IOException{
		Files.write(_sessionsFile.toPath(), sessions.getBytes("UTF-8"));
	}

	public void stop() throws InterruptedException{
		_process.destroy();
		_process.waitFor();
	}
}
