/*
 * Builds a list from an iterable and wraps it in a tryable. Every specialization forwards to
 * tryDrain, which calls ListFromUnsafe.drain with the node's resultType and turns a
 * RawTruffleRuntimeException into a failure carrying its message, so both nodes read and pack rows
 * the same way. The guards pick a specialization by the kind of resultType, but the bodies are
 * identical, and doObject, which has no guard, covers the remaining kinds.
 */
package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

/**
 * A list of all the rows of a collection, of the class of the element type, as a tryable: a
 * runtime error while reading gives a failure with its message.
 */
@NodeInfo(shortName = "List.From")
@NodeChild("list")
@NodeField(name = "resultType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListFromNode extends ExpressionNode {

    /**
     * Read both by the guards and by tryDrain when packing.
     */
    protected abstract Rql2Type getResultType();

    /** The list as a success, or a failure with the message of a runtime error. */
    private ObjectTryable tryDrain(Object iterable, IterableLibrary iterables, GeneratorLibrary generators) {
        // Only RawTruffleRuntimeException is caught; any other exception passes through this node.
        try {
            // drain closes the generator in its own finally block, so the generator is already
            // closed by the time a failure is built below.
            return ObjectTryable.BuildSuccess(ListFromUnsafe.drain(getResultType(), iterable, iterables, generators));
        } catch (RawTruffleRuntimeException e) {
            // Only the message is kept; the exception and any rows read before it are dropped.
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    /**
     * The child is treated as an iterable, and its library is cached for up to three receivers;
     * the generator library is cached for one receiver only.
     */
    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected ObjectTryable doByte(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        // This body is identical to every other specialization's; the guard changes only which set
        // of cached libraries is used.
        return tryDrain(list, iterables, generators);
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected ObjectTryable doShort(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return tryDrain(list, iterables, generators);
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected ObjectTryable doInt(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return tryDrain(list, iterables, generators);
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected ObjectTryable doLong(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return tryDrain(list, iterables, generators);
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected ObjectTryable doFloat(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return tryDrain(list, iterables, generators);
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected ObjectTryable doDouble(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return tryDrain(list, iterables, generators);
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected ObjectTryable doBoolean(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return tryDrain(list, iterables, generators);
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected ObjectTryable doString(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return tryDrain(list, iterables, generators);
    }

    /**
     * Fallback for kinds that none of the guards above accept; it still passes resultType to the
     * packer.
     */
    @Specialization(limit = "3")
    protected ObjectTryable doObject(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return tryDrain(list, iterables, generators);
    }
}
