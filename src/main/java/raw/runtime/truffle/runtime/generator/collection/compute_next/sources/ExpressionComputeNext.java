/*
 * Walks a fixed array with an index that each computeNext call advances. init and close hold no
 * resources, and an empty array ends on the first call.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

/** Yields the values of an array, already evaluated, in order. */
@ExportLibrary(ComputeNextLibrary.class)
public final class ExpressionComputeNext {
    private final Object[] values;
    /**
     * Never reset, so each instance yields its values only once.
     */
    private int position = 0;

    public ExpressionComputeNext(Object[] values) {
        this.values = values;
    }

    @ExportMessage
    void init() {

    }

    @ExportMessage
    void close() {

    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext() {
        if (position >= values.length) {
            throw new BreakException();
        }
        return values[position++];
    }
}
