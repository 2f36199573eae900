/*
 * Provides the language's comparison and addition as Truffle nodes. CompareNode picks a
 * specialization from the operands' runtime types. It recurses through its own cached CompareNode
 * for records, collections, options and tryables, so nested values compare structurally. AddNode
 * handles wrapped operands by unwrapping them and dispatching again. Both are marked
 * GenerateUncached, so an uncached variant also exists for use outside a node tree.
 */
package raw.runtime.truffle.runtime.operators;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.runtime.record.RecordObject;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

public class OperatorNodes {

    /**
     * Orders any two values of the same type: a negative number, 0 or a positive number. Null sorts
     * first, then failures, then empty options.
     */
    @NodeInfo(shortName = "compare")
    @GenerateUncached
    public abstract static class CompareNode extends Node {

        /**
         * Callers such as ObjectList.sort use only the sign. The magnitude depends on the case:
         * String.compareTo can return any int.
         */
        public abstract int execute(Object left, Object right);

        @Specialization
        static int doBoolean(boolean left, boolean right) {
            // false sorts before true.
            return Boolean.compare(left, right);
        }

        @Specialization
        static int doByte(byte left, byte right) {
            return Byte.compare(left, right);
        }

        @Specialization
        static int doShort(short left, short right) {
            return Short.compare(left, right);
        }

        @Specialization
        static int doInt(int left, int right) {
            return Integer.compare(left, right);
        }

        @Specialization
        static int doLong(long left, long right) {
            return Long.compare(left, right);
        }

        @Specialization
        static int doFloat(float left, float right) {
            // Float.compare orders -0.0 before 0.0 and puts NaN after every other value and equal
            // to itself, unlike the < operator.
            return Float.compare(left, right);
        }

        @Specialization
        static int doDouble(double left, double right) {
            // Same total order as for floats.
            return Double.compare(left, right);
        }

        @Specialization
        @CompilerDirectives.TruffleBoundary
        static int doDecimal(DecimalObject left, DecimalObject right) {
            // compareTo ignores scale, so 1.0 and 1.00 compare equal.
            return left.getBigDecimal().compareTo(right.getBigDecimal());
        }

        @Specialization
        @CompilerDirectives.TruffleBoundary
        static int doString(String left, String right) {
            // Compares UTF-16 units, so uppercase ASCII letters sort before lowercase: "Z" comes
            // before "a".
            return left.compareTo(right);
        }

        @Specialization
        @CompilerDirectives.TruffleBoundary
        static int doDate(DateObject left, DateObject right) {
            return left.getDate().compareTo(right.getDate());
        }

        @Specialization
        @CompilerDirectives.TruffleBoundary
        static int doTimestamp(TimestampObject left, TimestampObject right) {
            return left.getTimestamp().compareTo(right.getTimestamp());
        }

        @Specialization
        @CompilerDirectives.TruffleBoundary
        static int doTime(TimeObject left, TimeObject right) {
            return left.getTime().compareTo(right.getTime());
        }

        @Specialization
        static int doInterval(IntervalObject left, IntervalObject right) {
            // Two intervals with the same total millis compare equal even when their fields
            // differ.
            return Long.compare(left.toMillis(), right.toMillis());
        }

        /** Field by field, in field order; then the record with fewer fields first. */
        @Specialization(limit = "3")
        static int doRecord(
                RecordObject left,
                RecordObject right,
                @Cached CompareNode compare,
                @CachedLibrary("left") InteropLibrary lefts,
                @CachedLibrary(limit = "3") InteropLibrary arrays,
                @CachedLibrary("right") InteropLibrary rights) {
            // Members are paired by position, not by name. Example: {a: 1, b: 2} against {x: 1, y:
            // 3} compares 1 with 1, then 2 with 3, and returns -1.
            try {
                Object leftKeys = lefts.getMembers(left);
                Object rightKeys = rights.getMembers(right);
                long leftSize = arrays.getArraySize(leftKeys);
                long rightSize = arrays.getArraySize(rightKeys);
                for (long i = 0; i < leftSize && i < rightSize; i++) {
                    String leftKey = (String) arrays.readArrayElement(leftKeys, i);
                    String rightKey = (String) arrays.readArrayElement(rightKeys, i);
                    int result = compare.execute(lefts.readMember(left, leftKey), rights.readMember(right, rightKey));
                    if (result != 0) {
                        return result;
                    }
                }
                // When all shared fields are equal, {a: 1} against {a: 1, b: 0} gives
                // Long.compare(1, 2), which is -1.
                return Long.compare(leftSize, rightSize);
            } catch (InteropException e) {
                // Any interop failure while reading members or keys becomes a runtime error tied
                // to the nested compare node.
                throw new RawTruffleRuntimeException(e.getMessage(), compare);
            }
        }

        /** Element by element; then the shorter collection first. */
        @Specialization(
                guards = {"left != null", "right != null", "lefts.isIterable(left)", "rights.isIterable(right)"},
                limit = "3")
        static int doIterable(
                Object left,
                Object right,
                @Cached CompareNode compare,
                @CachedLibrary("left") IterableLibrary lefts,
                @CachedLibrary("right") IterableLibrary rights,
                @CachedLibrary(limit = "2") GeneratorLibrary generators) {
            // Each side gets its own generator, initialized before the loop and closed in finally
            // even if a comparison throws.
            Object leftGenerator = lefts.getGenerator(left);
            Object rightGenerator = rights.getGenerator(right);
            try {
                generators.init(leftGenerator);
                generators.init(rightGenerator);
                // Stops at the first difference, so the remaining elements are never pulled.
                while (generators.hasNext(leftGenerator) && generators.hasNext(rightGenerator)) {
                    int result = compare.execute(generators.next(leftGenerator), generators.next(rightGenerator));
                    if (result != 0) {
                        return result;
                    }
                }
                // After the loop at most one side still has elements, and that side is the
                // greater. Example: [1, 2] against [1, 2, 3] leaves the right side with an
                // element, so the result is -1.
                if (generators.hasNext(leftGenerator)) {
                    return 1;
                }
                if (generators.hasNext(rightGenerator)) {
                    return -1;
                }
                return 0;
            } finally {
                generators.close(leftGenerator);
                generators.close(rightGenerator);
            }
        }

