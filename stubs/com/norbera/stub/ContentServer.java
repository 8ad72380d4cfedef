package com.norbera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stand-in for the event's content server, the host the defines name as ROOT_DOMAIN (http://127.0.0.1:8090/):
 * the event manifest and its update packages, the alert and ad feeds, the list of events (projects.xml) with the
 * other events' data, and the media, slide and image files the download libraries fetch. It serves GET and HEAD
 * of the files under one folder (stubs/www by default), a URL's path being the file's path there; a missing file
 * is a 404. It asks for no credentials. Each path prefix has its handler (Start adds them); a later endpoint is
 * one more context there.
 */
public class ContentServer {

	public static final int PORT = 8090;

	private static HttpServer server = null;

	/** Serves stubs/www, the sample event's server data. */
	public static void Start() throws IOException {
		Start(new File("stubs/www"));
	}

	/** Serves the files under folder on 127.0.0.1:8090 until Stop. */
	public static synchronized void Start(File folder) throws IOException {
		Stop();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new FileHandler(folder));
		server.start();
	}

	public static synchronized void Stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** GET and HEAD of the file under the folder whose path is the URL's path. */
	static class FileHandler implements HttpHandler {
		private final File folder;

		FileHandler(File folder) {
			this.folder = folder;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String method = exchange.getRequestMethod();
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
			File file = new File(folder, path);
			if (!method.equals("GET") && !method.equals("HEAD")) {
				exchange.sendResponseHeaders(405, -1);
			} else if (path.contains("..") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", ContentType(file.getName()));
				if (method.equals("HEAD")) {
					exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file.toPath(), out);
					}
				}
			}
			exchange.close();
		}
	}

	static String ContentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "xml":
			case "opf":
				return "text/xml";
			case "html":
				return "text/html";
			case "png":
				return "image/png";
			case "jpg":
				return "image/jpeg";
			case "pdf":
				return "application/pdf";
			case "mp4":
				return "video/mp4";
			case "zip":
				return "application/zip";
			default:
				return "application/octet-stream";
		}
	}
}
