package raw.runtime.truffle;

import com.oracle.truffle.api.dsl.TypeSystem;

/** The primitive types that the nodes execute unboxed; every other value is an Object. */
@TypeSystem({boolean.class, byte.class, short.class, int.class, long.class, float.class, double.class})
public abstract class RawTypes {}
