/*
 * Four node classes run record operations by calling the inherited exec method with the helper
 * that operation needs. WriteIndexNodeGen, AddByKeyNodeGen and ReadIndexNodeGen pass exec a
 * DynamicObjectLibrary for record.values. They keep a chain of up to three cached libraries, each
 * created for a values object seen earlier. A values object that none of them accepts switches the
 * node to a mode that fetches an uncached library behind a TruffleBoundary on every call.
 * ReadByKeyNodeGen instead creates one ReadIndexNode child on first use and passes it to exec.
 * Each class also has a shared, non-adoptable Uncached variant for callers outside a node tree.
 */
package raw.runtime.truffle.runtime.record;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.object.DynamicObjectLibrary;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

/**
 * Holds the node classes and the one DynamicObjectLibrary factory at the end of the file that
 * three of them share.
 */
@GeneratedBy(RecordNodes.class)
public final class RecordNodesFactory {

    /**
     * Dispatch runs in two phases: execute tries the current specializations, and
     * executeAndSpecialize adds one when none fits.
     */
    @GeneratedBy(RecordNodes.WriteIndexNode.class)
    public static final class WriteIndexNodeGen extends RecordNodes.WriteIndexNode {

        /**
         * Field handle over exec0_cache giving volatile reads and compareAndSet, so two threads
         * specializing at once cannot silently overwrite each other's chain head.
         */
        static final InlineSupport.ReferenceField<WriteIndexNodeGen.Exec0Data> EXEC0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "exec0_cache", WriteIndexNodeGen.Exec0Data.class);
        /**
         * Shared instance handed out by getUncached; it keeps no state, so one object serves every
         * caller.
         */
        private static final WriteIndexNodeGen.Uncached UNCACHED = new WriteIndexNodeGen.Uncached();

        /**
         * Head of a singly linked list of Exec0Data entries. Each new entry takes the old head as
         * its next_, so the most recently added library is tried first.
         */
        @Node.Child @InlineSupport.UnsafeAccessedField private WriteIndexNodeGen.Exec0Data exec0_cache;
        /**
         * Bit 0 means the cached chain is in use and bit 1 means uncached-library mode; 0 means
         * nothing has run yet. Compiled code treats this field as a constant, so changing it needs
         * the invalidation done before executeAndSpecialize.
         */
        @CompilerDirectives.CompilationFinal private int state_0_;

        private WriteIndexNodeGen() {
        }

