/*
 * Stand-in for the mail CGI server that the app's URL settings (PRI_URL, SEC_URL, TERT_URL) point at, which
 * can't be had here. A small HTTP server on 127.0.0.1 that takes the app's multipart/form-data POST
 * (SUBSCRIBER_ID, FROM, TO, SUBJECT, BODY, COUNT, LAT, LON, FILE), checks it as a mail gateway must (a TO
 * address and a body), keeps each mail that it accepts as files in the folder that it is given
 * (mail-N.txt, and mail-N.jpg for the photo) and answers "0" for sent, "1" for no valid TO address, "2" for
 * no body and "9" for a request that is not a multipart POST.
 */
package mailcgi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailCgiServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^;\"]+)\"?");
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\"]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+");

    private final HttpServer server;
    private final File mailbox;
    private int count = 0;

    /** Starts the server on a free port of 127.0.0.1; accepted mails go to mailbox. */
    public MailCgiServer(File mailbox) throws IOException {
        this.mailbox = mailbox;
        mailbox.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL to put into the app's URL settings. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/mail.cgi";
    }

    /** The mails kept so far, oldest first. */
    public File[] mails() {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = new File(mailbox, "mail-" + (i + 1) + ".txt");
        }
        return files;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            answer = receive(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Content-Type"), in.readAllBytes());
        }
        byte[] reply = answer.getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized String receive(String method, String contentType, byte[] body) throws IOException {
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (!"POST".equals(method) || boundary == null || !boundary.find()) {
            return "9";
        }
        Matcher charsetMatch = CHARSET.matcher(contentType);
        Charset charset = charsetMatch.find() ? Charset.forName(charsetMatch.group(1)) : StandardCharsets.UTF_8;
        Map<String, byte[]> parts = parse(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.US_ASCII));
        String to = text(parts, "TO", charset);
        String text = text(parts, "BODY", charset);
        if (!ADDRESS.matcher(to).matches()) {
            return "1";
        }
        if (text.trim().isEmpty()) {
            return "2";
        }
        count++;
        StringBuilder mail = new StringBuilder();
        for (String name : new String[] {"SUBSCRIBER_ID", "FROM", "TO", "SUBJECT", "COUNT", "LAT", "LON"}) {
            mail.append(name).append(": ").append(text(parts, name, charset)).append("\n");
        }
        mail.append("\n").append(text);
        write(new File(mailbox, "mail-" + count + ".txt"), mail.toString().getBytes(StandardCharsets.UTF_8));
        if (parts.containsKey("FILE") && parts.get("FILE").length > 0) {
            write(new File(mailbox, "mail-" + count + ".jpg"), parts.get("FILE"));
        }
        return "0";
    }

    private static String text(Map<String, byte[]> parts, String name, Charset charset) {
        return parts.containsKey(name) ? new String(parts.get(name), charset) : "";
    }

    /** Splits a multipart body at its delimiters; each part's content loses the CRLF before the next one. */
    private static Map<String, byte[]> parse(byte[] body, byte[] delimiter) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            Matcher name = NAME.matcher(new String(body, headerStart, headerEnd - headerStart, StandardCharsets.US_ASCII));
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            if (name.find()) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headerEnd + 4, Math.max(0, end - headerEnd - 4));
                parts.put(name.group(1), content.toByteArray());
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
