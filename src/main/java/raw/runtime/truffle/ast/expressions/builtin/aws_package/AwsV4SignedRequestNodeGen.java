/*
 * Wraps the inherited doRequest operation in a self-specializing node that evaluates eleven child
 * expressions and forwards them with three cached library instances. Each execution goes through
 * executeGeneric, which evaluates every child in a fixed order and takes a fast path only when the
 * single state bit is set, all nine leading values are Strings and every cached library field is
 * populated. In any other case control leaves compiled code and goes to executeAndSpecialize,
 * which checks the types again, creates and installs the libraries, sets the state bit and then
 * calls doRequest. If those checks fail, an UnsupportedSpecializationException is thrown. The
 * urlParams and headers values are passed through untyped, so any object is accepted for those two
 * positions.
 */
package raw.runtime.truffle.ast.expressions.builtin.aws_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.primitives.LocationObject;

/**
 * The superclass supplies doRequest. This subclass only selects and caches the arguments that
 * doRequest needs.
 */
@GeneratedBy(AwsV4SignedRequestNode.class)
public final class AwsV4SignedRequestNodeGen extends AwsV4SignedRequestNode {

    /**
     * Resolved once per class and shared by every instance. It is used only to create the
     * dispatched list library for each node.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);

    /**
     * Shared factory for the record library. A dispatched instance is created per node when the
     * node specializes.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    /**
     * Child expressions are evaluated in this order on every execution. The parameter order of
     * doRequest follows the same order, with the two list values last.
     */
    private @Child ExpressionNode key_;
    private @Child ExpressionNode secretKey_;
    private @Child ExpressionNode service_;
    private @Child ExpressionNode region_;
    private @Child ExpressionNode sessionToken_;
    private @Child ExpressionNode path_;
    private @Child ExpressionNode method_;
    private @Child ExpressionNode host_;
    private @Child ExpressionNode bodyString_;
    private @Child ExpressionNode urlParams_;
    private @Child ExpressionNode headers_;

    /**
     * Bit 0b1 means doRequest has been activated and its three caches are installed.
     * CompilationFinal lets compiled code treat the value as constant, so any change to it must be
     * preceded by invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    /**
     * The three library caches stay null until the first successful specialization. The fast path
     * tests them before use, so a node that has not been specialized never dereferences them.
     */
    @Child private ListLibrary urlParamsLists_;
    @Child private ListLibrary headersLists_;
    @Child private InteropLibrary records_;

