// Stand-in for the shop's server behind http://shop.example/Adventskalender.php, which can't be had here.
// It takes the form-encoded email and coins that HttpPostRequest posts, appends the entry to a file,
// prints it and answers with what it stored. Not part of the app; start: java stubs/shop/ShopServer.java PORT [FILE]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class ShopServer {

    public static void main(String[] args) throws IOException {
        Path entries = Paths.get(args.length > 1 ? args[1] : "entries.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/Adventskalender.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] keyAndValue = pair.split("=", 2);
                if (keyAndValue.length == 2) {
                    form.put(keyAndValue[0], URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8));
                }
            }
            String entry = form.get("email") + ";" + form.get("coins");
            Files.write(entries, (entry + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println(entry);
            byte[] reply = entry.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("Shop stand-in on 127.0.0.1:" + args[0] + ", entries in " + entries.toAbsolutePath());
    }
}
