/*
 * Local replacement for the quote and news services the app calls, which can't be reached here
 * (Google Finance price updates, quote pages and suggestions; Yahoo Finance quote, chart and
 * search; the news feeds). It listens on 127.0.0.1 and computes every answer from the ids, symbols
 * or words asked and the instruments, rates and news of quotes-data.txt beside it. It reads the
 * request line itself, since the app sends "|" and "^" unescaped in queries, which the JDK's
 * HttpServer refuses.
 */
package localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.config.FinanceConstants;
import common.AppConstants;

public class QuoteServer {

	/** One instrument of the data file; NaN stands for a value it does not have. */
	static class Instrument {
		String[] fields;
		double price, prev, open, low, high, vol, avgVol, cap, pe, eps, div;
		double[] monthHighs = new double[0], monthLows = new double[0];

		Instrument(String[] fields) {
			this.fields = fields;
			double[] v = new double[11];
			for (int i = 0; i < 11; i++)
				v[i] = "-".equals(fields[i + 10]) ? Double.NaN : Double.parseDouble(fields[i + 10]);
			price = v[0]; prev = v[1]; open = v[2]; low = v[3]; high = v[4]; vol = v[5];
			avgVol = v[6]; cap = v[7]; pe = v[8]; eps = v[9]; div = v[10];
		}
		String gid() { return fields[1]; }
		String gex() { return fields[2]; }
		String gsym() { return fields[3]; }
		String ysym() { return fields[4]; }
		String name() { return fields[9]; }
		ZoneId zone() { return ZoneId.of(fields[7]); }

		/** Lowest and highest of the last twelve months and the day. */
		double[] yearRange() {
			double lo = low, hi = high;
			for (int i = Math.max(0, monthHighs.length - 12); i < monthHighs.length; i++) {
				lo = Math.min(lo, monthLows[i]);
				hi = Math.max(hi, monthHighs[i]);
			}
			return new double[]{lo, hi};
		}
	}

	private final ServerSocket server;
	private final Thread acceptor;
	private final List<Instrument> instruments = new ArrayList<>();
	private final Map<String, double[]> rates = new LinkedHashMap<>();
	private final List<String[]> news = new ArrayList<>();
	private LocalDate date;

