/*
 * Wraps a byte array as a list value for ListLibrary. It answers reads with bounds checks, reports
 * length as size, wraps itself in a ListIterable, and sorts into a new list.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.Arrays;

import raw.runtime.truffle.runtime.iterable.list.ListIterable;

@ExportLibrary(ListLibrary.class)
public class ByteList implements TruffleObject {

    /**
     * Stored as passed, not copied; getInnerList returns this same array.
     */
    private final byte[] list;

    public ByteList(byte[] list){
        this.list = list;
    }

    @ExportMessage
    boolean isList(){return true;}

    @ExportMessage
    public byte[] getInnerList(){return list;}

    @ExportMessage
    boolean isElementReadable(int index){
        // For length 3, indices 0 to 2 are readable; -1 and 3 are not.
        return index >= 0 && index < list.length;
    }

    @ExportMessage
    public byte get(long index){
        // The cast keeps the low 32 bits, so 4294967297 becomes 1; the i != index test catches
        // this.
        int i = (int) index;
        // A negative index, one at or past length, or one beyond the int range throws instead of
        // reading.
        if(i != index || !isElementReadable(i)){
            throw new IndexOutOfBoundsException("index out of bounds");
        }
        return list[i];
    }

    @ExportMessage
    public int size(){
        return list.length;
    }

    @ExportMessage
    public Object toIterable(){return new ListIterable(this);}

    @ExportMessage
    public Object sort(){
        // Cloned, so the receiver stays unsorted; {5, -1, 0} sorts to {-1, 0, 5}.
        byte[] values = list.clone();
        Arrays.sort(values);
        return new ByteList(values);
    }
}
