/*
 * Describes a JSON source by location, encoding and a RootNode that parses one element. On each
 * getGenerator call, it builds a new JsonReadComputeNext over those three inside a
 * CollectionAbstractGenerator.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.nodes.RootNode;

import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.JsonReadComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;

/**
 * The elements of the JSON array at a location, each read by the element parser root (called with
 * the parser on the element's first token).
 */
@ExportLibrary(IterableLibrary.class)
public class JsonReadCollection implements TruffleObject {
    private final LocationObject location;
    private final String encoding;
    /**
     * A Truffle RootNode is its own unit of execution and compilation; the same node is handed to
     * every generator made from this collection.
     */
    private final RootNode elementParser;

    public JsonReadCollection(LocationObject location, String encoding, RootNode elementParser) {
        this.location = location;
        this.encoding = encoding;
        this.elementParser = elementParser;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new JsonReadComputeNext(location, encoding, elementParser));
    }
}
