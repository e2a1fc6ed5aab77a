// Stand-in for the door-bell cloud's file host: serves the pictures and alarm files the door-bell
// SDK stand-in (com.eques) keeps, on loopback; the setting eques.server points the SDK's file URLs at it.
package com.galmevo.stubs;

import com.eques.icvss.api.ICVSSUserInstance;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class EquesFileServer {
	private final HttpServer server;

	public EquesFileServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answerFile);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** GET /bid/name: the door-bell's file, or 404. */
	private void answerFile(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		File file = parts.length == 3 ? ICVSSUserInstance.storedFile(parts[1], parts[2]) : null;
		byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		AdvertServer.send(ex, body.length > 0 ? 200 : 404, body);
	}
}
