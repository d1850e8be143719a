// Stand-in for the ValdeNex news server (its PHP upload/publish/draft scripts and its file
// hosting): keeps everything in a given folder. The news site's XW/*.html pages are not served.
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsServer {
	private final HttpServer server;
	private final File folder;

	private NewsServer(HttpServer server, File folder) {
		this.server = server;
		this.folder = folder;
	}

	public static NewsServer start(int port, File folder) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		NewsServer s = new NewsServer(http, folder.getCanonicalFile());
		http.createContext("/", s::handle);
		http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	// args: port folder
	public static void main(String[] args) throws IOException {
		NewsServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("news server at " + s.url() + " serving " + s.folder);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("POST".equals(ex.getRequestMethod()) && path.equals("/XW/uploadFile.php")) {
				upload(ex, body);
			} else if ("POST".equals(ex.getRequestMethod()) && path.equals("/XW/publishNews.php")) {
				String id = store(ex, body, "news");
				if (id != null) {
					reply(ex, 200, "{\"result\":\"success\",\"newsid\":\"" + id + "\",\"link\":\"" + url() + "XW/news.html\"}");
				}
			} else if ("POST".equals(ex.getRequestMethod()) && path.equals("/XW/saveDraft.php")) {
				if (store(ex, body, "drafts") != null) {
					reply(ex, 200, "{\"result\":\"success\"}");
				}
			} else {
				File f = resolve(path);
				if (f == null || !f.isFile()) {
					reply(ex, 404, "not found");
				} else {
					ex.sendResponseHeaders(200, f.length());
					try (OutputStream out = ex.getResponseBody()) {
						Files.copy(f.toPath(), out);
					}
				}
			}
		} finally {
			ex.close();
		}
	}

	// multipart/form-data with the fields file, newname, type
	private void upload(HttpExchange ex, byte[] body) throws IOException {
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = ct.indexOf("boundary=");
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		if (b >= 0) {
			// ISO-8859-1 keeps one char per byte, so the file's bytes survive the round trip
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + ct.substring(b + 9).replace("\"", "")))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (head < 0 || !m.find() || m.start() > head || !part.endsWith("\r\n")) {
					continue;
				}
				fields.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		String name = text(fields.get("newname"));
		String type = text(fields.get("type"));
		if (type != null && type.equals("newsimage")) {
			type += "/" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		}
		File target = name == null || type == null ? null : resolve("/UserMedia/" + type + "/" + name);
		if (fields.get("file") == null || target == null || name.isEmpty()) {
			reply(ex, 400, "{\"result\":\"fail\"}");
			return;
		}
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), fields.get("file"));
		reply(ex, 200, "{\"result\":\"success\"}");
	}

	// keeps a flat JSON record under a new id; null (after answering 400) without uid or title
	private synchronized String store(HttpExchange ex, byte[] body, String dir) throws IOException {
		String json = new String(body, StandardCharsets.UTF_8);
		for (String key : new String[] { "uid", "title" }) {
			if (!Pattern.compile("\"" + key + "\"\\s*:\\s*(\"[^\"]|[0-9])").matcher(json).find()) {
				reply(ex, 400, "{\"result\":\"fail\"}");
				return null;
			}
		}
		File d = new File(folder, dir);
		d.mkdirs();
		int id = 1;
		while (new File(d, id + ".json").exists()) {
			id++;
		}
		Files.write(new File(d, id + ".json").toPath(), body);
		return String.valueOf(id);
	}

	private static String text(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8).trim();
	}

	// a file inside the folder, or null when the path leads out of it
	private File resolve(String path) throws IOException {
		File f = new File(folder, path).getCanonicalFile();
		return f.getPath().startsWith(folder.getPath() + File.separator) ? f : null;
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", code == 404 ? "text/plain" : "application/json");
		// the editor pages post from file:// pages
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
