package com.ui.api.scoreclient.ui;

import com.ui.api.scoreclient.R;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Starts stubs/ScoreServer.java as the README does, on the port of the score_server_url resource.
 */
final class StubServer {

	private final Process process;

	StubServer() throws Exception {
		int port = new URL(RuntimeEnvironment.getApplication().getString(
				R.string.score_server_url)).getPort();
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// The server prints one line once it listens.
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
	}

	void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
