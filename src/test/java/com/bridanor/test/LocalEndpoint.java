/*
 * Serves every path on a loopback port that the system picks. handle reads the whole request body,
 * stores it with its Content-Type in requests, waits answerDelayMillis and then sends status 200
 * with the fixed answer. The test thread reads requests while the server thread writes them.
 */
package com.bridanor.test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP endpoint that keeps every request it receives and answers with a fixed body, one at a time. */
public class LocalEndpoint implements HttpHandler {

	public static class Request {
		public String contentType;
		public byte[] body;

		/** The body as url-encoded form fields. */
		public Map<String, String> form() throws IOException {
			Map<String, String> fields = new HashMap<String, String>();
			// The body is split on "&" and each pair on its first "="; a pair with no "=" maps to
			// "", and an empty body gives the single entry "" to "".
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			return fields;
		}
	}

	/**
	 * A copy-on-write list, because the server thread adds while the test thread reads.
	 */
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	/** How long each answer is held back, so that a request stays in flight. */
	public volatile long answerDelayMillis;
	private final HttpServer server;
	private final String answer;

	public LocalEndpoint(String answer) throws IOException {
		this.answer = answer;
		// Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		// The real port is read from the running server, because it is only known after binding.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		// A delay of 0 closes at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until the stream reports no more bytes, so the whole body is kept whatever its
		// size.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		request.body = body.toByteArray();
		requests.add(request);
		try {
			// The request is stored before this pause, so a test can see it while the answer is
			// still held back.
			Thread.sleep(answerDelayMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
		// The length is the UTF-8 byte count, not the character count, so non-ASCII answers are
		// sent whole.
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
