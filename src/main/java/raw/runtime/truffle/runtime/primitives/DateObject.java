/*
 * Wraps a LocalDate so equality, hashing and text all delegate to it.
 */
package raw.runtime.truffle.runtime.primitives;

import com.oracle.truffle.api.interop.TruffleObject;

import java.time.LocalDate;

/** A calendar date. */
public final class DateObject implements TruffleObject {

    private final LocalDate date;

    public DateObject(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers of the same day are equal and hash alike, so they can serve as map keys.
        return o instanceof DateObject other && date.equals(other.date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        // LocalDate prints as ISO yyyy-MM-dd, e.g. 2020-01-31.
        return date.toString();
    }
}
