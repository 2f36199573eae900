/*
 * Builds self-specializing Truffle nodes for the compare and add operators. Each node keeps an int
 * bitmask of the operand cases it has seen, and execute tries only those cases, in a fixed order,
 * before handing a miss to executeAndSpecialize. That method picks the first case that fits the
 * operands, sets its bit, builds any cache nodes the case needs and runs it. Compare covers
 * booleans, numbers, decimals, strings, temporal values, records, iterables, nulls, tryables and
 * options, with the last four reached through cached libraries and nested compare nodes. Add
 * covers numbers, decimals, strings, nulls and a catch-all for other non-null pairs. Each node
 * also has one shared uncached variant that tests every case on every call.
 */
package raw.runtime.truffle.runtime.operators;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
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

@GeneratedBy(OperatorNodes.class)
public final class OperatorNodesFactory {

  /**
   * Library factories are resolved once for the whole class and shared by both node kinds. Cached
   * instances come from create or createDispatched and are adopted into a node. Uncached instances
   * come from getUncached and are used by the generic caches and by the Uncached classes.
   */
  private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ =
      LibraryFactory.resolve(InteropLibrary.class);
  private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ =
      LibraryFactory.resolve(IterableLibrary.class);
  private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ =
      LibraryFactory.resolve(GeneratorLibrary.class);
  private static final LibraryFactory<TryableLibrary> TRYABLE_LIBRARY_ =
      LibraryFactory.resolve(TryableLibrary.class);
  private static final LibraryFactory<OptionLibrary> OPTION_LIBRARY_ =
      LibraryFactory.resolve(OptionLibrary.class);

  /**
   * Comparison node returning an int from the CompareNode case methods. In state, bits 0 to 12
   * mark the scalar cases. Bits 13 and 14 mark the per-shape and generic record caches, and bits
   * 15 and 16 the per-shape and generic iterable caches. Bits 17, 18 and 19 mark the null, tryable
   * and option cases. Execute and executeAndSpecialize test these cases in that same order.
   */
  @GeneratedBy(OperatorNodes.CompareNode.class)
  public static final class CompareNodeGen extends OperatorNodes.CompareNode {

    /**
     * Field handles over record0_cache and iterable0_cache, used for volatile reads and
     * compareAndSet when a new cache entry is prepended. With them, two threads specializing the
     * same node at once cannot overwrite each other's entry. The string names must match the
     * declared field names.
     */
    static final InlineSupport.ReferenceField<RecordCacheEntry> RECORD0_CACHE_UPDATER =
        InlineSupport.ReferenceField.create(
            MethodHandles.lookup(), "record0_cache", RecordCacheEntry.class);
    static final InlineSupport.ReferenceField<IterableCacheEntry> ITERABLE0_CACHE_UPDATER =
        InlineSupport.ReferenceField.create(
            MethodHandles.lookup(), "iterable0_cache", IterableCacheEntry.class);

    /**
     * Single stateless instance handed out by getUncached and shared by all callers.
     */
    private static final OperatorNodesFactory.CompareNodeGen.Uncached UNCACHED =
        new OperatorNodesFactory.CompareNodeGen.Uncached();

    /**
     * Bitmask of active cases. CompilationFinal means compiled code folds it as a constant, so
     * every change happens in executeAndSpecialize after invalidation. Zero means the node has not
     * run yet.
     */
    @CompilerDirectives.CompilationFinal private int state;
    /**
     * Head of a list of at most three per-shape record entries, newest first. Set to null when the
     * generic record cache takes over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private RecordCacheEntry record0_cache;
    /**
     * Set once a record pair matches none of three existing entries. It holds only the nested
     * compare node and the array library; the two record libraries are fetched uncached on each
     * call.
     */
    @Node.Child private RecordGenericCache record1_cache;
    /**
     * Head of a list of at most three per-shape iterable entries, newest first. Set to null when
     * the generic iterable cache takes over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private IterableCacheEntry iterable0_cache;
    /**
     * Generic iterable cache: a nested compare node and a dispatched generator library, used with
     * uncached iterable libraries.
     */
    @Node.Child private IterableGenericCache iterable1_cache;
    /**
     * Holds the nested compare node and tryable library for doTryable, built on the first non-null
     * pair whose left operand is tryable.
     */
    @Node.Child private TryableCache tryable_cache;
    /**
     * Holds the nested compare node and option library for doNullable, built on the first non-null
     * pair whose left operand is an option and not tryable.
     */
    @Node.Child private NullableCache nullable_cache;

    private CompareNodeGen() {}

