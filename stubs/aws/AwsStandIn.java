/*
 * Stand-in for an AWS endpoint, for tests: an HTTP server on 127.0.0.1 that serves the files under
 * a folder only to requests signed with AWS Signature Version 4 by the right key. For each request
 * it recomputes the signature from its own copy of the access key and secret (canonical request from
 * the method, path, query, the signed headers and the SHA-256 of the body, as the signer builds it)
 * and answers 403 unless it matches the one in the Authorization header; otherwise it serves the
 * file at the request path (404 if there is none). Region and service are taken from the request's
 * credential scope. It does not check how old the x-amz-date is.
 *
 * Start (JDK 17, no build step):
 *   java stubs/aws/AwsStandIn.java PORT FOLDER ACCESS_KEY SECRET_KEY
 * and sign requests for host "http://127.0.0.1:PORT".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AwsStandIn {

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/([^/]+)/aws4_request, *SignedHeaders=([^,]+), *Signature=([0-9a-f]{64})");

    private final Path root;
    private final String accessKey;
    private final String secretKey;

    AwsStandIn(Path root, String accessKey, String secretKey) {
        this.root = root.toAbsolutePath().normalize();
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: java AwsStandIn.java PORT FOLDER ACCESS_KEY SECRET_KEY");
            System.exit(2);
        }
        AwsStandIn standIn = new AwsStandIn(Path.of(args[1]), args[2], args[3]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println("AWS stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String refused = check(exchange, body);
            if (refused != null) {
                // Refusals and missing files get a plain-text body, whereas AWS answers errors
                // with an XML document.
                send(exchange, 403, refused.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The file is served whatever the request method, so PUT or DELETE also get its bytes
            // with 200, where S3 would store or remove the object.
            send(exchange, 200, Files.readAllBytes(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Why the request is refused, or null if its signature is right. */
    private String check(HttpExchange exchange, byte[] body) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            return "missing Authorization header";
        }
        Matcher m = AUTHORIZATION.matcher(authorization.trim());
        if (!m.matches()) {
            return "malformed Authorization header";
        }
        String key = m.group(1), date = m.group(2), region = m.group(3), service = m.group(4);
        String signedHeaders = m.group(5), signature = m.group(6);
        if (!key.equals(accessKey)) {
            return "unknown access key";
        }
        String amzDate = exchange.getRequestHeaders().getFirst("x-amz-date");
        if (amzDate == null || !amzDate.startsWith(date)) {
            return "x-amz-date missing or not in the credential scope";
        }
        List<String> names = List.of(signedHeaders.split(";"));
        if (!names.contains("host") || !names.contains("x-amz-date")) {
            return "host and x-amz-date must be signed";
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : names) {
            List<String> values = exchange.getRequestHeaders().get(name);
            if (values == null) {
                return "signed header " + name + " missing";
            }
            List<String> trimmed = new ArrayList<>();
            for (String v : values) {
                trimmed.add(v.trim().replaceAll(" +", " "));
            }
            canonicalHeaders.append(name.toLowerCase(Locale.ROOT)).append(':').append(String.join(",", trimmed)).append('\n');
        }
        // The payload hash is always computed from the body, and the x-amz-content-sha256 header
        // is ignored. S3 instead signs that header's value, so a client signing with
        // UNSIGNED-PAYLOAD gets 403 here.
        String canonicalRequest = exchange.getRequestMethod() + "\n"
                + exchange.getRequestURI().getRawPath() + "\n"
                + canonicalQuery(exchange.getRequestURI().getRawQuery()) + "\n"
                + canonicalHeaders + "\n"
                + signedHeaders + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(body));
        String scope = date + "/" + region + "/" + service + "/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        byte[] signingKey = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        signingKey = hmac(signingKey, region);
        signingKey = hmac(signingKey, service);
        signingKey = hmac(signingKey, "aws4_request");
        byte[] expected = hex(hmac(signingKey, stringToSign)).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8))) {
            return "signature does not match";
        }
        return null;
    }

    private static String canonicalQuery(String rawQuery) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return "";
        }
        List<String[]> params = new ArrayList<>();
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            params.add(new String[] {encode(decode(name)), encode(decode(value))});
        }
        params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        List<String> joined = new ArrayList<>();
        for (String[] p : params) {
            joined.add(p[0] + "=" + p[1]);
        }
        return String.join("&", joined);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
