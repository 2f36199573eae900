/*
 * Yields timestamps from start (included) up to end (excluded), each one step after the last. Only
 * the next timestamp is kept between calls. It is advanced by adding each field of the interval in
 * turn. If start is not before end, nothing is yielded. init and close do nothing.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.time.LocalDateTime;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;

/**
 * A timestamp range source; the interval step is kept whole and applied field by field on each
 * call.
 */
@ExportLibrary(ComputeNextLibrary.class)
public class TimestampRangeComputeNext {
    private final LocalDateTime end;
    private final IntervalObject step;
    private LocalDateTime next;

    public TimestampRangeComputeNext(TimestampObject start, TimestampObject end, IntervalObject step) {
        this.end = end.getTimestamp();
        this.step = step;
        this.next = start.getTimestamp();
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
        // Example: start 00:00, end 01:00, step 30 minutes yields 00:00 and 00:30. At 01:00
        // isBefore is false and the range ends.
        if (!next.isBefore(end)) {
            throw new BreakException();
        }
        LocalDateTime current = next;
        next = add(current, step);
        return new TimestampObject(current);
    }

    @CompilerDirectives.TruffleBoundary
    private static LocalDateTime add(LocalDateTime t, IntervalObject i) {
        // Fields are added from years down to milliseconds. A month added to the 31st of a month
        // lands on the last day of a shorter month, because LocalDateTime clamps the day.
        // Milliseconds become nanoseconds, computed as a long.
        return t.plusYears(i.getYears())
                .plusMonths(i.getMonths())
                .plusWeeks(i.getWeeks())
                .plusDays(i.getDays())
                .plusHours(i.getHours())
                .plusMinutes(i.getMinutes())
                .plusSeconds(i.getSeconds())
                .plusNanos(i.getMillis() * 1_000_000L);
    }
}
