/*
 * Declares the Truffle library through which a receiver writes a value of a given RQL2 type into a
 * Kryo Output, and resolves the library's factory once when the class loads.
 */
package raw.runtime.truffle.runtime.kryo;

import com.esotericsoftware.kryo.io.Output;
import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

import raw.compiler.rql2.source.Rql2TypeWithProperties;

/**
 * Library interface to write into kryo Output.
 */
@GenerateLibrary
public abstract class KryoWriterLibrary extends Library {
  static final LibraryFactory<KryoWriterLibrary> FACTORY = LibraryFactory.resolve(KryoWriterLibrary.class);

  /**
   * The receiver selects which implementation runs, and t is the type of value.
   */
  public abstract void write(Object receiver, Output kryo, Rql2TypeWithProperties t, Object value);

  public static KryoWriterLibrary getUncached() {
    return FACTORY.getUncached();
  }
}
