/*
 * Wraps a BigDecimal so equality, hashing and text all delegate to it.
 */
package raw.runtime.truffle.runtime.primitives;

import com.oracle.truffle.api.interop.TruffleObject;

import java.math.BigDecimal;

/** A decimal number of any precision. */
public final class DecimalObject implements TruffleObject {

    private final BigDecimal bigDecimal;

    public DecimalObject(BigDecimal bigDecimal) {
        this.bigDecimal = bigDecimal;
    }

    public BigDecimal getBigDecimal() {
        return bigDecimal;
    }

    @Override
    public boolean equals(Object o) {
        // BigDecimal.equals compares scale too, so 1.0 and 1.00 are unequal here, and hashCode
        // agrees with that split.
        return o instanceof DecimalObject other && bigDecimal.equals(other.bigDecimal);
    }

    @Override
    public int hashCode() {
        return bigDecimal.hashCode();
    }

    @Override
    public String toString() {
        // BigDecimal.toString may use exponent notation for small or large scales, e.g. 1E+3.
        return bigDecimal.toString();
    }
}
