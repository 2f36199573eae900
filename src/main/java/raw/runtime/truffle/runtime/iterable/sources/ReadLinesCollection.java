/*
 * Keeps only a location and the encoding used to decode it. Each getGenerator call creates a new
 * ReadLinesComputeNext over them inside a CollectionAbstractGenerator, so no text is read here.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.ReadLinesComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;

/** The lines of the text at a location: a collection of strings. */
@ExportLibrary(IterableLibrary.class)
public class ReadLinesCollection implements TruffleObject {
    private final LocationObject location;
    /**
     * Passed unchanged to ReadLinesComputeNext together with the location; this class never opens
     * or decodes anything itself.
     */
    private final String encoding;

    public ReadLinesCollection(LocationObject location, String encoding) {
        this.location = location;
        this.encoding = encoding;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new ReadLinesComputeNext(location, encoding));
    }
}
