/*
 * Wraps a LocalDateTime so equality, hashing and text all delegate to it.
 */
package raw.runtime.truffle.runtime.primitives;

import com.oracle.truffle.api.interop.TruffleObject;

import java.time.LocalDateTime;

/** A date and time of day, without a zone. */
public final class TimestampObject implements TruffleObject {

    private final LocalDateTime timestamp;

    public TimestampObject(LocalDateTime timestamp) {
        this.timestamp = timestamp;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        // Timestamps are compared field by field with no zone, so equal wall-clock times are
        // equal.
        return o instanceof TimestampObject other && timestamp.equals(other.timestamp);
    }

    @Override
    public int hashCode() {
        return timestamp.hashCode();
    }

    @Override
    public String toString() {
        // Prints ISO form with a T separator, e.g. 2020-01-31T10:15, omitting zero seconds.
        return timestamp.toString();
    }
}
