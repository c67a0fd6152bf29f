// Stand-in for the app's feed server, which can't be had: it serves a folder's feed.json as
// /api/feed and its sound/<name>.mp3 as /sound/<name>, on this machine only.
// Run: java stubs/feed-server/feedserver/FeedServer.java [port, 8080] [folder, stubs/feed-server/sample]
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class FeedServer {
	/** Starts serving the folder on localhost; port 0 takes a free one. */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/feed", exchange -> send(exchange, new File(folder, "feed.json"), "application/json"));
		server.createContext("/sound/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/sound/".length());
			// A name with a separator in it would reach outside the sound folder.
			File file = new File(name).getName().equals(name) ? new File(folder, "sound/" + name + ".mp3") : null;
			send(exchange, file, "audio/mpeg");
		});
		server.start();
		return server;
	}

	/** Answers the file's bytes, or 404 when there is none. */
	private static void send(HttpExchange exchange, File file, String type) throws IOException {
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/feed-server/sample");
		start(port, folder);
		System.out.println("Serving " + folder + " on http://localhost:" + port);
	}
}
