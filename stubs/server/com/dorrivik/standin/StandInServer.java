/*
 * Stand-in for the servers that the app calls and that can't be had here, run as a process of its
 * own (StandIn starts it):
 * - the app API at https://apk.host-{one,two,three}.example/sdk/open/api/post/AppT/call?p=X, X and
 *   the answer in the app's protocol encoding (MyBase64Utils): i=set, sms, check and up;
 * - the VIP state at http://priv.pay-host.example:9102/snsPay/ts_user_state?mobile=M, a billing
 *   stand-in: every phone is unpaid until the console's standard input says "paid M";
 * - the speed-test file https://files.example/apk/rawnew/app/csdh/hytxj.apk, bytes made on the fly.
 * Options: --set N (the config's set, 1 by default), --keystore FILE (target/standin.p12).
 */
package com.dorrivik.standin;

import com.dorrivik.utlis.MyBase64Utils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Speed of the test file, like a remote server's: about 4 MB each second. */
    private static final int FILE_CHUNK = 64 * 1024;
    private static final int FILE_CHUNKS_PER_SECOND = 64;
    private static final long FILE_SIZE = 200L * 1024 * 1024;

    private final int set;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Set<String> paidPhones = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    StandInServer(int set) {
        this.set = set;
    }

    public static void main(String[] args) throws Exception {
        int set = 1;
        String keystore = "target/standin.p12";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--set")) {
                set = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--keystore")) {
                keystore = args[i + 1];
            }
        }
        StandInServer server = new StandInServer(set);

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/sdk/open/api/post/AppT/call", server::api);
        https.createContext("/apk/rawnew/app/csdh/hytxj.apk", server::testFile);
        https.setExecutor(Executors.newCachedThreadPool());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9102), 0);
        http.createContext("/snsPay/ts_user_state", server::vipState);
        http.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        System.out.println("ready set=" + set);

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.startsWith("paid ")) {
                server.paidPhones.add(line.substring(5).trim());
                System.out.println("paid " + line.substring(5).trim());
            }
        }
        System.exit(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", 0);
        try {
            // The app sends p unescaped, so '+' is a character of the encoding, not a space.
            Map<?, ?> request = new Gson().fromJson(MyBase64Utils.decode(query.substring(query.indexOf("p=") + 2)), Map.class);
            String phone = String.valueOf(request.get("p"));
            switch (String.valueOf(request.get("i"))) {
                case "set":
                    answer.put("code", 1);
                    answer.put("set", set);
                    break;
                case "sms":
                    String code = String.valueOf(100000 + random.nextInt(900000));
                    smsCodes.put(phone, code);
                    System.out.println("sms " + phone + " " + code);
                    answer.put("code", 1);
                    break;
                case "check":
                    if (request.get("c") != null && request.get("c").equals(smsCodes.get(phone))) {
                        answer.put("code", 1);
                        answer.put("tk", UUID.randomUUID().toString());
                    }
                    break;
                case "up":
                    System.out.println("feedback p=" + phone + " tk=" + request.get("tk") + " m="
                            + URLDecoder.decode(String.valueOf(request.get("m")), "UTF-8"));
                    answer.put("code", 1);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            System.out.println("bad request " + query + ": " + e);
        }
        String json = URLEncoder.encode(new Gson().toJson(answer), "UTF-8");
        send(exchange, MyBase64Utils.encode(json.getBytes(StandardCharsets.UTF_8)));
    }

    private void vipState(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String mobile = query.substring(query.indexOf("mobile=") + 7);
        int state = paidPhones.contains(mobile) ? 1 : 0;
        System.out.println("state " + mobile + " " + state);
        send(exchange, "{\"state\":" + state + "}");
    }

    private void testFile(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(200, FILE_SIZE);
        byte[] chunk = new byte[FILE_CHUNK];
        long start = System.currentTimeMillis();
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0, n = 0; sent < FILE_SIZE; sent += FILE_CHUNK, n++) {
                random.nextBytes(chunk);
                out.write(chunk);
                long wait = start + n * 1000 / FILE_CHUNKS_PER_SECOND - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The app stops reading after about five seconds.
        }
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
