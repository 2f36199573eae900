/*
 * Streams the elements of the JSON array found at a location, one per computeNext. init opens the
 * reader, builds a Jackson parser over it and checks that the first token is START_ARRAY. It then
 * advances once more, so the shared parser rests on the first element's first token. Each
 * computeNext hands that parser to the element parser's call target, and the next call looks at
 * wherever the parser was left. close releases the parser, then the reader. init must run before
 * computeNext.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.nodes.RootNode;

import java.io.IOException;
import java.io.Reader;

import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodesFactory;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.exceptions.json.JsonReaderRawTruffleException;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;
import raw.runtime.truffle.utils.TruffleCharInputStream;

/**
 * The elements of the JSON array at a location, streamed: each is read by the element parser, a
 * root called with the parser on the element's first token (as Json.Parse calls it). A document
 * that is not an array, or bad JSON, is a JSON reader error when it is reached.
 */
@ExportLibrary(ComputeNextLibrary.class)
public class JsonReadComputeNext {
    /**
     * Uncached node instances, held once for the class and shared by every instance; they are only
     * called from methods behind a TruffleBoundary.
     */
    private static final JsonParserNodes.NextTokenJsonParserNode NEXT_TOKEN =
            JsonParserNodesFactory.NextTokenJsonParserNodeGen.getUncached();
    private static final JsonParserNodes.CurrentTokenJsonParserNode CURRENT_TOKEN =
            JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.getUncached();

    private final LocationObject location;
    private final String encoding;
    private final RootNode elementParser;
    /**
     * reader and parser are null before init and again after close; that is what makes a second
     * close do nothing.
     */
    private Reader reader;
    private JsonParser parser;

    public JsonReadComputeNext(LocationObject location, String encoding, RootNode elementParser) {
        this.location = location;
        this.encoding = encoding;
        this.elementParser = elementParser;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void init() {
        // Opened outside the try, so a failure to open the location is not turned into a JSON
        // reader error.
        reader = location.openReader(encoding);
        try {
            parser = JsonParserNodesFactory.InitJsonParserNodeGen.getUncached().execute(new TruffleCharInputStream(reader));
            // A fresh Jackson parser has no current token until it is advanced, so this loads the
            // document's first token before the check.
            NEXT_TOKEN.execute(parser);
            if (CURRENT_TOKEN.execute(parser) != JsonToken.START_ARRAY) {
                throw new JsonReaderRawTruffleException();
            }
            // Steps past START_ARRAY. For an empty array "[]" this lands on END_ARRAY, so the
            // first computeNext breaks at once.
            NEXT_TOKEN.execute(parser);
        } catch (RawTruffleRuntimeException e) {
            // Any runtime error from the parser nodes during set-up, such as bad JSON, is
            // re-thrown as a JSON reader error, and its message is dropped.
            throw new JsonReaderRawTruffleException();
        }
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void close() {
        // The parser is closed before the reader it reads from.
        if (parser != null) {
            JsonParserNodesFactory.CloseJsonParserNodeGen.getUncached().execute(parser);
            parser = null;
        }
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
    @CompilerDirectives.TruffleBoundary
    Object computeNext() {
        try {
            // The end check reads the current token without advancing, so calls after the end keep
            // throwing BreakException.
            if (CURRENT_TOKEN.execute(parser) == JsonToken.END_ARRAY) {
                throw new BreakException();
            }
            // The parser is the call's only argument, and the element is read starting from its
            // current token.
            return elementParser.getCallTarget().call(parser);
        } catch (RawTruffleRuntimeException e) {
            throw new JsonReaderRawTruffleException();
        }
    }
}
