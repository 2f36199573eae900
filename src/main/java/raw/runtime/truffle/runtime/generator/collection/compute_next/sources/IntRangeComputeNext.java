package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@ExportLibrary(ComputeNextLibrary.class)
public class IntRangeComputeNext {
    private final int end;
    private final int step;
    private long position;

    public IntRangeComputeNext(int start, int end, int step) {
        this.end = end;
        this.step = step;
        // Starts one step before start, so the first computeNext returns start. For example, start
        // 0, end 3, step 1 yields 0, 1, 2 and then BreakException. Kept as a long, so that one
        // step before the smallest int does not wrap around.
        this.position = (long) start - step;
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
        int next;
        try {
            // Overflow ends the range instead of wrapping around.
            next = addExact(position, step);
        } catch (ArithmeticException overflow) {
            throw new BreakException();
        }
        if (next >= end) {
            throw new BreakException();
        }
        position = next;
        return next;
    }

    @CompilerDirectives.TruffleBoundary
    private int addExact(long position, int step) {
        return Math.toIntExact(position + step);
    }
}
