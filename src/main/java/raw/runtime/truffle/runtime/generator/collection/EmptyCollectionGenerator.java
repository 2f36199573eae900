/*
 * A stateless generator with no rows: init and close do nothing, hasNext is always false, and next
 * throws BreakException, the end signal the other generators also use.
 */
package raw.runtime.truffle.runtime.generator.collection;

import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;

/** The generator of an empty collection: it has no row. */
@ExportLibrary(GeneratorLibrary.class)
public class EmptyCollectionGenerator {

    @ExportMessage
    boolean isGenerator() {
        return true;
    }

    @ExportMessage
    void init() {

    }

    @ExportMessage
    void close() {

    }

    @ExportMessage
    Object next() {
        throw new BreakException();
    }

    @ExportMessage
    boolean hasNext() {
        return false;
    }
}
