/*
 * Reads CSV with Jackson's CsvParser. With an empty schema each line arrives as an array of string
 * tokens, which readRow collects into a list of cells. init must run first: it creates the parser
 * from the supplied reader, sets the delimiter and consumes the header lines. computeNext then
 * converts one line per call, and close releases the parser.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.dataformat.csv.CsvFactory;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import raw.compiler.rql2.source.Rql2RecordType;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

/**
 * The rows of CSV text as records: the skip first lines are dropped, and the cells of a line are
 * the record's fields in order (see RowConverter). Blank lines are skipped.
 */
@ExportLibrary(ComputeNextLibrary.class)
public class CsvReadComputeNext {
    /**
     * A single factory is shared by all instances. With SKIP_EMPTY_LINES the parser passes over
     * blank lines, so they count neither as rows nor toward skip.
     */
    private static final CsvFactory FACTORY = CsvFactory.builder().enable(CsvParser.Feature.SKIP_EMPTY_LINES).build();

    private final Supplier<Reader> source;
    private final Rql2RecordType rowType;
    private final int skip;
    private final char delimiter;
    private CsvParser parser;

    public CsvReadComputeNext(Supplier<Reader> source, Rql2RecordType rowType, int skip, char delimiter) {
        this.source = source;
        this.rowType = rowType;
        this.skip = skip;
        this.delimiter = delimiter;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void init() {
        Reader reader = source.get();
        try {
            parser = FACTORY.createParser(reader);
        } catch (IOException e) {
            throw new RawTruffleRuntimeException("failed to read CSV: " + e.getMessage());
        }
        parser.setSchema(CsvSchema.emptySchema().withColumnSeparator(delimiter));
        // Stops early when the text has fewer lines than skip, so input with only header lines
        // yields no rows instead of failing.
        for (int i = 0; i < skip && readRow() != null; i++) {
            // the header lines are dropped
        }
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void close() {
        // The null check lets close run when init failed before the parser existed. A failure
        // while closing is ignored.
        if (parser != null) {
            try {
                parser.close();
            } catch (IOException e) {
                // nothing more is read
            }
            parser = null;
        }
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext() {
        List<String> cells = readRow();
        if (cells == null) {
            throw new BreakException();
        }
        return RowConverter.fromCells(cells, rowType);
    }

    /** The cells of the next line, or null at the end. */
    @CompilerDirectives.TruffleBoundary
    private List<String> readRow() {
        try {
            // Any token other than the start of a line's array, including the end of input, means
            // there are no more rows.
            if (parser.nextToken() != JsonToken.START_ARRAY) {
                return null;
            }
            List<String> cells = new ArrayList<>();
            // Cells are gathered until a non-string token, normally the END_ARRAY that closes the
            // line.
            while (parser.nextToken() == JsonToken.VALUE_STRING) {
                cells.add(parser.getText());
            }
            return cells;
        } catch (IOException e) {
            throw new RawTruffleRuntimeException("failed to read CSV: " + e.getMessage());
        }
    }
}