    /**
     * Fast path. Only cases whose bits are set are tested, in the same order as
     * executeAndSpecialize, and the first whose checks pass returns. Any miss, including state 0,
     * goes to executeAndSpecialize. ExplodeLoop lets compilation unroll the walks over the short
     * cache lists. Example: with state 0b1000 (doInt only), the operands 2 and 3 call doInt. With
     * 2L and 3L nothing matches, so the node invalidates and adds the doLong bit.
     */
    @Override
    @ExplodeLoop
    public int execute(Object left, Object right) {
      // State is read once into a local so all tests in this call see one mask, even if another
      // call specializes the node meanwhile.
      int state = this.state;
      if (state != 0) {
        // A boxed value is unboxed only when both operands have the same wrapper type. An Integer
        // paired with a Long fits neither doInt nor doLong and falls through to the Object cases.
        if ((state & 0b1) != 0 /* is-active doBoolean(boolean, boolean) */) {
          if (left instanceof Boolean) {
            boolean leftBooleanValue = (boolean) left;
            if (right instanceof Boolean) {
              boolean rightBooleanValue = (boolean) right;
              return OperatorNodes.CompareNode.doBoolean(leftBooleanValue, rightBooleanValue);
            }
          }
        }
        if ((state & 0b10) != 0 /* is-active doByte(byte, byte) */) {
          if (left instanceof Byte) {
            byte leftByteValue = (byte) left;
            if (right instanceof Byte) {
              byte rightByteValue = (byte) right;
              return OperatorNodes.CompareNode.doByte(leftByteValue, rightByteValue);
            }
          }
        }
        if ((state & 0b100) != 0 /* is-active doShort(short, short) */) {
          if (left instanceof Short) {
            short leftShortValue = (short) left;
            if (right instanceof Short) {
              short rightShortValue = (short) right;
              return OperatorNodes.CompareNode.doShort(leftShortValue, rightShortValue);
            }
          }
        }
        if ((state & 0b1000) != 0 /* is-active doInt(int, int) */) {
          if (left instanceof Integer) {
            int leftIntValue = (int) left;
            if (right instanceof Integer) {
              int rightIntValue = (int) right;
              return OperatorNodes.CompareNode.doInt(leftIntValue, rightIntValue);
            }
          }
        }
        if ((state & 0b10000) != 0 /* is-active doLong(long, long) */) {
          if (left instanceof Long) {
            long leftLongValue = (long) left;
            if (right instanceof Long) {
              long rightLongValue = (long) right;
              return OperatorNodes.CompareNode.doLong(leftLongValue, rightLongValue);
            }
          }
        }
        if ((state & 0b100000) != 0 /* is-active doFloat(float, float) */) {
          if (left instanceof Float) {
            float leftFloatValue = (float) left;
            if (right instanceof Float) {
              float rightFloatValue = (float) right;
              return OperatorNodes.CompareNode.doFloat(leftFloatValue, rightFloatValue);
            }
          }
        }
        if ((state & 0b1000000) != 0 /* is-active doDouble(double, double) */) {
          if (left instanceof Double) {
            double leftDoubleValue = (double) left;
            if (right instanceof Double) {
              double rightDoubleValue = (double) right;
              return OperatorNodes.CompareNode.doDouble(leftDoubleValue, rightDoubleValue);
            }
          }
        }
        // Decimal, string and temporal values are matched with instanceof on both sides, like the
        // primitives. Mixed pairs such as a DateObject with a TimestampObject fit no typed case.
        if ((state & 0b10000000) != 0 /* is-active doDecimal(DecimalObject, DecimalObject) */) {
          if (left instanceof DecimalObject) {
            DecimalObject leftObject = (DecimalObject) left;
            if (right instanceof DecimalObject) {
              DecimalObject rightObject = (DecimalObject) right;
              return OperatorNodes.CompareNode.doDecimal(leftObject, rightObject);
            }
          }
        }
        if ((state & 0b100000000) != 0 /* is-active doString(String, String) */) {
          if (left instanceof String) {
            String leftString = (String) left;
            if (right instanceof String) {
              String rightString = (String) right;
              return OperatorNodes.CompareNode.doString(leftString, rightString);
            }
          }
        }
        if ((state & 0b1000000000) != 0 /* is-active doDate(DateObject, DateObject) */) {
          if (left instanceof DateObject) {
            DateObject leftObject = (DateObject) left;
            if (right instanceof DateObject) {
              DateObject rightObject = (DateObject) right;
              return OperatorNodes.CompareNode.doDate(leftObject, rightObject);
            }
          }
        }
        if ((state & 0b10000000000) != 0 /* is-active doTimestamp(TimestampObject, TimestampObject) */) {
          if (left instanceof TimestampObject) {
            TimestampObject leftObject = (TimestampObject) left;
            if (right instanceof TimestampObject) {
              TimestampObject rightObject = (TimestampObject) right;
              return OperatorNodes.CompareNode.doTimestamp(leftObject, rightObject);
            }
          }
        }
        if ((state & 0b100000000000) != 0 /* is-active doTime(TimeObject, TimeObject) */) {
          if (left instanceof TimeObject) {
            TimeObject leftObject = (TimeObject) left;
            if (right instanceof TimeObject) {
              TimeObject rightObject = (TimeObject) right;
              return OperatorNodes.CompareNode.doTime(leftObject, rightObject);
            }
          }
        }
        if ((state & 0b1000000000000) != 0 /* is-active doInterval(IntervalObject, IntervalObject) */) {
          if (left instanceof IntervalObject) {
            IntervalObject leftObject1 = (IntervalObject) left;
            if (right instanceof IntervalObject) {
              IntervalObject rightObject1 = (IntervalObject) right;
              return OperatorNodes.CompareNode.doInterval(leftObject1, rightObject1);
            }
          }
        }
        // Mask 0b110000000000000 covers both record bits, so one pair of instanceof tests guards
        // both the per-shape list and the generic cache.
        if ((state & 0b110000000000000) != 0 /* is-active doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary) */) {
          if (left instanceof RecordObject) {
            RecordObject leftObject2 = (RecordObject) left;
            if (right instanceof RecordObject) {
              RecordObject rightObject2 = (RecordObject) right;
              if ((state & 0b10000000000000) != 0 /* is-active doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary) */) {
                // Walks the list for an entry whose left and right libraries accept these two
                // records. If no entry accepts them, the generic cache is tried if active;
                // otherwise the call falls through to specialization.
                for (RecordCacheEntry s0_ = this.record0_cache; s0_ != null; s0_ = s0_.next) {
                  if ((s0_.lefts.accepts(leftObject2)) && (s0_.rights.accepts(rightObject2))) {
                    return OperatorNodes.CompareNode.doRecord(leftObject2, rightObject2, s0_.compare, s0_.lefts, s0_.arrays, s0_.rights);
                  }
                }
              }
              if ((state & 0b100000000000000) != 0 /* is-active doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary) */) {
                RecordGenericCache s1_ = this.record1_cache;
                if (s1_ != null) {
                  // The generic record case runs behind a boundary because it fetches uncached
                  // interop libraries on every call.
                  return record1Boundary(state, s1_, leftObject2, rightObject2);
                }
              }
            }
          }
        }
        // Mask 0xf8000 is bits 15 to 19: the iterable, null, tryable and option cases. They all
        // take plain Object operands, so they are tested only after every typed case.
        if ((state & 0xf8000) != 0 /* is-active doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary) || doNull(Object, Object) || doTryable(Object, Object, CompareNode, TryableLibrary) || doNullable(Object, Object, CompareNode, OptionLibrary) */) {
          if ((state & 0x18000) != 0 /* is-active doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary) */) {
            if ((state & 0x8000) != 0 /* is-active doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary) */) {
              for (IterableCacheEntry s2_ = this.iterable0_cache; s2_ != null; s2_ = s2_.next) {
                // Besides accepting both operands, an entry needs both operands to be non-null and
                // to report iterable through its own libraries.
                if ((s2_.lefts.accepts(left)) && (s2_.rights.accepts(right)) && (left != null && right != null && s2_.lefts.isIterable(left) && s2_.rights.isIterable(right))) {
                  return OperatorNodes.CompareNode.doIterable(left, right, s2_.compare, s2_.lefts, s2_.rights, s2_.generators);
                }
              }
            }
            if ((state & 0x10000) != 0 /* is-active doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary) */) {
              IterableGenericCache s3_ = this.iterable1_cache;
              if (s3_ != null) {
                // Makes this node the encapsulating node for the uncached isIterable calls and the
                // boundary call below. The finally block restores the previous node even if a call
                // throws.
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                  // The non-null test comes first so no library is asked whether null is iterable.
                  if (left != null && right != null && ITERABLE_LIBRARY_.getUncached().isIterable(left) && ITERABLE_LIBRARY_.getUncached().isIterable(right)) {
                    return iterable1Boundary(state, s3_, left, right);
                  }
                } finally {
                  encapsulating_.set(prev_);
                }
              }
            }
          }
          if ((state & 0xe0000) != 0 /* is-active doNull(Object, Object) || doTryable(Object, Object, CompareNode, TryableLibrary) || doNullable(Object, Object, CompareNode, OptionLibrary) */) {
            if ((state & 0x60000) != 0 /* is-active doNull(Object, Object) || doTryable(Object, Object, CompareNode, TryableLibrary) */) {
              // doNull fires when either operand is null, not only both. For example, (null, 5)
              // uses it once bit 0x20000 is active.
              if ((state & 0x20000) != 0 /* is-active doNull(Object, Object) */) {
                if (left == null || right == null) {
                  return OperatorNodes.CompareNode.doNull(left, right);
                }
              }
              if ((state & 0x40000) != 0 /* is-active doTryable(Object, Object, CompareNode, TryableLibrary) */) {
                TryableCache s5_ = this.tryable_cache;
                if (s5_ != null) {
                  // Both operands must be non-null and only the left operand is probed, as in
                  // executeAndSpecialize. doNullable below does the same with isOption.
                  if (left != null && right != null && s5_.tryables.isTryable(left)) {
                    return OperatorNodes.CompareNode.doTryable(left, right, s5_.compare, s5_.tryables);
                  }
                }
              }
            }
            // The option case is reached only after the tryable case fails. Like the tryable case,
            // it needs both operands non-null and probes only the left one.
            if ((state & 0x80000) != 0 /* is-active doNullable(Object, Object, CompareNode, OptionLibrary) */) {
              NullableCache s6_ = this.nullable_cache;
              if (s6_ != null) {
                if (left != null && right != null && s6_.options.isOption(left)) {
                  return OperatorNodes.CompareNode.doNullable(left, right, s6_.compare, s6_.options);
                }
              }
            }
          }
        }
      }
      // No active case fit. Code compiled against the old constant state is invalidated before
      // state is changed, and the call finishes in the interpreter.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(left, right);
    }

