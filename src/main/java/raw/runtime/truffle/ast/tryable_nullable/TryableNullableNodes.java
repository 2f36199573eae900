/*
 * Converts between plain values and the runtime's tryable and option wrappers. The Box nodes
 * dispatch on the Java class of a value to build a successful tryable or a defined option of the
 * matching primitive kind, and leave an already wrapped value alone. The Unbox, Handle and
 * GetOrElse nodes peel off a tryable first and pass its success value to an option step, so a
 * tryable holding an option is handled in one call. A value that is neither a tryable nor an
 * option passes through. Each node is marked GenerateUncached, so an uncached version exists for
 * use outside a node tree.
 */
package raw.runtime.truffle.ast.tryable_nullable;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.Node;

import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.option.BooleanOption;
import raw.runtime.truffle.runtime.option.ByteOption;
import raw.runtime.truffle.runtime.option.DoubleOption;
import raw.runtime.truffle.runtime.option.FloatOption;
import raw.runtime.truffle.runtime.option.IntOption;
import raw.runtime.truffle.runtime.option.LongOption;
import raw.runtime.truffle.runtime.option.ObjectOption;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.option.ShortOption;
import raw.runtime.truffle.runtime.tryable.BooleanTryable;
import raw.runtime.truffle.runtime.tryable.ByteTryable;
import raw.runtime.truffle.runtime.tryable.DoubleTryable;
import raw.runtime.truffle.runtime.tryable.FloatTryable;
import raw.runtime.truffle.runtime.tryable.IntTryable;
import raw.runtime.truffle.runtime.tryable.LongTryable;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;
import raw.runtime.truffle.runtime.tryable.ShortTryable;
import raw.runtime.truffle.runtime.tryable.StringTryable;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

/**
 * Helper nodes that wrap plain values as tryables or options, and unwrap tryables and options back
 * to plain values (an empty option unwraps to Java null).
 */
public class TryableNullableNodes {

    /** Wraps a value as a successful tryable of its kind; a tryable is returned as it is. */
    @GenerateUncached
    public abstract static class BoxTryableNode extends Node {

        /**
         * Boxing a plain int 5 selects doInt and gives an IntTryable success holding 5. A String
         * goes to StringTryable, and any other object goes to ObjectTryable.
         */
        public abstract Object execute(Object value);

        @Specialization
        static Object doByte(byte value) {
            return ByteTryable.BuildSuccess(value);
        }

        @Specialization
        static Object doShort(short value) {
            return ShortTryable.BuildSuccess(value);
        }

        @Specialization
        static Object doInt(int value) {
            return IntTryable.BuildSuccess(value);
        }

        @Specialization
        static Object doLong(long value) {
            return LongTryable.BuildSuccess(value);
        }

        @Specialization
        static Object doFloat(float value) {
            return FloatTryable.BuildSuccess(value);
        }

        @Specialization
        static Object doDouble(double value) {
            return DoubleTryable.BuildSuccess(value);
        }

        @Specialization
        static Object doBoolean(boolean value) {
            return BooleanTryable.BuildSuccess(value);
        }

        @Specialization
        static Object doString(String value) {
            return StringTryable.BuildSuccess(value);
        }

        /**
         * Declared before doObject so that a value which is already a tryable is returned rather
         * than wrapped twice. The library is cached for up to three receiver classes. A value for
         * which isTryable is false falls through to doObject.
         */
        @Specialization(guards = "tryables.isTryable(value)", limit = "3")
        static Object doTryable(Object value, @CachedLibrary("value") TryableLibrary tryables) {
            return value;
        }

        @Specialization
        static Object doObject(Object value) {
            return ObjectTryable.BuildSuccess(value);
        }
    }

    /** Wraps a value as a defined option of its kind; an option is returned as it is. */
    @GenerateUncached
    public abstract static class BoxOptionNode extends Node {

        public abstract Object execute(Object value);

        @Specialization
        static Object doByte(byte value) {
            return new ByteOption(value);
        }

        @Specialization
        static Object doShort(short value) {
            return new ShortOption(value);
        }

        @Specialization
        static Object doInt(int value) {
            return new IntOption(value);
        }

        @Specialization
        static Object doLong(long value) {
            return new LongOption(value);
        }

        @Specialization
        static Object doFloat(float value) {
            return new FloatOption(value);
        }

        @Specialization
        static Object doDouble(double value) {
            return new DoubleOption(value);
        }

        @Specialization
        static Object doBoolean(boolean value) {
            return new BooleanOption(value);
        }

        // There is no string option: a string goes into an ObjectOption.
        @Specialization
        static Object doString(String value) {
            return new ObjectOption(value);
        }

        /**
         * An option passed in is returned as it is rather than nested in an ObjectOption; without
         * this case, the unguarded doObject would wrap it.
         */
        @Specialization(guards = "options.isOption(value)", limit = "3")
        static Object doOption(Object value, @CachedLibrary("value") OptionLibrary options) {
            return value;
        }

        @Specialization
        static Object doObject(Object value) {
            return new ObjectOption(value);
        }
    }

    /** The value of a defined option, Java null for an empty one; other values pass unchanged. */
    @GenerateUncached
    public abstract static class UnboxOptionNode extends Node {

        public abstract Object execute(Object nullable);

