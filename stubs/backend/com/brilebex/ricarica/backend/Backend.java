/*
 * Stand-in for the app's backend (www.backend.example/admin/ans/...), which can't be had here.
 * It serves ricaricaapp/<file> from a data folder and records each device registration sent to
 * testadslapp/insert.php. The app reaches it through the JVM's http.proxyHost/http.proxyPort.
 * Alone: java stubs/backend/com/brilebex/ricarica/backend/Backend.java [port] [data folder]
 */
package com.brilebex.ricarica.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {
    /** Registrations in arrival order, each "device app locale". */
    public final List<String> registrazioni = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Backend(int porta, final Path dati) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/admin/ans/ricaricaapp/", ex -> {
            String nome = Paths.get(ex.getRequestURI().getPath()).getFileName().toString();
            Path file = dati.resolve("ricaricaapp").resolve(nome);
            if (Files.isRegularFile(file)) {
                rispondi(ex, 200, Files.readAllBytes(file));
            } else {
                rispondi(ex, 404, "non trovato".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/admin/ans/testadslapp/insert.php", ex -> {
            Map<String, String> p = parametri(ex.getRequestURI().getRawQuery());
            String d = p.get("d");
            if (d == null || d.isEmpty() || d.equals("null")) {
                rispondi(ex, 200, "errore: dispositivo mancante".getBytes(StandardCharsets.UTF_8));
                return;
            }
            registrazioni.add(d + " " + p.get("a") + " " + p.get("l"));
            System.out.println("Backend: registrato " + d + " " + p.get("a") + " " + p.get("l"));
            rispondi(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public int porta() {
        return server.getAddress().getPort();
    }

    public void ferma() {
        server.stop(0);
    }

    private static Map<String, String> parametri(String query) {
        Map<String, String> p = new HashMap<>();
        if (query != null) {
            for (String coppia : query.split("&")) {
                int i = coppia.indexOf('=');
                if (i > 0) {
                    p.put(coppia.substring(0, i), URLDecoder.decode(coppia.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static void rispondi(HttpExchange ex, int codice, byte[] corpo) throws IOException {
        ex.sendResponseHeaders(codice, corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dati = Paths.get(args.length > 1 ? args[1] : "stubs/backend/dati");
        Backend backend = new Backend(porta, dati);
        System.out.println("Backend on 127.0.0.1:" + backend.porta() + ", data in " + dati
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + backend.porta());
    }
}
