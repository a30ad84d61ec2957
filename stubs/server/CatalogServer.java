/*
 * STAND-IN for the catalog server: the real server cannot be had here, so this small HTTP server
 * (JDK only) answers the URLs the app asks for. Every answer is computed at request time from the
 * line-based data set stubs/server/catalog.txt (sources, categories, mangas, chapters); covers and
 * pages are PNGs drawn on the fly. Absolute URLs in answers use the request's Host header.
 *
 * Usage (from the project root, which holds stubs/server/catalog.txt):
 *   java stubs/server/CatalogServer.java [port]      (port defaults to 8642, binds 127.0.0.1 only)
 * From tests: HttpServer server = CatalogServer.start(port); ... server.stop(0);
 *
 * URLs: /sources.json, /catalog/{src}an.json (by name), /catalog/{src}ar.json (by rank),
 * /catalog/{src}a.json (newest first), /source/{src}/manga{id}.json, /source/{src}/chapter{id}.json,
 * /source/{src}/page/{chapterId}/{n}.png, /cover/{mangaId}.png, /about.html, /web/manga{id},
 * /web/source{id}. Anything else answers 404.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CatalogServer {

	/** Default port, the one the app's server-address setting points at. */
	public static final int DEFAULT_PORT = 8642;
	/** The data set, relative to the working directory (the project root). */
	static final Path DATA = Paths.get("stubs", "server", "catalog.txt");

	record Source(int id, String name, String language, int status, String description,
			Map<Integer, String> categories) {
	}

	record Manga(int id, int source, int status, int licensed, int rank, float rate, int views,
			String modified, String released, List<String> authors, List<Integer> genres,
			String artist, String name, String summary, List<Chapter> chapters) {
	}

	record Chapter(int id, int manga, int number, int pages, String name, String subtitle) {
	}

	/** The parsed data set; author ids are given in order of first appearance. */
	record Data(Map<Integer, Source> sources, Map<Integer, Manga> mangas,
			Map<Integer, Chapter> chapters, Map<String, Integer> authorIds) {
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("Catalog stand-in listening on http://127.0.0.1:" + port);
	}

	/**
	 * Starts the server on 127.0.0.1:port and returns it; stop it with {@code server.stop(0)}.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", CatalogServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "catalog-stub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	static Data load() throws IOException {
		Map<Integer, Source> sources = new LinkedHashMap<>();
		Map<Integer, Manga> mangas = new LinkedHashMap<>();
		Map<Integer, Chapter> chapters = new LinkedHashMap<>();
		Map<String, Integer> authorIds = new LinkedHashMap<>();
		for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "source" -> sources.put(num(f[1]), new Source(num(f[1]), f[2], f[3], num(f[4]), f[5], new LinkedHashMap<>()));
			case "category" -> sources.get(num(f[1])).categories().put(num(f[2]), f[3]);
			case "manga" -> {
				List<String> authors = List.of(f[10].split(";"));
				authors.forEach(a -> authorIds.putIfAbsent(a, authorIds.size() + 1));
				List<Integer> genres = new ArrayList<>();
				for (String g : f[11].split(",")) {
					genres.add(num(g));
				}
				mangas.put(num(f[1]), new Manga(num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]),
						Float.parseFloat(f[6]), num(f[7]), f[8], f[9], authors, genres, f[12], f[13], f[14], new ArrayList<>()));
			}
			case "chapter" -> {
				Chapter c = new Chapter(num(f[1]), num(f[2]), num(f[3]), num(f[4]), f[5], f[6]);
				chapters.put(c.id(), c);
				mangas.get(c.manga()).chapters().add(c);
			}
			default -> throw new IOException("Unknown record: " + line);
			}
		}
		for (Manga m : mangas.values()) {
			m.chapters().sort(Comparator.comparingInt(Chapter::number));
		}
		return new Data(sources, mangas, chapters, authorIds);
	}

	static int num(String s) {
		return Integer.parseInt(s.trim());
	}

	static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			Data d = load();
			Matcher m;
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain", null);
			} else if (path.equals("/sources.json")) {
				json(ex, Map.of("source", d.sources().values().stream().map(s -> source(s, base)).toList()));
			} else if ((m = match("/catalog/(\\d+)(an|ar|a)\\.json", path)) != null && d.sources().containsKey(num(m.group(1)))) {
				int src = num(m.group(1));
				List<Manga> list = d.mangas().values().stream().filter(x -> x.source() == src).collect(Collectors.toList());
				switch (m.group(2)) {
				case "an" -> list.sort(Comparator.comparing(x -> x.name().toLowerCase()));
				case "ar" -> list.sort(Comparator.comparingInt(Manga::rank));
				default -> list.sort(Comparator.comparing(Manga::modified).reversed());
				}
				Map<String, Object> catalog = Map.of("mangas", list.stream().map(x -> catalogEntry(d, x, base)).toList());
				if (m.group(2).equals("a")) {
					json(ex, obj("id", src, "modified", list.isEmpty() ? null : list.get(0).modified(), "update", catalog));
				} else {
					json(ex, catalog);
				}
			} else if ((m = match("/source/(\\d+)/manga(\\d+)\\.json", path)) != null && manga(d, m) != null) {
				json(ex, Map.of("manga-detail", detail(d, manga(d, m), base)));
			} else if ((m = match("/source/(\\d+)/chapter(\\d+)\\.json", path)) != null && chapter(d, m) != null) {
				Chapter c = chapter(d, m);
				List<Object> pages = new ArrayList<>();
				for (int n = 1; n <= c.pages(); n++) {
					pages.add(obj("u", pageUrl(base, m.group(1), c, n), "n", n - 1));
				}
				json(ex, Map.of("chapter", Map.of("page", pages)));
			} else if ((m = match("/source/(\\d+)/page/(\\d+)/(\\d+)\\.png", path)) != null && chapter(d, m) != null
					&& num(m.group(3)) >= 1 && num(m.group(3)) <= chapter(d, m).pages()) {
				Chapter c = chapter(d, m);
				Manga owner = d.mangas().get(c.manga());
				png(ex, new Color(235, 230, 220), owner.name(), c.name(), "Page " + m.group(3));
			} else if ((m = match("/cover/(\\d+)\\.png", path)) != null && d.mangas().containsKey(num(m.group(1)))) {
				Manga x = d.mangas().get(num(m.group(1)));
				png(ex, Color.getHSBColor((x.id() * 37 % 100) / 100f, 0.5f, 0.8f), x.name(), String.join(", ", x.authors()));
			} else if (path.equals("/about.html")) {
				html(ex, "About", "<p>Stand-in catalog server for the MangaMeow reader: " + d.sources().size()
						+ " sources, " + d.mangas().size() + " mangas, " + d.chapters().size() + " chapters.</p>");
			} else if ((m = match("/web/manga(\\d+)", path)) != null && d.mangas().containsKey(num(m.group(1)))) {
				Manga x = d.mangas().get(num(m.group(1)));
				html(ex, x.name(), "<img src=\"" + base + "/cover/" + x.id() + ".png\"><p>" + esc(String.join(", ", x.authors()))
						+ "</p><p>" + esc(x.summary()) + "</p><p>Chapters: " + x.chapters().size() + "</p>");
			} else if ((m = match("/web/source(\\d+)", path)) != null && d.sources().containsKey(num(m.group(1)))) {
				Source s = d.sources().get(num(m.group(1)));
				StringBuilder b = new StringBuilder("<p>" + esc(s.description()) + "</p><ul>");
				d.mangas().values().stream().filter(x -> x.source() == s.id()).forEach(x -> b.append("<li><a href=\"")
						.append(base).append("/web/manga").append(x.id()).append("\">").append(esc(x.name())).append("</a></li>"));
				html(ex, s.name(), b.append("</ul>").toString());
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", null);
		}
	}

	static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	/** The manga of a /source/{src}/manga{id} match, or null when it is unknown or of another source. */
	static Manga manga(Data d, Matcher m) {
		Manga x = d.mangas().get(num(m.group(2)));
		return x != null && x.source() == num(m.group(1)) ? x : null;
	}

	/** The chapter of a /source/{src}/...{id} match, or null when it is unknown or of another source. */
	static Chapter chapter(Data d, Matcher m) {
		Chapter c = d.chapters().get(num(m.group(2)));
		return c != null && d.mangas().get(c.manga()).source() == num(m.group(1)) ? c : null;
	}

	static String pageUrl(String base, Object src, Chapter c, int n) {
		return base + "/source/" + src + "/page/" + c.id() + "/" + n + ".png";
	}

	static Map<String, Object> source(Source s, String base) {
		List<Object> cats = new ArrayList<>();
		s.categories().forEach((id, name) -> cats.add(obj("id", id, "name", name)));
		return obj("id", s.id(), "name", s.name(), "url", base + "/web/source" + s.id(), "description", s.description(),
				"status", s.status(), "language", s.language(), "categories", cats);
	}

	static List<Object> genres(Data d, Manga x) {
		Map<Integer, String> cats = d.sources().get(x.source()).categories();
		return x.genres().stream().map(g -> (Object) obj("id", g, "name", cats.get(g), "i", g)).toList();
	}

	static List<Object> authors(Data d, Manga x) {
		return x.authors().stream().map(a -> (Object) obj("id", d.authorIds().get(a), "n", a, "name", a)).toList();
	}

	static Map<String, Object> catalogEntry(Data d, Manga x, String base) {
		return obj("i", x.id(), "o", x.status(), "n", x.name(), "t", String.valueOf(x.chapters().size()),
				"c", base + "/cover/" + x.id() + ".png", "l", x.licensed(), "r", x.rank(), "g", genres(d, x),
				"a", authors(d, x), "modified", x.modified());
	}

	static Map<String, Object> detail(Data d, Manga x, String base) {
		List<Object> chapters = x.chapters().stream().map(c -> (Object) obj("i", c.id(), "n", c.number(),
				"f", pageUrl(base, x.source(), c, 1), "name", c.name(), "s", c.subtitle())).toList();
		return obj("artist", x.artist(), "author", authors(d, x), "chapterAvailable", String.valueOf(chapters.size()),
				"chapters", chapters, "cover", base + "/cover/" + x.id() + ".png", "genre", genres(d, x), "id", x.id(),
				"name", x.name(), "licensed", x.licensed(), "modified", x.modified(), "released", x.released(),
				"source", x.source(), "url", base + "/web/manga" + x.id(), "num_chapter", chapters.size(),
				"summary", x.summary(), "warning", x.licensed() == 1 ? "This series is licensed." : "",
				"rank", x.rank(), "rate", x.rate(), "views", x.views());
	}

	/** An ordered JSON object from key/value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static void toJson(Object v, StringBuilder b) {
		if (v instanceof Map<?, ?> map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : map.entrySet()) {
				b.append(sep);
				toJson(e.getKey(), b);
				b.append(':');
				toJson(e.getValue(), b);
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List<?> list) {
			b.append('[');
			for (int i = 0; i < list.size(); i++) {
				b.append(i > 0 ? "," : "");
				toJson(list.get(i), b);
			}
			b.append(']');
		} else if (v instanceof String s) {
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else {
			b.append(v); // numbers and null
		}
	}

	static void json(HttpExchange ex, Object value) throws IOException {
		StringBuilder b = new StringBuilder();
		toJson(value, b);
		send(ex, 200, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void html(HttpExchange ex, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** Draws a 200x300 PNG: a plain colour with the given lines of text. */
	static void png(HttpExchange ex, Color background, String... lines) throws IOException {
		BufferedImage img = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(background);
		g.fillRect(0, 0, 200, 300);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 12, 40 + i * 28);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
