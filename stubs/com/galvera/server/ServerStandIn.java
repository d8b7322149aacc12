// Stand-in for the SDK's server, on this machine: answers the A/B test, event and prefetch
// endpoints from a data folder (tests.json, and the files to prefetch under files/), chooses each
// identity's selection, computes each file's md5, and records and prints every request.
// Alone: see the README; a test starts one on a free port with new ServerStandIn(folder, 0).
package com.galvera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerStandIn {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File data;
    private final HttpServer server;

    public ServerStandIn(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = new ServerStandIn(new File(args.length > 0 ? args[0] : "stubs/server-data"), 8765);
        System.out.println("Server stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(request.trim());
        System.out.println("server: " + request.trim());
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        String type = "application/json";
        int status = 200;
        try {
            if (path.equals("abtest/tests")) {
                body = tests(exchange.getRequestURI().getQuery()).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("api/prefetch")) {
                body = manifest().toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("files/")) {
                body = Files.readAllBytes(new File(data, path).toPath());
                type = mimeType(path);
            } else if (!exchange.getRequestMethod().equals("POST")) {
                status = 404;
            }
        } catch (Exception e) {
            status = 404;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Each test of tests.json with the winner, where there is one, as the selection; else with
     * the alternative that the identity always gets.
     */
    private JSONArray tests(String query) throws Exception {
        String identity = "";
        for (String param : query.split("&")) {
            if (param.startsWith("identity=")) {
                identity = param.substring("identity=".length());
            }
        }
        JSONArray tests = new JSONArray(new String(Files.readAllBytes(new File(data, "tests.json").toPath()), StandardCharsets.UTF_8));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < tests.length(); i++) {
            JSONObject test = tests.getJSONObject(i);
            JSONArray alternatives = test.getJSONArray("alternatives");
            String winner = test.optString("winner");
            String chosen = alternatives.getString(Math.floorMod((identity + "/" + test.getString("id")).hashCode(), alternatives.length()));
            answer.put(new JSONObject().put("id", test.getString("id"))
                    .put("selection", winner.isEmpty() ? chosen : winner).putOpt("winner", winner.isEmpty() ? null : winner));
        }
        return answer;
    }

    private JSONObject manifest() throws Exception {
        Path root = new File(data, "files").toPath();
        JSONArray files = new JSONArray();
        for (Path file : Files.walk(root).filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
            String name = root.relativize(file).toString().replace(File.separatorChar, '/');
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))));
            files.put(new JSONObject().put("f", name).put("k", name).put("md5", md5).put("mt", mimeType(name)));
        }
        return new JSONObject().put("b", url() + "files/").put("f", files);
    }

    private static String mimeType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }
}
