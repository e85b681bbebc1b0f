/*
 * Stand-in for the app maker's online sheet, which can't be had: a small HTTP server on 127.0.0.1.
 * GET /sheet answers the rows of a CSV file as JSON, {"<CSV file name>": [{column: text, ...}, ...]},
 * the CSV's first line naming the columns (cells hold no commas); GET /files/<name> serves that
 * file from a folder (the chapters' PDFs). It is not compiled into the app. Run from the project:
 *     java stubs/sheet/SheetServer.java [port] [csv] [folder]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;

public class SheetServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path csv = Paths.get(args.length > 1 ? args[1] : "stubs/sheet/Sheet1.csv");
        Path folder = Paths.get(args.length > 2 ? args[2] : "stubs/sheet/files");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sheet", exchange -> reply(exchange, "application/json", sheetJson(csv)));
        server.createContext("/files/", exchange -> {
            Path file = folder.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(file)) {
                reply(exchange, "application/pdf", Files.readAllBytes(file));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Sheet stand-in: http://127.0.0.1:" + port + "/sheet");
    }

    static byte[] sheetJson(Path csv) throws IOException {
        List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split(",", -1);
        String sheet = csv.getFileName().toString().replaceFirst("\\.csv$", "");
        StringBuilder json = new StringBuilder("{").append(quote(sheet)).append(":[");
        for (int row = 1; row < lines.size(); row++) {
            String[] cells = lines.get(row).split(",", -1);
            json.append(row > 1 ? ",{" : "{");
            for (int column = 0; column < columns.length; column++) {
                json.append(column > 0 ? "," : "").append(quote(columns[column])).append(':')
                        .append(quote(column < cells.length ? cells[column] : ""));
            }
            json.append('}');
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
