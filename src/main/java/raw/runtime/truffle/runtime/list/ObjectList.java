package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.Arrays;

import raw.runtime.truffle.runtime.iterable.list.ListIterable;
import raw.runtime.truffle.runtime.operators.OperatorNodes;

/**
 * Exposes an Object array (records, lists, options, tryables...) through ListLibrary.
 */
@ExportLibrary(ListLibrary.class)
public class ObjectList implements TruffleObject {

    /**
     * Stored without copying, and getInnerList returns this same array, so writes through either
     * reference are shared.
     */
    private final Object[] list;

    public ObjectList(Object[] list) {
        this.list = list;
    }

    @ExportMessage
    boolean isList() {
        return true;
    }

    @ExportMessage
    public Object[] getInnerList() {
        return list;
    }

    @ExportMessage
    boolean isElementReadable(int index) {
        return index >= 0 && index < list.length;
    }

    @ExportMessage
    public Object get(long index) {
        // Checked on the long before use, so an index such as 4294967296 does not read element 0.
        // Out of range gives null: the Get/First/Last Gens test a cached element library's
        // accepts on get before their bounds guards, and accepts(null) is false.
        int intIndex = (int) index;
        if (intIndex != index || !isElementReadable(intIndex)) {
            return null;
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
    public Object sort(@Cached OperatorNodes.CompareNode compare) {
        // Sorts a copy with the language comparison and leaves this list unchanged.
        Object[] sortedList = list.clone();
        Arrays.sort(sortedList, (a, b) -> compare.execute(a, b));
        return new ObjectList(sortedList);
    }

}
