/*
 * Stands in for the app's backend (tickers, coin search, candles, coin market cap, push token and
 * price alarm registration under /portfolio) and for the public candle APIs of GDAX
 * (/products/B-Q/candles) and Kraken (/0/public/OHLC). The app reaches it through the system
 * property portfolio.server (see ConstURL.host). Every answer is computed from the request and the
 * market data in market_data.json beside this class; price histories are generated from each
 * ticker's latest price and daily trend.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class PortfolioServer {

    /** A pair's ticker, in the shape of the app's data.MarketTicker. */
    static final class Ticker {
        String market;
        String base;
        String quote;
        double latest;
        double high;
        double low;
        double volume;
        double percent_change;
        String full_name;
        /** Daily price change (fraction) of the generated history; not sent. */
        transient double trend;
        /** Days since the pair was listed (0: always); no candles before; not sent. */
        transient double listed;
    }

    static final class Coin {
        String full_name;
        int rank;
        double volume_24h;
        double circulate;
        double supply;
    }

    /**
     * market_data.json: coins by symbol; per market, "BASE/QUOTE": [latest, high, low, volume,
     * percent_change, trend] and optionally the days since the pair was listed.
     */
    static final class MarketData {
        Map<String, Coin> coins;
        Map<String, Map<String, double[]>> tickers;
    }

    /** One candle, in the shape of the app's data.HistoryPrice (dates in epoch seconds). */
    static final class Candle {
        long date;
        long endDate;
        double open;
        double high;
        double low;
        double close;
        double volume;
    }

    private static final long HOUR = 3600;
    private static final long DAY = 24 * HOUR;
    private static final Pattern GDAX_CANDLES = Pattern.compile("/products/(\\w+)-(\\w+)/candles");
    private static final Gson GSON = new Gson();

    private final Map<String, Coin> coins;
    private final List<Ticker> tickers = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, List<JsonObject>> alarms = new HashMap<>();
    private final HttpServer http;

    private PortfolioServer(int port) throws IOException {
        InputStream in = PortfolioServer.class.getResourceAsStream("market_data.json");
        MarketData data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), MarketData.class);
        coins = data.coins;
        for (Map.Entry<String, Map<String, double[]>> market : data.tickers.entrySet()) {
            for (Map.Entry<String, double[]> pair : market.getValue().entrySet()) {
                String[] baseQuote = pair.getKey().split("/");
                double[] v = pair.getValue();
                Ticker t = ticker(market.getKey(), baseQuote[0], baseQuote[1]);
                t.latest = v[0];
                t.high = v[1];
                t.low = v[2];
                t.volume = v[3];
                t.percent_change = v[4];
                t.trend = v[5];
                t.listed = v.length > 6 ? v[6] : 0;
                tickers.add(t);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static PortfolioServer start(int port) throws IOException {
        PortfolioServer server = new PortfolioServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the system property portfolio.server, e.g. http://127.0.0.1:8765. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The price alarms registered with the given push token, as the JSON bodies received. */
    public synchronized List<JsonObject> alarms(String token) {
        return new ArrayList<>(alarms.getOrDefault(token, Collections.emptyList()));
    }

    public static void main(String[] args) throws IOException {
        PortfolioServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Portfolio server on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Object answer = null;
        int status = 200;
        String json;
        try {
            switch (method + " " + path) {
                case "POST /portfolio/get_tickers":
                    answer = tickers(GSON.fromJson(body(exchange), Ticker[].class));
                    break;
                case "GET /portfolio/search_market_tickers":
                    answer = tickers.stream().filter(t -> t.market.equals(q.get("search"))).collect(Collectors.toList());
                    break;
                case "GET /portfolio/search_market_coin_tickers":
                    answer = searchCoin(q.get("search").toLowerCase(Locale.ROOT));
                    break;
                case "GET /portfolio/query_coin_market_cap":
                    answer = coinMarketCap(q.get("symbol"));
                    break;
                case "GET /portfolio/query_candle_data":
                    answer = candleData(find(q.get("market"), q.get("base"), q.get("quote")), q);
                    break;
                case "POST /portfolio/register_token":
                    answer = registerToken(q.get("new"));
                    break;
                case "POST /portfolio/register_price_alarm_push":
                    answer = registerAlarm(q.get("register_token"), body(exchange));
                    break;
                case "GET /0/public/OHLC":
                    answer = krakenOhlc(q.get("pair"), Long.parseLong(q.get("interval")) * 60);
                    break;
                default:
                    Matcher m = GDAX_CANDLES.matcher(path);
                    if (method.equals("GET") && m.matches()) {
                        answer = gdaxCandles(find("gdax", m.group(1), m.group(2)), q);
                    }
            }
            if (answer == null) {
                status = 404;
                answer = map("message", "NotFound");
            }
            json = GSON.toJson(answer);
        } catch (RuntimeException e) {
            status = 500;
            json = GSON.toJson(map("message", String.valueOf(e)));
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The tickers of the asked pairs; an "average" pair is answered with its ticker on every market
     * that lists it, which the app stores and averages itself.
     */
    private List<Ticker> tickers(Ticker[] pairs) {
        List<Ticker> result = new ArrayList<>();
        for (Ticker p : pairs) {
            if ("average".equals(p.market)) {
                tickers.stream().filter(t -> t.base.equals(p.base) && t.quote.equals(p.quote)).forEach(result::add);
                continue;
            }
            Ticker t = find(p.market, p.base, p.quote);
            if (t != null) {
                result.add(t);
            }
        }
        return result;
    }

    /** Coin tickers of every exchange whose base, coin name or market starts with text. */
    private List<Ticker> searchCoin(String text) {
        return tickers.stream().filter(t -> !t.market.equals("yahoo")
                && (t.base.toLowerCase(Locale.ROOT).startsWith(text)
                || t.full_name != null && t.full_name.toLowerCase(Locale.ROOT).startsWith(text)
                || t.market.startsWith(text))).collect(Collectors.toList());
    }

    private Map<String, Object> coinMarketCap(String symbol) {
        Coin coin = coins.get(symbol);
        Map<String, Object> answer = map("code", coin == null ? 1 : 0);
        if (coin != null) {
            JsonObject data = GSON.toJsonTree(coin).getAsJsonObject();
            data.remove("full_name");
            data.addProperty("symbol", symbol);
            answer.put("data", data);
        }
        return answer;
    }

    /** Hourly candles for interval 1, daily ones otherwise, plus a 7-candle moving average. */
    private Map<String, Object> candleData(Ticker t, Map<String, String> q) {
        long step = "1".equals(q.get("interval")) ? HOUR : DAY;
        List<Candle> candles = t == null ? new ArrayList<>()
                : candles(t, step, Long.parseLong(q.get("start")), Long.parseLong(q.get("end")));
        List<Map<String, Object>> averages = new ArrayList<>();
        for (int i = 7; i < candles.size(); i++) {
            Map<String, Object> average = map("timestamp", candles.get(i).date * 1000);
            average.put("price", candles.subList(i - 7, i).stream().mapToDouble(c -> c.close).average().getAsDouble());
            averages.add(average);
        }
        Map<String, Object> answer = map("error_code", 0);
        answer.put("history_price", candles);
        answer.put("average_price", averages);
        return answer;
    }

    /** GDAX: [[time, low, high, open, close, volume], ...] newest first. */
    private List<Object[]> gdaxCandles(Ticker t, Map<String, String> q) {
        if (t == null) {
            return null;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Candle c : candles(t, Long.parseLong(q.get("granularity")),
                OffsetDateTime.parse(q.get("start")).toEpochSecond(), OffsetDateTime.parse(q.get("end")).toEpochSecond())) {
            rows.add(0, new Object[] {c.date, c.low, c.high, c.open, c.close, c.volume});
        }
        return rows;
    }

    /** Kraken: the last 720 candles of the pair (BTC named XBT, BCC named BCH) as strings. */
    private Map<String, Object> krakenOhlc(String pair, long step) {
        Ticker t = tickers.stream().filter(k -> k.market.equals("kraken")
                && pair.equals(krakenName(k.base) + krakenName(k.quote))).findFirst().orElse(null);
        List<String> errors = new ArrayList<>();
        if (t == null) {
            errors.add("EQuery:Unknown asset pair");
        }
        Map<String, Object> answer = map("error", errors);
        if (t != null) {
            long now = System.currentTimeMillis() / 1000;
            List<Object[]> rows = new ArrayList<>();
            for (Candle c : candles(t, step, now - 720 * step, now)) {
                double vwap = (c.high + c.low + c.close) / 3;
                rows.add(new Object[] {c.date, decimal(c.open), decimal(c.high), decimal(c.low), decimal(c.close),
                        decimal(vwap), decimal(c.volume), (int) (c.volume * 4) + 1});
            }
            Map<String, Object> result = map(pair, rows);
            result.put("last", rows.isEmpty() ? 0 : rows.get(rows.size() - 1)[0]);
            answer.put("result", result);
        }
        return answer;
    }

    private synchronized Map<String, Object> registerToken(String token) {
        if (token == null || token.isEmpty()) {
            return map("error_code", 1);
        }
        tokens.add(token);
        return map("error_code", 0);
    }

    private synchronized Map<String, Object> registerAlarm(String token, String body) {
        if (!tokens.contains(token)) {
            return map("error_code", 1);
        }
        alarms.computeIfAbsent(token, k -> new ArrayList<>()).add(GSON.fromJson(body, JsonObject.class));
        return map("error_code", 0);
    }

    /**
     * Candles starting at multiples of step from start to end, oldest first. Only the past since
     * the listing is covered: the last candle closes at the current hour, at the ticker's latest price.
     */
    private static List<Candle> candles(Ticker t, long step, long start, long end) {
        long now = System.currentTimeMillis() / 1000 / HOUR * HOUR;
        if (t.listed > 0) {
            start = Math.max(start, now - (long) (t.listed * DAY));
        }
        List<Candle> candles = new ArrayList<>();
        for (long time = (start + step - 1) / step * step; time <= end && time < now; time += step) {
            Candle c = new Candle();
            c.date = time;
            c.endDate = Math.min(time + step, now);
            c.open = price(t, time, now);
            c.close = price(t, c.endDate, now);
            double u = noise(t, time);
            c.high = Math.max(c.open, c.close) * (1 + 0.004 * u);
            c.low = Math.min(c.open, c.close) * (1 - 0.004 * (1 - u));
            c.volume = t.volume * (c.endDate - time) / DAY * (0.5 + u);
            candles.add(c);
        }
        return candles;
    }

    /** The price at time: latest at now, following the daily trend, with a slow wave and noise. */
    private static double price(Ticker t, long time, long now) {
        return t.latest * Math.pow(1 + t.trend, (time - now) / (double) DAY) * wave(t, time) / wave(t, now);
    }

    private static double wave(Ticker t, long time) {
        return 1 + 0.03 * Math.sin(time / (2.5 * DAY) + t.base.hashCode()) + 0.01 * (noise(t, time) - 0.5);
    }

    /** A fixed number in [0, 1) for the pair and time. */
    private static double noise(Ticker t, long time) {
        return new SplittableRandom((t.market + t.base + t.quote).hashCode() * 31L + time).nextDouble();
    }

    private Ticker find(String market, String base, String quote) {
        return tickers.stream().filter(t -> t.market.equals(market) && t.base.equals(base) && t.quote.equals(quote))
                .findFirst().orElse(null);
    }

    private Ticker ticker(String market, String base, String quote) {
        Ticker t = new Ticker();
        t.market = market;
        t.base = base;
        t.quote = quote;
        t.full_name = coins.containsKey(base) ? coins.get(base).full_name : null;
        return t;
    }

    private static String krakenName(String symbol) {
        return symbol.equals("BTC") ? "XBT" : symbol.equals("BCC") ? "BCH" : symbol;
    }

    /** A mutable map (Gson 2.8 cannot write the JDK's immutable collections on Java 17). */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.8f", value);
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return new BufferedReader(in).lines().collect(Collectors.joining("\n"));
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String param : raw.split("&")) {
                int i = param.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? param : param.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(param.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }
}