    private AwsV4SignedRequestNodeGen(ExpressionNode key_, ExpressionNode secretKey_, ExpressionNode service_,
            ExpressionNode region_, ExpressionNode sessionToken_, ExpressionNode path_, ExpressionNode method_,
            ExpressionNode host_, ExpressionNode bodyString_, ExpressionNode urlParams_, ExpressionNode headers_) {
        this.key_ = key_;
        this.secretKey_ = secretKey_;
        this.service_ = service_;
        this.region_ = region_;
        this.sessionToken_ = sessionToken_;
        this.path_ = path_;
        this.method_ = method_;
        this.host_ = host_;
        this.bodyString_ = bodyString_;
        this.urlParams_ = urlParams_;
        this.headers_ = headers_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        // The state is read once into a local so that every check in this call sees the same
        // value.
        int state_0_ = this.state_0_;
        // Every child is evaluated before any type test. A child's side effects and exceptions
        // therefore happen even when the values later turn out to be unsupported.
        Object keyValue_ = this.key_.executeGeneric(frameValue);
        Object secretKeyValue_ = this.secretKey_.executeGeneric(frameValue);
        Object serviceValue_ = this.service_.executeGeneric(frameValue);
        Object regionValue_ = this.region_.executeGeneric(frameValue);
        Object sessionTokenValue_ = this.sessionToken_.executeGeneric(frameValue);
        Object pathValue_ = this.path_.executeGeneric(frameValue);
        Object methodValue_ = this.method_.executeGeneric(frameValue);
        Object hostValue_ = this.host_.executeGeneric(frameValue);
        Object bodyStringValue_ = this.bodyString_.executeGeneric(frameValue);
        Object urlParamsValue_ = this.urlParams_.executeGeneric(frameValue);
        Object headersValue_ = this.headers_.executeGeneric(frameValue);
        // The fast path needs the bit, nine String values and non-null caches. A failure at any
        // level falls out of the nested ifs to the slow path below.
        if ((state_0_ & 0b1) != 0 /* is-active doRequest(String, String, String, String, String, String, String, String, String, Object, Object, ListLibrary, ListLibrary, InteropLibrary) */) {
            if (keyValue_ instanceof String) {
                String keyValue__ = (String) keyValue_;
                if (secretKeyValue_ instanceof String) {
                    String secretKeyValue__ = (String) secretKeyValue_;
                    if (serviceValue_ instanceof String) {
                        String serviceValue__ = (String) serviceValue_;
                        if (regionValue_ instanceof String) {
                            String regionValue__ = (String) regionValue_;
                            if (sessionTokenValue_ instanceof String) {
                                String sessionTokenValue__ = (String) sessionTokenValue_;
                                if (pathValue_ instanceof String) {
                                    String pathValue__ = (String) pathValue_;
                                    if (methodValue_ instanceof String) {
                                        String methodValue__ = (String) methodValue_;
                                        if (hostValue_ instanceof String) {
                                            String hostValue__ = (String) hostValue_;
                                            if (bodyStringValue_ instanceof String) {
                                                String bodyStringValue__ = (String) bodyStringValue_;
                                                // Reading each cache into a local and null-checking
                                                // it guards against the field being read before the
                                                // specializing thread has published it.
                                                ListLibrary urlParamsLists__ = this.urlParamsLists_;
                                                if (urlParamsLists__ != null) {
                                                    ListLibrary headersLists__ = this.headersLists_;
                                                    if (headersLists__ != null) {
                                                        InteropLibrary records__ = this.records_;
                                                        if (records__ != null) {
                                                            return doRequest(keyValue__, secretKeyValue__, serviceValue__, regionValue__, sessionTokenValue__, pathValue__, methodValue__, hostValue__, bodyStringValue__, urlParamsValue_, headersValue_, urlParamsLists__, headersLists__, records__);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reaching this line means the fast path could not be used. Deoptimizing here discards
        // compiled code that assumed the old state, so the change made by the slow path is picked
        // up on recompilation.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(keyValue_, secretKeyValue_, serviceValue_, regionValue_, sessionTokenValue_, pathValue_, methodValue_, hostValue_, bodyStringValue_, urlParamsValue_, headersValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is discarded, but all children and doRequest still run for their side
        // effects.
        executeGeneric(frameValue);
        return;
    }

    private LocationObject executeAndSpecialize(Object keyValue, Object secretKeyValue, Object serviceValue,
            Object regionValue, Object sessionTokenValue, Object pathValue, Object methodValue, Object hostValue,
            Object bodyStringValue, Object urlParamsValue, Object headersValue) {
        // These checks repeat the fast path's type tests on values that have already been
        // evaluated. Nothing is re-executed, so each child runs only once per call.
        int state_0_ = this.state_0_;
        if (keyValue instanceof String) {
            String keyValue_ = (String) keyValue;
            if (secretKeyValue instanceof String) {
                String secretKeyValue_ = (String) secretKeyValue;
                if (serviceValue instanceof String) {
                    String serviceValue_ = (String) serviceValue;
                    if (regionValue instanceof String) {
                        String regionValue_ = (String) regionValue;
                        if (sessionTokenValue instanceof String) {
                            String sessionTokenValue_ = (String) sessionTokenValue;
                            if (pathValue instanceof String) {
                                String pathValue_ = (String) pathValue;
                                if (methodValue instanceof String) {
                                    String methodValue_ = (String) methodValue;
                                    if (hostValue instanceof String) {
                                        String hostValue_ = (String) hostValue;
                                        if (bodyStringValue instanceof String) {
                                            String bodyStringValue_ = (String) bodyStringValue;
                                            // Dispatched with a limit of 2, the library caches up
                                            // to two receiver classes before it switches to a
                                            // generic lookup. insert adopts the library as a child
                                            // of this node.
                                            ListLibrary urlParamsLists__ = this.insert((ListLibrary) LIST_LIBRARY_.createDispatched(2));
                                            Objects.requireNonNull(urlParamsLists__, "Specialization 'doRequest(String, String, String, String, String, String, String, String, String, Object, Object, ListLibrary, ListLibrary, InteropLibrary)' cache 'urlParamsLists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                            // The fence makes sure the fully built library is
                                            // visible before the field that publishes it is
                                            // written, so another thread never sees a partly
                                            // initialized object through the field.
                                            VarHandle.storeStoreFence();
                                            urlParamsLists_ = urlParamsLists__;
                                            ListLibrary headersLists__ = this.insert((ListLibrary) LIST_LIBRARY_.createDispatched(2));
                                            Objects.requireNonNull(headersLists__, "Specialization 'doRequest(String, String, String, String, String, String, String, String, String, Object, Object, ListLibrary, ListLibrary, InteropLibrary)' cache 'headersLists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                            VarHandle.storeStoreFence();
                                            headersLists_ = headersLists__;
                                            InteropLibrary records__ = this.insert((InteropLibrary) INTEROP_LIBRARY_.createDispatched(2));
                                            Objects.requireNonNull(records__, "Specialization 'doRequest(String, String, String, String, String, String, String, String, String, Object, Object, ListLibrary, ListLibrary, InteropLibrary)' cache 'records' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                            VarHandle.storeStoreFence();
                                            records_ = records__;
                                            // The state bit is set only after all three caches are
                                            // assigned. A fast path that sees the bit therefore
                                            // finds every cache already filled.
                                            state_0_ = state_0_ | 0b1 /* add-active doRequest(String, String, String, String, String, String, String, String, String, Object, Object, ListLibrary, ListLibrary, InteropLibrary) */;
                                            this.state_0_ = state_0_;
                                            return doRequest(keyValue_, secretKeyValue_, serviceValue_, regionValue_, sessionTokenValue_, pathValue_, methodValue_, hostValue_, bodyStringValue_, urlParamsValue, headersValue, urlParamsLists__, headersLists__, records__);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached when any of the nine leading values is not a String, for example when
        // the key evaluates to null or to a number. The exception carries all eleven child nodes
        // and their values, in evaluation order.
        throw new UnsupportedSpecializationException(this, new Node[] {this.key_, this.secretKey_, this.service_, this.region_, this.sessionToken_, this.path_, this.method_, this.host_, this.bodyString_, this.urlParams_, this.headers_}, keyValue, secretKeyValue, serviceValue, regionValue, sessionTokenValue, pathValue, methodValue, hostValue, bodyStringValue, urlParamsValue, headersValue);
    }

    @Override
    public NodeCost getCost() {
        // A state of zero means the node has never specialized. Because there is only one
        // specialization, every other state counts as monomorphic.
        if (state_0_ == 0) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static AwsV4SignedRequestNode create(ExpressionNode key, ExpressionNode secretKey, ExpressionNode service,
            ExpressionNode region, ExpressionNode sessionToken, ExpressionNode path, ExpressionNode method,
            ExpressionNode host, ExpressionNode bodyString, ExpressionNode urlParams, ExpressionNode headers) {
        // The arguments map one-to-one, in this order, onto the child fields. The returned node
        // starts in the unspecialized state.
        return new AwsV4SignedRequestNodeGen(key, secretKey, service, region, sessionToken, path, method, host,
                bodyString, urlParams, headers);
    }

}
