/*
 * Stand-in for the SDK's server (the maker's configuration and upload service, which can't be had).
 * A small HTTP server on 127.0.0.1 and a free port: a GET (the endpoint check, the configuration
 * download, a URL fetch) is answered with the configuration file it was given, read afresh each
 * time; a POST (an upload) is kept with its method, path and body and answered with an empty
 * JSON object, or with the command that was handed to it for the SDK. It so stands in for the
 * dashboard of the SDK's live session too (the maker's as well), which posts its messages to the
 * same address and takes a command from an answer. Tests and the example start it and hand its
 * url(...) to the SDK as a setting.
 */
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class StandInServer implements Closeable {

    /** One request that carried a body to the server. */
    public static final class Upload {
        public final String method;
        public final String path;
        public final String body;

        Upload(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final File configFile;
    private final List<Upload> uploads = new ArrayList<>();
    private final Deque<String> commands = new ArrayDeque<>();

    private StandInServer(File configFile) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server that serves the given configuration file. */
    public static StandInServer start(File configFile) throws IOException {
        return new StandInServer(configFile);
    }

    /** The address of a path on this server, for the SDK's settings. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** What was uploaded so far, in the order it arrived. */
    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Hands the SDK a command (a JSON object): the answer to the next post. */
    public synchronized void command(String json) {
        commands.add(json);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        if ("GET".equals(exchange.getRequestMethod())) {
            answer = Files.readAllBytes(configFile.toPath());
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String command;
            synchronized (this) {
                uploads.add(new Upload(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body));
                command = commands.poll();
            }
            answer = (command != null ? command : "{}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
