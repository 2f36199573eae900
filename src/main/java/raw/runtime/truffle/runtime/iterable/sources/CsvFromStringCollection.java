/*
 * Serves CSV held in a string through the same CsvReadComputeNext that CsvCollection uses for a
 * location, by supplying a StringReader over the text in place of an opened file reader. Row type,
 * skip count and delimiter are passed through unchanged.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.io.StringReader;

import raw.compiler.rql2.source.Rql2RecordType;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.CsvReadComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * The rows of CSV text given as a string, as records: skip first lines dropped, cells are the
 * fields in order.
 */
@ExportLibrary(IterableLibrary.class)
public class CsvFromStringCollection implements TruffleObject {
    private final String text;
    private final Rql2RecordType rowType;
    private final int skip;
    private final char delimiter;

    public CsvFromStringCollection(String text, Rql2RecordType rowType, int skip, char delimiter) {
        this.text = text;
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
        // A new StringReader is made each time the supplier is called, so each read begins at the
        // first character of text.
        return new CollectionAbstractGenerator(new CsvReadComputeNext(() -> new StringReader(text), rowType, skip, delimiter));
    }
}
