/*
 * Describes a data source as a URL plus request settings and opens it as a byte stream or a
 * decoded reader. The URL prefix selects local file access or an HTTP request built from the
 * settings. Every failure is rethrown as a runtime error naming the URL, and the caller owns and
 * must close the stream that is returned.
 */
package raw.runtime.truffle.runtime.primitives;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.interop.TruffleObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;

/**
 * Where data is read from: a URL plus the settings of the request (http-method, http-body, and
 * one http-header-NAME entry a header). A URL is a file: URL, a plain path, or an http(s): URL.
 */
public final class LocationObject implements TruffleObject {

    /**
     * Keys looked up in settings; a key beginning with HTTP_HEADER carries one request header, its
     * name after the prefix.
     */
    public static final String HTTP_METHOD = "http-method";
    public static final String HTTP_BODY = "http-body";
    public static final String HTTP_HEADER = "http-header-";

    /** Headers the JDK client sets itself. */
    private static final Set<String> JDK_HEADERS = Set.of("host", "content-length", "connection", "expect", "upgrade");

    /**
     * Settings are read only for http and https URLs; file paths ignore them.
     */
    private final String url;
    private final Map<String, String> settings;

    public LocationObject(String url, Map<String, String> settings) {
        this.url = url;
        this.settings = settings;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    /** Opens the data; a failure (missing file, HTTP status other than 2xx...) is a runtime error. */
    @CompilerDirectives.TruffleBoundary
    public InputStream openStream() {
        // A colon must sit past index 1 to count as a scheme, so C:/data.csv (colon at 1) and a
        // URL without a colon (-1) are both read as plain paths.
        int colon = url.indexOf(':');
        String scheme = colon > 1 ? url.substring(0, colon).toLowerCase(Locale.ROOT) : "";
        try {
            switch (scheme) {
                case "":
                    return Files.newInputStream(Path.of(url));
                case "file":
                    // URI.create and Path.of throw IllegalArgumentException on a malformed or
                    // non-file URI, which the catch below turns into a runtime error.
                    return Files.newInputStream(Path.of(URI.create(url)));
                case "http":
                case "https":
                    return openHttp();
                default:
                    throw new RawTruffleRuntimeException("unsupported location: " + url);
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new RawTruffleRuntimeException("could not read " + url + ": " + e);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so code further up still sees that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            throw new RawTruffleRuntimeException("interrupted while reading " + url);
        }
    }

    /**
     * The data as text, without a leading byte-order mark; a byte sequence that is not valid in the
     * encoding fails the read.
     */
    @CompilerDirectives.TruffleBoundary
    public Reader openReader(String encoding) {
        Charset charset;
        try {
            // Unknown or badly named charsets, and a null name, raise IllegalArgumentException
            // subclasses.
            charset = Charset.forName(encoding);
        } catch (IllegalArgumentException e) {
            throw new RawTruffleRuntimeException("unknown encoding " + encoding);
        }
        // REPORT makes an undecodable byte sequence throw MalformedInputException from read
        // instead of becoming a U+FFFD replacement character.
        PushbackReader reader = new PushbackReader(new InputStreamReader(
                openStream(),
                charset.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)));
        try {
            // Reads one character and pushes it back unless it is the byte-order mark, so a BOM is
            // dropped; at end of stream (-1) nothing is pushed back.
            int first = reader.read();
            if (first >= 0 && first != '\uFEFF') {
                reader.unread(first);
            }
        } catch (IOException e) {
            // A decoding error in the first character also lands here, since
            // MalformedInputException is an IOException.
            throw new RawTruffleRuntimeException("could not read " + url + ": " + e);
        }
        return reader;
    }

    private InputStream openHttp() throws IOException, InterruptedException {
        // No http-body means a request with no body; the method defaults to GET, so a body without
        // a method is sent with GET.
        String body = settings.get(HTTP_BODY);
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .method(
                        settings.getOrDefault(HTTP_METHOD, "GET"),
                        body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        for (Map.Entry<String, String> e : settings.entrySet()) {
            if (e.getKey().startsWith(HTTP_HEADER)) {
                // E.g. the key http-header-Accept yields the header name Accept.
                String name = e.getKey().substring(HTTP_HEADER.length());
                // The JDK builder rejects these restricted names with IllegalArgumentException, so
                // they are skipped case-insensitively rather than failing the request.
                if (!JDK_HEADERS.contains(name.toLowerCase(Locale.ROOT))) {
                    request.header(name, e.getValue());
                }
            }
        }
        // ofInputStream returns once headers arrive; the body is streamed as the caller reads.
        HttpResponse<InputStream> response = Http.CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
        // Integer division keeps the class of the status: 204 gives 2 and passes, 404 gives 4 and
        // fails.
        if (response.statusCode() / 100 != 2) {
            String message;
            try (InputStream in = response.body()) {
                // At most 500 bytes of the error body are read and decoded as UTF-8, and the try
                // block closes the response stream.
                message = new String(in.readNBytes(500), StandardCharsets.UTF_8);
            }
            throw new RawTruffleRuntimeException("could not read " + url + ": HTTP " + response.statusCode() + " " + message);
        }
        return response.body();
    }

    /** Built on the first HTTP read. */
    private static final class Http {
        /**
         * HTTP/1.1 is forced; NORMAL redirect following follows redirects except from https to
         * http.
         */
        static final HttpClient CLIENT = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_1_1)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }

    @Override
    public String toString() {
        return url;
    }
}
