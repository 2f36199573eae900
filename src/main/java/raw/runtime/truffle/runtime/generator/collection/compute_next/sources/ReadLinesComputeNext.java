/*
 * Yields the text at a location line by line. init wraps the location's reader in a
 * BufferedReader. computeNext reads one line per call and ends with BreakException once the stream
 * is exhausted. close closes the reader and clears it, so calling close twice is harmless. init
 * must run before computeNext.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.io.BufferedReader;
import java.io.IOException;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;

/** The lines of the text at a location, without their line ends. */
@ExportLibrary(ComputeNextLibrary.class)
public class ReadLinesComputeNext {
    private final LocationObject location;
    private final String encoding;
    private BufferedReader reader;

    public ReadLinesComputeNext(LocationObject location, String encoding) {
        this.location = location;
        this.encoding = encoding;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void init() {
        // BufferedReader supplies readLine, which splits on \n, \r or \r\n and drops the
        // terminator.
        reader = new BufferedReader(location.openReader(encoding));
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing more is read
            }
            reader = null;
        }
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext() {
        String line = readLine();
        // null from readLine means end of stream; an empty line comes back as "" and is still
        // returned as a row.
        if (line == null) {
            throw new BreakException();
        }
        return line;
    }

    @CompilerDirectives.TruffleBoundary
    private String readLine() {
        try {
            return reader.readLine();
        } catch (IOException e) {
            // An I/O failure becomes a runtime error naming the location's URL and the original
            // exception.
            throw new RawTruffleRuntimeException("could not read " + location.getUrl() + ": " + e);
        }
    }
}
