/*
 * Wraps a byte array so that equality and hashing follow the array contents rather than its
 * identity.
 */
package raw.runtime.truffle.runtime.primitives;

import com.oracle.truffle.api.interop.TruffleObject;

import java.util.Arrays;

/** A sequence of bytes. */
public final class BinaryObject implements TruffleObject {

    /**
     * The array is stored as passed and getBytes returns that same reference, so changing its
     * contents changes equals and hashCode results.
     */
    private final byte[] bytes;

    public BinaryObject(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BinaryObject other && Arrays.equals(bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
