/*
 * Runs the three news loaders against a local HTTP server whose single handler returns the body
 * the test last stored, then flattens their rows and status into strings. The default time zone is
 * pinned to UTC around each test so that formatted dates don't depend on the machine. Loaders are
 * built by reflection with no list view or handler, so only fetchNews, getLink and status are
 * exercised.
 */
package app.news;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parsing and status codes of the three news loaders; an empty feed is answered with 404. */
@RunWith(RobolectricTestRunner.class)
public class NewsLoadersTest {
    private static HttpServer server;
    /**
     * volatile because the server thread reads what the test thread writes; only one body is
     * served at a time.
     */
    private static volatile String feed;
    /**
     * Captured when the test instance is built, before utc runs, so restoreZone can put the zone
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Serves the body at the returned URL. */
    private static String serve(String body) throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; the server is started once and shared by
            // every test.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", x -> {
                byte[] b = feed.getBytes(StandardCharsets.UTF_8);
                // An empty body gets a 404 with length -1, which means no response body; any other
                // body gets a 200 with its exact byte length.
                x.sendResponseHeaders(b.length == 0 ? 404 : 200, b.length == 0 ? -1 : b.length);
                x.getResponseBody().write(b);
                x.close();
            });
            server.start();
        }
        // Stored after the server is running, so the next request sees this body; the "/" context
        // answers every path.
        feed = body;
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    }

    /** The rows a loader makes of the body ("title | date | link"), and its status last. */
    private static List<String> load(NewsLoader loader, String body) throws IOException {
        List<String> rows = new ArrayList<>();
        for (Object row : loader.fetchNews(serve(body))) {
            Map<?, ?> m = (Map<?, ?>) row;
            // The link is looked up by the row's index, which equals its position because
            // rows.size() is read before the row is added.
            rows.add(m.get("tvNewDescription") + " | " + m.get("tvNewsPubDate") + " | " + loader.getLink(rows.size()));
        }
        // status is read after fetchNews returns, so it reflects that call.
        rows.add("status " + loader.status);
        return rows;
    }

    private static NewsLoader loader(Class<? extends NewsLoader> kind) throws Exception {
        return kind.getConstructor(android.widget.ListView.class, android.content.Context.class,
                android.os.Handler.class, int.class).newInstance(null, RuntimeEnvironment.getApplication(), null, 0);
    }

    private static String item(String title, String date, String tail) {
        // The link is "L" plus the title's last character, so every row shows which item it came
        // from.
        return "<item><title>" + title + "</title><link>L" + title.charAt(title.length() - 1) + "</link><pubDate>"
                + date + "</pubDate>" + tail + "</item>";
    }

    /** World RSS: sorted by the date text, shown as it is when it is no date; items lacking a source or holding the separator are dropped. */
    @Test
    public void worldFeedSortsFormatsAndDropsItems() throws Exception {
        String src = "<source>S</source>";
        // "&amp;" comes out as "&", and Raw5 keeps its date text as it is; None3, which has no
        // source, and the title holding "@" separators are dropped.
        assertEquals(List.of("1. Raw5 | soon | L5", "2. New & up2 | Tue, Dec 15, 2026 | L2", "status 1"),
                load(loader(NewStockNewsLoader.class), "<rss><channel><title>World</title>"
                        + item("New &amp; up2", "2026-12-15T08:30:00Z", src)
                        + item("None3", "2026-12-16T00:00:00Z", "") + item("A@1@2@3@B4", "2026-12-16T00:00:00Z", src)
                        + item("Raw5", "soon", src) + "</channel></rss>"));
        // A body cut off inside an item still yields the items parsed before the break, with
        // status 15 instead of 1.
        assertEquals(List.of("1. A1 | Tue, Dec 15, 2026 | L1", "status 15"), load(loader(NewStockNewsLoader.class),
                "<rss><channel>" + item("A1", "2026-12-15T08:30:00Z", src) + "<item><title>B</oops>"));
        // The empty body is answered with a 404, which the loader reports as 5 with no rows.
        assertEquals(List.of("status 5"), load(loader(NewStockNewsLoader.class), ""));
    }

    /** Taiwan RSS: CST times shown eight hours later, across midnight too; other dates as they are; no date, none. */
    @Test
    public void taiwanFeedShiftsCstTimes() throws Exception {
        String d = "<description>D</description>";
        // T2 has no pubDate element and shows an empty date; T3's text date passes through
        // unchanged.
        assertEquals(List.of("1. T1 | 2026年12月15日 上午04:00:00 | L1", "2. T2 |  | L2", "3. T3 | soon | L3", "status 1"),
                load(loader(StockNewsLoader.class), "<rss><channel>" + item("T1", "Mon, 14 Dec 2026 20:00:00 CST", d)
                        + "<item><title>T2</title><link>L2</link>" + d + "</item>" + item("T3", "soon", d) + "</channel></rss>"));
        assertEquals(List.of("status 5"), load(loader(StockNewsLoader.class), ""));
    }

    /** JSON news: an entry holding the separator is dropped; a bad entry or a failed request gives 5. */
    @Test
    public void jsonNewsSortsAndReportsFailures() throws Exception {
        // %s fills the link and title, and %d fills published_at, which is a number.
        String entry = "{\"link\":\"L%s\",\"title\":\"%s\",\"published_at\":%d,\"publisher\":\"P\"}";
        assertEquals(List.of("1. Older1 | Mon, Dec 14, 2026, 22:05 | L1", "status 1"),
                load(loader(NewsLoader.class), "{\"items\":{\"result\":[" + String.format(entry, 1, "Older1", 1797285900)
                        + "," + String.format(entry, 3, "A@1@2@3@B3", 1797379200) + "]}}"));
        // The second entry lacks a link, a time and a publisher, and it discards the valid entry
        // too, so only the status is left.
        assertEquals(List.of("status 5"), load(loader(NewsLoader.class),
                "{\"items\":{\"result\":[" + String.format(entry, 1, "Older1", 1797285900) + ",{\"title\":\"x\"}]}}"));
        assertEquals(List.of("status 5"), load(loader(NewsLoader.class), ""));
    }
}