    /**
     * Runs the generic record case outside compiled code. The left and right interop libraries are
     * fetched uncached for each operand on every call, while the nested compare node and the array
     * library come from the generic cache. This node is the encapsulating node during the call and
     * is restored afterwards.
     */
    @CompilerDirectives.TruffleBoundary
    private int record1Boundary(
        int state, OperatorNodesFactory.CompareNodeGen.RecordGenericCache s1_, RecordObject leftObject2, RecordObject rightObject2) {
      EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
      Node prev_ = encapsulating_.set(this);
      try {
        InteropLibrary lefts__ = INTEROP_LIBRARY_.getUncached(leftObject2);
        InteropLibrary rights__ = INTEROP_LIBRARY_.getUncached(rightObject2);
        return OperatorNodes.CompareNode.doRecord(leftObject2, rightObject2, s1_.compare, lefts__, s1_.arrays, rights__);
      } finally {
        encapsulating_.set(prev_);
      }
    }

    /**
     * Runs the generic iterable case outside compiled code, with uncached iterable libraries and
     * the cached compare node and generators. The caller has already checked that both operands
     * are non-null and iterable and has set the encapsulating node.
     */
    @CompilerDirectives.TruffleBoundary
    private int iterable1Boundary(
        int state, OperatorNodesFactory.CompareNodeGen.IterableGenericCache s3_, Object left,
        Object right) {
      {
        IterableLibrary lefts__ = ITERABLE_LIBRARY_.getUncached();
        IterableLibrary rights__ = ITERABLE_LIBRARY_.getUncached();
        return OperatorNodes.CompareNode.doIterable(left, right, s3_.compare, lefts__, rights__, s3_.generators);
      }
    }

