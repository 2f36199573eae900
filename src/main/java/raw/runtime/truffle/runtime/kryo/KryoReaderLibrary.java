/*
 * Declares a Truffle library with a single message, read, which decodes a value of the given RQL2
 * type from a Kryo Input for a receiver; FACTORY resolves its implementation.
 */
package raw.runtime.truffle.runtime.kryo;

import com.esotericsoftware.kryo.io.Input;
import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

import raw.compiler.rql2.source.Rql2TypeWithProperties;

@GenerateLibrary
public abstract class KryoReaderLibrary extends Library {
    static final LibraryFactory<KryoReaderLibrary> FACTORY = LibraryFactory.resolve(KryoReaderLibrary.class);

    /**
     * Returns a shared dispatcher that is not adoptable, so it can be used without a parent node.
     */
    public static KryoReaderLibrary getUncached() {
        return FACTORY.getUncached();
    }

    public abstract Object read(Object receiver, Input kryo, Rql2TypeWithProperties t);
}
