/*
 * A stand-in for a game's score server, for trying and testing the score client library: it is not
 * the game's real server. It keeps the submitted scores in memory, per mode, and forgets them when
 * it stops. Start it with: java stubs/ScoreServer.java [port]   (port 8642 by default, the one in
 * src/main/res/values/strings.xml)
 *
 * Both requests take mode, name (the player), count (the page size), selection (0 today's board,
 * 1 all time) and order (1 when a lower score is better, else higher is better):
 *   GET /submit?score=S&...  adds the player's score and answers the page that holds it;
 *   GET /query?offset=O&showme=0|1&...  answers the page at offset O, or with showme=1 the page
 *   holding the player's best score.
 * The answer is plain text: "offset total", then the player's best score on that board or "-",
 * then the page's scores, one a line as "rank TAB score TAB name". Equal scores rank by age.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

	record Entry(String name, double score, LocalDate day, int seq) {
	}

	private static final Map<Integer, List<Entry>> MODES = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/submit", exchange -> answer(exchange, true));
		server.createContext("/query", exchange -> answer(exchange, false));
		server.start();
		System.out.println("Score server stand-in listening on port " + port);
	}

	private static synchronized void answer(HttpExchange exchange, boolean submit)
			throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> p = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			String name = p.get("name");
			int count = Integer.parseInt(p.get("count"));
			List<Entry> entries = MODES.computeIfAbsent(Integer.parseInt(p.get("mode")),
					mode -> new ArrayList<>());
			Entry added = null;
			if (submit) {
				added = new Entry(name, Double.parseDouble(p.get("score")), LocalDate.now(),
						entries.size());
				entries.add(added);
			}
			Comparator<Entry> order = Comparator.comparingDouble(Entry::score);
			if (!"1".equals(p.get("order"))) {
				order = order.reversed();
			}
			boolean today = "0".equals(p.get("selection"));
			List<Entry> board = entries.stream()
					.filter(e -> !today || e.day().equals(LocalDate.now()))
					.sorted(order.thenComparingInt(Entry::seq)).toList();
			int best = board.stream().map(Entry::name).toList().indexOf(name);
			int offset;
			if (submit) {
				offset = board.indexOf(added) / count * count;
			} else if ("1".equals(p.get("showme")) && best >= 0) {
				offset = best / count * count;
			} else {
				offset = Integer.parseInt(p.get("offset"));
			}
			StringBuilder text = new StringBuilder(offset + " " + board.size() + "\n");
			text.append(best < 0 ? "-" : line(board, best)).append('\n');
			for (int i = offset; i < Math.min(board.size(), offset + count); i++) {
				text.append(line(board, i)).append('\n');
			}
			body = text.toString();
		} catch (RuntimeException e) {
			status = 400;
			body = "bad request: " + e + "\n";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String line(List<Entry> board, int index) {
		Entry entry = board.get(index);
		return (index + 1) + "\t" + entry.score() + "\t" + entry.name();
	}
}
