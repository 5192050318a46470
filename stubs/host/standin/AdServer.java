// Stand-in for the app's cross-promotion and version server (the base URL that MakSekure's MitAdsService gives): a
// small HTTP server on a free loopback port. POST display_ads answers the promoted apps of stubs/data/display_ads.json,
// POST download_app answers ok, POST check_version_code answers whether a newer version exists, and GET
// icons/NAME.png serves a small solid-colour PNG it makes itself.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * new AdServer(latestVersionCode).start() gives the base URL ("http://127.0.0.1:PORT/"); point the
 * app at it with the system property "maksekure.base.url". requests() lists the API calls served,
 * each "path?name=value&..." with the posted form parameters decoded and sorted by name (icon
 * fetches are not listed).
 */
public class AdServer {

    /** The display_ads answer used by default, relative to the project folder. */
    public static final String DATA_FILE = "stubs/data/display_ads.json";

    private final int latestVersionCode;
    private final File dataFile;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String baseUrl;

    /** Serves stubs/data/display_ads.json; check_version_code compares with latestVersionCode. */
    public AdServer(int latestVersionCode) {
        this(latestVersionCode, new File(System.getProperty("basedir",
                System.getProperty("user.dir")), DATA_FILE));
    }

    /** Serves another display_ads answer; "{base}" in it stands for the base URL. */
    public AdServer(int latestVersionCode, File dataFile) {
        this.latestVersionCode = latestVersionCode;
        this.dataFile = dataFile;
    }

    /** Starts on a free loopback port and returns the base URL, ending with "/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** The API calls served so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("icons/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
                return;
            }
            if (!path.equals("display_ads") && !path.equals("download_app")
                    && !path.equals("check_version_code")) {
                sendJson(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendJson(exchange, 405, "{\"error\":\"POST only\"}");
                return;
            }
            Map<String, String> params = form(exchange.getRequestBody());
            record(path, params);
            switch (path) {
                case "display_ads":
                    String ads = new String(Files.readAllBytes(dataFile.toPath()),
                            StandardCharsets.UTF_8);
                    sendJson(exchange, 200, ads.replace("{base}", baseUrl));
                    break;
                case "download_app":
                    sendJson(exchange, 200, "{\"ok\":true}");
                    break;
                default:
                    int posted;
                    try {
                        posted = Integer.parseInt(String.valueOf(params.get("version_code")).trim());
                    } catch (NumberFormatException e) {
                        sendJson(exchange, 400, "{\"error\":\"version_code\"}");
                        return;
                    }
                    sendJson(exchange, 200, "{\"flag\": " + (posted < latestVersionCode) + "}");
                    break;
            }
        } catch (IOException | RuntimeException e) {
            sendJson(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            exchange.close();
        }
    }

    private void record(String path, Map<String, String> params) {
        StringJoiner query = new StringJoiner("&");
        for (Map.Entry<String, String> param : params.entrySet())
            query.add(param.getKey() + "=" + param.getValue());
        synchronized (requests) {
            requests.add(params.isEmpty() ? path : path + "?" + query);
        }
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 48x48 PNG of one colour, picked by the icon's name. */
    static byte[] png(String name) {
        int[] colours = {0xE53935, 0x8E24AA, 0x3949AB, 0x039BE5, 0x00897B, 0x7CB342, 0xFDD835,
                0xFB8C00};
        int rgb = colours[Math.floorMod(name.hashCode(), colours.length)];
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished())
            idat.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
