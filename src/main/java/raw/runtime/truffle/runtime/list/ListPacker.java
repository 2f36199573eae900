/*
 * Turns an Object array of boxed element values into a typed list. The element type is tested
 * against TypeGuards kinds in a fixed order. The first matching kind unboxes every value into a
 * new primitive array and wraps it in the list class for that kind. String elements are copied
 * into a new String array, and any other kind falls through to an ObjectList.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.CompilerDirectives;

import java.util.Arrays;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ast.TypeGuards;

/**
 * Packs boxed element values into the list class of their element type: ByteList for byte ...
 * StringList for string, ObjectList for any other type.
 */
public final class ListPacker {

    /**
     * Only the static pack method is used; no instances.
     */
    private ListPacker() {}

    /** The values, already of elementType, in a list of its class; an ObjectList keeps the array. */
    @CompilerDirectives.TruffleBoundary
    public static Object pack(Rql2Type elementType, Object[] values) {
        int n = values.length;
        if (TypeGuards.isByteKind(elementType)) {
            byte[] a = new byte[n];
            // Each cast unboxes, so a value of another boxed class throws ClassCastException and a
            // null throws NullPointerException. Values must already match elementType exactly: a
            // Short is not accepted for an int list.
            for (int i = 0; i < n; i++) a[i] = (byte) values[i];
            return new ByteList(a);
        } else if (TypeGuards.isShortKind(elementType)) {
            short[] a = new short[n];
            for (int i = 0; i < n; i++) a[i] = (short) values[i];
            return new ShortList(a);
        } else if (TypeGuards.isIntKind(elementType)) {
            int[] a = new int[n];
            for (int i = 0; i < n; i++) a[i] = (int) values[i];
            return new IntList(a);
        } else if (TypeGuards.isLongKind(elementType)) {
            long[] a = new long[n];
            for (int i = 0; i < n; i++) a[i] = (long) values[i];
            return new LongList(a);
        } else if (TypeGuards.isFloatKind(elementType)) {
            float[] a = new float[n];
            for (int i = 0; i < n; i++) a[i] = (float) values[i];
            return new FloatList(a);
        } else if (TypeGuards.isDoubleKind(elementType)) {
            double[] a = new double[n];
            for (int i = 0; i < n; i++) a[i] = (double) values[i];
            return new DoubleList(a);
        } else if (TypeGuards.isBooleanKind(elementType)) {
            boolean[] a = new boolean[n];
            for (int i = 0; i < n; i++) a[i] = (boolean) values[i];
            return new BooleanList(a);
        } else if (TypeGuards.isStringKind(elementType)) {
            // Copies into a new String array; an element that is not a String throws
            // ArrayStoreException.
            return new StringList(Arrays.copyOf(values, n, String[].class));
        }
        // Any kind not matched above ends here, including an empty values array.
        return new ObjectList(values);
    }
}
