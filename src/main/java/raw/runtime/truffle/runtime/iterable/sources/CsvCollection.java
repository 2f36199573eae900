/*
 * Describes a CSV source by its location, text encoding, record row type, count of skipped lines
 * and delimiter character. Each getGenerator call builds a fresh CollectionAbstractGenerator over
 * a CsvReadComputeNext, so constructing this object reads nothing.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2RecordType;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.CsvReadComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;

/**
 * The rows of the CSV file at a location as records: skip first lines dropped, cells are the
 * fields in order.
 */
@ExportLibrary(IterableLibrary.class)
public class CsvCollection implements TruffleObject {
    private final LocationObject location;
    private final String encoding;
    private final Rql2RecordType rowType;
    private final int skip;
    private final char delimiter;

    public CsvCollection(LocationObject location, String encoding, Rql2RecordType rowType, int skip, char delimiter) {
        this.location = location;
        this.encoding = encoding;
        this.rowType = rowType;
        this.skip = skip;
        this.delimiter = delimiter;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        // The reader is passed as a supplier, so location.openReader does not run here; opening
        // the location is deferred until the compute-next calls the supplier, and each call
        // produces a separate reader.
        return new CollectionAbstractGenerator(new CsvReadComputeNext(() -> location.openReader(encoding), rowType, skip, delimiter));
    }
}
