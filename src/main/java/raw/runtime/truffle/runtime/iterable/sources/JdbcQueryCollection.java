/*
 * Keeps the connection URL, user credentials, query text, parameter values and row type of a
 * database query. On each getGenerator call, it passes all of them to a new JdbcQueryComputeNext
 * inside a CollectionAbstractGenerator, so every generator is created from the same stored inputs.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2RecordType;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.JdbcQueryComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * The rows of an SQL query as records; the parameters are bound to the query's ? marks, never
 * spliced into it.
 */
@ExportLibrary(IterableLibrary.class)
public class JdbcQueryCollection implements TruffleObject {
    private final String url;
    private final String user;
    private final String password;
    private final String query;
    /**
     * Kept as the caller's array reference, not copied.
     */
    private final Object[] parameters;
    private final Rql2RecordType rowType;

    /**
     * The password stays in a field for the life of this object, because each getGenerator call
     * passes it on again.
     */
    public JdbcQueryCollection(String url, String user, String password, String query, Object[] parameters, Rql2RecordType rowType) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.query = query;
        this.parameters = parameters;
        this.rowType = rowType;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new JdbcQueryComputeNext(url, user, password, query, parameters, rowType));
    }
}
