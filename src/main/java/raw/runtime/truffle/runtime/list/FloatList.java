package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.Arrays;

import raw.runtime.truffle.runtime.iterable.list.ListIterable;

/**
 * Exposes a float array through ListLibrary.
 */
@ExportLibrary(ListLibrary.class)
public class FloatList implements TruffleObject {

    /**
     * Stored without copying, and getInnerList returns this same array, so writes through either
     * reference are shared.
     */
    private final float[] list;

    public FloatList(float[] list) {
        this.list = list;
    }

    @ExportMessage
    boolean isList() {
        return true;
    }

    @ExportMessage
    public float[] getInnerList() {
        return list;
    }

    @ExportMessage
    boolean isElementReadable(int index) {
        return index >= 0 && index < list.length;
    }

    @ExportMessage
    public float get(long index) {
        // Checked on the long before use, so an index such as 4294967296 throws instead of
        // reading element 0.
        int intIndex = (int) index;
        if (intIndex != index || !isElementReadable(intIndex)) {
            throw new IndexOutOfBoundsException("index out of bounds");
        }
        return list[intIndex];
    }

    @ExportMessage
    public int size() {
        return list.length;
    }

    @ExportMessage
    public Object toIterable() {
        return new ListIterable(this);
    }

    @ExportMessage
    public Object sort() {
        // Sorts a copy and leaves this list unchanged. -0.0 comes before 0.0 and NaN last.
        float[] sortedList = list.clone();
        Arrays.sort(sortedList);
        return new FloatList(sortedList);
    }

}