        @Specialization
        static Object unboxOption(
                Object nullable, @CachedLibrary(limit = "1") OptionLibrary options) {
            // isDefined and get are only asked of values that isOption accepts. A plain 7 is
            // returned as is, an IntOption holding 7 gives 7, and an empty option gives null.
            if (options.isOption(nullable)) {
                if (options.isDefined(nullable)) {
                    return options.get(nullable);
                }
                return null;
            }
            return nullable;
        }
    }

    /** Unwraps a tryable and then an option. A failure raises its message. */
    @GenerateUncached
    public abstract static class UnboxUnsafeNode extends Node {

        public abstract Object execute(Object tryable);

        @Specialization
        static Object unboxUnsafe(
                Object tryable,
                @Cached UnboxOptionNode unboxOption,
                @CachedLibrary(limit = "1") TryableLibrary tryables) {
            // A failed tryable throws with its failure text. A successful one hands its value to
            // the option step, so a success holding an empty option gives null and a success
            // holding 3 gives 3.
            if (tryables.isTryable(tryable)) {
                if (tryables.isFailure(tryable)) {
                    throw new RawTruffleRuntimeException(tryables.failure(tryable));
                }
                return unboxOption.execute(tryables.success(tryable));
            }
            return unboxOption.execute(tryable);
        }
    }

    /** Unwraps a tryable and then an option. A failure gives Java null. */
    @GenerateUncached
    public abstract static class UnboxNode extends Node {

        public abstract Object execute(Object tryable);

        @Specialization
        static Object unbox(
                Object tryable,
                @Cached UnboxOptionNode unboxOption,
                @CachedLibrary(limit = "1") TryableLibrary tryables) {
            if (tryables.isTryable(tryable)) {
                // Unlike UnboxUnsafeNode, a failure returns null here, so the caller gets the same
                // result for a failure as for an empty option.
                if (tryables.isFailure(tryable)) {
                    return null;
                }
                return unboxOption.execute(tryables.success(tryable));
            }
            return unboxOption.execute(tryable);
        }
    }

    /** The boolean of a nullable predicate result; an empty option gives the default value. */
    @GenerateUncached
    public abstract static class HandleOptionPredicateNode extends Node {

        public abstract Boolean execute(Object nullable, Boolean value);

        @Specialization
        static Boolean handleOptionPredicate(
                Object nullable, Boolean value, @CachedLibrary(limit = "1") OptionLibrary options) {
            // The value argument is the default for an empty option; for example, an empty option
            // with default false gives false. A non-option is cast to Boolean, so it must already
            // be a Boolean.
            if (options.isOption(nullable)) {
                if (options.isDefined(nullable)) {
                    return (Boolean) options.get(nullable);
                }
                return value;
            }
            return (Boolean) nullable;
        }
    }

    /**
     * The boolean of a tryable and/or nullable predicate result; a failure or an empty option gives
     * the default value.
     */
    @GenerateUncached
    public abstract static class HandleOptionTryablePredicateNode extends Node {

        public abstract Boolean execute(Object tryable, Object value);

        /**
         * Although execute accepts any Object as the default, this specialization takes only a
         * Boolean. A failure gives the default directly. A success is passed, with the same
         * default, to HandleOptionPredicateNode, which also handles a plain Boolean that is not a
         * tryable.
         */
        @Specialization
        static Boolean handleOptionTryablePredicate(
                Object tryable,
                Boolean value,
                @Cached HandleOptionPredicateNode handleOptionPredicateNode,
                @CachedLibrary(limit = "2") TryableLibrary tryables) {
            if (tryables.isTryable(tryable)) {
                if (tryables.isFailure(tryable)) {
                    return value;
                }
                return handleOptionPredicateNode.execute(tryables.success(tryable), value);
            }
            return handleOptionPredicateNode.execute(tryable, value);
        }
    }

    /** The value of a defined option, else the alternative; other values pass unchanged. */
    @GenerateUncached
    public abstract static class GetOrElseOptionNode extends Node {

        public abstract Object execute(Object nullable, Object alternative);

        @Specialization
        static Object getOrElse(
                Object nullable,
                Object alternative,
                @CachedLibrary(limit = "2") OptionLibrary nullables) {
            // The alternative is used only for an empty option; a value that is not an option is
            // returned unchanged.
            if (nullables.isOption(nullable)) {
                if (nullables.isDefined(nullable)) {
                    return nullables.get(nullable);
                }
                return alternative;
            }
            return nullable;
        }
    }

    /** The value of a successful tryable (and defined option), else the alternative. */
    @GenerateUncached
    public abstract static class GetOrElseNode extends Node {

        public abstract Object execute(Object tryable, Object alternative);

        @Specialization
        static Object getOrElse(
                Object tryable,
                Object alternative,
                @Cached GetOrElseOptionNode getOrElseOption,
                @CachedLibrary(limit = "2") TryableLibrary tryables) {
            // A failure and an empty option both yield the alternative. A success holding an empty
            // option, with alternative 0, gives 0 through GetOrElseOptionNode, and a success
            // holding 4 gives 4.
            if (tryables.isTryable(tryable)) {
                if (tryables.isFailure(tryable)) {
                    return alternative;
                }
                return getOrElseOption.execute(tryables.success(tryable), alternative);
            }
            return getOrElseOption.execute(tryable, alternative);
        }
    }
}
