/*
 * Wraps an int array as a list object and answers ListLibrary messages straight from that array.
 * Reads are bounds-checked, iteration goes through ListIterable, and sorting produces a new
 * IntList.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.Arrays;

import raw.runtime.truffle.runtime.iterable.list.ListIterable;

@ExportLibrary(ListLibrary.class)
public class IntList implements TruffleObject {

    /**
     * Stored as passed, without a copy; later changes the creator makes to the array show through,
     * and getInnerList hands out this same array.
     */
    private final int[] list;

    public IntList(int[] list) {
        this.list = list;
    }

    @ExportMessage
    boolean isList() {
        return true;
    }

    @ExportMessage
    public int[] getInnerList() {
        return list;
    }

    @ExportMessage
    boolean isElementReadable(int index) {
        return index >= 0 && index < list.length;
    }

    @ExportMessage
    public int get(long index) {
        // Negative, past-end and beyond-int indexes throw (4294967296 does not read element 0),
        // and an empty list rejects all.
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
        // The iterable holds this IntList itself, so it reads the same backing array.
        return new ListIterable(this);
    }

    @ExportMessage
    public Object sort() {
        // Sorting a clone leaves this list's order unchanged; for example {3, 1, 2} stays as is
        // and the result is a new IntList over {1, 2, 3}.
        int[] sortedList = list.clone();
        Arrays.sort(sortedList);
        return new IntList(sortedList);
    }

}
