/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on the JDK's
 * HttpServer, serving under /PelbeRo/ what the app calls. Features and images come from its data
 * folder; views and comments are kept in memory while it runs.
 *
 * Run: java stubs/server/StubServer.java PORT [DATA_FOLDER]   (listens on 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {

	private final Path data;
	/** Views per serial, then per episode. */
	private final Map<String, Map<Integer, Integer>> views = new TreeMap<>();
	/** Comments per serial, in the order posted: user name, then text. */
	private final Map<String, List<String[]>> comments = new HashMap<>();

	StubServer(Path data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
		StubServer stub = new StubServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/PelbeRo/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (RuntimeException e) {
				stub.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("Stub server on http://127.0.0.1:" + args[0] + "/PelbeRo/ with data from " + data);
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/PelbeRo/".length());
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		switch (path) {
		case "index.jsf":
			text(exchange, "text/html", "<html><body>Server is up</body></html>");
			break;
		case "GetFeatures":
			StringBuilder features = new StringBuilder("<features>");
			for (String name : Files.readAllLines(data.resolve("features.txt")))
				if (!name.isBlank())
					features.append("<feature><name>").append(escape(name)).append("</name></feature>");
			text(exchange, "text/xml", features.append("</features>").toString());
			break;
		case "DownloadFeature":
			file(exchange, "feature-" + number(query, "featureno") + "-" + number(query, "featurename") + ".png");
			break;
		case "MostViewed":
			views.computeIfAbsent(number(query, "srno"), s -> new TreeMap<>())
					.merge(Integer.parseInt(number(query, "eno")), 1, Integer::sum);
			text(exchange, "text/plain", "OK");
			break;
		case "GetMostViewed":
			StringBuilder most = new StringBuilder("<MostViewed>");
			views.forEach((serial, counts) -> {
				most.append("<SerialNumber id=\"").append(serial).append("\">");
				counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
						.forEach(e -> most.append("<EpisodeNumber>").append(e.getKey()).append("</EpisodeNumber>"));
				most.append("</SerialNumber>");
			});
			text(exchange, "text/xml", most.append("</MostViewed>").toString());
			break;
		case "Comments":
			Map<String, String> posted = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			comments.computeIfAbsent(number(posted, "srno"), s -> new ArrayList<>())
					.add(new String[] { posted.getOrDefault("username", ""), posted.getOrDefault("comment", "") });
			text(exchange, "text/plain", "OK");
			break;
		case "CommentsRes":
			String serial = number(query, "srno");
			StringBuilder list = new StringBuilder("<comments><serialNumber id=\"" + serial + "\"/>");
			for (String[] comment : comments.getOrDefault(serial, List.of()))
				list.append("<userName>").append(escape(comment[0])).append("</userName><comment>")
						.append(escape(comment[1])).append("</comment>");
			text(exchange, "text/xml", list.append("</comments>").toString());
			break;
		case "ImageDownloadCheck":
			Path image = data.resolve("dynamic-" + number(query, "srno") + ".png");
			if (Files.exists(image))
				text(exchange, "text/plain", Integer.toHexString(Arrays.hashCode(Files.readAllBytes(image))));
			else
				send(exchange, 404, "text/plain", new byte[0]);
			break;
		case "DownloadImage":
			file(exchange, "dynamic-" + number(query, "srno") + ".png");
			break;
		default:
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** A decimal parameter; anything else is refused, so no request reaches outside the data folder. */
	static String number(Map<String, String> parameters, String name) {
		String value = parameters.getOrDefault(name, "");
		if (!value.matches("\\d+"))
			throw new IllegalArgumentException(name + " must be a number");
		return value;
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> parameters = new HashMap<>();
		if (encoded != null)
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		return parameters;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	void file(HttpExchange exchange, String name) throws IOException {
		Path file = data.resolve(name);
		if (Files.exists(file))
			send(exchange, 200, "image/png", Files.readAllBytes(file));
		else
			send(exchange, 404, "text/plain", new byte[0]);
	}

	void text(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
