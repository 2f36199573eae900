/*
 * Adapts a compute-next object to GeneratorLibrary, forwarding init and close to its
 * ComputeNextLibrary and pulling elements through computeNext. hasNext and next share a
 * one-element look-ahead slot in the field next: hasNext fills it, and next empties it, computing
 * directly when it is empty. A BreakException from computeNext ends the generator, after which
 * hasNext returns false and next throws BreakException.
 */
package raw.runtime.truffle.runtime.generator.collection;

import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@ExportLibrary(GeneratorLibrary.class)
public class CollectionAbstractGenerator {
    /**
     * Every message caches its ComputeNextLibrary on this value, so it is fixed at construction.
     */
    final Object computeNext;
    // stash the next value to know if there is one
    private Object next = null;
    /**
     * Set on BreakException or when a parked error is rethrown; nothing clears it.
     */
    private boolean isTerminated = false;

    public CollectionAbstractGenerator(Object computeNext) {
        this.computeNext = computeNext;
    }

    @ExportMessage
    boolean isGenerator() {
        return true;
    }

    @ExportMessage
    void init(@CachedLibrary("this.computeNext") ComputeNextLibrary computeNexts) {
        computeNexts.init(this.computeNext);
    }

    @ExportMessage
    void close(@CachedLibrary("this.computeNext") ComputeNextLibrary computeNexts) {
        computeNexts.close(this.computeNext);
    }

    @ExportMessage
    Object next(@CachedLibrary("this.computeNext") ComputeNextLibrary computeNexts) {
        if (isTerminated) {
            throw new BreakException();
        }
        if (next == null) {
            try {
                // remember the computed value
                next = computeNexts.computeNext(this.computeNext);
            } catch (BreakException e) {
                // Marked before rethrowing so that later hasNext calls return false without
                // calling computeNext again.
                isTerminated = true;
                throw e;
            } catch (RawTruffleRuntimeException e) {
                // record a runtime error raised while computing
                next = e;
            }
        } else {
            // An error parked by hasNext surfaces here and ends the generator.
            if (next instanceof RawTruffleRuntimeException) {
                isTerminated = true;
                throw (RawTruffleRuntimeException) next;
            }
        }
        Object result = next;
        // Clearing the slot makes the following hasNext or next compute a fresh element.
        next = null;
        return result;
    }

    @ExportMessage
    boolean hasNext(@CachedLibrary("this.computeNext") ComputeNextLibrary computeNexts) {
        if (isTerminated) {
            return false;
        }
        if (next == null) {
            try {
                // record the computed value
                next = computeNexts.computeNext(this.computeNext);
            } catch (BreakException e) {
                isTerminated = true;
                return false;
            } catch (RawTruffleRuntimeException e) {
                // remember a runtime error so that next() raises it
                next = e;
            }
        }
        // Also true when the slot holds a parked error, so the caller's following next call raises
        // it.
        return true;
    }
}