	private QuoteServer() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				QuoteServer.class.getResourceAsStream("quotes-data.txt"), StandardCharsets.UTF_8));
		Map<String, Instrument> bySymbol = new HashMap<>();
		String line;
		while ((line = reader.readLine()) != null) {
			String[] fields = line.split(";");
			if (line.startsWith("d;")) {
				date = LocalDate.parse(fields[1]);
			} else if (line.startsWith("i;")) {
				Instrument in = new Instrument(fields);
				instruments.add(in);
				bySymbol.put(in.ysym(), in);
			} else if (line.startsWith("m;")) {
				String[] pairs = fields[2].split(" ");
				Instrument in = bySymbol.get(fields[1]);
				in.monthHighs = new double[pairs.length];
				in.monthLows = new double[pairs.length];
				for (int i = 0; i < pairs.length; i++) {
					String[] hl = pairs[i].split(",");
					in.monthHighs[i] = Double.parseDouble(hl[0]);
					in.monthLows[i] = Double.parseDouble(hl[1]);
				}
			} else if (line.startsWith("r;")) {
				rates.put(fields[1], new double[]{Double.parseDouble(fields[2]), Double.parseDouble(fields[3])});
			} else if (line.startsWith("n;")) {
				news.add(fields);
			}
		}
		reader.close();
		rates.put("USD", new double[]{1, 1});
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> handle(socket)).start();
				} catch (IOException ignored) {
				}
			}
		});
		acceptor.setDaemon(true);
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static QuoteServer start() throws IOException {
		QuoteServer s = new QuoteServer();
		s.acceptor.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	/** Points every URL setting of the app at this server. */
	public void pointAppAtMe() {
		String b = baseUrl();
		FinanceConstants.GOOGLE_BASE_URL = b;
		FinanceConstants.QUOTE_URL_PRIMARY = b + "/v7/finance/quote?lang=en-US&formatted=true&symbols=";
		FinanceConstants.QUOTE_URL_FALLBACK = b + "/v6/finance/quote?lang=en-US&formatted=true&symbols=";
		FinanceConstants.WORLD_NEWS_URL = b + "/rss/world";
		FinanceConstants.TW_NEWS_URL = b + "/rss/tw?s=";
		FinanceConstants.STOCK_NEWS_URL = b + "/v2/finance/news?symbols=";
		AppConstants.SEARCH_URL_FORMAT = b + "/v1/finance/search?host=%1$d&quotesCount=10&newsCount=0&q=%2$s";
		AppConstants.historyUrlPrefix = b + "/v8/finance/chart/";
		AppConstants.historyAltUrlPrefix = b + "/v8/finance/chart/";
		AppConstants.quoteHost = b;
	}

	/** Answers one GET request and closes the connection. */
	private void handle(Socket socket) {
		try (Socket sk = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(sk.getInputStream(), StandardCharsets.ISO_8859_1));
			// The method and headers are ignored, so a HEAD or POST request gets the same full
			// body as a GET, while an HTTP server answers HEAD without a body.
			String[] request = in.readLine().split(" ");
			for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
				// the headers are not needed
			}
			String target = request[1];
			int mark = target.indexOf('?');
			Map<String, String> query = new HashMap<>();
			if (mark >= 0) {
				for (String p : target.substring(mark + 1).split("&")) {
					int i = p.indexOf('=');
					if (i > 0)
						query.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
				}
			}
			answer(sk.getOutputStream(), URLDecoder.decode(mark >= 0 ? target.substring(0, mark) : target, "UTF-8"), query);
		} catch (Exception ignored) {
			// a request that can't be read gets no answer
		}
	}

	private void answer(OutputStream os, String path, Map<String, String> query) throws IOException {
		int code = 200;
		String type = "application/json";
		String body;
		if (path.equals("/async/finance_wholepage_price_updates")) {
			body = priceUpdates(query.getOrDefault("async", ""));
		} else if (path.startsWith("/finance/quote/")) {
			body = quotePage(path.substring(15));
			type = "text/html";
		} else if (path.equals("/complete/search")) {
			body = suggestions(query.getOrDefault("q", ""));
		} else if (path.matches("/v[67]/finance/quote")) {
			// The lang and formatted parameters are ignored: every value always comes as a raw and
			// fmt pair, while Yahoo sends plain numbers when formatted is false.
			body = yahooQuotes(query.getOrDefault("symbols", ""));
		} else if (path.startsWith("/v8/finance/chart/")) {
			Instrument in = find(path.substring(18));
			body = in == null || in.monthHighs.length == 0
					? "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Not Found\",\"description\":\"No data found, symbol may be delisted\"}}}"
					: chart(in, query.getOrDefault("range", "5y"));
			code = in == null || in.monthHighs.length == 0 ? 404 : 200;
		} else if (path.equals("/v1/finance/search")) {
			body = yahooSearch(query.getOrDefault("q", ""));
		} else if (path.equals("/rss/world") || path.equals("/rss/tw")) {
			body = rss(path.equals("/rss/world") ? "world" : query.getOrDefault("s", "").replaceAll("\\..*", ""));
			type = "application/rss+xml";
		} else if (path.equals("/v2/finance/news")) {
			body = jsonNews(query.getOrDefault("symbols", ""));
		} else {
			code = 404;
			body = "{\"error\":\"not found\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		os.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		os.write(bytes);
		os.flush();
	}

	private Instrument find(String symbol) {
		for (Instrument in : instruments)
			if (in.ysym().equalsIgnoreCase(symbol))
				return in;
		return null;
	}

	/** True when every word of the query is in the instrument's name or one of its symbols. */
	private static boolean matches(Instrument in, String words) {
		String text = (in.name() + " " + in.gsym() + " " + in.ysym()).toLowerCase(Locale.ROOT);
		String[] w = words.toLowerCase(Locale.ROOT).trim().split("\\s+");
		for (String s : w)
			if (!text.contains(s))
				return false;
		return w.length > 0 && !w[0].isEmpty();
	}

	/** When the instrument last closed, on the data file's date at its own close time. */
	private ZonedDateTime closeTime(Instrument in) {
		return ZonedDateTime.of(date, LocalTime.parse(in.fields[8]), in.zone());
	}

	// ---- Google ----

	private String priceUpdates(String async) {
		int a = async.indexOf("mids:");
		int b = async.indexOf(",", a);
		String[] ids = async.substring(a < 0 ? 0 : a + 5, b < 0 ? async.length() : b).split("\\|");
		StringBuilder sb = new StringBuilder(")]}'\n{\"PriceUpdate\":[[");
		String sep = "";
		for (String id : ids) {
			for (Instrument in : instruments) {
				if (!in.gid().equals(id))
					continue;
				double c = in.price - in.prev;
				String sign = c < 0 ? "\u2212" : "+";
				String when = closeTime(in).format(DateTimeFormatter.ofPattern("MMM d, h:mma z", Locale.US));
				sb.append(sep).append("[[");
				for (int i = 0; i < 17; i++)
					sb.append("null,");
				sb.append("[").append(q(in.gsym())).append(",").append(q(in.gex())).append(",")
						.append(q(in.name())).append(",").append(q(num(in.price, 2))).append(",null,")
						.append(q(sign + num(Math.abs(c), 2))).append(",")
						.append(q(sign + num(Math.abs(c) * 100 / in.prev, 2) + "%"))
						.append(",null,null,null,").append(q("[" + when + "]")).append("]],null,[")
						.append(q(id)).append("]]");
				sep = ",";
			}
		}
		return sb.append("]]}").toString();
	}

	private String quotePage(String symbolAndExchange) {
		StringBuilder sb = new StringBuilder("<html><head><title>").append(xml(symbolAndExchange))
				.append("</title></head><body>\n");
		for (Instrument in : instruments) {
			if (!(in.gsym() + ":" + in.gex()).equalsIgnoreCase(symbolAndExchange))
				continue;
			double[] y = in.yearRange();
			String[][] rows = {
					{"Previous close", num(in.prev, 2)},
					{"Day range", num(in.low, 2) + " - " + num(in.high, 2)},
					{"Year range", num(y[0], 2) + " - " + num(y[1], 2)},
					{"Market cap", big(in.cap)},
					{"Avg Volume", big(in.avgVol)},
					{"Volume", big(in.vol)},
					{"P/E ratio", Double.isNaN(in.pe) ? "-" : num(in.pe, 2)},
					{"Dividend yield", Double.isNaN(in.div) ? "-" : num(in.div * 100, 2) + "%"},
					{"Primary exchange", in.gex()}};
			sb.append("<div class=\"eYanAe\">\n");
			for (String[] r : rows)
				sb.append("<div class=\"gyFHrc\"><span class=\"IPIeJ\"><div class=\"mfs7Fc\" jscontroller=\"x\">")
						.append(xml(r[0])).append("</div></span><div class=\"P6K39c\">").append(xml(r[1]))
						.append("</div></div>\n");
			sb.append("</div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	private String suggestions(String words) {
		StringBuilder sb = new StringBuilder("[").append(q(words)).append(",[");
		String sep = "";
		for (Instrument in : instruments) {
			if (!matches(in, words))
				continue;
			double c = in.price - in.prev;
			sb.append(sep).append("[").append(q(in.name())).append(",0,[],{\"m\":").append(q(in.gid()))
					.append(",\"x\":").append(q(in.gex())).append(",\"t\":").append(q(in.name()))
					.append(",\"c\":").append(q(in.gsym())).append(",\"l\":").append(q(num(in.price, 2)))
					.append(",\"ch\":").append(q(signed(c, 2))).append(",\"cp\":")
					.append(q(signed(c * 100 / in.prev, 2))).append("}]");
			sep = ",";
		}
		return sb.append("],{}]").toString();
	}

	// ---- Yahoo ----

	private String yahooQuotes(String symbols) {
		StringBuilder sb = new StringBuilder("{\"quoteResponse\":{\"result\":[");
		String sep = "";
		for (String s : symbols.split(",")) {
			String one = quote(s.trim());
			if (one != null) {
				sb.append(sep).append(one);
				sep = ",";
			}
		}
		return sb.append("],\"error\":null}}").toString();
	}

	/** One quote object, for an instrument or a currency pair ("EURUSD=X", "EUR=X" from USD). */
	private String quote(String symbol) {
		Instrument in = find(symbol);
		if (in != null) {
			double[] y = in.yearRange();
			ZonedDateTime t = closeTime(in);
			return "{\"symbol\":" + q(symbol)
					+ prices(in.price, in.prev, in.open, in.low, in.high, 2)
					+ field("regularMarketVolume", in.vol, big(in.vol))
					+ field("fiftyTwoWeekLow", y[0], num(y[0], 2))
					+ field("fiftyTwoWeekHigh", y[1], num(y[1], 2))
					+ field("averageDailyVolume3Month", in.avgVol, big(in.avgVol))
					+ field("marketCap", in.cap, big(in.cap))
					+ field("trailingPE", in.pe, num(in.pe, 2))
					+ field("epsTrailingTwelveMonths", in.eps, num(in.eps, 2))
					+ field("trailingAnnualDividendYield", in.div, num(in.div * 100, 2) + "%")
					+ ",\"regularMarketTime\":{\"raw\":" + t.toEpochSecond() + ",\"fmt\":"
					+ q(t.format(DateTimeFormatter.ofPattern("h:mma z", Locale.US))) + "}}";
		}
		String u = symbol.toUpperCase(Locale.ROOT);
		if (!u.endsWith("=X") || (u.length() != 5 && u.length() != 8))
			return null;
		double[] from = rates.get(u.length() == 5 ? "USD" : u.substring(0, 3));
		double[] to = rates.get(u.substring(u.length() - 5, u.length() - 2));
		if (from == null || to == null)
			return null;
		double price = to[0] / from[0], prev = to[1] / from[1];
		// A currency pair's open is always its previous close, its day range is only the span
		// between the two rates and its time is fixed at 5:00PM GMT of the data date, unlike a
		// Yahoo quote, which reports the session's actual open, range and last trade time.
		return "{\"symbol\":" + q(symbol)
				+ prices(price, prev, prev, Math.min(price, prev), Math.max(price, prev), 4)
				+ ",\"regularMarketTime\":{\"raw\":" + date.atTime(17, 0).toEpochSecond(ZoneOffset.UTC)
				+ ",\"fmt\":\"5:00PM GMT\"}}";
	}

	private static String prices(double price, double prev, double open, double low, double high, int dec) {
		double c = price - prev;
		return field("regularMarketPrice", price, num(price, dec))
				+ field("regularMarketChange", c, signed(c, dec))
				+ field("regularMarketChangePercent", c * 100 / prev, signed(c * 100 / prev, 2))
				+ field("regularMarketPreviousClose", prev, num(prev, dec))
				+ field("regularMarketOpen", open, num(open, dec))
				+ field("regularMarketDayLow", low, num(low, dec))
				+ field("regularMarketDayHigh", high, num(high, dec));
	}

	/** A formatted number, left out when the instrument has no such value. */
	private static String field(String key, double raw, String fmt) {
		return Double.isNaN(raw) ? "" : ",\"" + key + "\":{\"raw\":" + raw + ",\"fmt\":" + q(fmt) + "}";
	}

	/** Monthly bars of the last months of the range (Ny, Nmo or max), each stamped at noon UTC of its first day. */
	private String chart(Instrument in, String range) {
		// The interval parameter is ignored, so bars are always monthly and carry only high, low
		// and close arrays, while Yahoo's chart endpoint returns bars at the requested interval
		// together with open and volume.
		int n = in.monthHighs.length;
		if (range.endsWith("mo"))
			n = Math.min(n, Integer.parseInt(range.replace("mo", "")));
		else if (range.endsWith("y"))
			n = Math.min(n, 12 * Integer.parseInt(range.replace("y", "")));
		int from = in.monthHighs.length - n;
		StringBuilder ts = new StringBuilder(), hi = new StringBuilder(), lo = new StringBuilder(),
				cl = new StringBuilder();
		for (int i = from; i < in.monthHighs.length; i++) {
			// A month closes where the next one trades midway, the last at the price.
			double close = i == in.monthHighs.length - 1 ? in.price : (in.monthHighs[i + 1] + in.monthLows[i + 1]) / 2;
			close = Math.max(in.monthLows[i], Math.min(in.monthHighs[i], close));
			String sep = i == from ? "" : ",";
			ts.append(sep).append(date.withDayOfMonth(1).minusMonths(in.monthHighs.length - 1 - i)
					.atTime(12, 0).toEpochSecond(ZoneOffset.UTC));
			hi.append(sep).append(in.monthHighs[i]);
			lo.append(sep).append(in.monthLows[i]);
			cl.append(sep).append(Math.round(close * 100) / 100.0);
		}
		return "{\"chart\":{\"result\":[{\"timestamp\":[" + ts + "],\"indicators\":{\"quote\":[{\"high\":["
				+ hi + "],\"low\":[" + lo + "],\"close\":[" + cl + "]}]}}],\"error\":null}}";
	}

	private String yahooSearch(String words) {
		StringBuilder sb = new StringBuilder("{\"quotes\":[");
		String sep = "";
		// The quotesCount parameter is ignored, so every matching instrument is listed, whereas
		// Yahoo's search returns at most that many quotes.
		for (Instrument in : instruments) {
			if (!matches(in, words))
				continue;
			sb.append(sep).append("{\"symbol\":").append(q(in.ysym())).append(",\"shortname\":")
					.append(q(in.name())).append(",\"longname\":").append(q(in.name()))
					.append(",\"exchange\":").append(q(in.fields[5])).append(",\"exchDisp\":").append(q(in.fields[6]))
					.append("}");
			sep = ",";
		}
		return sb.append("],\"news\":[]}").toString();
	}

	// ---- News ----

	/** The world feed (with sources and ISO times) or a Taiwan stock's feed (descriptions, CST times). */
	private String rss(String key) {
		boolean world = key.equals("world");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
				.append(xml(key)).append(" news</title>\n");
		for (String[] n : news) {
			if (!n[1].equals(key))
				continue;
			Instant t = Instant.parse(n[2]);
			sb.append("<item><title>").append(xml(n[3])).append("</title><link>").append(baseUrl()).append(n[4])
					.append("</link><pubDate>")
					.append(world ? t.toString() : DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'CST'", Locale.ENGLISH)
							.withZone(ZoneOffset.UTC).format(t))
					.append("</pubDate>").append(world ? "<source>" : "<description>").append(xml(n[5]))
					.append(world ? "</source>" : "</description>").append("</item>\n");
		}
		return sb.append("</channel></rss>\n").toString();
	}

	private String jsonNews(String symbol) {
		StringBuilder sb = new StringBuilder("{\"items\":{\"result\":[");
		String sep = "";
		for (String[] n : news) {
			if (!n[1].equalsIgnoreCase(symbol))
				continue;
			sb.append(sep).append("{\"link\":").append(q(baseUrl() + n[4])).append(",\"title\":").append(q(n[3]))
					.append(",\"published_at\":").append(Instant.parse(n[2]).getEpochSecond())
					.append(",\"publisher\":").append(q(n[5])).append("}");
			sep = ",";
		}
		return sb.append("]}}").toString();
	}

	// ---- Formatting ----

	private static String num(double v, int dec) {
		return String.format(Locale.US, "%,." + dec + "f", v);
	}

	private static String signed(double v, int dec) {
		return (v < 0 ? "-" : "+") + num(Math.abs(v), dec);
	}

	/** 2.95T, 212.80B, 45.20M, or the plain number. */
	private static String big(double v) {
		if (Double.isNaN(v))
			return "-";
		String[] units = {"T", "B", "M", "k"};
		double[] sizes = {1e12, 1e9, 1e6, 1e3};
		for (int i = 0; i < units.length; i++)
			if (v >= sizes[i])
				return num(v / sizes[i], 2) + units[i];
		return num(v, 0);
	}

	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
