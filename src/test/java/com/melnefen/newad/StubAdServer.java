/*
 * Test helper: serves stubs/adserver (the ad server's stand-in) on 127.0.0.1, records each request,
 * and points the SDK's server setting at itself. hold(path) makes that file's answer stop halfway
 * until release().
 */
package com.melnefen.newad;

import android.content.Context;

import com.melnefen.newad.core.AdUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class StubAdServer {

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	private final File root = new File("stubs/adserver");
	private volatile String held;
	private final CountDownLatch gate = new CountDownLatch(1);

	public StubAdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * Sets the SDK's server setting; made before AdUtils.init, the shipped default does not replace it.
	 */
	public StubAdServer pointAt(Context context) {
		AdUtils.prefs(context).put("pref_key_server", url());
		return this;
	}

	public void hold(String path) {
		held = path;
	}

	public void release() {
		gate.countDown();
	}

	public void stop() {
		release();
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		requests.add(exchange.getRequestURI().toString());
		File file = new File(root, path);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			if (path.equals(held)) {
				out.write(body, 0, body.length / 2);
				out.flush();
				gate.await();
				out.write(body, body.length / 2, body.length - body.length / 2);
			} else {
				out.write(body);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			out.close();
		}
	}
}
