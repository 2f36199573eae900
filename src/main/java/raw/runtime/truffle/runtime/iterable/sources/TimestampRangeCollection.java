/*
 * Stores the start and end timestamps and the interval between values. Each getGenerator call
 * gives all three to a new TimestampRangeComputeNext wrapped in a CollectionAbstractGenerator.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.TimestampRangeComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;

/** The timestamps start, start + step, ... that are before end. The step is positive. */
@ExportLibrary(IterableLibrary.class)
public class TimestampRangeCollection implements TruffleObject {
    private final TimestampObject start;
    private final TimestampObject end;
    /**
     * An IntervalObject has separate fields from years down to millis (see KryoReader.doInterval),
     * so one step can mix calendar units such as months with clock units such as hours.
     */
    private final IntervalObject step;

    public TimestampRangeCollection(TimestampObject start, TimestampObject end, IntervalObject step) {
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
        return new CollectionAbstractGenerator(new TimestampRangeComputeNext(start, end, step));
    }
}
