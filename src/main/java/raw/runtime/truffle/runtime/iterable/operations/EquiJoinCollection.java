package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.operations.EquiJoinComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.sources.api.SourceContext;

/** remap(l, r) for every pair of a left row l and a right row r whose keys are equal. */
@ExportLibrary(IterableLibrary.class)
public final class EquiJoinCollection {
    private final Object leftIterable;
    private final Object rightIterable;
    private final Closure leftKeyF;
    private final Closure rightKeyF;
    private final Rql2TypeWithProperties keyType;
    private final Rql2TypeWithProperties leftRowType;
    private final Rql2TypeWithProperties rightRowType;
    private final Closure remap;
    private final RawLanguage language;
    private final SourceContext context;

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
        this.leftIterable = leftIterable;
        this.rightIterable = rightIterable;
        this.leftKeyF = leftKeyF;
        this.rightKeyF = rightKeyF;
        this.keyType = keyType;
        this.leftRowType = leftRowType;
        this.rightRowType = rightRowType;
        this.remap = remap;
        this.language = language;
        this.context = context;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new EquiJoinComputeNext(
                leftIterable, rightIterable, leftKeyF, rightKeyF, keyType, leftRowType, rightRowType, remap, language, context));
    }
}
