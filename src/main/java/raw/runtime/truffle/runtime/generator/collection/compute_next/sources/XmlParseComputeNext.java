/*
 * Yields the rows of an XML document held in a string. init wraps the string in a StringReader and
 * builds the XmlRows over it. computeNext asks for the next row of rowType. close closes the rows
 * and clears them, so a second close does nothing. init must run before computeNext.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.io.StringReader;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

/** The rows of an XML document given as a string (see XmlRows). */
@ExportLibrary(ComputeNextLibrary.class)
public class XmlParseComputeNext {
    private final String text;
    private final Rql2TypeWithProperties rowType;
    private XmlRows rows;

    public XmlParseComputeNext(String text, Rql2TypeWithProperties rowType) {
        this.text = text;
        this.rowType = rowType;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void init() {
        rows = new XmlRows(new StringReader(text));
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
        // The end of the rows arrives as a BreakException and an XML error as a runtime exception,
        // both thrown by XmlRows.next.
        return rows.next(rowType);
    }
}
