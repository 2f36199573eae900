/*
 * Concrete DynamicObject subclass whose only constructor passes the given Shape to DynamicObject.
 */
package raw.runtime.truffle.runtime.record;

import com.oracle.truffle.api.object.DynamicObject;
import com.oracle.truffle.api.object.Shape;

class RecordStorageObject extends DynamicObject {

  protected RecordStorageObject(Shape shape) {
    super(shape);
  }
}
