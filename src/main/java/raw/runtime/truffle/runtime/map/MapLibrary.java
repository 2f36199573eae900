/*
 * Declares put and get for map values; IntMap exports both, with int keys and record values.
 */
package raw.runtime.truffle.runtime.map;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

@GenerateLibrary
public abstract class MapLibrary extends Library {

    public abstract void put(Object receiver, Object key, Object value);

    public abstract Object get(Object receiver, Object key);
}
