/*
 * Stand-in for the TV site's content server, which cannot be had here. Serves each section's
 * catalogue, GET /<section path>, from the JSON file <section path>.json beside this file, at the
 * address of the app's site_address string (src/main/res/values/strings.xml).
 * Run from the project's root: java stubs/site/ContentSite.java
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentSite {
    public static void main(String[] args) throws Exception {
        String strings = Files.readString(Path.of("src/main/res/values/strings.xml"));
        Matcher address = Pattern.compile("name=\"site_address\">([^<]+)<").matcher(strings);
        if (!address.find()) {
            throw new IllegalStateException("no site_address in strings.xml");
        }
        URI site = URI.create(address.group(1));
        Path data = Path.of("stubs/site");
        HttpServer server = HttpServer.create(new InetSocketAddress(site.getHost(), site.getPort()), 0);
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1) + ".json");
            boolean found = Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Content site stand-in at " + site);
    }
}
