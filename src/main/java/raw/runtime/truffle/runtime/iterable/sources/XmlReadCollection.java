/*
 * Stores a location, its text encoding and a row type. On each getGenerator call, it builds a new
 * XmlReadComputeNext from them inside a CollectionAbstractGenerator; nothing is opened or parsed
 * when the object is created.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.XmlReadComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;

/**
 * The rows of the XML document at a location: the child elements of its root, each read as the row
 * type.
 */
@ExportLibrary(IterableLibrary.class)
public class XmlReadCollection implements TruffleObject {
    private final LocationObject location;
    private final String encoding;
    /**
     * Typed Rql2TypeWithProperties rather than Rql2RecordType as in the CSV sources, so rows need
     * not be records; the type is handed to XmlReadComputeNext untouched.
     */
    private final Rql2TypeWithProperties rowType;

    public XmlReadCollection(LocationObject location, String encoding, Rql2TypeWithProperties rowType) {
        this.location = location;
        this.encoding = encoding;
        this.rowType = rowType;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new XmlReadComputeNext(location, encoding, rowType));
    }
}
