/*
 * Yields the rows of the XML document at a location, decoded with the given encoding. init opens
 * the location and builds the XmlRows. computeNext reads one row of rowType per call. close closes
 * the rows and clears them. init must run before computeNext.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;

/** The rows of the XML document at a location (see XmlRows). */
@ExportLibrary(ComputeNextLibrary.class)
public class XmlReadComputeNext {
    private final LocationObject location;
    private final String encoding;
    private final Rql2TypeWithProperties rowType;
    private XmlRows rows;

    public XmlReadComputeNext(LocationObject location, String encoding, Rql2TypeWithProperties rowType) {
        this.location = location;
        this.encoding = encoding;
        this.rowType = rowType;
    }

    @ExportMessage
    void init() {
        // The reader opened here belongs to XmlRows, which closes it on close or when its
        // constructor fails.
        rows = new XmlRows(location.openReader(encoding));
    }

    @ExportMessage
    void close() {
        if (rows != null) {
            rows.close();
            rows = null;
        }
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext() {
        return rows.next(rowType);
    }
}