    /**
     * Picks the first case, in bit order, that fits the operands, records it in state and runs it.
     * Typed cases only set a bit. Cache-based cases build and adopt their cache nodes first and
     * publish them before setting the bit. A non-null pair that fits nothing, not even tryable or
     * option, throws UnsupportedSpecializationException. A pair with a null operand ends in
     * doNull.
     */
    private int executeAndSpecialize(Object left, Object right) {
      int state = this.state;
      if (left instanceof Boolean) {
        boolean leftBooleanValue = (boolean) left;
        if (right instanceof Boolean) {
          boolean rightBooleanValue = (boolean) right;
          // Bits accumulate, so one node can serve several operand types. For example, doInt then
          // doLong gives state 0b11000.
          this.state = state = state | 0b1 /* add-active doBoolean(boolean, boolean) */;
          return OperatorNodes.CompareNode.doBoolean(leftBooleanValue, rightBooleanValue);
        }
      }
      if (left instanceof Byte) {
        byte leftByteValue = (byte) left;
        if (right instanceof Byte) {
          byte rightByteValue = (byte) right;
          this.state = state = state | 0b10 /* add-active doByte(byte, byte) */;
          return OperatorNodes.CompareNode.doByte(leftByteValue, rightByteValue);
        }
      }
      if (left instanceof Short) {
        short leftShortValue = (short) left;
        if (right instanceof Short) {
          short rightShortValue = (short) right;
          this.state = state = state | 0b100 /* add-active doShort(short, short) */;
          return OperatorNodes.CompareNode.doShort(leftShortValue, rightShortValue);
        }
      }
      if (left instanceof Integer) {
        int leftIntValue = (int) left;
        if (right instanceof Integer) {
          int rightIntValue = (int) right;
          this.state = state = state | 0b1000 /* add-active doInt(int, int) */;
          return OperatorNodes.CompareNode.doInt(leftIntValue, rightIntValue);
        }
      }
      if (left instanceof Long) {
        long leftLongValue = (long) left;
        if (right instanceof Long) {
          long rightLongValue = (long) right;
          this.state = state = state | 0b10000 /* add-active doLong(long, long) */;
          return OperatorNodes.CompareNode.doLong(leftLongValue, rightLongValue);
        }
      }
      if (left instanceof Float) {
        float leftFloatValue = (float) left;
        if (right instanceof Float) {
          float rightFloatValue = (float) right;
          this.state = state = state | 0b100000 /* add-active doFloat(float, float) */;
          return OperatorNodes.CompareNode.doFloat(leftFloatValue, rightFloatValue);
        }
      }
      if (left instanceof Double) {
        double leftDoubleValue = (double) left;
        if (right instanceof Double) {
          double rightDoubleValue = (double) right;
          this.state = state = state | 0b1000000 /* add-active doDouble(double, double) */;
          return OperatorNodes.CompareNode.doDouble(leftDoubleValue, rightDoubleValue);
        }
      }
      if (left instanceof DecimalObject) {
        DecimalObject leftObject = (DecimalObject) left;
        if (right instanceof DecimalObject) {
          DecimalObject rightObject = (DecimalObject) right;
          this.state = state = state | 0b10000000 /* add-active doDecimal(DecimalObject, DecimalObject) */;
          return OperatorNodes.CompareNode.doDecimal(leftObject, rightObject);
        }
      }
      if (left instanceof String) {
        String leftString = (String) left;
        if (right instanceof String) {
          String rightString = (String) right;
          this.state = state = state | 0b100000000 /* add-active doString(String, String) */;
          return OperatorNodes.CompareNode.doString(leftString, rightString);
        }
      }
      if (left instanceof DateObject) {
        DateObject leftObject = (DateObject) left;
        if (right instanceof DateObject) {
          DateObject rightObject = (DateObject) right;
          this.state = state = state | 0b1000000000 /* add-active doDate(DateObject, DateObject) */;
          return OperatorNodes.CompareNode.doDate(leftObject, rightObject);
        }
      }
      if (left instanceof TimestampObject) {
        TimestampObject leftObject = (TimestampObject) left;
        if (right instanceof TimestampObject) {
          TimestampObject rightObject = (TimestampObject) right;
          this.state = state = state | 0b10000000000 /* add-active doTimestamp(TimestampObject, TimestampObject) */;
          return OperatorNodes.CompareNode.doTimestamp(leftObject, rightObject);
        }
      }
      if (left instanceof TimeObject) {
        TimeObject leftObject = (TimeObject) left;
        if (right instanceof TimeObject) {
          TimeObject rightObject = (TimeObject) right;
          this.state = state = state | 0b100000000000 /* add-active doTime(TimeObject, TimeObject) */;
          return OperatorNodes.CompareNode.doTime(leftObject, rightObject);
        }
      }
      if (left instanceof IntervalObject) {
        IntervalObject leftObject = (IntervalObject) left;
        if (right instanceof IntervalObject) {
          IntervalObject rightObject = (IntervalObject) right;
          this.state = state = state | 0b1000000000000 /* add-active doInterval(IntervalObject, IntervalObject) */;
          return OperatorNodes.CompareNode.doInterval(leftObject, rightObject);
        }
      }
      // Record pairs are matched before the Object cases, so a pair of RecordObjects never reaches
      // the iterable, tryable or option tests.
      if (left instanceof RecordObject) {
        RecordObject leftObject2 = (RecordObject) left;
        if (right instanceof RecordObject) {
          RecordObject rightObject2 = (RecordObject) right;
          // Per-shape record entries are tried only while the generic record bit is clear. Once
          // that bit is set, every new record pair goes straight to the generic block.
          if ((state & 0b100000000000000) == 0 /* doesn't-have generic doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary) */) {
            // The loop repeats only when compareAndSet finds that another thread has changed the
            // list head; the list is then re-read and searched again.
            while (true) {
              int count0_ = 0;
              // A volatile read, so an entry just published by another thread is seen and not
              // duplicated.
              RecordCacheEntry s0_ = RECORD0_CACHE_UPDATER.getVolatile(this);
              RecordCacheEntry prev = s0_;
              while (s0_ != null) {
                if ((s0_.lefts.accepts(leftObject2)) && (s0_.rights.accepts(rightObject2))) {
                  break;
                }
                count0_++;
                s0_ = s0_.next;
              }
              // No entry accepts this pair. A new entry is added only while fewer than three
              // exist. Example: with three entries and a fourth record type, count0_ is 3, s0_
              // stays null, and the code leaves the loop for the generic block.
              if (s0_ == null) {
                if (count0_ < (3)) {
                  // The new entry links to the old head prev, so it is prepended. It is adopted by
                  // this node before its children are filled in.
                  s0_ = this.insert(new RecordCacheEntry(prev));
                  OperatorNodes.CompareNode compare__ = (s0_.insert((CompareNodeGen.create())));
                  // Each cached value is checked for null right after creation. A null ends in
                  // NullPointerException with this message instead of leaving an entry with an
                  // empty child.
                  compare__ = (Objects.requireNonNull(
                                  compare__,
                                  "Specialization 'doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary)' cache 'compare' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                  ((s0_.compare)) = (compare__);
                  // lefts and rights are interop libraries specialized to the records seen now,
                  // and later calls pick this entry through their accepts test. arrays is a
                  // dispatched library with limit 3 and is not bound to one receiver.
                  InteropLibrary lefts__ = (s0_.insert((INTEROP_LIBRARY_.create(leftObject2))));
                  lefts__ = (Objects.requireNonNull(
                                  lefts__,
                                  "Specialization 'doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary)' cache 'lefts' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                  ((s0_.lefts)) = (lefts__);
                  InteropLibrary arrays__ = (s0_.insert((INTEROP_LIBRARY_.createDispatched(3))));
                  arrays__ = (Objects.requireNonNull(
                                  arrays__,
                                  "Specialization 'doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary)' cache 'arrays' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                  ((s0_.arrays)) = (arrays__);
                  InteropLibrary rights__ = (s0_.insert((INTEROP_LIBRARY_.create(rightObject2))));
                  rights__ = (Objects.requireNonNull(
                                  rights__,
                                  "Specialization 'doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary)' cache 'rights' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                  ((s0_.rights)) = (rights__);
                  // The entry is published only if the head is still prev. If another thread
                  // changed it, this entry is dropped and the loop searches again.
                  if (!RECORD0_CACHE_UPDATER.compareAndSet(this, prev, s0_)) {
                    continue;
                  }
                  // The state bit is set only after the entry is visible in record0_cache, so
                  // execute never sees the bit without a list to walk.
                  state = state | 0b10000000000000 /* add-active doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary) */;
                  this.state = state;
                }
              }
              // s0_ is either an existing entry that accepted the pair or the one just published.
              if (s0_ != null) {
                return OperatorNodes.CompareNode.doRecord(leftObject2, rightObject2, s0_.compare, s0_.lefts, s0_.arrays, s0_.rights);
              }
              break;
            }
          }
          {
            // Generic record case, which replaces the per-shape list. Example: a state holding bit
            // 0x2000 becomes (state & 0xffffdfff) | 0x4000. The list bit is cleared and the
            // generic bit set, while every other bit stays as it was.
            OperatorNodes.CompareNode compare__2 = null;
            InteropLibrary lefts__2 = null;
            InteropLibrary arrays__2 = null;
            InteropLibrary rights__2 = null;
            Node prev_ = EncapsulatingNodeReference.getCurrent().set(this);
            try {
              RecordGenericCache p1 = (super.insert((new RecordGenericCache())));
              compare__2 = (p1.insert((CompareNodeGen.create())));
              compare__2 = (Objects.requireNonNull(
                              compare__2,
                              "Specialization 'doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary)' cache 'compare' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
              ((p1.compare)) = (compare__2);
              // The left and right libraries are uncached and not stored; record1Boundary fetches
              // them again on every later call.
              lefts__2 = (INTEROP_LIBRARY_.getUncached(leftObject2));
              arrays__2 = (p1.insert((INTEROP_LIBRARY_.createDispatched(3))));
              arrays__2 = (Objects.requireNonNull(
                              arrays__2,
                              "Specialization 'doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary)' cache 'arrays' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
              ((p1.arrays)) = (arrays__2);
              rights__2 = (INTEROP_LIBRARY_.getUncached(rightObject2));
              // The fence orders the writes to p1's children before the store that publishes p1,
              // so a thread that reads record1_cache sees a filled cache.
              VarHandle.storeStoreFence();
              this.record1_cache = p1;
              // The list is dropped in the same step that clears its bit, so execute no longer
              // walks it.
              this.record0_cache = null;
              this.state = (state = (state & 0xffffdfff) | 0b100000000000000 /* add-active generic doRecord(RecordObject, RecordObject, CompareNode, InteropLibrary, InteropLibrary, InteropLibrary) */);
              return OperatorNodes.CompareNode.doRecord(leftObject2, rightObject2, compare__2, lefts__2, arrays__2, rights__2);
            } finally {
              EncapsulatingNodeReference.getCurrent().set(prev_);
            }
          }
        }
      }
      // Per-shape iterable entries are tried only while the generic iterable bit 0x10000 is clear.
      // This block runs for every pair that is not a matching typed or record pair, including
      // nulls and tryables.
      if ((state & 0x10000) == 0 /* doesn't-have generic doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary) */) {
        while (true) {
          int count0_1 = 0;
          IterableCacheEntry s2_1 = ITERABLE0_CACHE_UPDATER.getVolatile(this);
          IterableCacheEntry prev1 = s2_1;
          while (s2_1 != null) {
            // The same acceptance test as in execute: the entry's libraries must accept both
            // operands, and both must be non-null and iterable.
            if ((s2_1.lefts.accepts(left)) && (s2_1.rights.accepts(right)) && (left != null && right != null && s2_1.lefts.isIterable(left) && s2_1.rights.isIterable(right))) {
              break;
            }
            count0_1++;
            s2_1 = s2_1.next;
          }
          if (s2_1 == null) {
            // Libraries are created for these operands first, and an entry is built only if both
            // report iterable. For null or non-iterable operands, s2_1 stays null and the code
            // moves on to the generic iterable check and then to tryable, option and null.
            if (left != null && right != null) {
              IterableLibrary lefts__3 = (super.insert((ITERABLE_LIBRARY_.create(left))));
              if (lefts__3.isIterable(left)) {
                IterableLibrary rights__3 = (super.insert((ITERABLE_LIBRARY_.create(right))));
                if (rights__3.isIterable(right)) {
                  // At most three iterable entries. With three already present and a new iterable
                  // pair, s2_1 stays null and the generic block below takes over.
                  if (count0_1 < (3)) {
                    s2_1 = this.insert(new IterableCacheEntry(prev1));
                    OperatorNodes.CompareNode compare__3 = (s2_1.insert((CompareNodeGen.create())));
                    compare__3 = (Objects.requireNonNull(
                                    compare__3,
                                    "Specialization 'doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary)' cache 'compare' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                    ((s2_1.compare)) = (compare__3);
                    lefts__3 = (s2_1.insert((lefts__3)));
                    lefts__3 = (Objects.requireNonNull(
                                    lefts__3,
                                    "Specialization 'doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary)' cache 'lefts' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                    ((s2_1.lefts)) = (lefts__3);
                    rights__3 = (s2_1.insert((rights__3)));
                    rights__3 = (Objects.requireNonNull(
                                    rights__3,
                                    "Specialization 'doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary)' cache 'rights' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                    ((s2_1.rights)) = (rights__3);
                    // Generators come from a dispatched library with limit 2, not bound to one
                    // receiver.
                    GeneratorLibrary generators__ = (s2_1.insert((GENERATOR_LIBRARY_.createDispatched(2))));
                    generators__ = (Objects.requireNonNull(
                                    generators__,
                                    "Specialization 'doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                    ((s2_1.generators)) = (generators__);
                    // Publishes the entry only if the head is still prev1; otherwise the loop
                    // searches again.
                    if (!ITERABLE0_CACHE_UPDATER.compareAndSet(this, prev1, s2_1)) {
                      continue;
                    }
                    state = state | 0b1000000000000000 /* add-active doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary) */;
                    this.state = state;
                  }
                }
              }
            }
          }
          if (s2_1 != null) {
            return OperatorNodes.CompareNode.doIterable(left, right, s2_1.compare, s2_1.lefts, s2_1.rights, s2_1.generators);
          }
          break;
        }
      }
      {
        // Generic iterable block. It is reached when the list is full, when generic is already
        // active, or when the operands were not iterable. Iterability is re-tested with uncached
        // libraries, and the node specializes generically only if both operands are iterable.
        // Otherwise it falls through without changing state.
        OperatorNodes.CompareNode compare__4 = null;
        IterableLibrary lefts__4 = null;
        IterableLibrary rights__4 = null;
        GeneratorLibrary generators__1 = null;
        Node prev_ = EncapsulatingNodeReference.getCurrent().set(this);
        try {
          if (left != null && right != null) {
            lefts__4 = ITERABLE_LIBRARY_.getUncached();
            if (lefts__4.isIterable(left)) {
              rights__4 = ITERABLE_LIBRARY_.getUncached();
              if (rights__4.isIterable(right)) {
                IterableGenericCache p1 = (super.insert((new IterableGenericCache())));
                compare__4 = (p1.insert((CompareNodeGen.create())));
                compare__4 = (Objects.requireNonNull(
                                compare__4,
                                "Specialization 'doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary)' cache 'compare' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                ((p1.compare)) = (compare__4);
                generators__1 = (p1.insert((GENERATOR_LIBRARY_.createDispatched(2))));
                generators__1 = (Objects.requireNonNull(
                                generators__1,
                                "Specialization 'doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                ((p1.generators)) = (generators__1);
                // The fence makes p1's children visible before iterable1_cache is published.
                VarHandle.storeStoreFence();
                this.iterable1_cache = p1;
                this.iterable0_cache = null;
                // Clears the per-shape bit 0x8000 and sets the generic bit 0x10000. For example,
                // state 0x8001 becomes 0x10001.
                this.state = (state = (state & 0xffff7fff) | 0x10000 /* add-active generic doIterable(Object, Object, CompareNode, IterableLibrary, IterableLibrary, GeneratorLibrary) */);
                return OperatorNodes.CompareNode.doIterable(left, right, compare__4, lefts__4, rights__4, generators__1);
              }
            }
          }
        } finally {
          EncapsulatingNodeReference.getCurrent().set(prev_);
        }
      }
      // Only non-null pairs reach the tryable and option cases; a pair with at least one null
      // skips to doNull at the end.
      if (left != null && right != null) {
        // Dispatched tryable library with limit 3. Only the left operand is probed, so a plain
        // left value with a tryable right value does not pick this case.
        TryableLibrary tryables__ = (super.insert((TRYABLE_LIBRARY_.createDispatched(3))));
        if (tryables__.isTryable(left)) {
          TryableCache p1 = (super.insert((new TryableCache())));
          OperatorNodes.CompareNode compare__6 = (p1.insert((CompareNodeGen.create())));
          compare__6 = (Objects.requireNonNull(
                          compare__6,
                          "Specialization 'doTryable(Object, Object, CompareNode, TryableLibrary)' cache 'compare' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
          ((p1.compare)) = (compare__6);
          // The library is re-adopted under the cache node so it lives with the cached compare
          // node it serves.
          tryables__ = (p1.insert((tryables__)));
          tryables__ = (Objects.requireNonNull(
                          tryables__,
                          "Specialization 'doTryable(Object, Object, CompareNode, TryableLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
          ((p1.tryables)) = (tryables__);
          // The fence makes the cache's children visible before tryable_cache is published and its
          // bit is set.
          VarHandle.storeStoreFence();
          this.tryable_cache = p1;
          this.state = state = state | 0x40000 /* add-active doTryable(Object, Object, CompareNode, TryableLibrary) */;
          return OperatorNodes.CompareNode.doTryable(left, right, compare__6, tryables__);
        }
        // Tested only when the left operand is not tryable, and again only on the left operand.
        OptionLibrary options__ = (super.insert((OPTION_LIBRARY_.createDispatched(3))));
        if (options__.isOption(left)) {
          NullableCache p1 = (super.insert((new NullableCache())));
          OperatorNodes.CompareNode compare__7 = (p1.insert((CompareNodeGen.create())));
          compare__7 = (Objects.requireNonNull(
                          compare__7,
                          "Specialization 'doNullable(Object, Object, CompareNode, OptionLibrary)' cache 'compare' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
          ((p1.compare)) = (compare__7);
          options__ = (p1.insert((options__)));
          options__ = (Objects.requireNonNull(
                          options__,
                          "Specialization 'doNullable(Object, Object, CompareNode, OptionLibrary)' cache 'options' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
          ((p1.options)) = (options__);
          // The fence makes the cache's children visible before nullable_cache is published.
          VarHandle.storeStoreFence();
          this.nullable_cache = p1;
          this.state = state = state | 0x80000 /* add-active doNullable(Object, Object, CompareNode, OptionLibrary) */;
          return OperatorNodes.CompareNode.doNullable(left, right, compare__7, options__);
        }
        // A non-null pair that fits no case ends here with state unchanged. An Integer paired with
        // a Long is an example, unless the libraries report the left value as iterable, tryable or
        // option. The null entries stand for operand nodes, which this node does not have.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null}, left, right);
      }
      // At least one operand is null here, since the non-null branch above either returned or
      // threw.
      this.state = state = state | 0x20000 /* add-active doNull(Object, Object) */;
      return OperatorNodes.CompareNode.doNull(left, right);
    }

    /**
     * state & (state - 1) is zero only when exactly one bit is set; for example, 0b1000 & 0b0111 =
     * 0. One active case counts as monomorphic only if each per-shape list holds at most one
     * entry. Example: only bit 0x2000 with two record entries gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 0b1)) == 0 /* is-single-active  */) {
          RecordCacheEntry record0__ = this.record0_cache;
          IterableCacheEntry iterable0__ = this.iterable0_cache;
          if (((record0__ == null) || (record0__.next == null)) && ((iterable0__ == null) || (iterable0__.next == null))) {
            return NodeCost.MONOMORPHIC;
          }
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Returns a fresh cached node with state 0, which specializes on its first execute. Nested
     * compare nodes in the caches are created the same way.
     */
    @NeverDefault
    public static OperatorNodes.CompareNode create() {
      return new OperatorNodesFactory.CompareNodeGen();
    }

    /**
     * Returns the shared Uncached instance, which is also passed as the nested comparator in
     * uncached record, iterable, tryable and option comparisons.
     */
    @NeverDefault
    public static OperatorNodes.CompareNode getUncached() {
      return UNCACHED;
    }

    /**
     * One record shape. lefts and rights accept specific receivers, and next points to the entry
     * added before this one. DenyReplace keeps node replacement from swapping the entry out of the
     * list.
     */
    @GeneratedBy(OperatorNodes.CompareNode.class)
    @DenyReplace
    private static final class RecordCacheEntry extends Node
        implements DSLSupport.SpecializationDataNode {

      @Node.Child RecordCacheEntry next;
      @Node.Child OperatorNodes.CompareNode compare;
      @Node.Child InteropLibrary lefts;
      @Node.Child InteropLibrary arrays;
      @Node.Child InteropLibrary rights;

      RecordCacheEntry(RecordCacheEntry next) {
        this.next = next;
      }

      /**
       * Reports no cost of its own, so only the owning node's state and lists decide the reported
       * cost.
       */
      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * Generic record data: only the nested compare node and the array library are kept; the record
     * libraries are fetched per call.
     */
    @GeneratedBy(OperatorNodes.CompareNode.class)
    @DenyReplace
    private static final class RecordGenericCache extends Node
        implements DSLSupport.SpecializationDataNode {

      @Node.Child OperatorNodes.CompareNode compare;
      @Node.Child InteropLibrary arrays;

      RecordGenericCache() {}

      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * One iterable shape. lefts and rights are bound to the receivers first seen, and generators
     * is a dispatched library with limit 2 shared by any receivers.
     */
    @GeneratedBy(OperatorNodes.CompareNode.class)
    @DenyReplace
    private static final class IterableCacheEntry extends Node
        implements DSLSupport.SpecializationDataNode {

      @Node.Child IterableCacheEntry next;
      @Node.Child OperatorNodes.CompareNode compare;
      @Node.Child IterableLibrary lefts;
      @Node.Child IterableLibrary rights;
      @Node.Child GeneratorLibrary generators;

      IterableCacheEntry(IterableCacheEntry next) {
        this.next = next;
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * Generic iterable data; the iterable libraries themselves are uncached and fetched per call.
     */
    @GeneratedBy(OperatorNodes.CompareNode.class)
    @DenyReplace
    private static final class IterableGenericCache extends Node
        implements DSLSupport.SpecializationDataNode {

      @Node.Child OperatorNodes.CompareNode compare;
      @Node.Child GeneratorLibrary generators;

      IterableGenericCache() {}

      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * Tryable case data: the nested compare node and the tryable library, created once and reused
     * on each call.
     */
    @GeneratedBy(OperatorNodes.CompareNode.class)
    @DenyReplace
    private static final class TryableCache extends Node
        implements DSLSupport.SpecializationDataNode {

      @Node.Child OperatorNodes.CompareNode compare;
      @Node.Child TryableLibrary tryables;

      TryableCache() {}

      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * Option case data: the nested compare node and the option library, created once and reused on
     * each call.
     */
    @GeneratedBy(OperatorNodes.CompareNode.class)
    @DenyReplace
    private static final class NullableCache extends Node
        implements DSLSupport.SpecializationDataNode {

      @Node.Child OperatorNodes.CompareNode compare;
      @Node.Child OptionLibrary options;

      NullableCache() {}

      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * Stateless variant that tests every case in order on each call, using uncached libraries and
     * the shared uncached compare node as the nested comparator. It runs behind a boundary,
     * reports MEGAMORPHIC, and is never inserted into a tree, so isAdoptable returns false.
     */
    @GeneratedBy(OperatorNodes.CompareNode.class)
    @DenyReplace
    private static final class Uncached extends OperatorNodes.CompareNode {

      /**
       * The same case order as the cached node, so a given pair gets the same case method here as
       * it would after specialization.
       */
      @Override
      @CompilerDirectives.TruffleBoundary
      public int execute(Object left, Object right) {
        {
          if (left instanceof Boolean) {
            boolean leftBooleanValue = (boolean) left;
            if (right instanceof Boolean) {
              boolean rightBooleanValue = (boolean) right;
              return OperatorNodes.CompareNode.doBoolean(leftBooleanValue, rightBooleanValue);
            }
          }
          if (left instanceof Byte) {
            byte leftByteValue = (byte) left;
            if (right instanceof Byte) {
              byte rightByteValue = (byte) right;
              return OperatorNodes.CompareNode.doByte(leftByteValue, rightByteValue);
            }
          }
          if (left instanceof Short) {
            short leftShortValue = (short) left;
            if (right instanceof Short) {
              short rightShortValue = (short) right;
              return OperatorNodes.CompareNode.doShort(leftShortValue, rightShortValue);
            }
          }
          if (left instanceof Integer) {
            int leftIntValue = (int) left;
            if (right instanceof Integer) {
              int rightIntValue = (int) right;
              return OperatorNodes.CompareNode.doInt(leftIntValue, rightIntValue);
            }
          }
          if (left instanceof Long) {
            long leftLongValue = (long) left;
            if (right instanceof Long) {
              long rightLongValue = (long) right;
              return OperatorNodes.CompareNode.doLong(leftLongValue, rightLongValue);
            }
          }
          if (left instanceof Float) {
            float leftFloatValue = (float) left;
            if (right instanceof Float) {
              float rightFloatValue = (float) right;
              return OperatorNodes.CompareNode.doFloat(leftFloatValue, rightFloatValue);
            }
          }
          if (left instanceof Double) {
            double leftDoubleValue = (double) left;
            if (right instanceof Double) {
              double rightDoubleValue = (double) right;
              return OperatorNodes.CompareNode.doDouble(leftDoubleValue, rightDoubleValue);
            }
          }
          if (left instanceof DecimalObject) {
            DecimalObject leftObject = (DecimalObject) left;
            if (right instanceof DecimalObject) {
              DecimalObject rightObject = (DecimalObject) right;
              return OperatorNodes.CompareNode.doDecimal(leftObject, rightObject);
            }
          }
          if (left instanceof String) {
            String leftString = (String) left;
            if (right instanceof String) {
              String rightString = (String) right;
              return OperatorNodes.CompareNode.doString(leftString, rightString);
            }
          }
          if (left instanceof DateObject) {
            DateObject leftObject = (DateObject) left;
            if (right instanceof DateObject) {
              DateObject rightObject = (DateObject) right;
              return OperatorNodes.CompareNode.doDate(leftObject, rightObject);
            }
          }
          if (left instanceof TimestampObject) {
            TimestampObject leftObject = (TimestampObject) left;
            if (right instanceof TimestampObject) {
              TimestampObject rightObject = (TimestampObject) right;
              return OperatorNodes.CompareNode.doTimestamp(leftObject, rightObject);
            }
          }
          if (left instanceof TimeObject) {
            TimeObject leftObject = (TimeObject) left;
            if (right instanceof TimeObject) {
              TimeObject rightObject = (TimeObject) right;
              return OperatorNodes.CompareNode.doTime(leftObject, rightObject);
            }
          }
          if (left instanceof IntervalObject) {
            IntervalObject leftObject = (IntervalObject) left;
            if (right instanceof IntervalObject) {
              IntervalObject rightObject = (IntervalObject) right;
              return OperatorNodes.CompareNode.doInterval(leftObject, rightObject);
            }
          }
          if (left instanceof RecordObject) {
            RecordObject leftObject = (RecordObject) left;
            if (right instanceof RecordObject) {
              RecordObject rightObject = (RecordObject) right;
              // The record libraries are bound to each operand, while the array library is the
              // generic uncached instance.
              return OperatorNodes.CompareNode.doRecord(leftObject, rightObject, getUncached(),
                  INTEROP_LIBRARY_.getUncached(leftObject),
                  INTEROP_LIBRARY_.getUncached(),
                  INTEROP_LIBRARY_.getUncached(rightObject));
            }
          }
          // The null test comes first so no library is asked about null. Each operand gets its own
          // uncached library for the iterable test.
          if (left != null && right != null && ITERABLE_LIBRARY_.getUncached(left).isIterable(left)
              && ITERABLE_LIBRARY_.getUncached(right).isIterable(right)) {
            return OperatorNodes.CompareNode.doIterable(left, right, getUncached(),
                ITERABLE_LIBRARY_.getUncached(left),
                ITERABLE_LIBRARY_.getUncached(right),
                GENERATOR_LIBRARY_.getUncached());
          }
          // As in the cached node, tryable is tried before option and both probe only the left
          // operand; a non-null pair that is neither throws.
          if (left != null && right != null) {
            if (TRYABLE_LIBRARY_.getUncached().isTryable(left)) {
              return OperatorNodes.CompareNode.doTryable(left, right, getUncached(),
                  TRYABLE_LIBRARY_.getUncached());
            }
            if (OPTION_LIBRARY_.getUncached().isOption(left)) {
              return OperatorNodes.CompareNode.doNullable(left, right, getUncached(),
                  OPTION_LIBRARY_.getUncached());
            }
            throw new UnsupportedSpecializationException(this, new Node[] {null, null}, left, right);
          }
          // At least one operand is null here.
          return OperatorNodes.CompareNode.doNull(left, right);
        }
      }

      /**
       * Always MEGAMORPHIC, since this variant handles every case without caching.
       */
      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      /**
       * The shared instance must not be adopted into a tree, since one object serves all callers.
       */
      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Addition node returning Object. Bits 0 to 7 mark the byte, short, int, long, float, double,
   * decimal and string cases; bit 8 marks null and bit 9 the nullable/tryable case. Unlike
   * compare, there is no boolean case, and bit 9 takes any non-null pair not matched earlier.
   */
  @GeneratedBy(OperatorNodes.AddNode.class)
  public static final class AddNodeGen extends OperatorNodes.AddNode {

    private static final OperatorNodesFactory.AddNodeGen.Uncached UNCACHED =
        new OperatorNodesFactory.AddNodeGen.Uncached();

    /**
     * Bitmask of active cases, folded as a constant in compiled code; it changes only in
     * executeAndSpecialize after invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state;
    /**
     * Set once, when the first non-null pair fits no typed case.
     */
    @Node.Child private NullableTryableCache nullableTryable_cache;

    private AddNodeGen() {}

    /**
     * Fast path over the active cases. There are no lists to walk here, so no loop needs
     * unrolling. Example: after (1, 2) the state is 0b100, and a later ("a", "b") misses,
     * invalidates and adds 0b10000000, giving 0b10000100.
     */
    @Override
    public Object execute(Object left, Object right) {
      int state = this.state;
      if (state != 0) {
        if ((state & 0b1) != 0 /* is-active doByte(byte, byte) */) {
          if (left instanceof Byte) {
            byte leftByteValue = (byte) left;
            if (right instanceof Byte) {
              byte rightByteValue = (byte) right;
              return OperatorNodes.AddNode.doByte(leftByteValue, rightByteValue);
            }
          }
        }
        if ((state & 0b10) != 0 /* is-active doShort(short, short) */) {
          if (left instanceof Short) {
            short leftShortValue = (short) left;
            if (right instanceof Short) {
              short rightShortValue = (short) right;
              return OperatorNodes.AddNode.doShort(leftShortValue, rightShortValue);
            }
          }
        }
        if ((state & 0b100) != 0 /* is-active doInt(int, int) */) {
          if (left instanceof Integer) {
            int leftIntValue = (int) left;
            if (right instanceof Integer) {
              int rightIntValue = (int) right;
              return OperatorNodes.AddNode.doInt(leftIntValue, rightIntValue);
            }
          }
        }
        if ((state & 0b1000) != 0 /* is-active doLong(long, long) */) {
          if (left instanceof Long) {
            long leftLongValue = (long) left;
            if (right instanceof Long) {
              long rightLongValue = (long) right;
              return OperatorNodes.AddNode.doLong(leftLongValue, rightLongValue);
            }
          }
        }
        if ((state & 0b10000) != 0 /* is-active doFloat(float, float) */) {
          if (left instanceof Float) {
            float leftFloatValue = (float) left;
            if (right instanceof Float) {
              float rightFloatValue = (float) right;
              return OperatorNodes.AddNode.doFloat(leftFloatValue, rightFloatValue);
            }
          }
        }
        if ((state & 0b100000) != 0 /* is-active doDouble(double, double) */) {
          if (left instanceof Double) {
            double leftDoubleValue = (double) left;
            if (right instanceof Double) {
              double rightDoubleValue = (double) right;
              return OperatorNodes.AddNode.doDouble(leftDoubleValue, rightDoubleValue);
            }
          }
        }
        if ((state & 0b1000000) != 0 /* is-active doDecimal(DecimalObject, DecimalObject) */) {
          if (left instanceof DecimalObject) {
            DecimalObject leftObject = (DecimalObject) left;
            if (right instanceof DecimalObject) {
              DecimalObject rightObject = (DecimalObject) right;
              return OperatorNodes.AddNode.doDecimal(leftObject, rightObject);
            }
          }
        }
        if ((state & 0b10000000) != 0 /* is-active doString(String, String) */) {
          if (left instanceof String) {
            String leftString = (String) left;
            if (right instanceof String) {
              String rightString = (String) right;
              return OperatorNodes.AddNode.doString(leftString, rightString);
            }
          }
        }
        // Mask 0b1100000000 covers bits 8 and 9, the two Object cases, tested only after every
        // typed case.
        if ((state & 0b1100000000) != 0 /* is-active doNull(Object, Object) || doNullableTryable(Object, Object, AddNode, UnboxUnsafeNode) */) {
          if ((state & 0b100000000) != 0 /* is-active doNull(Object, Object) */) {
            if (left == null || right == null) {
              return OperatorNodes.AddNode.doNull(left, right);
            }
          }
          if ((state & 0b1000000000) != 0 /* is-active doNullableTryable(Object, Object, AddNode, UnboxUnsafeNode) */) {
            NullableTryableCache s6_ = this.nullableTryable_cache;
            if (s6_ != null) {
              // Once active, this case takes any non-null pair that no typed case matched,
              // including mixed pairs such as an Integer with a Long.
              if ((left != null) && (right != null)) {
                return OperatorNodes.AddNode.doNullableTryable(left, right, s6_.add, s6_.unbox);
              }
            }
          }
        }
      }
      // No active case fit; compiled code is invalidated before state changes.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(left, right);
    }

    /**
     * Picks the first fitting case, records it and runs it. Typed pairs set one bit. Any other
     * non-null pair builds the nullable/tryable cache. A pair with a null operand goes to doNull.
     */
    private Object executeAndSpecialize(Object left, Object right) {
      int state = this.state;
      if (left instanceof Byte) {
        byte leftByteValue = (byte) left;
        if (right instanceof Byte) {
          byte rightByteValue = (byte) right;
          this.state = state = state | 0b1 /* add-active doByte(byte, byte) */;
          return OperatorNodes.AddNode.doByte(leftByteValue, rightByteValue);
        }
      }
      if (left instanceof Short) {
        short leftShortValue = (short) left;
        if (right instanceof Short) {
          short rightShortValue = (short) right;
          this.state = state = state | 0b10 /* add-active doShort(short, short) */;
          return OperatorNodes.AddNode.doShort(leftShortValue, rightShortValue);
        }
      }
      if (left instanceof Integer) {
        int leftIntValue = (int) left;
        if (right instanceof Integer) {
          int rightIntValue = (int) right;
          this.state = state = state | 0b100 /* add-active doInt(int, int) */;
          return OperatorNodes.AddNode.doInt(leftIntValue, rightIntValue);
        }
      }
      if (left instanceof Long) {
        long leftLongValue = (long) left;
        if (right instanceof Long) {
          long rightLongValue = (long) right;
          this.state = state = state | 0b1000 /* add-active doLong(long, long) */;
          return OperatorNodes.AddNode.doLong(leftLongValue, rightLongValue);
        }
      }
      if (left instanceof Float) {
        float leftFloatValue = (float) left;
        if (right instanceof Float) {
          float rightFloatValue = (float) right;
          this.state = state = state | 0b10000 /* add-active doFloat(float, float) */;
          return OperatorNodes.AddNode.doFloat(leftFloatValue, rightFloatValue);
        }
      }
      if (left instanceof Double) {
        double leftDoubleValue = (double) left;
        if (right instanceof Double) {
          double rightDoubleValue = (double) right;
          this.state = state = state | 0b100000 /* add-active doDouble(double, double) */;
          return OperatorNodes.AddNode.doDouble(leftDoubleValue, rightDoubleValue);
        }
      }
      if (left instanceof DecimalObject) {
        DecimalObject leftObject = (DecimalObject) left;
        if (right instanceof DecimalObject) {
          DecimalObject rightObject = (DecimalObject) right;
          this.state = state = state | 0b1000000 /* add-active doDecimal(DecimalObject, DecimalObject) */;
          return OperatorNodes.AddNode.doDecimal(leftObject, rightObject);
        }
      }
      if (left instanceof String) {
        String leftString = (String) left;
        if (right instanceof String) {
          String rightString = (String) right;
          this.state = state = state | 0b10000000 /* add-active doString(String, String) */;
          return OperatorNodes.AddNode.doString(leftString, rightString);
        }
      }
      if ((left != null) && (right != null)) {
        if ((left != null) && (right != null)) {
          // The cache node is created and adopted here, and its two children are filled before it
          // is published.
          NullableTryableCache s6_ = super.insert(new NullableTryableCache());
          // doNullableTryable receives a fresh nested add node with its own state and an unbox
          // node. Both are created once here and reused on every later call.
          OperatorNodes.AddNode add__ = (s6_.insert((AddNodeGen.create())));
          add__ = (Objects.requireNonNull(
                          add__,
                          "Specialization 'doNullableTryable(Object, Object, AddNode, UnboxUnsafeNode)' cache 'add' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
          ((s6_.add)) = (add__);
          TryableNullableNodes.UnboxUnsafeNode unbox__ = (s6_.insert((TryableNullableNodesFactory.UnboxUnsafeNodeGen.create())));
          unbox__ = (Objects.requireNonNull(
                          unbox__,
                          "Specialization 'doNullableTryable(Object, Object, AddNode, UnboxUnsafeNode)' cache 'unbox' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
          ((s6_.unbox)) = (unbox__);
          // The fence makes the cache's children visible before nullableTryable_cache is published
          // and bit 9 is set.
          VarHandle.storeStoreFence();
          this.nullableTryable_cache = s6_;
          this.state = state = state | 0b1000000000 /* add-active doNullableTryable(Object, Object, AddNode, UnboxUnsafeNode) */;
          return OperatorNodes.AddNode.doNullableTryable(left, right, add__, unbox__);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null}, left, right);
      }
      // Reached only when at least one operand is null.
      this.state = state = state | 0b100000000 /* add-active doNull(Object, Object) */;
      return OperatorNodes.AddNode.doNull(left, right);
    }

    /**
     * With no per-shape lists, any single set bit means monomorphic. For example, 0b100 gives
     * MONOMORPHIC and 0b101 gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 0b1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Returns a fresh cached node with state 0; nested add nodes in the cache are created the same
     * way.
     */
    @NeverDefault
    public static OperatorNodes.AddNode create() {
      return new OperatorNodesFactory.AddNodeGen();
    }

    /**
     * Returns the shared Uncached instance, also passed as the nested add node in uncached
     * nullable/tryable additions.
     */
    @NeverDefault
    public static OperatorNodes.AddNode getUncached() {
      return UNCACHED;
    }

    /**
     * Nullable/tryable case data: a nested add node and an unbox node, kept as children so they
     * specialize along with this node.
     */
    @GeneratedBy(OperatorNodes.AddNode.class)
    @DenyReplace
    private static final class NullableTryableCache extends Node
        implements DSLSupport.SpecializationDataNode {

      @Node.Child OperatorNodes.AddNode add;
      @Node.Child TryableNullableNodes.UnboxUnsafeNode unbox;

      NullableTryableCache() {}

      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * Stateless variant that tests all cases in order on each call. The non-null catch-all uses
     * the shared uncached add node and the uncached unbox node.
     */
    @GeneratedBy(OperatorNodes.AddNode.class)
    @DenyReplace
    private static final class Uncached extends OperatorNodes.AddNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object execute(Object left, Object right) {
        {
          if (left instanceof Byte) {
            byte leftByteValue = (byte) left;
            if (right instanceof Byte) {
              byte rightByteValue = (byte) right;
              return OperatorNodes.AddNode.doByte(leftByteValue, rightByteValue);
            }
          }
          if (left instanceof Short) {
            short leftShortValue = (short) left;
            if (right instanceof Short) {
              short rightShortValue = (short) right;
              return OperatorNodes.AddNode.doShort(leftShortValue, rightShortValue);
            }
          }
          if (left instanceof Integer) {
            int leftIntValue = (int) left;
            if (right instanceof Integer) {
              int rightIntValue = (int) right;
              return OperatorNodes.AddNode.doInt(leftIntValue, rightIntValue);
            }
          }
          if (left instanceof Long) {
            long leftLongValue = (long) left;
            if (right instanceof Long) {
              long rightLongValue = (long) right;
              return OperatorNodes.AddNode.doLong(leftLongValue, rightLongValue);
            }
          }
          if (left instanceof Float) {
            float leftFloatValue = (float) left;
            if (right instanceof Float) {
              float rightFloatValue = (float) right;
              return OperatorNodes.AddNode.doFloat(leftFloatValue, rightFloatValue);
            }
          }
          if (left instanceof Double) {
            double leftDoubleValue = (double) left;
            if (right instanceof Double) {
              double rightDoubleValue = (double) right;
              return OperatorNodes.AddNode.doDouble(leftDoubleValue, rightDoubleValue);
            }
          }
          if (left instanceof DecimalObject) {
            DecimalObject leftObject = (DecimalObject) left;
            if (right instanceof DecimalObject) {
              DecimalObject rightObject = (DecimalObject) right;
              return OperatorNodes.AddNode.doDecimal(leftObject, rightObject);
            }
          }
          if (left instanceof String) {
            String leftString = (String) left;
            if (right instanceof String) {
              String rightString = (String) right;
              return OperatorNodes.AddNode.doString(leftString, rightString);
            }
          }
          if (left != null && right != null) {
            if (left != null && right != null) {
              return OperatorNodes.AddNode.doNullableTryable(left, right, getUncached(), TryableNullableNodesFactory.UnboxUnsafeNodeGen.getUncached());
            }
            throw new UnsupportedSpecializationException(this, new Node[] {null, null}, left, right);
          }
          return OperatorNodes.AddNode.doNull(left, right);
        }
      }

      /**
       * Always MEGAMORPHIC, since no case is cached.
       */
      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      /**
       * The shared instance is never adopted into a tree, since one object serves all callers.
       */
      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }
}
