/*
 * Implements the runtime nodes behind the tryable and nullable operations declared in
 * TryableNullableNodes: boxing a value into tryable or option form, unboxing, predicate handling
 * and get-or-else. Each node class keeps an int state bit set that records which cases have run.
 * execute takes a fast path guarded by those bits, and otherwise it invalidates compiled code and
 * calls executeAndSpecialize, which sets bits, builds child nodes or library caches and then calls
 * the static helper on the declaring node. The box nodes choose between boxed primitive, String,
 * library-backed and plain object cases, while the other nodes create a child node and a
 * dispatched library on their first call. Each class also has a stateless shared Uncached
 * singleton that looks up libraries per call, and all library access goes through the two
 * LibraryFactory constants at the end.
 */
package raw.runtime.truffle.ast.tryable_nullable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.BoxOptionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.BoxTryableNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.GetOrElseNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.GetOrElseOptionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.HandleOptionPredicateNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.HandleOptionTryablePredicateNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.UnboxNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.UnboxOptionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.UnboxUnsafeNode;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

/**
 * Holds one specializing node class per operation, each with create and getUncached entry points;
 * its only own members are the two library factories at the bottom, shared by all nested classes.
 */
@GeneratedBy(TryableNullableNodes.class)
public final class TryableNullableNodesFactory {

    /**
     * Sends a value to the matching BoxTryableNode helper: Byte, Short, Integer, Long, Float,
     * Double, Boolean and String each get a dedicated case and state bit, values a TryableLibrary
     * reports as tryable go to doTryable, and all other values go to doObject.
     */
    @GeneratedBy(TryableNullableNodes.BoxTryableNode.class)
    public static final class BoxTryableNodeGen extends BoxTryableNode {

        /**
         * Gives atomic volatile reads and compare-and-set on tryable0Cache, so two threads
         * specializing at once cannot overwrite each other's new list entries.
         */
        static final InlineSupport.ReferenceField<Tryable0Data> TRYABLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "tryable0Cache", Tryable0Data.class);
        /**
         * Single shared instance handed out by getUncached; because it is not adoptable, one
         * object serves every caller without a parent.
         */
        private static final Uncached UNCACHED = new Uncached();

        /**
         * Bits 0 to 7 are the Byte, Short, Integer, Long, Float, Double, Boolean and String cases;
         * bit 8 (0x100) the cached library list, bit 9 (0x200) the uncached library and bit 10
         * (0x400) the doObject fallback. CompilationFinal lets compiled code fold it as a
         * constant, so it may only change after compiled code is invalidated.
         */
        @CompilerDirectives.CompilationFinal private int state;
        /**
         * Head of a singly linked list of per-receiver library caches, newest entry first, with at
         * most three entries; only written through TRYABLE0_CACHE_UPDATER or cleared when the
         * uncached case takes over.
         */
        @Node.Child @InlineSupport.UnsafeAccessedField private Tryable0Data tryable0Cache;

        private BoxTryableNodeGen() {
        }

        @Override
        @ExplodeLoop
        public Object execute(Object valueArg) {
            // Reads the field once so all guards below test one consistent snapshot even if
            // another thread specializes meanwhile.
            int state = this.state;
            // Zero means no case has run yet, so the fast path is skipped and the first call goes
            // straight to specialization.
            if (state != 0 /* is-active */) {
                // Each case needs both its state bit and the matching runtime type. Example: after
                // a first Integer call the state is 0b100, so a later Short fails every check
                // here, falls through and is added by executeAndSpecialize.
                if ((state & 0b1) != 0 /* is-state_0 doByte(byte) */ && valueArg instanceof Byte) {
                    byte valueArg_ = (byte) valueArg;
                    return BoxTryableNode.doByte(valueArg_);
                }
                if ((state & 0b10) != 0 /* is-state_0 doShort(short) */ && valueArg instanceof Short) {
                    short valueArg_ = (short) valueArg;
                    return BoxTryableNode.doShort(valueArg_);
                }
                if ((state & 0b100) != 0 /* is-state_0 doInt(int) */ && valueArg instanceof Integer) {
                    int valueArg_ = (int) valueArg;
                    return BoxTryableNode.doInt(valueArg_);
                }
                if ((state & 0b1000) != 0 /* is-state_0 doLong(long) */ && valueArg instanceof Long) {
                    long valueArg_ = (long) valueArg;
                    return BoxTryableNode.doLong(valueArg_);
                }
                if ((state & 0b10000) != 0 /* is-state_0 doFloat(float) */ && valueArg instanceof Float) {
                    float valueArg_ = (float) valueArg;
                    return BoxTryableNode.doFloat(valueArg_);
                }
                if ((state & 0b100000) != 0 /* is-state_0 doDouble(double) */ && valueArg instanceof Double) {
                    double valueArg_ = (double) valueArg;
                    return BoxTryableNode.doDouble(valueArg_);
                }
                if ((state & 0b1000000) != 0 /* is-state_0 doBoolean(boolean) */ && valueArg instanceof Boolean) {
                    boolean valueArg_ = (boolean) valueArg;
                    return BoxTryableNode.doBoolean(valueArg_);
                }
                if ((state & 0b10000000) != 0 /* is-state_0 doString(String) */ && valueArg instanceof String) {
                    String valueArg_ = (String) valueArg;
                    return BoxTryableNode.doString(valueArg_);
                }
                // The mask 0b11100000000 covers bits 8 to 10, so the three library and fallback
                // cases are examined only when at least one of them is active.
                if ((state & 0b11100000000) != 0 /* is-state_0 allow-caching[1000] || allow-caching[1001] || allow-caching[1010] */) {
                    if ((state & 0b100000000) != 0 /* is-state_0 allow-caching[1000] */) {
                        // ExplodeLoop unrolls this walk in compiled code; the limit of three
                        // entries keeps the unrolled code small.
                        for (Tryable0Data s2_ = this.tryable0Cache; s2_ != null; s2_ = s2_.next) {
                            // accepts is checked before isTryable because a cached library may
                            // only be asked about receivers it accepts; the first entry passing
                            // both handles the value.
                            if (s2_.tryables.accepts(valueArg) && s2_.tryables.isTryable(valueArg)) {
                                return BoxTryableNode.doTryable(valueArg, s2_.tryables);
                            }
                        }
                    }
                    if ((state & 0b1000000000) != 0 /* is-state_0 allow-caching[1001] */) {
                        // Makes this node the current encapsulating node so calls through the
                        // uncached library, which has no parent of its own, are attributed to a
                        // location in the tree.
                        Node encapsulatingNode__ = EncapsulatingNodeReference.getCurrent().set(this);
                        try {
                            // Bit 9 is set once the cached list was given up, so from then on any
                            // tryable value is handled here through the uncached library.
                            if (TRYABLE_LIBRARY.getUncached().isTryable(valueArg)) {
                                return tryable1Boundary(state, valueArg);
                            }
                        } finally {
                            // Restores the previous encapsulating node in finally, so an exception
                            // from isTryable cannot leave this node registered.
                            EncapsulatingNodeReference.getCurrent().set(encapsulatingNode__);
                        }
                    }
                    // A value that matched no earlier case ends here only if the doObject case is
                    // active; otherwise it leaves the block and respecializes below.
                    if ((state & 0b10000000000) != 0 /* is-state_0 allow-caching[1010] */) {
                        return BoxTryableNode.doObject(valueArg);
                    }
                }
            }
            // Invalidates compiled code before state changes, since compiled code baked in the old
            // bits and would otherwise keep its old guards.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(valueArg);
        }

