/*
 * Holds the int bounds and step of a range, not its values. On each getGenerator call, it hands
 * them to a new IntRangeComputeNext in a CollectionAbstractGenerator.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.IntRangeComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * The ints from start (included) to end (excluded), by step.
 */
@ExportLibrary(IterableLibrary.class)
public class IntRangeCollection implements TruffleObject {
    private final int start;
    private final int end;
    private final int step;

    /**
     * All three values are stored as given and reach IntRangeComputeNext unchanged, so how a zero
     * or negative step is handled is decided there.
     */
    public IntRangeCollection(int start, int end, int step) {
        this.start = start;
        this.end = end;
        this.step = step;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new IntRangeComputeNext(start, end, step));
    }
}
