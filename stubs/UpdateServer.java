// Stand-in for the update server that UpdateTask talks to; not the real server.
// Computes every answer from DIR and the request.
//
// Run: java stubs/UpdateServer.java PORT DIR
//   GET  /update/<appId>[?cb.sql=0]         XML list of every file under DIR/<appId>
//   GET  /file/<appId>?...&name=<path>      bytes of DIR/<appId>/<path>
//   POST /metrics                           appends the form body as one line to DIR/metrics.log

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UpdateServer {
	static Path root;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		root = Paths.get(args[1]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", UpdateServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("UpdateServer listening on 127.0.0.1:" + port + " serving " + root);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			if (path.equals("/metrics")) {
				if (!method.equals("POST")) {
					send(ex, 405, "text/plain", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Files.writeString(root.resolve("metrics.log"), body + "\n", StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.startsWith("/update/")) {
				describe(ex, path.substring("/update/".length()), "0".equals(query.get("cb.sql")));
			} else if (method.equals("GET") && path.startsWith("/file/") && query.containsKey("name")) {
				Path appDir = root.resolve(path.substring("/file/".length())).normalize();
				Path file = appDir.resolve(query.get("name")).normalize();
				if (!appDir.startsWith(root) || !file.startsWith(appDir) || !Files.isRegularFile(file)) {
					notFound(ex);
					return;
				}
				send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
			} else {
				notFound(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void describe(HttpExchange ex, String appId, boolean noSql) throws IOException {
		Path appDir = root.resolve(appId).normalize();
		if (appId.isEmpty() || !appDir.startsWith(root) || !Files.isDirectory(appDir)) {
			notFound(ex);
			return;
		}
		List<Path> files;
		try (Stream<Path> walk = Files.walk(appDir)) {
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		Map<String, Path> byName = new TreeMap<>();
		for (Path f : files) {
			String rel = appDir.relativize(f).toString().replace('\\', '/');
			if (noSql && (rel.endsWith(".sql") || rel.endsWith(".sql.gz"))) {
				continue;
			}
			byName.put(rel, f);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		String url = "http://" + host + "/file/" + appId + "?encAppId=" + appId + "&name=";
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
		xml.append("<update url=\"").append(esc(url)).append("\">");
		for (Map.Entry<String, Path> e : byName.entrySet()) {
			long ver = Files.getLastModifiedTime(e.getValue()).toMillis();
			xml.append("<elem src=\"").append(esc(e.getKey())).append("\" ver=\"").append(ver).append("\"/>");
		}
		xml.append("</update>");
		send(ex, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
