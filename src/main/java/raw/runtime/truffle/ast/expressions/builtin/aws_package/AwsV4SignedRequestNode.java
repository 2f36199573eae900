/*
 * Builds an AWS Signature Version 4 request as a LocationObject. doRequest reads the parameter and
 * header lists into name/value pairs, takes the current UTC time and passes everything to the
 * static sign. sign normalizes host, path and method, then builds the canonical query, headers and
 * request, and from them the string to sign. It derives the signing key and returns the final URL
 * with settings for the method, the sent headers, Authorization and the body. Because the time is
 * a parameter, sign gives the same result for the same inputs.
 */
package raw.runtime.truffle.ast.expressions.builtin.aws_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;

/**
 * A location for an AWS request signed with Signature Version 4 at the current time. Nothing is
 * sent here: the reader of the location sends it. An empty host means
 * SERVICE.REGION.amazonaws.com; a host may name its scheme ("http://127.0.0.1:9000"), else https.
 * The path is used as given (already URI-encoded). urlParams and headers are lists of (_1: name,
 * _2: value) records.
 */
@NodeInfo(shortName = "Aws.V4SignedRequest")
@NodeChild("key")
@NodeChild("secretKey")
@NodeChild("service")
@NodeChild("region")
@NodeChild("sessionToken")
@NodeChild("path")
@NodeChild("method")
@NodeChild("host")
@NodeChild("bodyString")
@NodeChild("urlParams")
@NodeChild("headers")
public abstract class AwsV4SignedRequestNode extends ExpressionNode {

    /**
     * The two list arguments arrive untyped and are read through ListLibrary. With a limit of 2,
     * up to two list classes get cached specializations, and more fall back to an uncached one.
     */
    @Specialization
    protected LocationObject doRequest(
            String key,
            String secretKey,
            String service,
            String region,
            String sessionToken,
            String path,
            String method,
            String host,
            String bodyString,
            Object urlParams,
            Object headers,
            @CachedLibrary(limit = "2") ListLibrary urlParamsLists,
            @CachedLibrary(limit = "2") ListLibrary headersLists,
            @CachedLibrary(limit = "2") InteropLibrary records) {
        // The time is taken once, so the x-amz-date header, the scope and the key derivation all
        // use the same instant.
        return sign(
                key, secretKey, service, region, sessionToken, path, method, host, bodyString,
                pairs(urlParams, urlParamsLists, records), pairs(headers, headersLists, records),
                now());
    }

    /**
     * This keeps list order, reading members _1 and _2 of each record through interop. An interop
     * failure becomes a runtime error located at this node.
     */
    private List<String[]> pairs(Object list, ListLibrary lists, InteropLibrary records) {
        List<String[]> pairs = new ArrayList<>();
        long size = lists.size(list);
        for (long i = 0; i < size; i++) {
            Object record = lists.get(list, i);
            try {
                pairs.add(new String[] {(String) records.readMember(record, "_1"), (String) records.readMember(record, "_2")});
            } catch (InteropException e) {
                throw new RawTruffleRuntimeException(e.getMessage(), this);
            }
        }
        return pairs;
    }

    /**
     * The clock call sits behind a boundary so that it runs at each execution and is not folded
     * into compiled code.
     */
    @CompilerDirectives.TruffleBoundary
    private static ZonedDateTime now() {
        return ZonedDateTime.now(ZoneOffset.UTC);
    }

