package igasserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend: /{Park|web}/m/{service}/{method}[.do], the uploaded images and the
 * app's packages; and for the place search at /apistore/location/near.
 */
public final class Server {
	private static final Pattern API = Pattern.compile("/(Park|web|apistore)/(?:m/)?([^/]+)/(.+?)(\\.do)?");
	public final State state = new State();
	/** service name → service; root "web" and "apistore" services are keyed "<root>/<service>" */
	private final Map<String, Service> services = new HashMap<>();
	private final HttpServer http;

	private Server(int port) throws IOException {
		services.put("user", new UserService(state));
		services.put("park", new ParkService(state));
		services.put("gas", new GasService(state));
		services.put("message", new MessageService(state));
		services.put("upload", new UploadService(state));
		services.put("web/gas", new WebGasService(state));
		services.put("apistore/location", new PlaceService(state));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static Server start(int port) {
		try {
			return new Server(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] a) {
		System.out.println("igas server at http://localhost:" + start(a.length > 0 ? Integer.parseInt(a[0]) : 8080).port());
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), ct = x.getRequestHeaders().getFirst("Content-Type");
			byte[] body = x.getRequestBody().readAllBytes();
			Matcher m = API.matcher(path);
			if (m.matches()) {
				Service s = services.get(m.group(1).equals("Park") ? m.group(2) : m.group(1) + "/" + m.group(2));
				Req r = new Req(x.getRequestURI().getRawQuery(),
						ct != null && ct.startsWith("multipart/") ? null : new String(body, StandardCharsets.UTF_8));
				if (ct != null && ct.startsWith("multipart/")) {
					r.parts(ct, body);
				}
				Object out = null;
				if (s != null) {
					synchronized (state) {
						out = s.call(m.group(3), r);
					}
				}
				if (out instanceof String) {
					send(x, 200, "text/plain;charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
				} else if (out != null) {
					send(x, 200, "application/json;charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
				} else {
					send(x, 404, "text/plain", new byte[0]);
				}
				return;
			}
			byte[] apk = state.packages.get(path);
			if (apk != null) {
				send(x, 200, "application/vnd.android.package-archive", apk);
				return;
			}
			byte[] img = state.image(path);
			if (img != null) {
				send(x, 200, img.length > 0 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
			} else {
				send(x, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", new byte[0]);
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}
}
