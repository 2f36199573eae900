/*
 * The long counterpart of IntRangeCollection: it stores start, end and step and builds a new
 * LongRangeComputeNext in a CollectionAbstractGenerator each time a generator is asked for.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.LongRangeComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * The longs from start (included) to end (excluded), by step.
 */
@ExportLibrary(IterableLibrary.class)
public class LongRangeCollection implements TruffleObject {
    private final long start;
    private final long end;
    private final long step;

    /**
     * Long fields let bounds go beyond the int range, for example an end of 5,000,000,000, which
     * IntRangeCollection cannot hold.
     */
    public LongRangeCollection(long start, long end, long step) {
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
        return new CollectionAbstractGenerator(new LongRangeComputeNext(start, end, step));
    }
}
