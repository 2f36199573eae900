/*
 * Exposes an array of already computed values as an iterable by wrapping it in an
 * ExpressionComputeNext inside a CollectionAbstractGenerator; each getGenerator call builds a new
 * generator over the same array.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.ExpressionComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/** A collection of values already evaluated and held in memory. */
@ExportLibrary(IterableLibrary.class)
public final class ExpressionCollection implements TruffleObject {
    private final Object[] values;

    /**
     * The constructor keeps the caller's array reference rather than a copy.
     */
    public ExpressionCollection(Object[] values) {
        this.values = values;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new ExpressionComputeNext(values));
    }
}
