/*
 * Wraps a long array as a list object and answers ListLibrary messages straight from that array.
 * Reads are bounds-checked, iteration goes through ListIterable, and sorting produces a new
 * LongList.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.Arrays;

import raw.runtime.truffle.runtime.iterable.list.ListIterable;

@ExportLibrary(ListLibrary.class)
public class LongList implements TruffleObject {

    /**
     * Stored without copying; the caller's later writes to the array are visible here, and
     * getInnerList returns this same array.
     */
    private final long[] list ;

    public LongList(long[] list) {
        this.list = list;
    }

    @ExportMessage
    boolean isList() {
        return true;
    }

    @ExportMessage
    public long[] getInnerList() {
        return list;
    }

    @ExportMessage
    boolean isElementReadable(int index) {
        return index >= 0 && index < list.length;
    }

    @ExportMessage
    public long get(long index) {
        // Negative, past-end and beyond-int indexes throw (4294967296 does not read element 0),
        // and an empty list rejects all.
        int longIndex = (int) index;
        if (longIndex != index || !isElementReadable(longIndex)) {
            throw new IndexOutOfBoundsException("index out of bounds");
        }
        return list[longIndex];
    }

    @ExportMessage
    public int size() {
        // A Java array length is an int, so the size never exceeds Integer.MAX_VALUE and every
        // valid index fits the int cast in get.
        return list.length;
    }

    @ExportMessage
    public Object toIterable() {
        // The iterable holds this LongList itself, so it reads the same backing array.
        return new ListIterable(this);
    }

    @ExportMessage
    public Object sort() {
        // Sorting a clone keeps this list unchanged; for example {5, -2} stays as is and the new
        // LongList holds {-2, 5}.
        long[] sortedList = list.clone();
        Arrays.sort(sortedList);
        return new LongList(sortedList);
    }

}
