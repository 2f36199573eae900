package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

/**
 * The longs from start (included) to end (excluded), by step. Overflow ends the range.
 */
@ExportLibrary(ComputeNextLibrary.class)
public class LongRangeComputeNext {
    private final long end;
    private final long step;
    // the next value to return, valid while hasMore
    private long position;
    private boolean hasMore = true;

    public LongRangeComputeNext(long start, long end, long step) {
        this.end = end;
        this.step = step;
        this.position = start;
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
        if (!hasMore || position >= end) {
            throw new BreakException();
        }
        long current = position;
        long next = position + step;
        // overflow: the sum changed sign although step > 0
        if (next < position) {
            hasMore = false;
        }
        position = next;
        return current;
    }
}
