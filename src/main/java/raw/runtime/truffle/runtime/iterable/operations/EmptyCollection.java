/*
 * Holds no state: each getGenerator call makes a fresh EmptyCollectionGenerator, so every reader
 * gets its own generator.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.generator.collection.EmptyCollectionGenerator;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/** A collection with no row. */
@ExportLibrary(IterableLibrary.class)
public final class EmptyCollection implements TruffleObject {

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        // A new generator per call, never a shared one.
        return new EmptyCollectionGenerator();
    }
}