        /**
         * TruffleBoundary keeps this uncached library dispatch out of compiled code; it runs as an
         * ordinary call.
         */
        @CompilerDirectives.TruffleBoundary
        private Object tryable1Boundary(int state, Object valueArg) {
            return BoxTryableNode.doTryable(valueArg, TRYABLE_LIBRARY.getUncached());
        }

        /**
         * Picks the case for valueArg, adds its bit to state and returns the helper's result, so
         * later calls of the same kind pass the fast path. The type tests run in the same order as
         * in execute, so a Byte, Short, Integer, Long, Float, Double, Boolean or String value
         * never reaches the library cases.
         */
        private Object executeAndSpecialize(Object valueArg) {
            int state = this.state;
            if (valueArg instanceof Byte) {
                byte valueArg_ = (byte) valueArg;
                // Bits accumulate rather than replace each other. Example: a first Byte call turns
                // state 0 into 0b1, and a later Integer call adds 0b100, giving 0b101 with both
                // fast paths active.
                this.state = state = state | 0b1 /* add-state_0 doByte(byte) */;
                return BoxTryableNode.doByte(valueArg_);
            } else if (valueArg instanceof Short) {
                short valueArg_ = (short) valueArg;
                this.state = state = state | 0b10 /* add-state_0 doShort(short) */;
                return BoxTryableNode.doShort(valueArg_);
            } else if (valueArg instanceof Integer) {
                int valueArg_ = (int) valueArg;
                this.state = state = state | 0b100 /* add-state_0 doInt(int) */;
                return BoxTryableNode.doInt(valueArg_);
            } else if (valueArg instanceof Long) {
                long valueArg_ = (long) valueArg;
                this.state = state = state | 0b1000 /* add-state_0 doLong(long) */;
                return BoxTryableNode.doLong(valueArg_);
            } else if (valueArg instanceof Float) {
                float valueArg_ = (float) valueArg;
                this.state = state = state | 0b10000 /* add-state_0 doFloat(float) */;
                return BoxTryableNode.doFloat(valueArg_);
            } else if (valueArg instanceof Double) {
                double valueArg_ = (double) valueArg;
                this.state = state = state | 0b100000 /* add-state_0 doDouble(double) */;
                return BoxTryableNode.doDouble(valueArg_);
            } else if (valueArg instanceof Boolean) {
                boolean valueArg_ = (boolean) valueArg;
                this.state = state = state | 0b1000000 /* add-state_0 doBoolean(boolean) */;
                return BoxTryableNode.doBoolean(valueArg_);
            } else if (valueArg instanceof String) {
                String valueArg_ = (String) valueArg;
                this.state = state = state | 0b10000000 /* add-state_0 doString(String) */;
                return BoxTryableNode.doString(valueArg_);
            } else {
                // The cached list is consulted only while bit 9 is clear; after the switch to the
                // uncached library this whole block is skipped, so the list is never rebuilt.
                if ((state & 0b1000000000) == 0 /* does-not-have-state_0 allow-caching[1001] */) {
                    // retried when another thread changed the cache in between
                    while (true) {
                        // Counts the entries walked, so after a miss it holds the current length
                        // of the list.
                        int count0_ = 0;
                        // Volatile read pairs with the compareAndSet below, so an entry published
                        // by another thread is seen here.
                        Tryable0Data s2_ = (Tryable0Data) TRYABLE0_CACHE_UPDATER.getVolatile(this);
                        // Keeps the head read above as the expected value for the compare-and-set,
                        // while s2_ itself moves down the list.
                        Tryable0Data s2_original = s2_;
                        while (s2_ != null) {
                            if (s2_.tryables.accepts(valueArg) && s2_.tryables.isTryable(valueArg)) {
                                break;
                            }
                            s2_ = s2_.next;
                            count0_++;
                        }
                        // No existing entry accepted the value, so a library created for this
                        // particular receiver is tried.
                        if (s2_ == null) {
                            {
                                TryableLibrary tryables__ = (TryableLibrary) insert((TryableLibrary) (TRYABLE_LIBRARY.create(valueArg)));
                                // An entry is added only if the new library reports the value as
                                // tryable and fewer than three entries exist. Example: with three
                                // entries count0_ is 3, nothing is added, s2_ stays null and the
                                // code below switches to the uncached library.
                                if (tryables__.isTryable(valueArg) && count0_ < (3)) {
                                    // The new entry links to the head read earlier, so it is
                                    // prepended to the list.
                                    s2_ = insert(new Tryable0Data(s2_original));
                                    // Adopts the library as a child of the entry; insertAccessor
                                    // returns its argument, so the null check applies to the
                                    // library itself.
                                    Objects.requireNonNull(s2_.insertAccessor(tryables__), "Specialization 'doTryable(Object, TryableLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                    s2_.tryables = tryables__;
                                    // Another thread changed the head after the volatile read, so
                                    // the loop restarts with the fresh list instead of discarding
                                    // that thread's entry.
                                    if (!TRYABLE0_CACHE_UPDATER.compareAndSet(this, s2_original, s2_)) {
                                        continue;
                                    }
                                    // Bit 8 is set only after the entry is published, so the fast
                                    // path never sees the bit while the list lacks the entry.
                                    this.state = state = state | 0b100000000;
                                }
                            }
                        }
                        // Reached with either a matching existing entry or the one just added;
                        // both hold a library that accepts this value.
                        if (s2_ != null) {
                            return BoxTryableNode.doTryable(valueArg, s2_.tryables);
                        }
                        // Reached when the value is not tryable for its new library or the list is
                        // full; control moves on to the uncached check below.
                        break;
                    }
                }
                {
                    Node encapsulatingNode__ = EncapsulatingNodeReference.getCurrent().set(this);
                    boolean tryable2_;
                    try {
                        // Asks the generic uncached library whether the value is tryable at all,
                        // independent of the cached entries.
                        if ((tryable2_ = TRYABLE_LIBRARY.getUncached().isTryable(valueArg))) {
                            // Drops the list, clears bit 8 and sets bit 9 together, so every later
                            // tryable value uses the uncached library and the outer bit 9 check
                            // keeps the list from being rebuilt.
                            this.tryable0Cache = null;
                            // 0xfffffeff has every bit set except bit 8, so only the cached list
                            // case is cleared.
                            this.state = state = state & 0xfffffeff /* remove-state_0 allow-caching[1000] */;
                            this.state = state = state | 0b1000000000 /* add-state_0 allow-caching[1001] */;
                            return BoxTryableNode.doTryable(valueArg, TRYABLE_LIBRARY.getUncached());
                        }
                    } finally {
                        EncapsulatingNodeReference.getCurrent().set(encapsulatingNode__);
                    }
                    // The value is not tryable, so it is recorded as the plain object case and
                    // passed to doObject.
                    this.state = state = state | 0b10000000000 /* add-state_0 allow-caching[1010] */;
                    return BoxTryableNode.doObject(valueArg);
                }
            }
        }

        /**
         * Reports specialization level for tooling: state 0 is uninitialized; a single state bit
         * together with at most one cache entry is monomorphic; anything else is polymorphic.
         */
        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // state & (state - 1) clears the lowest set bit, so zero means exactly one bit is
                // set. Example: 0b100 & 0b011 is 0, one case; 0b101 & 0b100 is 0b100, two cases.
                if ((state & (state - 1)) == 0 /* is-single-state_0 allow-caching || !allow-caching[1000] || allow-caching[1001] || allow-caching[1010] */) {
                    // is-single allow-caching || !allow-caching[1000] || allow-caching[1001] || allow-caching[1010]
                    if (tryable0Cache == null || tryable0Cache.next == null) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        /**
         * Returns a fresh node with state 0; it specializes on its first execute once inserted in
         * a tree.
         */
        @NeverDefault
        public static BoxTryableNode create() {
            return new BoxTryableNodeGen();
        }

        /**
         * Returns the shared singleton for callers that cannot adopt a cached node.
         */
        @NeverDefault
        public static BoxTryableNode getUncached() {
            return UNCACHED;
        }

        @DenyReplace
        @GeneratedBy(BoxTryableNode.class)
        private static final class Tryable0Data extends Node implements DSLSupport.SpecializationDataNode {

            /**
             * Older entry in the list; null at the tail.
             */
            @Child Tryable0Data next;
            /**
             * Assigned right after construction, once insertAccessor has adopted it as this
             * entry's child.
             */
            @Child TryableLibrary tryables;

            /**
             * Receives the current head, which makes the new entry the front of the list.
             */
            Tryable0Data(Tryable0Data next) {
                this.next = next;
            }

            // lets the enclosing node adopt a child into this cache entry
            <T extends Node> T insertAccessor(T node) {
                return super.insert(node);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

        /**
         * Handles each call without state or caches: it tests value types in the same order as the
         * cached path and looks up a library per call for the remaining values.
         */
        @DenyReplace
        @GeneratedBy(BoxTryableNode.class)
        private static final class Uncached extends BoxTryableNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(Object valueArg) {
                if (valueArg instanceof Byte) {
                    byte valueArg_ = (byte) valueArg;
                    return BoxTryableNode.doByte(valueArg_);
                }
                if (valueArg instanceof Short) {
                    short valueArg_ = (short) valueArg;
                    return BoxTryableNode.doShort(valueArg_);
                }
                if (valueArg instanceof Integer) {
                    int valueArg_ = (int) valueArg;
                    return BoxTryableNode.doInt(valueArg_);
                }
                if (valueArg instanceof Long) {
                    long valueArg_ = (long) valueArg;
                    return BoxTryableNode.doLong(valueArg_);
                }
                if (valueArg instanceof Float) {
                    float valueArg_ = (float) valueArg;
                    return BoxTryableNode.doFloat(valueArg_);
                }
                if (valueArg instanceof Double) {
                    double valueArg_ = (double) valueArg;
                    return BoxTryableNode.doDouble(valueArg_);
                }
                if (valueArg instanceof Boolean) {
                    boolean valueArg_ = (boolean) valueArg;
                    return BoxTryableNode.doBoolean(valueArg_);
                }
                if (valueArg instanceof String) {
                    String valueArg_ = (String) valueArg;
                    return BoxTryableNode.doString(valueArg_);
                }
                {
                    // getUncached(valueArg) returns a library suited to this receiver; the same
                    // lookup is made again for the doTryable call.
                    if ((TRYABLE_LIBRARY.getUncached(valueArg)).isTryable(valueArg)) {
                        return BoxTryableNode.doTryable(valueArg, TRYABLE_LIBRARY.getUncached(valueArg));
                    }
                    return BoxTryableNode.doObject(valueArg);
                }
            }

            @Override
            public NodeCost getCost() {
                // Reported as megamorphic because this node accepts any input without
                // specializing.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Follows the same dispatch as the tryable box node, except that OptionLibrary.isOption
     * decides the library case and doOption handles it.
     */
    @GeneratedBy(BoxOptionNode.class)
    public static final class BoxOptionNodeGen extends BoxOptionNode {

        /**
         * Gives atomic volatile reads and compare-and-set on option0Cache, so concurrent
         * specialization keeps every published entry.
         */
        static final InlineSupport.ReferenceField<Option0Data> OPTION0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "option0Cache", Option0Data.class);
        private static final Uncached UNCACHED = new Uncached();

        /**
         * Same layout as the tryable box node: bits 0 to 7 are the eight boxed types, bit 8 the
         * cached option list, bit 9 the uncached library and bit 10 the doObject fallback.
         */
        @CompilerDirectives.CompilationFinal private int state;
        /**
         * Newest-first list of at most three per-receiver OptionLibrary caches.
         */
        @Node.Child @InlineSupport.UnsafeAccessedField private Option0Data option0Cache;

        private BoxOptionNodeGen() {
        }

        @Override
        @ExplodeLoop
        public Object execute(Object valueArg) {
            // Single snapshot of the bit set, so all guards agree within one call.
            int state = this.state;
            if (state != 0 /* is-active */) {
                // Type check and state bit both have to match; a value of a type not yet seen
                // respecializes.
                if ((state & 0b1) != 0 /* is-state_0 doByte(byte) */ && valueArg instanceof Byte) {
                    byte valueArg_ = (byte) valueArg;
                    return BoxOptionNode.doByte(valueArg_);
                }
                if ((state & 0b10) != 0 /* is-state_0 doShort(short) */ && valueArg instanceof Short) {
                    short valueArg_ = (short) valueArg;
                    return BoxOptionNode.doShort(valueArg_);
                }
                if ((state & 0b100) != 0 /* is-state_0 doInt(int) */ && valueArg instanceof Integer) {
                    int valueArg_ = (int) valueArg;
                    return BoxOptionNode.doInt(valueArg_);
                }
                if ((state & 0b1000) != 0 /* is-state_0 doLong(long) */ && valueArg instanceof Long) {
                    long valueArg_ = (long) valueArg;
                    return BoxOptionNode.doLong(valueArg_);
                }
                if ((state & 0b10000) != 0 /* is-state_0 doFloat(float) */ && valueArg instanceof Float) {
                    float valueArg_ = (float) valueArg;
                    return BoxOptionNode.doFloat(valueArg_);
                }
                if ((state & 0b100000) != 0 /* is-state_0 doDouble(double) */ && valueArg instanceof Double) {
                    double valueArg_ = (double) valueArg;
                    return BoxOptionNode.doDouble(valueArg_);
                }
                if ((state & 0b1000000) != 0 /* is-state_0 doBoolean(boolean) */ && valueArg instanceof Boolean) {
                    boolean valueArg_ = (boolean) valueArg;
                    return BoxOptionNode.doBoolean(valueArg_);
                }
                if ((state & 0b10000000) != 0 /* is-state_0 doString(String) */ && valueArg instanceof String) {
                    String valueArg_ = (String) valueArg;
                    return BoxOptionNode.doString(valueArg_);
                }
                // Bits 8 to 10 together; the option and object cases are examined only if one of
                // them is active.
                if ((state & 0b11100000000) != 0 /* is-state_0 allow-caching[1000] || allow-caching[1001] || allow-caching[1010] */) {
                    if ((state & 0b100000000) != 0 /* is-state_0 allow-caching[1000] */) {
                        // Unrolled in compiled code; accepts is tested before isOption for the
                        // same reason as in the tryable list.
                        for (Option0Data s1_ = this.option0Cache; s1_ != null; s1_ = s1_.next) {
                            if (s1_.options.accepts(valueArg) && s1_.options.isOption(valueArg)) {
                                return BoxOptionNode.doOption(valueArg, s1_.options);
                            }
                        }
                    }
                    // Active once the list overflowed; from then on every option value is resolved
                    // through the uncached library.
                    if ((state & 0b1000000000) != 0 /* is-state_0 allow-caching[1001] */) {
                        Node encapsulatingNode__ = EncapsulatingNodeReference.getCurrent().set(this);
                        try {
                            // The encapsulating node set just above gives this parentless library
                            // call a location in the tree.
                            if (OPTION_LIBRARY.getUncached().isOption(valueArg)) {
                                return option1Boundary(state, valueArg);
                            }
                        } finally {
                            // Restored in finally so an exception from isOption leaves the
                            // previous node in place.
                            EncapsulatingNodeReference.getCurrent().set(encapsulatingNode__);
                        }
                    }
                    // Values matching no earlier case reach doObject only if that case is already
                    // active.
                    if ((state & 0b10000000000) != 0 /* is-state_0 allow-caching[1010] */) {
                        return BoxOptionNode.doObject(valueArg);
                    }
                }
            }
            // Compiled code assumed the old bits, so it is invalidated before the state can
            // change.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(valueArg);
        }

        /**
         * Keeps the uncached option dispatch out of compiled code.
         */
        @CompilerDirectives.TruffleBoundary
        private Object option1Boundary(int state, Object valueArg) {
            return BoxOptionNode.doOption(valueArg, OPTION_LIBRARY.getUncached());
        }

        /**
         * Chooses and records the case for valueArg in the same order as execute, then returns the
         * helper result.
         */
        private Object executeAndSpecialize(Object valueArg) {
            int state = this.state;
            if (valueArg instanceof Byte) {
                byte valueArg_ = (byte) valueArg;
                this.state = state = state | 0b1 /* add-state_0 doByte(byte) */;
                return BoxOptionNode.doByte(valueArg_);
            } else if (valueArg instanceof Short) {
                short valueArg_ = (short) valueArg;
                this.state = state = state | 0b10 /* add-state_0 doShort(short) */;
                return BoxOptionNode.doShort(valueArg_);
            } else if (valueArg instanceof Integer) {
                int valueArg_ = (int) valueArg;
                this.state = state = state | 0b100 /* add-state_0 doInt(int) */;
                return BoxOptionNode.doInt(valueArg_);
            } else if (valueArg instanceof Long) {
                long valueArg_ = (long) valueArg;
                this.state = state = state | 0b1000 /* add-state_0 doLong(long) */;
                return BoxOptionNode.doLong(valueArg_);
            } else if (valueArg instanceof Float) {
                float valueArg_ = (float) valueArg;
                this.state = state = state | 0b10000 /* add-state_0 doFloat(float) */;
                return BoxOptionNode.doFloat(valueArg_);
            } else if (valueArg instanceof Double) {
                double valueArg_ = (double) valueArg;
                this.state = state = state | 0b100000 /* add-state_0 doDouble(double) */;
                return BoxOptionNode.doDouble(valueArg_);
            } else if (valueArg instanceof Boolean) {
                boolean valueArg_ = (boolean) valueArg;
                this.state = state = state | 0b1000000 /* add-state_0 doBoolean(boolean) */;
                return BoxOptionNode.doBoolean(valueArg_);
            } else if (valueArg instanceof String) {
                String valueArg_ = (String) valueArg;
                this.state = state = state | 0b10000000 /* add-state_0 doString(String) */;
                return BoxOptionNode.doString(valueArg_);
            } else {
                // The list is only searched or extended while the uncached case (bit 9) is
                // inactive.
                if ((state & 0b1000000000) == 0 /* does-not-have-state_0 allow-caching[1001] */) {
                    // retried when another thread changed the cache in between
                    while (true) {
                        int count0_ = 0;
                        // Volatile read matched by the compareAndSet below.
                        Option0Data s1_ = (Option0Data) OPTION0_CACHE_UPDATER.getVolatile(this);
                        Option0Data s1_original = s1_;
                        while (s1_ != null) {
                            if (s1_.options.accepts(valueArg) && s1_.options.isOption(valueArg)) {
                                break;
                            }
                            s1_ = s1_.next;
                            count0_++;
                        }
                        if (s1_ == null) {
                            {
                                OptionLibrary options__ = (OptionLibrary) insert((OptionLibrary) (OPTION_LIBRARY.create(valueArg)));
                                // Adds an entry only for option values while fewer than three
                                // entries exist; with three, s1_ stays null and the uncached path
                                // takes over.
                                if (options__.isOption(valueArg) && count0_ < (3)) {
                                    s1_ = insert(new Option0Data(s1_original));
                                    Objects.requireNonNull(s1_.insertAccessor(options__), "Specialization 'doOption(Object, OptionLibrary)' cache 'options' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                    s1_.options = options__;
                                    // A failed swap means another thread published a new head, so
                                    // the search restarts on the fresh list.
                                    if (!OPTION0_CACHE_UPDATER.compareAndSet(this, s1_original, s1_)) {
                                        continue;
                                    }
                                    // Bit 8 is set after publication, so the fast path finds the
                                    // entry once it sees the bit.
                                    this.state = state = state | 0b100000000;
                                }
                            }
                        }
                        if (s1_ != null) {
                            return BoxOptionNode.doOption(valueArg, s1_.options);
                        }
                        break;
                    }
                }
                {
                    Node encapsulatingNode__ = EncapsulatingNodeReference.getCurrent().set(this);
                    boolean option2_;
                    try {
                        // The generic uncached library decides whether the value is an option at
                        // all.
                        if ((option2_ = OPTION_LIBRARY.getUncached().isOption(valueArg))) {
                            // Discards the cached list and its bit and sets bit 9, so all later
                            // option values use the uncached library.
                            this.option0Cache = null;
                            this.state = state = state & 0xfffffeff /* remove-state_0 allow-caching[1000] */;
                            this.state = state = state | 0b1000000000 /* add-state_0 allow-caching[1001] */;
                            return BoxOptionNode.doOption(valueArg, OPTION_LIBRARY.getUncached());
                        }
                    } finally {
                        EncapsulatingNodeReference.getCurrent().set(encapsulatingNode__);
                    }
                    // Not an option value, so it is recorded as the plain object case.
                    this.state = state = state | 0b10000000000 /* add-state_0 allow-caching[1010] */;
                    return BoxOptionNode.doObject(valueArg);
                }
            }
        }

        /**
         * Uninitialized for state 0, monomorphic for one bit with at most one list entry,
         * polymorphic otherwise.
         */
        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // state & (state - 1) is zero only when exactly one bit is set, as in the tryable
                // box node.
                if ((state & (state - 1)) == 0 /* is-single-state_0 allow-caching || !allow-caching[1000] || allow-caching[1001] || allow-caching[1010] */) {
                    // is-single allow-caching || !allow-caching[1000] || allow-caching[1001] || allow-caching[1010]
                    if (option0Cache == null || option0Cache.next == null) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @NeverDefault
        public static BoxOptionNode create() {
            return new BoxOptionNodeGen();
        }

        @NeverDefault
        public static BoxOptionNode getUncached() {
            return UNCACHED;
        }

        /**
         * One cache entry holding an OptionLibrary for the receivers it accepts and a link to the
         * older entry.
         */
        @DenyReplace
        @GeneratedBy(BoxOptionNode.class)
        private static final class Option0Data extends Node implements DSLSupport.SpecializationDataNode {

            @Child Option0Data next;
            @Child OptionLibrary options;

            Option0Data(Option0Data next) {
                this.next = next;
            }

            // lets the enclosing node adopt a child into this cache entry
            <T extends Node> T insertAccessor(T node) {
                return super.insert(node);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

        /**
         * Stateless version that checks types in the cached order and resolves an OptionLibrary
         * per receiver on each call.
         */
        @DenyReplace
        @GeneratedBy(BoxOptionNode.class)
        private static final class Uncached extends BoxOptionNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(Object valueArg) {
                if (valueArg instanceof Byte) {
                    byte valueArg_ = (byte) valueArg;
                    return BoxOptionNode.doByte(valueArg_);
                }
                if (valueArg instanceof Short) {
                    short valueArg_ = (short) valueArg;
                    return BoxOptionNode.doShort(valueArg_);
                }
                if (valueArg instanceof Integer) {
                    int valueArg_ = (int) valueArg;
                    return BoxOptionNode.doInt(valueArg_);
                }
                if (valueArg instanceof Long) {
                    long valueArg_ = (long) valueArg;
                    return BoxOptionNode.doLong(valueArg_);
                }
                if (valueArg instanceof Float) {
                    float valueArg_ = (float) valueArg;
                    return BoxOptionNode.doFloat(valueArg_);
                }
                if (valueArg instanceof Double) {
                    double valueArg_ = (double) valueArg;
                    return BoxOptionNode.doDouble(valueArg_);
                }
                if (valueArg instanceof Boolean) {
                    boolean valueArg_ = (boolean) valueArg;
                    return BoxOptionNode.doBoolean(valueArg_);
                }
                if (valueArg instanceof String) {
                    String valueArg_ = (String) valueArg;
                    return BoxOptionNode.doString(valueArg_);
                }
                {
                    // Looks up a receiver-specific uncached library; the lookup is repeated for
                    // the doOption call.
                    if ((OPTION_LIBRARY.getUncached(valueArg)).isOption(valueArg)) {
                        return BoxOptionNode.doOption(valueArg, OPTION_LIBRARY.getUncached(valueArg));
                    }
                    return BoxOptionNode.doObject(valueArg);
                }
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Has a single case with two children created on the first call: an option unboxing node and a
     * TryableLibrary dispatched with a limit of one; both are reused and handed to
     * UnboxUnsafeNode.unboxUnsafe on every later call.
     */
    @GeneratedBy(UnboxUnsafeNode.class)
    public static final class UnboxUnsafeNodeGen extends UnboxUnsafeNode {

        private static final Uncached UNCACHED = new Uncached();

        /**
         * Bit 0 marks that both children have been created and stored.
         */
        @CompilerDirectives.CompilationFinal private int state;
        @Node.Child private UnboxOptionNode unboxOption;
        @Node.Child private TryableLibrary tryables;

        private UnboxUnsafeNodeGen() {
        }

        @Override
        public Object execute(Object tryable) {
            // Besides state, both children are checked for null, so the helper never receives a
            // child that is not yet stored.
            if (state != 0) {
                {
                    UnboxOptionNode unboxOptionNode__ = this.unboxOption;
                    if (unboxOptionNode__ != null) {
                        TryableLibrary tryableLibrary__ = this.tryables;
                        if (tryableLibrary__ != null) {
                            return UnboxUnsafeNode.unboxUnsafe(tryable, unboxOptionNode__, tryableLibrary__);
                        }
                    }
                }
            }
            // Invalidates compiled code before the first specialization changes the
            // compilation-final state.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(tryable);
        }

        /**
         * Creates both children, stores each one behind a fence, sets bit 0 last and then runs the
         * helper with the new children.
         */
        private Object executeAndSpecialize(Object tryable) {
            int state = this.state;
            {
                UnboxOptionNode unboxOptionNode__2;
                TryableLibrary tryableLibrary__2;
                {
                    // insert adopts the child, making this node its parent.
                    unboxOptionNode__2 = insert(UnboxOptionNodeGen.create());
                    Objects.requireNonNull(unboxOptionNode__2, "Specialization 'unboxUnsafe(Object, UnboxOptionNode, TryableLibrary)' cache 'unboxOption' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The store-store fence orders the child's initialization before the field
                    // write, so a thread reading the field sees a fully built node.
                    VarHandle.storeStoreFence();
                    this.unboxOption = unboxOptionNode__2;
                }
                {
                    // createDispatched(1) makes a library that dispatches on the receiver and
                    // specializes for one receiver type before going generic.
                    tryableLibrary__2 = insert((TryableLibrary) TRYABLE_LIBRARY.createDispatched(1));
                    Objects.requireNonNull(tryableLibrary__2, "Specialization 'unboxUnsafe(Object, UnboxOptionNode, TryableLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.tryables = tryableLibrary__2;
                    // State is set only after both children are stored, matching the null checks
                    // on the fast path.
                    this.state = state = state | 0b1 /* add-state_0 inline[0] */;
                }
                return UnboxUnsafeNode.unboxUnsafe(tryable, unboxOptionNode__2, tryableLibrary__2);
            }
        }

        @Override
        public NodeCost getCost() {
            // There is a single case, so any nonzero state is monomorphic.
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static UnboxUnsafeNode create() {
            return new UnboxUnsafeNodeGen();
        }

        @NeverDefault
        public static UnboxUnsafeNode getUncached() {
            return UNCACHED;
        }

        @DenyReplace
        @GeneratedBy(UnboxUnsafeNode.class)
        private static final class Uncached extends UnboxUnsafeNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(Object tryable) {
                // Uses the shared uncached option-unbox node and uncached library on each call
                // instead of stored children.
                return UnboxUnsafeNode.unboxUnsafe(tryable, UnboxOptionNodeGen.getUncached(), TRYABLE_LIBRARY.getUncached());
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Same structure as the unsafe unbox node, with children created on first call, but delegating
     * to UnboxNode.unbox.
     */
    @GeneratedBy(UnboxNode.class)
    public static final class UnboxNodeGen extends UnboxNode {

        private static final Uncached UNCACHED = new Uncached();

        @CompilerDirectives.CompilationFinal private int state;
        @Node.Child private UnboxOptionNode unboxOption;
        @Node.Child private TryableLibrary tryables;

        private UnboxNodeGen() {
        }

        @Override
        public Object execute(Object tryable) {
            // Fast path needs bit 0 and both stored children; otherwise the call specializes.
            if (state != 0) {
                {
                    UnboxOptionNode unboxOptionNode__ = this.unboxOption;
                    if (unboxOptionNode__ != null) {
                        TryableLibrary tryableLibrary__ = this.tryables;
                        if (tryableLibrary__ != null) {
                            return UnboxNode.unbox(tryable, unboxOptionNode__, tryableLibrary__);
                        }
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(tryable);
        }

        private Object executeAndSpecialize(Object tryable) {
            int state = this.state;
            {
                UnboxOptionNode unboxOptionNode__2;
                TryableLibrary tryableLibrary__2;
                {
                    // Child option-unbox node, adopted into this node and published behind a
                    // fence.
                    unboxOptionNode__2 = insert(UnboxOptionNodeGen.create());
                    Objects.requireNonNull(unboxOptionNode__2, "Specialization 'unbox(Object, UnboxOptionNode, TryableLibrary)' cache 'unboxOption' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.unboxOption = unboxOptionNode__2;
                }
                {
                    // Tryable library dispatching on the receiver with a limit of one type.
                    tryableLibrary__2 = insert((TryableLibrary) TRYABLE_LIBRARY.createDispatched(1));
                    Objects.requireNonNull(tryableLibrary__2, "Specialization 'unbox(Object, UnboxOptionNode, TryableLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.tryables = tryableLibrary__2;
                    // Set last, after both children are visible.
                    this.state = state = state | 0b1 /* add-state_0 inline[0] */;
                }
                return UnboxNode.unbox(tryable, unboxOptionNode__2, tryableLibrary__2);
            }
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static UnboxNode create() {
            return new UnboxNodeGen();
        }

        @NeverDefault
        public static UnboxNode getUncached() {
            return UNCACHED;
        }

        @DenyReplace
        @GeneratedBy(UnboxNode.class)
        private static final class Uncached extends UnboxNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(Object tryable) {
                // Uncached variant passes shared uncached collaborators, so it keeps no state
                // between calls.
                return UnboxNode.unbox(tryable, UnboxOptionNodeGen.getUncached(), TRYABLE_LIBRARY.getUncached());
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Creates one OptionLibrary dispatched with a limit of one on the first call and passes it
     * with the argument to UnboxOptionNode.unboxOption.
     */
    @GeneratedBy(UnboxOptionNode.class)
    public static final class UnboxOptionNodeGen extends UnboxOptionNode {

        private static final Uncached UNCACHED = new Uncached();

        @CompilerDirectives.CompilationFinal private int state;
        @Node.Child private OptionLibrary options;

        private UnboxOptionNodeGen() {
        }

        @Override
        public Object execute(Object nullable) {
            // A nonzero state with a stored library is all the fast path requires.
            if (state != 0) {
                {
                    OptionLibrary optionLibrary__ = this.options;
                    if (optionLibrary__ != null) {
                        return UnboxOptionNode.unboxOption(nullable, optionLibrary__);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(nullable);
        }

        private Object executeAndSpecialize(Object nullable) {
            int state = this.state;
            OptionLibrary optionLibrary__;
            {
                // The library is created, adopted, fenced and stored before bit 0 is set.
                optionLibrary__ = insert((OptionLibrary) OPTION_LIBRARY.createDispatched(1));
                Objects.requireNonNull(optionLibrary__, "Specialization 'unboxOption(Object, OptionLibrary)' cache 'options' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.options = optionLibrary__;
                this.state = state = state | 0b1 /* add-state_0 inline[0] */;
            }
            return UnboxOptionNode.unboxOption(nullable, optionLibrary__);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static UnboxOptionNode create() {
            return new UnboxOptionNodeGen();
        }

        @NeverDefault
        public static UnboxOptionNode getUncached() {
            return UNCACHED;
        }

        @DenyReplace
        @GeneratedBy(UnboxOptionNode.class)
        private static final class Uncached extends UnboxOptionNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(Object nullable) {
                // Resolves the generic uncached option library per call.
                return UnboxOptionNode.unboxOption(nullable, OPTION_LIBRARY.getUncached());
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Accepts only a Boolean second argument; with one, it passes both arguments, a child
     * HandleOptionPredicateNode and a TryableLibrary dispatched with a limit of two to the helper.
     */
    @GeneratedBy(HandleOptionTryablePredicateNode.class)
    public static final class HandleOptionTryablePredicateNodeGen extends HandleOptionTryablePredicateNode {

        private static final Uncached UNCACHED = new Uncached();

        @CompilerDirectives.CompilationFinal private int state;
        @Node.Child private HandleOptionPredicateNode handleOptionPredicateNode;
        @Node.Child private TryableLibrary tryables;

        private HandleOptionTryablePredicateNodeGen() {
        }

        @Override
        public Boolean execute(Object tryable, Object valueArg) {
            if (state != 0) {
                // The Boolean type test runs on every call, because the state bit alone does not
                // guarantee the argument type.
                if (valueArg instanceof Boolean) {
                    Boolean valueArg_ = (Boolean) valueArg;
                    {
                        HandleOptionPredicateNode handleOptionPredicateNode_ = this.handleOptionPredicateNode;
                        if (handleOptionPredicateNode_ != null) {
                            TryableLibrary tryableLibrary__ = this.tryables;
                            if (tryableLibrary__ != null) {
                                return HandleOptionTryablePredicateNode.handleOptionTryablePredicate(tryable, valueArg_, handleOptionPredicateNode_, tryableLibrary__);
                            }
                        }
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(tryable, valueArg);
        }

        private Boolean executeAndSpecialize(Object tryable, Object valueArg) {
            int state = this.state;
            if (valueArg instanceof Boolean) {
                Boolean valueArg_ = (Boolean) valueArg;
                {
                    HandleOptionPredicateNode handleOptionPredicateNode_2;
                    TryableLibrary tryableLibrary__2;
                    {
                        // Child predicate node for the option part, adopted and published behind a
                        // fence before use.
                        handleOptionPredicateNode_2 = insert(HandleOptionPredicateNodeGen.create());
                        Objects.requireNonNull(handleOptionPredicateNode_2, "Specialization 'handleOptionTryablePredicate(Object, Boolean, HandleOptionPredicateNode, TryableLibrary)' cache 'handleOptionPredicateNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.handleOptionPredicateNode = handleOptionPredicateNode_2;
                    }
                    {
                        // Dispatch limit two lets this library specialize for two receiver types
                        // before going generic.
                        tryableLibrary__2 = insert((TryableLibrary) TRYABLE_LIBRARY.createDispatched(2));
                        Objects.requireNonNull(tryableLibrary__2, "Specialization 'handleOptionTryablePredicate(Object, Boolean, HandleOptionPredicateNode, TryableLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.tryables = tryableLibrary__2;
                        // Bit 0 is set after both children are stored.
                        this.state = state = state | 0b1 /* add-state_0 inline[0] */;
                    }
                    return HandleOptionTryablePredicateNode.handleOptionTryablePredicate(tryable, valueArg_, handleOptionPredicateNode_2, tryableLibrary__2);
                }
            }
            // Any valueArg that is not a Boolean, null included, has no case and raises
            // UnsupportedSpecializationException; the array names no child node for either
            // argument.
            throw new UnsupportedSpecializationException(this, new Node[] {null, null}, tryable, valueArg);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static HandleOptionTryablePredicateNode create() {
            return new HandleOptionTryablePredicateNodeGen();
        }

        @NeverDefault
        public static HandleOptionTryablePredicateNode getUncached() {
            return UNCACHED;
        }

        @DenyReplace
        @GeneratedBy(HandleOptionTryablePredicateNode.class)
        private static final class Uncached extends HandleOptionTryablePredicateNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Boolean execute(Object tryable, Object valueArg) {
                if (valueArg instanceof Boolean) {
                    Boolean valueArg_ = (Boolean) valueArg;
                    // Same Boolean requirement as the cached node, with shared uncached
                    // collaborators.
                    return HandleOptionTryablePredicateNode.handleOptionTryablePredicate(tryable, valueArg_, HandleOptionPredicateNodeGen.getUncached(), TRYABLE_LIBRARY.getUncached());
                }
                throw new UnsupportedSpecializationException(this, new Node[] {null, null}, tryable, valueArg);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Creates a child GetOrElseOptionNode and a TryableLibrary dispatched with a limit of two on
     * the first call, then passes the tryable, the alternative and both children to
     * GetOrElseNode.getOrElse.
     */
    @GeneratedBy(GetOrElseNode.class)
    public static final class GetOrElseNodeGen extends GetOrElseNode {

        private static final Uncached UNCACHED = new Uncached();

        @CompilerDirectives.CompilationFinal private int state;
        @Node.Child private GetOrElseOptionNode getOrElseOption;
        @Node.Child private TryableLibrary tryables;

        private GetOrElseNodeGen() {
        }

        @Override
        public Object execute(Object tryable, Object alternative) {
            // Fast path requires bit 0 and both stored children.
            if (state != 0) {
                {
                    GetOrElseOptionNode getOrElseOptionNode__ = this.getOrElseOption;
                    if (getOrElseOptionNode__ != null) {
                        TryableLibrary tryableLibrary__ = this.tryables;
                        if (tryableLibrary__ != null) {
                            return GetOrElseNode.getOrElse(tryable, alternative, getOrElseOptionNode__, tryableLibrary__);
                        }
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(tryable, alternative);
        }

        private Object executeAndSpecialize(Object tryable, Object alternative) {
            int state = this.state;
            {
                GetOrElseOptionNode getOrElseOptionNode__2;
                TryableLibrary tryableLibrary__2;
                {
                    // Child node for the option part, adopted and fenced before being stored.
                    getOrElseOptionNode__2 = insert(GetOrElseOptionNodeGen.create());
                    Objects.requireNonNull(getOrElseOptionNode__2, "Specialization 'getOrElse(Object, Object, GetOrElseOptionNode, TryableLibrary)' cache 'getOrElseOption' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.getOrElseOption = getOrElseOptionNode__2;
                }
                {
                    // Tryable library dispatching on the receiver with a limit of two types.
                    tryableLibrary__2 = insert((TryableLibrary) TRYABLE_LIBRARY.createDispatched(2));
                    Objects.requireNonNull(tryableLibrary__2, "Specialization 'getOrElse(Object, Object, GetOrElseOptionNode, TryableLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.tryables = tryableLibrary__2;
                    this.state = state = state | 0b1 /* add-state_0 inline[0] */;
                }
                return GetOrElseNode.getOrElse(tryable, alternative, getOrElseOptionNode__2, tryableLibrary__2);
            }
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static GetOrElseNode create() {
            return new GetOrElseNodeGen();
        }

        @NeverDefault
        public static GetOrElseNode getUncached() {
            return UNCACHED;
        }

        @DenyReplace
        @GeneratedBy(GetOrElseNode.class)
        private static final class Uncached extends GetOrElseNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(Object tryable, Object alternative) {
                // Uncached path passes the shared uncached option node and uncached library on
                // each call.
                return GetOrElseNode.getOrElse(tryable, alternative, GetOrElseOptionNodeGen.getUncached(), TRYABLE_LIBRARY.getUncached());
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Creates one OptionLibrary dispatched with a limit of two, stored in nullables, and passes it
     * with both arguments to GetOrElseOptionNode.getOrElse.
     */
    @GeneratedBy(GetOrElseOptionNode.class)
    public static final class GetOrElseOptionNodeGen extends GetOrElseOptionNode {

        private static final Uncached UNCACHED = new Uncached();

        @CompilerDirectives.CompilationFinal private int state;
        /**
         * Stays null until the first call stores it; the fast path checks for that.
         */
        @Node.Child private OptionLibrary nullables;

        private GetOrElseOptionNodeGen() {
        }

        @Override
        public Object execute(Object nullable, Object alternative) {
            if (state != 0) {
                {
                    OptionLibrary optionLibrary__ = this.nullables;
                    if (optionLibrary__ != null) {
                        return GetOrElseOptionNode.getOrElse(nullable, alternative, optionLibrary__);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(nullable, alternative);
        }

        private Object executeAndSpecialize(Object nullable, Object alternative) {
            int state = this.state;
            OptionLibrary optionLibrary__;
            {
                // The library is adopted, fenced and stored before bit 0 is set.
                optionLibrary__ = insert((OptionLibrary) OPTION_LIBRARY.createDispatched(2));
                Objects.requireNonNull(optionLibrary__, "Specialization 'getOrElse(Object, Object, OptionLibrary)' cache 'nullables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.nullables = optionLibrary__;
                this.state = state = state | 0b1 /* add-state_0 inline[0] */;
            }
            return GetOrElseOptionNode.getOrElse(nullable, alternative, optionLibrary__);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static GetOrElseOptionNode create() {
            return new GetOrElseOptionNodeGen();
        }

        @NeverDefault
        public static GetOrElseOptionNode getUncached() {
            return UNCACHED;
        }

        @DenyReplace
        @GeneratedBy(GetOrElseOptionNode.class)
        private static final class Uncached extends GetOrElseOptionNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(Object nullable, Object alternative) {
                return GetOrElseOptionNode.getOrElse(nullable, alternative, OPTION_LIBRARY.getUncached());
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * valueArg is already typed Boolean here, so no type guard is needed; one OptionLibrary
     * dispatched with a limit of one is created on the first call.
     */
    @GeneratedBy(HandleOptionPredicateNode.class)
    public static final class HandleOptionPredicateNodeGen extends HandleOptionPredicateNode {

        private static final Uncached UNCACHED = new Uncached();

        @CompilerDirectives.CompilationFinal private int state;
        @Node.Child private OptionLibrary options;

        private HandleOptionPredicateNodeGen() {
        }

        @Override
        public Boolean execute(Object nullable, Boolean valueArg) {
            if (state != 0) {
                {
                    OptionLibrary optionLibrary__ = this.options;
                    if (optionLibrary__ != null) {
                        // Passes the nullable, the Boolean and the stored library to the static
                        // helper.
                        return HandleOptionPredicateNode.handleOptionPredicate(nullable, valueArg, optionLibrary__);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(nullable, valueArg);
        }

        private Boolean executeAndSpecialize(Object nullable, Boolean valueArg) {
            int state = this.state;
            OptionLibrary optionLibrary__;
            {
                // Created, adopted and fenced before it is stored and bit 0 is set.
                optionLibrary__ = insert((OptionLibrary) OPTION_LIBRARY.createDispatched(1));
                Objects.requireNonNull(optionLibrary__, "Specialization 'handleOptionPredicate(Object, Boolean, OptionLibrary)' cache 'options' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.options = optionLibrary__;
                this.state = state = state | 0b1 /* add-state_0 inline[0] */;
            }
            return HandleOptionPredicateNode.handleOptionPredicate(nullable, valueArg, optionLibrary__);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static HandleOptionPredicateNode create() {
            return new HandleOptionPredicateNodeGen();
        }

        @NeverDefault
        public static HandleOptionPredicateNode getUncached() {
            return UNCACHED;
        }

        @DenyReplace
        @GeneratedBy(HandleOptionPredicateNode.class)
        private static final class Uncached extends HandleOptionPredicateNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            public Boolean execute(Object nullable, Boolean valueArg) {
                // Uses the generic uncached option library on each call.
                return HandleOptionPredicateNode.handleOptionPredicate(nullable, valueArg, OPTION_LIBRARY.getUncached());
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Resolved once when the class loads and shared by every node above, both for creating cached
     * libraries and for uncached lookups.
     */
    private static final LibraryFactory<OptionLibrary> OPTION_LIBRARY = LibraryFactory.resolve(OptionLibrary.class);

    /**
     * Same role as the option factory, for tryable receivers.
     */
    private static final LibraryFactory<TryableLibrary> TRYABLE_LIBRARY = LibraryFactory.resolve(TryableLibrary.class);
}