        /**
         * Example: compare(null, 5) is -1, compare(5, null) is 1, and two nulls are equal.
         */
        @Specialization(guards = "left == null || right == null")
        static int doNull(Object left, Object right) {
            if (left == null && right == null) {
                return 0;
            }
            return left == null ? -1 : 1;
        }

        /** Failures (by message) before successes; successes by value. */
        @Specialization(guards = "tryables.isTryable(left)", limit = "3")
        static int doTryable(
                Object left,
                Object right,
                @Cached CompareNode compare,
                @CachedLibrary(limit = "3") TryableLibrary tryables) {
            // A right operand that is not a tryable counts as a success holding itself.
            boolean rightIsTryable = right != null && tryables.isTryable(right);
            boolean leftSuccess = tryables.isSuccess(left);
            boolean rightSuccess = !rightIsTryable || tryables.isSuccess(right);
            if (leftSuccess && rightSuccess) {
                // Two successes compare their inner values through the recursive node.
                return compare.execute(tryables.success(left), rightIsTryable ? tryables.success(right) : right);
            }
            if (!leftSuccess && !rightSuccess) {
                // Reached only when both sides are failures, since a non-tryable right counts as a
                // success; the messages compare as strings.
                return compareStrings(tryables.failure(left), tryables.failure(right));
            }
            // Example: a failure against a success or a plain value gives -1.
            return leftSuccess ? 1 : -1;
        }

        /** Empty options before defined ones; defined ones by value. */
        @Specialization(guards = "options.isOption(left)", limit = "3")
        static int doNullable(
                Object left,
                Object right,
                @Cached CompareNode compare,
                @CachedLibrary(limit = "3") OptionLibrary options) {
            // As with tryables, a right operand that is not an option counts as defined and
            // holding itself.
            boolean rightIsOption = right != null && options.isOption(right);
            boolean leftDefined = options.isDefined(left);
            boolean rightDefined = !rightIsOption || options.isDefined(right);
            if (leftDefined && rightDefined) {
                return compare.execute(options.get(left), rightIsOption ? options.get(right) : right);
            }
            if (!leftDefined && !rightDefined) {
                // Two empty options are equal.
                return 0;
            }
            // Example: an empty option against 3 gives -1.
            return leftDefined ? 1 : -1;
        }

        /**
         * Keeps String.compareTo behind a boundary on the tryable path.
         */
        @CompilerDirectives.TruffleBoundary
        private static int compareStrings(String left, String right) {
            return left.compareTo(right);
        }
    }

    /**
     * Adds two values of the same type (byte and short results are narrowed), concatenates
     * strings. Null plus a value gives the value; options and tryables are unwrapped first.
     */
    @NodeInfo(shortName = "+")
    @GenerateUncached
    public abstract static class AddNode extends Node {

        /**
         * The result type follows the operands: byte for bytes, String for strings, and so on.
         */
        public abstract Object execute(Object left, Object right);

        @Specialization
        static byte doByte(byte left, byte right) {
            // Java promotes to int before adding, so the cast wraps: 127 + 1 gives -128.
            return (byte) (left + right);
        }

        @Specialization
        static short doShort(short left, short right) {
            // Same wrap at 16 bits: 32767 + 1 gives -32768.
            return (short) (left + right);
        }

        @Specialization
        static int doInt(int left, int right) {
            // Plain Java addition, which wraps on overflow: Integer.MAX_VALUE + 1 gives
            // Integer.MIN_VALUE.
            return left + right;
        }

        @Specialization
        static long doLong(long left, long right) {
            return left + right;
        }

        @Specialization
        static float doFloat(float left, float right) {
            return left + right;
        }

        @Specialization
        static double doDouble(double left, double right) {
            return left + right;
        }

        @Specialization
        @CompilerDirectives.TruffleBoundary
        static DecimalObject doDecimal(DecimalObject left, DecimalObject right) {
            // BigDecimal.add is exact, and the result takes the larger scale, so 1.5 + 2.25 gives
            // 3.75.
            return new DecimalObject(left.getBigDecimal().add(right.getBigDecimal()));
        }

        @Specialization
        @CompilerDirectives.TruffleBoundary
        static String doString(String left, String right) {
            return left.concat(right);
        }

        @Specialization(guards = "left == null || right == null")
        static Object doNull(Object left, Object right) {
            // Example: null + 5 gives 5, 5 + null gives 5, and null + null gives null.
            return left == null ? right : left;
        }

        @Specialization(guards = {"left != null", "right != null"})
        static Object doNullableTryable(
                Object left,
                Object right,
                @Cached AddNode add,
                @Cached TryableNullableNodes.UnboxUnsafeNode unbox) {
            // Each side is unboxed separately, so only one side needs to be wrapped for this path
            // to add.
            Object unboxedLeft = unbox.execute(left);
            Object unboxedRight = unbox.execute(right);
            if (unboxedLeft == left && unboxedRight == right) {
                // neither side was an option or a tryable: two plain values of different types
                throw new UnsupportedSpecializationException(add, new Node[] {null, null}, left, right);
            }
            // The unwrapped pair is dispatched again through a separate cached AddNode, which
            // reaches this case again if a side is still wrapped.
            return add.execute(unboxedLeft, unboxedRight);
        }
    }
}
