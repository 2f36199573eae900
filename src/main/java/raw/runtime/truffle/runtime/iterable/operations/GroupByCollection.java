/*
 * Builds the group-by lazily. The constructor only stores its arguments. Each getGenerator creates
 * a new OffHeapGroupByKey, ordered through a cached CompareNode and given a RecordShaper built
 * from the language. It then hands that map the iterable, a key function over keyFun and the two
 * libraries, and returns what the map's generator call gives back.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.iterable.OffHeapGroupByKey;
import raw.runtime.truffle.runtime.operators.OperatorNodes;
import raw.sources.api.SourceContext;

/**
 * Groups the rows by the key the key function gives them: one record {key, group} per key, in key
 * order, where group is the collection of the key's rows in input order.
 */
@ExportLibrary(IterableLibrary.class)
public final class GroupByCollection implements TruffleObject {
    final Object iterable;
    private final Closure keyFun;
    private final Rql2TypeWithProperties keyType;
    private final Rql2TypeWithProperties rowType;
    private final RawLanguage language;
    private final SourceContext context;

    public GroupByCollection(
            Object iterable,
            Closure keyFun,
            Rql2TypeWithProperties kType,
            Rql2TypeWithProperties rowType,
            RawLanguage language,
            SourceContext context) {
        this.iterable = iterable;
        this.keyFun = keyFun;
        this.keyType = kType;
        this.rowType = rowType;
        this.language = language;
        this.context = context;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator(
            @Cached OperatorNodes.CompareNode compare,
            @CachedLibrary("this.iterable") IterableLibrary iterables,
            @CachedLibrary(limit = "5") GeneratorLibrary generators) {
        // compare::execute adapts the cached CompareNode to the comparator the map takes. A new
        // map per call means each generator groups the rows from scratch.
        OffHeapGroupByKey map = new OffHeapGroupByKey(
                compare::execute, keyType, rowType, context, new OffHeapGroupByKey.RecordShaper(language));
        // keyFun is called on each row passed to this lambda, and the key it returns decides which
        // group the row joins.
        return map.generator(iterable, v -> keyFun.call(v), iterables, generators);
    }
}
