// Stand-in for the feed server, which can't be had here: serves the Betriebe of a data file in the
// feed's own format, the way BuschenschankFetcher asks for them and reads them.
// Run alone: FeedServer PORT DATAFILE (port 0 takes a free one).
package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class FeedServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("feed server on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = answer(exchange.getRequestURI(), data);
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * The compact Betriebe answer, or null for anything but the feed's request. With a filter
     * (y-M-d) only the Betriebe with an Oeffnungszeit holding that day, both ends included.
     */
    static byte[] answer(URI uri, File data) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        if (!uri.getPath().equals("/HU/Server/XMLDataProvider.php")
                || !"OffeneBuschenschaenke".equals(query.get("did")) || !"12".equals(query.get("version"))) {
            return null;
        }
        LocalDate day = null;
        if (query.containsKey("filter")) {
            try {
                day = LocalDate.parse(query.get("filter"), DateTimeFormatter.ofPattern("y-M-d"));
            } catch (Exception e) {
                return null;
            }
        }

        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        StringBuilder out = new StringBuilder();
        StringBuilder betrieb = null;
        boolean open = false;
        try (InputStream is = new FileInputStream(data)) {
            XMLStreamReader in = factory.createXMLStreamReader(is, "UTF-8");
            while (in.hasNext()) {
                int event = in.next();
                StringBuilder to = betrieb != null ? betrieb : out;
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (in.getLocalName().equals("Betrieb")) {
                        to = betrieb = new StringBuilder();
                        open = day == null;
                    } else if (in.getLocalName().equals("Oeffnungszeit") && day != null
                            && !day.isBefore(LocalDate.parse(in.getAttributeValue(null, "Von")))
                            && !day.isAfter(LocalDate.parse(in.getAttributeValue(null, "Bis")))) {
                        open = true;
                    }
                    to.append('<').append(in.getLocalName());
                    for (int i = 0; i < in.getAttributeCount(); i++) {
                        to.append(' ').append(in.getAttributeLocalName(i)).append("=\"")
                                .append(escape(in.getAttributeValue(i))).append('"');
                    }
                    to.append('>');
                } else if (event == XMLStreamConstants.CHARACTERS && !in.isWhiteSpace()) {
                    to.append(escape(in.getText()));
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    to.append("</").append(in.getLocalName()).append('>');
                    if (in.getLocalName().equals("Betrieb")) {
                        if (open) {
                            out.append(betrieb);
                        }
                        betrieb = null;
                    }
                }
            }
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