    /** Signs the request as of the given time. */
    @CompilerDirectives.TruffleBoundary
    static LocationObject sign(
            String key, String secretKey, String service, String region, String sessionToken, String path,
            String method, String host, String body, List<String[]> urlParams, List<String[]> headers,
            ZonedDateTime time) {
        String scheme = "https";
        int sep = host.indexOf("://");
        if (sep >= 0) {
            scheme = host.substring(0, sep);
            host = host.substring(sep + 3);
        }
        if (host.isEmpty()) {
            host = service + "." + region + ".amazonaws.com";
        }
        // An empty path becomes "/" and an empty method becomes GET. Both are signed, so the
        // defaults must be set before the canonical request is built.
        if (path.isEmpty()) {
            path = "/";
        }
        if (method.isEmpty()) {
            method = "GET";
        }
        // The format is eight date digits, "T", six time digits and "Z". Its first eight
        // characters, yyyyMMdd, feed the scope and the first key derivation step.
        String amzDate = time.format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"));
        String date = amzDate.substring(0, 8);

        // Pairs are encoded first and then sorted by encoded name, with value as the tie-breaker.
        // For example, (b,2), (a,1), (a,0) give "a=0&a=1&b=2". An empty list gives an empty query
        // and no "?" in the URL.
        List<String[]> encoded = new ArrayList<>();
        for (String[] p : urlParams) {
            encoded.add(new String[] {uriEncode(p[0]), uriEncode(p[1])});
        }
        encoded.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder query = new StringBuilder();
        for (String[] p : encoded) {
            query.append(query.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
        }

        // sent keeps the headers to send under their given names. signed is keyed by lowercase
        // name and sorted. host is signed but never added to sent. A caller header named exactly
        // x-amz-date or x-amz-security-token replaces the generated one, because it is put later.
        Map<String, String> sent = new HashMap<>();
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("host", host);
        sent.put("x-amz-date", amzDate);
        if (!sessionToken.isEmpty()) {
            sent.put("x-amz-security-token", sessionToken);
        }
        for (String[] h : headers) {
            sent.put(h[0], h[1]);
        }
        for (Map.Entry<String, String> h : sent.entrySet()) {
            // Values are trimmed and runs of spaces collapsed, so "  a   b " is signed as "a b".
            // The original value is still the one sent.
            signed.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().trim().replaceAll(" +", " "));
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        for (Map.Entry<String, String> h : signed.entrySet()) {
            canonicalHeaders.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        // Without a session token and extra headers, this is "host;x-amz-date".
        String signedHeaders = String.join(";", signed.keySet());

        // Every header line ends in "\n", and one more "\n" leaves a blank line before the signed
        // header list. An empty body is hashed as the empty string.
        String canonicalRequest = method + "\n" + path + "\n" + query + "\n" + canonicalHeaders + "\n" + signedHeaders
                + "\n" + hex(sha256(body.getBytes(StandardCharsets.UTF_8)));
        String scope = date + "/" + region + "/" + service + "/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        // This is the four-step HMAC chain: secret, then date, region, service and "aws4_request".
        // Each step's output keys the next one, and the final key signs stringToSign.
        byte[] signingKey = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        signingKey = hmac(signingKey, region);
        signingKey = hmac(signingKey, service);
        signingKey = hmac(signingKey, "aws4_request");
        String signature = hex(hmac(signingKey, stringToSign));

        // The body setting is added only when the body is non-empty. The Authorization header goes
        // in alongside the headers from sent.
        Map<String, String> settings = new HashMap<>();
        settings.put(LocationObject.HTTP_METHOD, method);
        for (Map.Entry<String, String> h : sent.entrySet()) {
            settings.put(LocationObject.HTTP_HEADER + h.getKey(), h.getValue());
        }
        settings.put(LocationObject.HTTP_HEADER + "Authorization", "AWS4-HMAC-SHA256 Credential=" + key + "/" + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature);
        if (!body.isEmpty()) {
            settings.put(LocationObject.HTTP_BODY, body);
        }
        return new LocationObject(scheme + "://" + host + path + (query.length() == 0 ? "" : "?" + query), settings);
    }

    private static String uriEncode(String s) {
        // URLEncoder uses form encoding, so the replaces turn it into strict percent-encoding: "a
        // b*~" becomes "a%20b%2A~". A literal "+" is already "%2B" and is left alone.
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static byte[] sha256(byte[] data) {
        try {
            // Every Java platform must provide SHA-256 and HmacSHA256. The catch blocks exist
            // because the checked exception must be handled.
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new RawTruffleRuntimeException(e.getMessage());
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new RawTruffleRuntimeException(e.getMessage());
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned, so -1 prints as "ff". The output is
            // lowercase, two characters per byte.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