        @Override
        @ExplodeLoop
        public void execute(RecordObject record, int index, String field, Object value) {
          // Read once into a local so every test below sees the same bits, even if another thread
          // changes the field meanwhile.
          int state_0 = state_0_;
          if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-state_0 exec(RecordObject, int, String, Object, DynamicObjectLibrary[]) */) {
              WriteIndexNodeGen.Exec0Data s0_ = this.exec0_cache;
              // The walk is unrolled in compiled code, which is why the chain is capped at three
              // entries. The first entry whose library accepts record.values is used.
              while (s0_ != null) {
                if ((s0_.valuesLibrary_.accepts(record.values))) {
                    {
                      exec(record, index, field, value, s0_.valuesLibrary_);
                      return;
                    }
                }
                s0_ = s0_.next_;
              }
            }
            // In uncached mode every call goes through exec1Boundary, because fetching an uncached
            // library must stay out of compiled code.
            if ((state_0 & 0b10) != 0 /* is-state_0 exec(RecordObject, int, String, Object, DynamicObjectLibrary) */) {
              exec1Boundary(state_0, record, index, field, value);
              return;
            }
          }
          // Reached when the node is fresh or no cached library accepts record.values. Compiled
          // code is discarded before the state and the chain change.
          CompilerDirectives.transferToInterpreterAndInvalidate();
          executeAndSpecialize(record, index, field, value);
        }

        /**
         * Keeps the per-call uncached library lookup and the exec call behind a compilation
         * boundary.
         */
        @CompilerDirectives.TruffleBoundary
        private void exec1Boundary(int state_0, RecordObject record, int index, String field,
            Object value) {
          exec(record, index, field, value, (DynamicObjectLibrary) RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values));
        }

        private void executeAndSpecialize(RecordObject record, int index, String field,
            Object value) {
          int state_0 = state_0_;
          // Once bit 1 is set the chain is never extended again; control goes straight to the
          // uncached path below.
          if ((state_0 & 0b10) == 0 /* only-active exec(RecordObject, int, String, Object, DynamicObjectLibrary) */) {
            while (true) {
              int exec0_cacheCount = 0;
              // The volatile read picks up entries added by other threads since the fast path last
              // looked.
              WriteIndexNodeGen.Exec0Data s0_ = EXEC0_CACHE_UPDATER.getVolatile(this);
              WriteIndexNodeGen.Exec0Data s0_original = s0_;
              while (s0_ != null) {
                // A matching entry may already exist if another thread added it, or if the fast
                // path ran on stale state; it is reused instead of being duplicated.
                if ((s0_.valuesLibrary_.accepts(record.values))) {
                  break;
                }
                exec0_cacheCount++;
                s0_ = s0_.next_;
              }
              // The limit allows entries to be added when the count is 0, 1 or 2, so at most three
              // exist. A fourth unaccepted values object finds count 3, skips this block and falls
              // through to uncached mode.
              if (s0_ == null && exec0_cacheCount < (3)) {
                // The new entry is adopted as a child of this node and links the head seen at the
                // start of the scan, not a newer one.
                s0_ = this.insert(new WriteIndexNodeGen.Exec0Data(s0_original));
                // The library is created for this exact values object, so it accepts record.values
                // on the exec call below. It is adopted by the entry that holds it.
                DynamicObjectLibrary valuesLibrary__ = s0_.insert((DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.create(record.values)));
                Objects.requireNonNull(valuesLibrary__, "Specialization 'exec(RecordObject, int, String, Object, DynamicObjectLibrary)' cache 'valuesLibrary' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                s0_.valuesLibrary_ = valuesLibrary__;
                // another thread changed the cache in the meantime: retry
                if (!EXEC0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                  // On retry the scan starts again from the fresh head. The entry built here is
                  // dropped, and the count is recomputed so the three-entry limit still holds.
                  continue;
                }
                // Bit 0 is set only after the entry is published, so the fast path never sees the
                // flag without a reachable entry.
                state_0_ = state_0 = state_0 | 0b1;
              }
              // s0_ is non-null when an entry was found or added; it is null only when the limit
              // was reached, and then the loop breaks into uncached mode.
              if (s0_ != null) {
                  {
                    exec(record, index, field, value, s0_.valuesLibrary_);
                    return;
                  }
              }
              break;
            }
          }
          {
            // Uncached mode: one general-purpose library is fetched for the current values object;
            // later calls fetch their own through exec1Boundary.
            DynamicObjectLibrary valuesLibrary__ = (DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values));
            // Clearing the chain releases the cached libraries; bit 0 is cleared on the next line,
            // so the fast path stops walking the chain.
            this.exec0_cache = null;
            // Clears bit 0 and sets bit 1. For example, state 0b01 gives 0b01 & 0xfffffffe = 0,
            // then 0 | 0b10 = 0b10.
            state_0_ = state_0 = state_0 & 0xfffffffe | 0b10;
            exec(record, index, field, value, valuesLibrary__);
            return;
          }
        }

        /**
         * Information for statistics and assertions.
         *
         * @return {@link NodeCost} instance.
         */
        @Override
        @SuppressWarnings("static-method")
        public NodeCost getCost() {
          int state_0 = this.state_0_;
          if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
          } else {
            // x & (x - 1) is zero only when a single bit is set. For example, 0b10 & 0b01 = 0
            // counts as single, while 0b11 & 0b10 = 0b10 does not.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-state_0 */) {
              WriteIndexNodeGen.Exec0Data s0_ = this.exec0_cache;
              // A single flag is reported as monomorphic only if the chain holds at most one
              // entry. Uncached mode has a null chain, so it also lands here.
              if (s0_ == null || s0_.next_ == null) {
                return NodeCost.MONOMORPHIC;
              }
            }
            // Reached for two or more cached libraries, or when both flags are set.
            return NodeCost.POLYMORPHIC;
          }
        }

        /**
         * A fresh node starts with state 0 and reports UNINITIALIZED until its first execute.
         */
        @NeverDefault
        public static RecordNodes.WriteIndexNode create() {
          return new WriteIndexNodeGen();
        }

        @NeverDefault
        public static RecordNodes.WriteIndexNode getUncached() {
          return WriteIndexNodeGen.UNCACHED;
        }

        /**
         * One cache entry: a library bound to values objects it accepts, plus a link to the next
         * entry. It cannot be replaced in the tree, and it reports cost NONE so the parent's cost
         * covers it.
         */
        @GeneratedBy(RecordNodes.WriteIndexNode.class)
        @DenyReplace
        private static final class Exec0Data extends Node implements DSLSupport.SpecializationDataNode {

          @Child WriteIndexNodeGen.Exec0Data next_;
          @Child DynamicObjectLibrary valuesLibrary_;

          Exec0Data(WriteIndexNodeGen.Exec0Data next_) {
            this.next_ = next_;
          }

          public NodeCost getCost() {
            return NodeCost.NONE;
          }

        }
          /**
           * Fetches an uncached library on every call, behind a boundary. It refuses adoption, so
           * the single shared instance is never inserted into a node tree.
           */
          @GeneratedBy(RecordNodes.WriteIndexNode.class)
          @DenyReplace
          private static final class Uncached extends RecordNodes.WriteIndexNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            public void execute(RecordObject record, int index, String field, Object value) {
              {
                exec(record, index, field, value, (DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values)));
                return;
              }
            }

            /**
             * Information for statistics and assertions.
             *
             * @return {@link NodeCost} instance.
             */
            public NodeCost getCost() {
              return NodeCost.MEGAMORPHIC;
            }

            public boolean isAdoptable() {
              return false;
            }
          }

    }

    /**
     * Uses the same cache scheme as WriteIndexNodeGen, applied to exec(record, key, value,
     * library).
     */
    @GeneratedBy(RecordNodes.AddByKeyNode.class)
    public static final class AddByKeyNodeGen extends RecordNodes.AddByKeyNode {

        /**
         * Compare-and-set handle for this class's own exec0_cache; each class needs its own
         * because the field is declared separately.
         */
        static final InlineSupport.ReferenceField<AddByKeyNodeGen.Exec0Data> EXEC0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "exec0_cache", AddByKeyNodeGen.Exec0Data.class);
        private static final AddByKeyNodeGen.Uncached UNCACHED = new AddByKeyNodeGen.Uncached();

        @Node.Child @InlineSupport.UnsafeAccessedField private AddByKeyNodeGen.Exec0Data exec0_cache;
        @CompilerDirectives.CompilationFinal private int state_0_;

        private AddByKeyNodeGen() {
        }

        @Override
        @ExplodeLoop
        public void execute(RecordObject record, String key, Object value) {
          int state_0 = state_0_;
          if (state_0 != 0 /* is-active */) {
            // The cached libraries are tried in most-recent-first order; a match calls exec and
            // returns without touching state.
            if ((state_0 & 0b1) != 0 /* is-state_0 exec(RecordObject, String, Object, DynamicObjectLibrary[]) */) {
              AddByKeyNodeGen.Exec0Data s0_ = this.exec0_cache;
              while (s0_ != null) {
                if ((s0_.valuesLibrary_.accepts(record.values))) {
                    {
                      exec(record, key, value, s0_.valuesLibrary_);
                      return;
                    }
                }
                s0_ = s0_.next_;
              }
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 exec(RecordObject, String, Object, DynamicObjectLibrary) */) {
              exec1Boundary(state_0, record, key, value);
              return;
            }
          }
          // Nothing matched: compiled code for this node is dropped before the cache or the flags
          // change.
          CompilerDirectives.transferToInterpreterAndInvalidate();
          executeAndSpecialize(record, key, value);
        }

        @CompilerDirectives.TruffleBoundary
        private void exec1Boundary(int state_0, RecordObject record, String key, Object value) {
          exec(record, key, value, (DynamicObjectLibrary) RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values));
        }

        private void executeAndSpecialize(RecordObject record, String key, Object value) {
          int state_0 = state_0_;
          if ((state_0 & 0b10) == 0 /* only-active exec(RecordObject, String, Object, DynamicObjectLibrary) */) {
            while (true) {
              int exec0_cacheCount = 0;
              AddByKeyNodeGen.Exec0Data s0_ = EXEC0_CACHE_UPDATER.getVolatile(this);
              AddByKeyNodeGen.Exec0Data s0_original = s0_;
              while (s0_ != null) {
                if ((s0_.valuesLibrary_.accepts(record.values))) {
                  break;
                }
                exec0_cacheCount++;
                s0_ = s0_.next_;
              }
              // Same three-entry limit: with entries A, B and C, a values object none of them
              // accepts gives count 3, and the node moves to uncached mode.
              if (s0_ == null && exec0_cacheCount < (3)) {
                s0_ = this.insert(new AddByKeyNodeGen.Exec0Data(s0_original));
                DynamicObjectLibrary valuesLibrary__ = s0_.insert((DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.create(record.values)));
                Objects.requireNonNull(valuesLibrary__, "Specialization 'exec(RecordObject, String, Object, DynamicObjectLibrary)' cache 'valuesLibrary' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                s0_.valuesLibrary_ = valuesLibrary__;
                // another thread changed the cache in the meantime: retry
                if (!EXEC0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                  // A lost race discards the entry just built and rescans from the winner's head.
                  continue;
                }
                state_0_ = state_0 = state_0 | 0b1;
              }
              if (s0_ != null) {
                  {
                    // Uses either the matching entry or the one just published, so a first call is
                    // served on the slow path without running execute again.
                    exec(record, key, value, s0_.valuesLibrary_);
                    return;
                  }
              }
              break;
            }
          }
          {
            DynamicObjectLibrary valuesLibrary__ = (DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values));
            this.exec0_cache = null;
            // Once set, the fast path only takes exec1Boundary, and executeAndSpecialize skips the
            // cache loop on any later miss.
            state_0_ = state_0 = state_0 & 0xfffffffe | 0b10;
            exec(record, key, value, valuesLibrary__);
            return;
          }
        }

        /**
         * Information for statistics and assertions.
         *
         * @return {@link NodeCost} instance.
         */
        @Override
        @SuppressWarnings("static-method")
        public NodeCost getCost() {
          int state_0 = this.state_0_;
          if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
          } else {
            // Same single-bit test as in WriteIndexNodeGen, combined with the chain length.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-state_0 */) {
              AddByKeyNodeGen.Exec0Data s0_ = this.exec0_cache;
              if (s0_ == null || s0_.next_ == null) {
                return NodeCost.MONOMORPHIC;
              }
            }
            return NodeCost.POLYMORPHIC;
          }
        }

        @NeverDefault
        public static RecordNodes.AddByKeyNode create() {
          return new AddByKeyNodeGen();
        }

        @NeverDefault
        public static RecordNodes.AddByKeyNode getUncached() {
          return AddByKeyNodeGen.UNCACHED;
        }

        @GeneratedBy(RecordNodes.AddByKeyNode.class)
        @DenyReplace
        private static final class Exec0Data extends Node implements DSLSupport.SpecializationDataNode {

          @Child AddByKeyNodeGen.Exec0Data next_;
          @Child DynamicObjectLibrary valuesLibrary_;

          Exec0Data(AddByKeyNodeGen.Exec0Data next_) {
            this.next_ = next_;
          }

          public NodeCost getCost() {
            return NodeCost.NONE;
          }

        }
          /**
           * Shared non-adoptable instance that fetches an uncached library for each call.
           */
          @GeneratedBy(RecordNodes.AddByKeyNode.class)
          @DenyReplace
          private static final class Uncached extends RecordNodes.AddByKeyNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            public void execute(RecordObject record, String key, Object value) {
              {
                exec(record, key, value, (DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values)));
                return;
              }
            }

            /**
             * Information for statistics and assertions.
             *
             * @return {@link NodeCost} instance.
             */
            public NodeCost getCost() {
              return NodeCost.MEGAMORPHIC;
            }

            public boolean isAdoptable() {
              return false;
            }
          }

    }

    /**
     * Has one specialization: on first use a ReadIndexNode child is created and kept, and every
     * call passes it to exec along with the record and field.
     */
    @GeneratedBy(RecordNodes.ReadByKeyNode.class)
    public static final class ReadByKeyNodeGen extends RecordNodes.ReadByKeyNode {

        private static final ReadByKeyNodeGen.Uncached UNCACHED = new ReadByKeyNodeGen.Uncached();

        /**
         * Stays null until the first execute; the fast path checks it as well as the state bit.
         */
        @Node.Child private RecordNodes.ReadIndexNode readIdx_;
        @CompilerDirectives.CompilationFinal private int state_0_;

        private ReadByKeyNodeGen() {
        }

        @Override
        public Object execute(RecordObject record, String field) {
          int state_0 = state_0_;
          // Both the state bit and a non-null child are required. A thread that sees the bit
          // before the child write falls to the slow path instead of passing null to exec.
          if (state_0 != 0) {
            RecordNodes.ReadIndexNode readIdx__ = this.readIdx_;
            if (readIdx__ != null) {
                return exec(record, field, readIdx__);
            }
          }
          CompilerDirectives.transferToInterpreterAndInvalidate();
          return executeAndSpecialize(record, field);
        }

        private Object executeAndSpecialize(RecordObject record, String field) {
          int state_0 = state_0_;
          // The new ReadIndexNode is adopted as this node's child so it joins the tree and can
          // specialize on its own.
          RecordNodes.ReadIndexNode readIdx__ = (this.insert(ReadIndexNodeGen.create()));
          Objects.requireNonNull(readIdx__, "Specialization 'exec(RecordObject, String, ReadIndexNode)' cache 'readIdx' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          // The fence makes the child's construction visible before the field write that publishes
          // it, so another thread reading readIdx_ never sees a half-built node.
          VarHandle.storeStoreFence();
          this.readIdx_ = readIdx__;
          // Setting the bit after the child is stored keeps the order the fast path relies on.
          state_0_ = state_0 = state_0 | 0b1;
          return exec(record, field, readIdx__);
        }

        /**
         * Information for statistics and assertions.
         *
         * @return {@link NodeCost} instance.
         */
        @Override
        @SuppressWarnings("static-method")
        public NodeCost getCost() {
          // With one specialization and no chain, the only possible answers are uninitialized or
          // monomorphic.
          if (state_0_ == 0) {
            return NodeCost.UNINITIALIZED;
          } else {
            return NodeCost.MONOMORPHIC;
          }
        }

        @NeverDefault
        public static RecordNodes.ReadByKeyNode create() {
          return new ReadByKeyNodeGen();
        }

        @NeverDefault
        public static RecordNodes.ReadByKeyNode getUncached() {
          return ReadByKeyNodeGen.UNCACHED;
        }

        @GeneratedBy(RecordNodes.ReadByKeyNode.class)
        @DenyReplace
        private static final class Uncached extends RecordNodes.ReadByKeyNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(RecordObject record, String field) {
                // The uncached ReadIndexNode singleton is passed in, so the whole call stays
                // uncached and allocates no nodes.
                return exec(record, field, ReadIndexNodeGen.getUncached());
            }

            /**
             * Information for statistics and assertions.
             *
             * @return {@link NodeCost} instance.
             */
            public NodeCost getCost() {
              return NodeCost.MEGAMORPHIC;
            }

            public boolean isAdoptable() {
              return false;
            }
          }

    }

    /**
     * Same cache scheme as WriteIndexNodeGen, except that exec returns a value, which is returned
     * on every path.
     */
    @GeneratedBy(RecordNodes.ReadIndexNode.class)
    public static final class ReadIndexNodeGen extends RecordNodes.ReadIndexNode {

        static final InlineSupport.ReferenceField<ReadIndexNodeGen.Exec0Data> EXEC0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "exec0_cache", ReadIndexNodeGen.Exec0Data.class);
        private static final ReadIndexNodeGen.Uncached UNCACHED = new ReadIndexNodeGen.Uncached();

        @Node.Child @InlineSupport.UnsafeAccessedField private ReadIndexNodeGen.Exec0Data exec0_cache;
        @CompilerDirectives.CompilationFinal private int state_0_;

        private ReadIndexNodeGen() {
        }

        @Override
        @ExplodeLoop
        public Object execute(RecordObject record, int index) {
          int state_0 = state_0_;
          if (state_0 != 0 /* is-active */) {
            // Each cached library is tried against record.values. A hit returns exec's result at
            // once; a miss moves to the next entry or, after the last one, to the checks below.
            if ((state_0 & 0b1) != 0 /* is-state_0 exec(RecordObject, int, DynamicObjectLibrary[]) */) {
              ReadIndexNodeGen.Exec0Data s0_ = this.exec0_cache;
              while (s0_ != null) {
                if ((s0_.valuesLibrary_.accepts(record.values))) {
                    return exec(record, index, s0_.valuesLibrary_);
                }
                s0_ = s0_.next_;
              }
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 exec(RecordObject, int, DynamicObjectLibrary) */) {
              // Uncached mode returns whatever exec produces with a library fetched at the
              // boundary.
              return exec1Boundary(state_0, record, index);
            }
          }
          CompilerDirectives.transferToInterpreterAndInvalidate();
          return executeAndSpecialize(record, index);
        }

        @CompilerDirectives.TruffleBoundary
        private Object exec1Boundary(int state_0, RecordObject record, int index) {
          return exec(record, index, (DynamicObjectLibrary) RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values));
        }

        private Object executeAndSpecialize(RecordObject record, int index) {
          int state_0 = state_0_;
          if ((state_0 & 0b10) == 0 /* only-active exec(RecordObject, int, DynamicObjectLibrary) */) {
            while (true) {
              int exec0_cacheCount = 0;
              ReadIndexNodeGen.Exec0Data s0_ = EXEC0_CACHE_UPDATER.getVolatile(this);
              ReadIndexNodeGen.Exec0Data s0_original = s0_;
              while (s0_ != null) {
                if ((s0_.valuesLibrary_.accepts(record.values))) {
                  break;
                }
                exec0_cacheCount++;
                s0_ = s0_.next_;
              }
              // With one entry already cached, a second unaccepted values object gives count 1,
              // which is under 3, so a second entry is pushed in front of the first.
              if (s0_ == null && exec0_cacheCount < (3)) {
                s0_ = this.insert(new ReadIndexNodeGen.Exec0Data(s0_original));
                DynamicObjectLibrary valuesLibrary__ = s0_.insert((DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.create(record.values)));
                Objects.requireNonNull(valuesLibrary__, "Specialization 'exec(RecordObject, int, DynamicObjectLibrary)' cache 'valuesLibrary' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                s0_.valuesLibrary_ = valuesLibrary__;
                // another thread changed the cache in the meantime: retry
                if (!EXEC0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                  continue;
                }
                state_0_ = state_0 = state_0 | 0b1;
              }
              if (s0_ != null) {
                  // Returns the result of the first call through the entry that was matched or
                  // just added.
                  return exec(record, index, s0_.valuesLibrary_);
              }
              break;
            }
          }
          {
            DynamicObjectLibrary valuesLibrary__ = (DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values));
            this.exec0_cache = null;
            // Clears bit 0 and sets bit 1, so a later getCost sees one bit and a null chain and
            // reports MONOMORPHIC.
            state_0_ = state_0 = state_0 & 0xfffffffe | 0b10;
            return exec(record, index, valuesLibrary__);
          }
        }

        /**
         * Information for statistics and assertions.
         *
         * @return {@link NodeCost} instance.
         */
        @Override
        @SuppressWarnings("static-method")
        public NodeCost getCost() {
          int state_0 = this.state_0_;
          if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
          } else {
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-state_0 */) {
              ReadIndexNodeGen.Exec0Data s0_ = this.exec0_cache;
              if (s0_ == null || s0_.next_ == null) {
                return NodeCost.MONOMORPHIC;
              }
            }
            return NodeCost.POLYMORPHIC;
          }
        }

        @NeverDefault
        public static RecordNodes.ReadIndexNode create() {
          return new ReadIndexNodeGen();
        }

        @NeverDefault
        public static RecordNodes.ReadIndexNode getUncached() {
          return ReadIndexNodeGen.UNCACHED;
        }

        @GeneratedBy(RecordNodes.ReadIndexNode.class)
        @DenyReplace
        private static final class Exec0Data extends Node implements DSLSupport.SpecializationDataNode {

          @Child ReadIndexNodeGen.Exec0Data next_;
          @Child DynamicObjectLibrary valuesLibrary_;

          Exec0Data(ReadIndexNodeGen.Exec0Data next_) {
            this.next_ = next_;
          }

          public NodeCost getCost() {
            return NodeCost.NONE;
          }

        }
          @GeneratedBy(RecordNodes.ReadIndexNode.class)
          @DenyReplace
          private static final class Uncached extends RecordNodes.ReadIndexNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(RecordObject record, int index) {
              {
                return exec(record, index, (DynamicObjectLibrary) (RecordNodesFactory.DYNAMIC_OBJECT_LIBRARY_.getUncached(record.values)));
              }
            }

            /**
             * Information for statistics and assertions.
             *
             * @return {@link NodeCost} instance.
             */
            public NodeCost getCost() {
              // The shared variant always reports the most general cost, since it never
              // specializes.
              return NodeCost.MEGAMORPHIC;
            }

            public boolean isAdoptable() {
              return false;
            }
          }

    }

      /**
       * Resolved once and shared by the three library-based node classes. create returns a library
       * cached for the given receiver, and getUncached returns one that works for any receiver, at
       * a higher cost per call.
       */
      private static final LibraryFactory<DynamicObjectLibrary> DYNAMIC_OBJECT_LIBRARY_ = LibraryFactory.resolve(DynamicObjectLibrary.class);
}
