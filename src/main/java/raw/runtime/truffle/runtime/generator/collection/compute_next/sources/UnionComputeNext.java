/*
 * Concatenates the input collections, in array order. index and currentGenerator persist between
 * calls. computeNext pulls from the current input's generator. When that generator runs dry,
 * computeNext closes it, moves to the next input and opens its generator. It loops past empty
 * inputs until it gets a value or runs out of inputs. close closes only the generator still open,
 * if any.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * Walks the input collections one after the other. Only the generator of the current input is
 * open at a time.
 */
@ExportLibrary(ComputeNextLibrary.class)
public final class UnionComputeNext {
    private final Object[] inputs;
    private int index = 0;
    private Object currentGenerator = null;

    public UnionComputeNext(Object[] inputs) {
        this.inputs = inputs;
    }

    @ExportMessage
    void init() {

    }

    @ExportMessage
    void close(@CachedLibrary(limit = "5") GeneratorLibrary generators) {
        // Once every input is consumed, currentGenerator is already null and close does nothing.
        if (currentGenerator != null) {
            generators.close(currentGenerator);
            currentGenerator = null;
        }
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext(
            @CachedLibrary(limit = "5") IterableLibrary iterables,
            @CachedLibrary(limit = "5") GeneratorLibrary generators) {
        while (true) {
            // A null generator means the input at index has not been opened yet.
            if (currentGenerator == null) {
                // With an empty inputs array, the first call breaks at once.
                if (index >= inputs.length) {
                    throw new BreakException();
                }
                // Each input gets a fresh generator from getGenerator, which must be initialised
                // before hasNext or next.
                currentGenerator = iterables.getGenerator(inputs[index]);
                generators.init(currentGenerator);
            }
            if (generators.hasNext(currentGenerator)) {
                return generators.next(currentGenerator);
            }
            // This input is exhausted: close it and move on to the next one.
            generators.close(currentGenerator);
            currentGenerator = null;
            // The generator is closed and cleared before index moves on, so at most one input's
            // generator is open at a time.
            index++;
        }
    }
}
