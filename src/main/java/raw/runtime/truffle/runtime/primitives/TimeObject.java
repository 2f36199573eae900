/*
 * Wraps a LocalTime so equality, hashing and text all delegate to it.
 */
package raw.runtime.truffle.runtime.primitives;

import com.oracle.truffle.api.interop.TruffleObject;

import java.time.LocalTime;

/** A time of day. */
public final class TimeObject implements TruffleObject {

    private final LocalTime time;

    public TimeObject(LocalTime time) {
        this.time = time;
    }

    public LocalTime getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers of the same time of day are equal and hash alike.
        return o instanceof TimeObject other && time.equals(other.time);
    }

    @Override
    public int hashCode() {
        return time.hashCode();
    }

    @Override
    public String toString() {
        // LocalTime drops zero seconds when printing, e.g. 10:15, or 10:15:30.5 with a fraction.
        return time.toString();
    }
}
