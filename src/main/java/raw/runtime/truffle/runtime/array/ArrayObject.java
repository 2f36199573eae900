/*
 * Exposes a Java Object array to interop as an array value, reporting its length and reading
 * elements with a bounds check.
 */
package raw.runtime.truffle.runtime.array;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

@ExportLibrary(InteropLibrary.class)
public final class ArrayObject implements TruffleObject {

  /**
   * Stored as passed, so later changes to the caller's array show through.
   */
  private final Object[] array;

  public ArrayObject(Object[] array) {
    this.array = array;
  }

  @ExportMessage
  boolean hasArrayElements() {
    return true;
  }

  @ExportMessage
  boolean isArrayElementReadable(long index) {
    return index >= 0 && index < array.length;
  }

  @ExportMessage
  long getArraySize() {
    return array.length;
  }

  @ExportMessage
  Object readArrayElement(long index) throws InvalidArrayIndexException {
    // Indexes below 0 or at or beyond the length throw instead; with 3 elements, indexes 3 and -1
    // both fail, which also makes the int cast below lossless.
    if (!isArrayElementReadable(index)) {
      throw InvalidArrayIndexException.create(index);
    }
    return array[(int) index];
  }
}
