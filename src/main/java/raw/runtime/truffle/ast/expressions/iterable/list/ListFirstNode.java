/*
 * Returns a list's first element wrapped in an option. For the eight primitive-like kinds picked
 * by the guards on resultType, each method checks for an empty list itself and wraps index 0 in
 * the matching option class; strings go into ObjectOption. For other kinds, the two doObject
 * variants handle non-empty lists: the first element is wrapped unless the option library says it
 * is already an option. The unguarded fallback gives an empty option.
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
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.option.BooleanOption;
import raw.runtime.truffle.runtime.option.ByteOption;
import raw.runtime.truffle.runtime.option.DoubleOption;
import raw.runtime.truffle.runtime.option.EmptyOption;
import raw.runtime.truffle.runtime.option.FloatOption;
import raw.runtime.truffle.runtime.option.IntOption;
import raw.runtime.truffle.runtime.option.LongOption;
import raw.runtime.truffle.runtime.option.ObjectOption;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.option.ShortOption;

/**
 * The first element as an option: empty for an empty list; an element that is already an option
 * (a nullable element type) is returned as it is.
 */
@NodeInfo(shortName = "List.First")
@NodeChild("list")
@NodeField(name = "resultType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListFirstNode extends ExpressionNode {

    /**
     * This is fixed per node and selects which specialization applies.
     */
    protected abstract Rql2Type getResultType();

    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    static Object doByte(Object list, @CachedLibrary("list") ListLibrary lists) {
        // An empty list yields an empty option instead of a failed read at index 0.
        if (lists.size(list) == 0) {
            return new EmptyOption();
        }
        // The cast unboxes the element, so it assumes index 0 holds a Byte; the other primitive
        // cases below follow the same pattern for their own type.
        return new ByteOption((byte) lists.get(list, 0));
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    static Object doShort(Object list, @CachedLibrary("list") ListLibrary lists) {
        if (lists.size(list) == 0) {
            return new EmptyOption();
        }
        return new ShortOption((short) lists.get(list, 0));
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    static Object doInt(Object list, @CachedLibrary("list") ListLibrary lists) {
        if (lists.size(list) == 0) {
            return new EmptyOption();
        }
        return new IntOption((int) lists.get(list, 0));
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    static Object doLong(Object list, @CachedLibrary("list") ListLibrary lists) {
        if (lists.size(list) == 0) {
            return new EmptyOption();
        }
        return new LongOption((long) lists.get(list, 0));
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    static Object doFloat(Object list, @CachedLibrary("list") ListLibrary lists) {
        if (lists.size(list) == 0) {
            return new EmptyOption();
        }
        return new FloatOption((float) lists.get(list, 0));
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    static Object doDouble(Object list, @CachedLibrary("list") ListLibrary lists) {
        if (lists.size(list) == 0) {
            return new EmptyOption();
        }
        return new DoubleOption((double) lists.get(list, 0));
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    static Object doBoolean(Object list, @CachedLibrary("list") ListLibrary lists) {
        if (lists.size(list) == 0) {
            return new EmptyOption();
        }
        return new BooleanOption((boolean) lists.get(list, 0));
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    static Object doString(Object list, @CachedLibrary("list") ListLibrary lists) {
        if (lists.size(list) == 0) {
            return new EmptyOption();
        }
        // Strings are wrapped in the generic ObjectOption.
        return new ObjectOption(lists.get(list, 0));
    }

    /**
     * This is tried before the next doObject. It applies only when the list is non-empty and the
     * option library, cached for the first element, reports that this element is not an option.
     */
    @Specialization(guards = {"lists.size(list) != 0", "!options.isOption(lists.get(list, 0))"}, limit = "3")
    static Object doObject(
            Object list,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary("lists.get(list, 0)") OptionLibrary options) {
        return new ObjectOption(lists.get(list, 0));
    }

    /**
     * Reached when the previous guard fails on a non-empty list, that is, when the first element
     * is already an option; wrapping it again would nest one option inside another.
     */
    @Specialization(guards = {"lists.size(list) != 0"}, limit = "3")
    static Object doObject(Object list, @CachedLibrary("list") ListLibrary lists) {
        return lists.get(list, 0);
    }

    /** An empty list of a non-primitive element type: null, not a failure. */
    @Specialization
    static Object listGetFailure(Object list) {
        // This has no guard, so it is the last resort; the primitive cases above never fall
        // through to it for an empty list, because they handle size 0 themselves.
        return new EmptyOption();
    }
}
