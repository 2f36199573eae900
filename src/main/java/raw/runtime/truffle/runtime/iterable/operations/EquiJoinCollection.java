/*
 * Holds the inputs of an equi-join and defers all work. Each getGenerator builds a fresh
 * EquiJoinComputeNext from the captured arguments and wraps it in a CollectionAbstractGenerator,
 * so several generators over the same collection do not share join state.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.function.Supplier;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.operations.EquiJoinComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.sources.api.SourceContext;

/** remap(l, r) for every pair of a left row l and a right row r whose keys are equal. */
@ExportLibrary(IterableLibrary.class)
public final class EquiJoinCollection implements TruffleObject {
    // a new compute-next, with its own state, for each generator
    private final Supplier<EquiJoinComputeNext> computeNext;

    public EquiJoinCollection(
            Object leftIterable,
            Object rightIterable,
            Closure leftKeyF,
            Closure rightKeyF,
            Rql2TypeWithProperties keyType,
            Rql2TypeWithProperties leftRowType,
            Rql2TypeWithProperties rightRowType,
            Closure remap,
            RawLanguage language,
            SourceContext context) {
        // The lambda only captures the constructor arguments. Nothing is evaluated or read here;
        // that waits until getGenerator calls get.
        this.computeNext = () -> new EquiJoinComputeNext(
                leftIterable, rightIterable, leftKeyF, rightKeyF, keyType, leftRowType, rightRowType, remap, language, context);
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        // Each call makes a new compute-next, so generators made from this one collection each
        // start with their own state.
        return new CollectionAbstractGenerator(computeNext.get());
    }
}
