// Stand-in for the sync service that ApiClient posts to: a small HTTP server on 127.0.0.1 that answers
// the "su" operation with its clock, the latest version code and the next patch name it was started
// with. An unknown app id or operation gets a non-zero "ec" and no version.
// Run: java -cp target/classes stubs.SyncServer [port] [appId] [latestVersionCode] [nextPatchName]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SyncServer implements HttpHandler {
	private final String appId;
	private final int latestVersionCode;
	private final String nextPatchName;

	private SyncServer(String appId, int latestVersionCode, String nextPatchName) {
		this.appId = appId;
		this.latestVersionCode = latestVersionCode;
		this.nextPatchName = nextPatchName;
	}

	public static HttpServer start(int port, String appId, int latestVersionCode, String nextPatchName) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sync", new SyncServer(appId, latestVersionCode, nextPatchName));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18086;
		start(port, args.length > 1 ? args[1] : "qml", args.length > 2 ? Integer.parseInt(args[2]) : 1, args.length > 3 ? args[3] : "");
		System.out.println("Sync stand-in on http://127.0.0.1:" + port + "/sync");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
		int errorCode = 0;
		if (!"POST".equals(exchange.getRequestMethod()) || !appId.equals(form.get("i01")))
			errorCode = 1;
		else if (!"su".equals(form.get("i02")))
			errorCode = 2;

		// A request it cannot serve learns no version.
		Date now = new Date();
		String json = "{\"ec\":" + errorCode + ",\"H\":{\"sd\":\"" + new SimpleDateFormat("yyyyMMdd").format(now)
				+ "\",\"st\":\"" + new SimpleDateFormat("HHmmss").format(now) + "\",\"vc\":" + (errorCode == 0 ? latestVersionCode : 0)
				+ ",\"npn\":\"" + (errorCode == 0 ? nextPatchName.replace("\\", "\\\\").replace("\"", "\\\"") : "") + "\"}}";
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = in.read(buffer)) > 0)
			out.write(buffer, 0, length);
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
