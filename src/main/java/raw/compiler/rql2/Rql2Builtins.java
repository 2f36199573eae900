/*
 * Type-checks one builtin call of the form Package.Function(args) and builds the Truffle
 * expression node that runs it. Each call gets a fresh instance holding the compiler, the call and
 * the scope, so the helper methods can read them without passing them around. emit switches on the
 * full dotted name, compiles the arguments through the compiler with arity and type checks, and
 * pairs the resulting node with the call's result type. Many collection builtins wrap a lambda in
 * a BuildNode that constructs a collection object from the evaluated arguments at run time. JSON
 * reading builds a tree of root nodes, one for each nested type, through jsonRoot and jsonParser.
 */
package raw.compiler.rql2;

import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.RootNode;

import java.util.HashMap;

import raw.compiler.rql2.Rql2Compiler.Scope;
import raw.compiler.rql2.Rql2Compiler.Typed;
import raw.compiler.rql2.Rql2Parser.Call;
import raw.compiler.rql2.Rql2Parser.Exp;
import raw.compiler.rql2.Rql2Parser.Lit;
import raw.compiler.rql2.source.Rql2FunType;
import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2PrimitiveType.Kind;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawRootNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.ast.expressions.builtin.BuildNode;
import raw.runtime.truffle.ast.expressions.builtin.aws_package.AwsV4SignedRequestNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.environment_package.EnvironmentParameterNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.environment_package.EnvironmentScopesNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.environment_package.EnvironmentSecretNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.location_package.LocationDescribeNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathSignNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathSinNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathSqrtNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathSquareNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathTanNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.numeric.byte_package.ByteFromNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.numeric.double_package.DoubleFromNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.numeric.float_package.FloatFromNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.numeric.int_package.IntFromNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.numeric.int_package.IntRangeNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.numeric.long_package.LongFromNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.numeric.long_package.LongRangeNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.numeric.short_package.ShortFromNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalMinutesNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalMonthsNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalParseNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalSecondsNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalToMillisNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalWeeksNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalYearsNodeGen;
import raw.runtime.truffle.ast.expressions.iterable.list.*;
import raw.runtime.truffle.ast.expressions.literals.LiteralNode;
import raw.runtime.truffle.ast.expressions.record.RecordBuildNode;
import raw.runtime.truffle.ast.expressions.tryable.TryableNullableFlatMapNodeGen;
import raw.runtime.truffle.ast.expressions.tryable.TryableSuccessNodeGen;
import raw.runtime.truffle.ast.expressions.tryable.TryableUnsafeGetNodeGen;
import raw.runtime.truffle.ast.expressions.unary.NotNodeGen;
import raw.runtime.truffle.ast.expressions.unary.NotNullNodeGen;
import raw.runtime.truffle.ast.io.json.reader.JsonParseNodeGen;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
import raw.runtime.truffle.ast.io.json.reader.JsonPrintNodeGen;
import raw.runtime.truffle.ast.io.json.reader.parser.*;
import raw.runtime.truffle.ast.io.json.writer.JsonWriterRootNode;
import raw.runtime.truffle.ast.local.ReadParamNode;
import raw.runtime.truffle.runtime.aggregation.AggregationLibrary;
import raw.runtime.truffle.runtime.aggregation.SingleAggregation;
import raw.runtime.truffle.runtime.aggregation.aggregator.CountAggregator;
import raw.runtime.truffle.runtime.aggregation.aggregator.SumAggregator;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.iterable.operations.*;
import raw.runtime.truffle.runtime.iterable.sources.*;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.LocationObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;

import static raw.compiler.rql2.Rql2Compiler.BOOL;
import static raw.compiler.rql2.Rql2Compiler.DOUBLE;
import static raw.compiler.rql2.Rql2Compiler.INT;
import static raw.compiler.rql2.Rql2Compiler.LONG;
import static raw.compiler.rql2.Rql2Compiler.STRING;

/** The builtin functions `Package.Function(args)`: their types and the nodes they emit. */
final class Rql2Builtins {

    /**
     * Primitive types that this class checks arguments against or returns as result types, next to
     * the shared constants imported from Rql2Compiler.
     */
    private static final Rql2PrimitiveType INTERVAL = new Rql2PrimitiveType(Kind.INTERVAL);
    private static final Rql2PrimitiveType TIMESTAMP = new Rql2PrimitiveType(Kind.TIMESTAMP);
    private static final Rql2PrimitiveType LOCATION = new Rql2PrimitiveType(Kind.LOCATION);
    /**
     * Every reader here that is opened from a location (JSON, CSV, lines, XML) is given this
     * encoding name.
     */
    private static final String ENCODING = "utf-8";

    private final Rql2Compiler compiler;
    private final Call call;
    private final Scope scope;

    private Rql2Builtins(Rql2Compiler compiler, Call call, Scope scope) {
        this.compiler = compiler;
        this.call = call;
        this.scope = scope;
    }

    /**
     * Entry point for one Call: the instance exists only for this single emit and is then
     * discarded.
     */
    static Typed emit(Rql2Compiler compiler, Call call, Scope scope) {
        return new Rql2Builtins(compiler, call, scope).emit();
    }

    private Typed emit() {
        // For "List.First", name[0] is "List" and name[1] is "First"; the cases that share one
        // branch use these parts to pick the node or the result kind.
        String[] name = call.name().split("\\.");
        switch (call.name()) {
            case "Math.Sin":
                // arg(1, 0, DOUBLE) both requires exactly one argument and checks that it is a
                // double before the node is built.
                return typed(MathSinNodeGen.create(arg(1, 0, DOUBLE)), DOUBLE);
            case "Math.Tan":
                return typed(MathTanNodeGen.create(arg(1, 0, DOUBLE)), DOUBLE);
            case "Math.Square":
                return typed(MathSquareNodeGen.create(arg(1, 0, DOUBLE)), DOUBLE);
            case "Math.Sqrt":
                return typed(MathSqrtNodeGen.create(arg(1, 0, DOUBLE)), DOUBLE);
            case "Math.Sign":
                return typed(MathSignNodeGen.create(arg(1, 0, DOUBLE)), INT);
            case "Byte.From":
            case "Short.From":
            case "Int.From":
            case "Long.From":
            case "Float.From":
            case "Double.From": {
                // any() checks the argument count first, then compiles the single argument to
                // learn its type.
                Typed a = any(1, 0);
                // A string argument is accepted as is; any other argument is passed to
                // Rql2Compiler.number, which is called only for the check it makes on the
                // argument's type.
                if (!a.type().equals(STRING)) {
                    Rql2Compiler.number(call.args().get(0), a.type());
                }
                // Kind.valueOf on the upper-cased prefix maps "Int.From" to Kind.INT and
                // "Double.From" to Kind.DOUBLE, so each prefix in the case labels above has to
                // match a Kind constant name.
                Rql2TypeWithProperties result = new Rql2PrimitiveType(Kind.valueOf(name[0].toUpperCase()));
                // Only a string source makes the result tryable, since the text may not hold a
                // number; a conversion from a number yields the plain kind.
                return typed(numberFrom(name[0], a.node()), a.type().equals(STRING) ? tryable(result) : result);
            }
            case "Interval.Years":
                return typed(IntervalYearsNodeGen.create(arg(1, 0, INTERVAL)), INT);
            case "Interval.Months":
                return typed(IntervalMonthsNodeGen.create(arg(1, 0, INTERVAL)), INT);
            case "Interval.Weeks":
                return typed(IntervalWeeksNodeGen.create(arg(1, 0, INTERVAL)), INT);
            case "Interval.Minutes":
                return typed(IntervalMinutesNodeGen.create(arg(1, 0, INTERVAL)), INT);
            case "Interval.Seconds":
                return typed(IntervalSecondsNodeGen.create(arg(1, 0, INTERVAL)), INT);
            case "Interval.ToMillis":
                return typed(IntervalToMillisNodeGen.create(arg(1, 0, INTERVAL)), LONG);
            case "Interval.Parse":
                // Parsing text can fail, so the interval result is tryable.
                return typed(IntervalParseNodeGen.create(arg(1, 0, STRING)), tryable(INTERVAL));
            case "Environment.Scopes":
                // No argument helper runs in this branch, so the count of zero is checked
                // explicitly.
                arity(0);
                return typed(EnvironmentScopesNodeGen.create(), new Rql2ListType(STRING, false, false));
            case "Environment.Secret":
                return typed(EnvironmentSecretNodeGen.create(arg(1, 0, STRING)), tryable(STRING));
            case "Environment.Parameter": {
                // Argument 0 is a type expression giving the parameter's type; argument 1 is the
                // parameter name as a string.
                Rql2TypeWithProperties t = typeArg(2, 0);
                // Only primitive types that are neither nullable nor tryable, and are not binary
                // or location, are accepted; records, lists and collections all fail here.
                if (!(t instanceof Rql2PrimitiveType p) || p.isNullable() || p.isTryable() || p.getKind() == Kind.BINARY || p.getKind() == Kind.LOCATION) {
                    throw new Rql2Exception("a parameter can't be of type " + t, call.args().get(0).pos());
                }
                // The node receives the declared type t as well, and the call's result has exactly
                // that type.
                return typed(EnvironmentParameterNodeGen.create(arg(2, 1, STRING), t), t);
            }
            case "Tryable.Success": {
                Typed v = any(1, 0);
                // tryable() keeps the value's nullability, so a nullable int becomes a tryable
                // nullable int.
                return typed(TryableSuccessNodeGen.create(v.node()), tryable(v.type()));
            }
            case "Tryable.UnsafeGet": {
                Typed t = any(1, 0);
                if (!t.type().isTryable()) {
                    throw new Rql2Exception("expected a tryable but got " + t.type(), call.args().get(0).pos());
                }
                // Only the tryable flag is cleared: a tryable nullable int becomes a nullable int.
                return typed(TryableUnsafeGetNodeGen.create(t.node()), t.type().withProperties(t.type().isNullable(), false));
            }
            case "TryableNullable.FlatMap": {
                Typed v = any(2, 0);
                if (!v.type().isTryable() && !v.type().isNullable()) {
                    throw new Rql2Exception("expected a tryable or nullable but got " + v.type(), call.args().get(0).pos());
                }
                // The function parameter is the value type with both properties removed, so for a
                // tryable nullable int the function must take a plain int.
                Typed f = function(1, v.type().withoutProperties());
                // a failure or a null passes through as it is, so the function's result carries
                // the same properties
                Rql2TypeWithProperties r = result(f);
                // The function must return the same properties as the value; for a nullable int
                // value, a function returning a plain int is rejected and one returning a nullable
                // string is accepted.
                if (r.isNullable() != v.type().isNullable() || r.isTryable() != v.type().isTryable()) {
                    String props = (v.type().isTryable() ? "tryable " : "") + (v.type().isNullable() ? "nullable " : "");
                    throw new Rql2Exception("expected a function that returns a " + props + "value but got " + f.type(), call.args().get(1).pos());
                }
                return typed(TryableNullableFlatMapNodeGen.create(v.node(), f.node()), r);
            }
            case "Nullable.IsNull": {
                Typed v = any(1, 0);
                if (!v.type().isNullable()) {
                    throw new Rql2Exception("expected a nullable but got " + v.type(), call.args().get(0).pos());
                }
                // At run time argument 0 is unboxed through the uncached node, and IsNull is built
                // as the negation of NotNull applied to the unboxed value.
                ExpressionNode unboxed = new BuildNode((a, c, f, n) -> TryableNullableNodesFactory.UnboxNodeGen.getUncached().execute(a[0]), v.node());
                return typed(NotNodeGen.create(NotNullNodeGen.create(unboxed)), BOOL);
            }
            case "Int.Range":
                // The three arguments are start, end and step, all of the element type; the result
                // is a collection of that type.
                return typed(IntRangeNodeGen.create(arg(3, 0, INT), arg(3, 1, INT), arg(3, 2, INT)), collection(INT));
            case "Long.Range":
                return typed(LongRangeNodeGen.create(arg(3, 0, LONG), arg(3, 1, LONG), arg(3, 2, LONG)), collection(LONG));
            case "Timestamp.Range": {
                // Start and end are timestamps, and the step is an interval.
                ExpressionNode[] args = {arg(3, 0, TIMESTAMP), arg(3, 1, TIMESTAMP), arg(3, 2, INTERVAL)};
                return typed(new BuildNode((a, c, f, n) -> {
                    // The step is known only at run time, so it is checked here: an interval of
                    // zero or negative milliseconds throws, with node n as the error location.
                    if (((IntervalObject) a[2]).toMillis() <= 0) {
                        throw new RawTruffleRuntimeException("range step has to be strictly positive", n);
                    }
                    return new TimestampRangeCollection((TimestampObject) a[0], (TimestampObject) a[1], (IntervalObject) a[2]);
                }, args), collection(TIMESTAMP));
            }
            case "List.Get": {
                Typed l = list(2, 0);
                Rql2TypeWithProperties t = inner(l);
                // The result is the element type made tryable, with its nullability kept.
                return typed(ListGetNodeGen.create(l.node(), arg(2, 1, INT)), tryable(t));
            }
            case "List.First":
            case "List.Last": {
                Typed l = list(1, 0);
                Rql2TypeWithProperties t = inner(l);
                // The element type t is passed to either node as well.
                ExpressionNode node = name[1].equals("First") ? ListFirstNodeGen.create(l.node(), t) : ListLastNodeGen.create(l.node(), t);
                // withProperties(true, t.isTryable()) forces the result to be nullable and keeps
                // the element's tryable flag.
                return typed(node, t.withProperties(true, t.isTryable()));
            }
            case "List.Take": {
                Typed l = list(2, 0);
                // The count argument must be a long, and the result keeps the input list type.
                return typed(ListTakeNodeGen.create(l.node(), arg(2, 1, LONG), inner(l)), l.type());
            }
            case "List.Filter": {
                Typed l = list(2, 0);
                Typed f = predicate(1, inner(l));
                // Both the element type and the predicate's result type go to the node, since the
                // predicate may return a nullable or tryable bool.
                return typed(ListFilterNodeGen.create(l.node(), f.node(), inner(l), result(f)), l.type());
            }
            case "List.Exists": {
                Typed l = list(2, 0);
                Typed f = predicate(1, inner(l));
                return typed(ListExistsNodeGen.create(l.node(), f.node(), result(f)), BOOL);
            }
            case "List.Transform": {
                Typed l = list(2, 0);
                Typed f = function(1, inner(l));
                // The new list's elements have the function's result type, and the list itself has
                // both property flags cleared.
                return typed(ListTransformNodeGen.create(l.node(), f.node(), result(f)), new Rql2ListType(result(f), false, false));
            }
            case "List.Max":
            case "List.Min":
            case "List.Sum": {
                Typed l = list(1, 0);
                Rql2TypeWithProperties t = inner(l);
                // Only Sum checks that the element type is numeric; Max and Min accept any element
                // type.
                if (name[1].equals("Sum")) {
                    Rql2Compiler.number(call.args().get(0), t);
                }
                ExpressionNode node = name[1].equals("Max") ? ListMaxNodeGen.create(l.node())
                        : name[1].equals("Min") ? ListMinNodeGen.create(l.node()) : ListSumNodeGen.create(l.node());
                return typed(node, t.withProperties(true, t.isTryable()));
            }
            case "List.From":
            case "List.UnsafeFrom": {
                Typed c = collection(1, 0);
                Rql2TypeWithProperties t = inner(c);
                // The List.From result is built with its last flag set, and the List.UnsafeFrom
                // result with both flags clear.
                return name[1].equals("From")
                        ? typed(ListFromNodeGen.create(c.node(), t), new Rql2ListType(t, false, true))
                        : typed(ListFromUnsafeNodeGen.create(c.node(), t), new Rql2ListType(t, false, false));
            }
            case "Collection.Build": {
                // This check runs before get(0), which would otherwise fail on an empty argument
                // list.
                if (call.args().isEmpty()) {
                    throw new Rql2Exception("Collection.Build takes at least one argument", call.pos());
                }
                // The first argument is compiled without an arity check, and its type sets the
                // type that sameType requires of every other argument.
                Typed first = compiler.emit(call.args().get(0), scope);
                ExpressionNode[] args = sameType(first);
                return typed(new BuildNode((a, c, f, n) -> new ExpressionCollection(a), args), collection(first.type()));
            }
            case "Collection.Union": {
                if (call.args().isEmpty()) {
                    throw new Rql2Exception("Collection.Union takes at least one argument", call.pos());
                }
                // Passing the actual argument count makes the arity check pass; this call only
                // ensures that the first argument is a collection.
                Typed first = collection(call.args().size(), 0);
                ExpressionNode[] args = sameType(first);
                // The union keeps the first argument's collection type, and all other arguments
                // must equal it.
                return typed(new BuildNode((a, c, f, n) -> new UnionCollection(a), args), first.type());
            }
            case "Collection.Empty":
                // The single argument is a type expression giving the element type of the empty
                // collection.
                return typed(new BuildNode((a, c, f, n) -> new EmptyCollection()), collection(typeArg(1, 0)));
            case "Collection.Filter": {
                Typed c = collection(2, 0);
                Typed f = predicate(1, inner(c));
                // The predicate arrives at run time as the Closure in a[1].
                return typed(new BuildNode((a, ctx, fr, n) -> new FilterCollection(a[0], (Closure) a[1]), c.node(), f.node()), c.type());
            }
            case "Collection.Zip": {
                Typed c1 = collection(2, 0);
                Typed c2 = collection(2, 1);
                // Zip yields records whose _1 field comes from the first collection and whose _2
                // field comes from the second.
                return typed(new BuildNode((a, c, f, n) -> new ZipCollection(a[0], a[1]), c1.node(), c2.node()), collection(pair(inner(c1), inner(c2))));
            }
            case "Collection.Join": {
                Typed c1 = collection(3, 0);
                Typed c2 = collection(3, 1);
                Typed p = predicate(2, inner(c1), inner(c2));
                // The remap root is built once, at compile time; each run wraps its call target in
                // a new Closure bound to the current frame f.
                RootNode remap = pairRoot();
                Rql2TypeWithProperties rightType = inner(c2);
                // The join gets both collections, the remap closure, the predicate closure in
                // a[2], the right element type and the source context.
                return typed(new BuildNode((a, c, f, n) -> new JoinCollection(a[0], a[1], new Closure(remap.getCallTarget(), f), (Closure) a[2], rightType, c.getSourceContext()),
                        c1.node(), c2.node(), p.node()), collection(pair(inner(c1), inner(c2))));
            }
            case "Collection.EquiJoin": {
                Typed c1 = collection(4, 0);
                Typed c2 = collection(4, 1);
                Typed k1 = function(2, inner(c1));
                Typed k2 = function(3, inner(c2));
                // The right key function's result type is checked against the left one's, so both
                // sides produce keys of one type.
                Rql2Compiler.check(call.args().get(3), result(k2), result(k1));
                RootNode remap = pairRoot();
                Rql2TypeWithProperties keyType = result(k1);
                Rql2TypeWithProperties leftType = inner(c1);
                Rql2TypeWithProperties rightType = inner(c2);
                return typed(new BuildNode((a, c, f, n) -> new EquiJoinCollection(a[0], a[1], (Closure) a[2], (Closure) a[3], keyType, leftType, rightType,
                        new Closure(remap.getCallTarget(), f), compiler.getLanguage(), c.getSourceContext()),
                        c1.node(), c2.node(), k1.node(), k2.node()), collection(pair(leftType, rightType)));
            }
            case "Collection.Unnest": {
                Typed c = collection(2, 0);
                Typed f = function(1, inner(c));
                // The function must return a collection type; its element type becomes the element
                // type of the flattened result.
                if (!(result(f) instanceof Rql2IterableType inner)) {
                    throw new Rql2Exception("expected a function that returns a collection but got " + f.type(), call.args().get(1).pos());
                }
                return typed(new BuildNode((a, ctx, fr, n) -> new UnnestCollection(a[0], (Closure) a[1]), c.node(), f.node()), collection(inner.getInnerType()));
            }
            case "Collection.Count": {
                Typed c = collection(1, 0);
                // Counting runs at run time through the uncached aggregation library; the result
                // is a long.
                return typed(new BuildNode((a, ctx, f, n) -> aggregate(new CountAggregator(), a[0]), c.node()), LONG);
            }
            case "Collection.Sum": {
                Typed c = collection(1, 0);
                Rql2Compiler.number(call.args().get(0), inner(c));
                // The sum has the element type made nullable and not tryable.
                return typed(new BuildNode((a, ctx, f, n) -> aggregate(new SumAggregator(), a[0]), c.node()), inner(c).withProperties(true, false));
            }
            case "Collection.Distinct": {
                Typed c = collection(1, 0);
                Rql2TypeWithProperties rowType = inner(c);
                return typed(new BuildNode((a, ctx, f, n) -> new DistinctCollection(a[0], rowType, compiler.getLanguage(), ctx.getSourceContext()), c.node()), c.type());
            }
            case "Collection.GroupBy": {
                Typed c = collection(2, 0);
                Typed k = function(1, inner(c));
                Rql2TypeWithProperties rowType = inner(c);
                Rql2TypeWithProperties keyType = result(k);
                // Each group is a record of "key", which has the key function's result type, and
                // "group", which has the input collection's type.
                Rql2RecordType groupType = new Rql2RecordType(new String[] {"key", "group"}, new Rql2TypeWithProperties[] {keyType, c.type()}, false, false);
                return typed(new BuildNode((a, ctx, f, n) -> new GroupByCollection(a[0], (Closure) a[1], keyType, rowType, compiler.getLanguage(), ctx.getSourceContext()),
                        c.node(), k.node()), collection(groupType));
            }
            case "Collection.OrderBy": {
                int n = call.args().size();
                // A collection plus key/order pairs means an odd count of at least 3; 3, 5 and 7
                // pass, while 2 or 4 fail.
                if (n < 3 || n % 2 == 0) {
                    throw new Rql2Exception("Collection.OrderBy takes a collection, then pairs of a key function and \"ASC\" or \"DESC\"", call.pos());
                }
                Typed c = collection(n, 0);
                // For n = 5, keys = 2: key functions sit at arguments 1 and 3, and orderings at
                // arguments 2 and 4.
                int keys = (n - 1) / 2;
                ExpressionNode[] args = new ExpressionNode[keys + 1];
                args[0] = c.node();
                Rql2TypeWithProperties[] keyTypes = new Rql2TypeWithProperties[keys];
                int[] orderings = new int[keys];
                for (int i = 0; i < keys; i++) {
                    Typed k = function(1 + 2 * i, inner(c));
                    args[i + 1] = k.node();
                    keyTypes[i] = result(k);
                    Exp order = call.args().get(2 + 2 * i);
                    // The ordering must be a literal; a computed expression is rejected even if it
                    // would evaluate to "ASC".
                    if (!(order instanceof Lit lit) || !(lit.value().equals("ASC") || lit.value().equals("DESC"))) {
                        throw new Rql2Exception("expected \"ASC\" or \"DESC\"", order.pos());
                    }
                    // Each ordering is stored as 1 for "ASC" and -1 for "DESC", one per key.
                    orderings[i] = lit.value().equals("ASC") ? 1 : -1;
                }
                Rql2TypeWithProperties rowType = inner(c);
                return typed(new BuildNode((a, ctx, f, nd) -> {
                    // At run time a[0] is the collection, and a[1] through a[keys] are copied out
                    // as the key closures in argument order.
                    Closure[] keyFunctions = new Closure[keys];
                    System.arraycopy(a, 1, keyFunctions, 0, keys);
                    return new OrderByCollection(a[0], keyFunctions, orderings, keyTypes, rowType, ctx.getSourceContext());
                }, args), c.type());
            }
            case "Json.Parse": {
                // Argument 0 is the JSON text and argument 1 the target type, and the result has
                // that type.
                Rql2TypeWithProperties t = typeArg(2, 1);
                return typed(JsonParseNodeGen.create(arg(2, 0, STRING), jsonRoot(t)), t);
            }
            case "Json.Print": {
                Typed v = any(1, 0);
                // The writer root is built from the value's static type.
                return typed(JsonPrintNodeGen.create(v.node(), new JsonWriterRootNode(compiler.getLanguage(), v.type())), STRING);
            }
            case "Json.Read": {
                // The type argument must be a collection type; its element parser root is built
                // once, at compile time, and captured by the lambda.
                Rql2IterableType t = collectionTypeArg(2, 1);
                RootNode element = jsonRoot(t.getInnerType());
                // location() accepts either a string URL or a location value.
                return typed(new BuildNode((a, c, f, n) -> new JsonReadCollection((LocationObject) a[0], ENCODING, element), location(2, 0)), t);
            }
            case "Csv.Read":
            case "Csv.Parse": {
                Rql2IterableType t = collectionTypeArg(2, 1);
                // CSV rows must be records, and that record type is passed to the reader.
                if (!(t.getInnerType() instanceof Rql2RecordType rowType)) {
                    throw new Rql2Exception("expected a collection of records", call.args().get(1).pos());
                }
                // Read and Parse differ only in their source, a location or a string; both get the
                // same row type and the same fixed settings.
                return name[1].equals("Read")
                        ? typed(new BuildNode((a, c, f, n) -> new CsvCollection((LocationObject) a[0], ENCODING, rowType, 1, ','), location(2, 0)), t)
                        : typed(new BuildNode((a, c, f, n) -> new CsvFromStringCollection((String) a[0], rowType, 1, ','), arg(2, 0, STRING)), t);
            }
            case "String.ReadLines":
                // Each line of the location becomes one string element.
                return typed(new BuildNode((a, c, f, n) -> new ReadLinesCollection((LocationObject) a[0], ENCODING), location(1, 0)), collection(STRING));
            case "Xml.Read":
            case "Xml.Parse": {
                Rql2IterableType t = collectionTypeArg(2, 1);
                // Unlike CSV, XML rows may be of any element type.
                Rql2TypeWithProperties rowType = t.getInnerType();
                return name[1].equals("Read")
                        ? typed(new BuildNode((a, c, f, n) -> new XmlReadCollection((LocationObject) a[0], ENCODING, rowType), location(2, 0)), t)
                        : typed(new BuildNode((a, c, f, n) -> new XmlParseCollection((String) a[0], rowType), arg(2, 0, STRING)), t);
            }
            case "Jdbc.Query": {
                int n = call.args().size();
                // Arguments 0 to 3 are url, user, password and query strings, argument 4 is the
                // row type, and any arguments from 5 onward are query parameters.
                if (n < 5) {
                    throw new Rql2Exception("Jdbc.Query takes a url, user, password, query, type and the query's parameters", call.pos());
                }
                Rql2IterableType t = collectionTypeArg(n, 4);
                if (!(t.getInnerType() instanceof Rql2RecordType rowType)) {
                    throw new Rql2Exception("expected a collection of records", call.args().get(4).pos());
                }
                // The type argument yields no node, so the slots shift down by one: for n = 7,
                // slots 0 to 3 hold the strings and slots 4 and 5 hold the two parameters.
                ExpressionNode[] args = new ExpressionNode[n - 1];
                for (int i = 0; i < 4; i++) {
                    args[i] = arg(n, i, STRING);
                }
                for (int i = 5; i < n; i++) {
                    args[i - 1] = any(n, i).node();
                }
                return typed(new BuildNode((a, c, f, nd) -> {
                    // a.length - 4 gives the parameter count; with n = 7, a has 6 entries and
                    // params gets 2.
                    Object[] params = new Object[a.length - 4];
                    System.arraycopy(a, 4, params, 0, params.length);
                    return new JdbcQueryCollection((String) a[0], (String) a[1], (String) a[2], (String) a[3], params, rowType);
                }, args), t);
            }
            case "Location.Describe": {
                ExpressionNode location = location(2, 0);
                // Argument 0 is a location, argument 1 is an int, and the tryable result record
                // lists properties and columns as lists of records.
                Rql2ListType properties = new Rql2ListType(record(new String[] {"name", "value"}, STRING, STRING), false, false);
                Rql2ListType columns = new Rql2ListType(record(new String[] {"col_name", "col_type", "nullable"}, STRING, STRING, BOOL), false, false);
                Rql2RecordType description = record(new String[] {"format", "comment", "type", "properties", "is_collection", "columns", "sampled"},
                        STRING, STRING, STRING, properties, BOOL, columns, BOOL);
                return typed(LocationDescribeNodeGen.create(location, arg(2, 1, INT)), tryable(description));
            }
            case "Aws.V4SignedRequest": {
                // There are 11 arguments: the first nine are strings, and the last two are lists
                // of string pairs with fields _1 and _2.
                ExpressionNode[] args = new ExpressionNode[11];
                for (int i = 0; i < 9; i++) {
                    args[i] = arg(11, i, STRING);
                }
                Rql2ListType pairs = new Rql2ListType(record(new String[] {"_1", "_2"}, STRING, STRING), false, false);
                args[9] = arg(11, 9, pairs);
                args[10] = arg(11, 10, pairs);
                return typed(AwsV4SignedRequestNodeGen.create(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10]), LOCATION);
            }
            default:
                // Any name that no case above matches is reported at the call's position.
                throw new Rql2Exception("unknown function " + call.name(), call.pos());
        }
    }

    /**
     * Only the six From cases call this; any kind it does not list, "Double" included, falls to
     * the default.
     */
    private static ExpressionNode numberFrom(String kind, ExpressionNode arg) {
        switch (kind) {
            case "Byte":
                return ByteFromNodeGen.create(arg);
            case "Short":
                return ShortFromNodeGen.create(arg);
            case "Int":
                return IntFromNodeGen.create(arg);
            case "Long":
                return LongFromNodeGen.create(arg);
            case "Float":
                return FloatFromNodeGen.create(arg);
            default:
                return DoubleFromNodeGen.create(arg);
        }
    }

    private static Object aggregate(Object aggregator, Object iterable) {
        // The aggregation library is resolved and its uncached instance used on each call,
        // wrapping the aggregator in a SingleAggregation over the iterable.
        return LibraryFactory.resolve(AggregationLibrary.class).getUncached().aggregate(new SingleAggregation(aggregator), iterable);
    }

    /** The root of the remap function of a join: a record of its two arguments, _1 and _2. */
    private RootNode pairRoot() {
        ExpressionNode pair = new RecordBuildNode(new String[] {"_1", "_2"}, new ExpressionNode[] {new ReadParamNode(1), new ReadParamNode(2)});
        return new RawRootNode(compiler.getLanguage(), new FrameDescriptor(), pair);
    }

    /** The root that parses a JSON value of type t from the parser in its argument 0. */
    private RootNode jsonRoot(Rql2TypeWithProperties t) {
        return new RawRootNode(compiler.getLanguage(), new FrameDescriptor(), jsonParser(t));
    }

    /**
     * Properties are peeled off in order, tryable first and then nullable, so a tryable nullable
     * int parses as Tryable(Nullable(Int)), with each level in its own root through jsonRoot.
     */
    private ExpressionNode jsonParser(Rql2TypeWithProperties t) {
        if (t.isTryable()) {
            // Only the tryable flag is dropped, so the inner root still handles nullability.
            return TryableParseJsonNodeGen.create(jsonRoot(t.withProperties(t.isNullable(), false)));
        }
        if (t.isNullable()) {
            return NullableParseJsonNodeGen.create(jsonRoot(t.withoutProperties()));
        }
        if (t instanceof Rql2ListType l) {
            // A list gets its element type and a root that parses one element.
            return ListParseJsonNodeGen.create(l.getInnerType(), jsonRoot(l.getInnerType()));
        }
        if (t instanceof Rql2RecordType r) {
            // Each record field gets its own root, in the record's field order.
            RootNode[] fields = new RootNode[r.getFieldTypes().length];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = jsonRoot(r.getFieldTypes()[i]);
            }
            return new RecordParseJsonNode(r, fields);
        }
        // Any other non-primitive type, such as a collection or function, can't be read from JSON.
        if (!(t instanceof Rql2PrimitiveType p)) {
            throw new Rql2Exception("can't read JSON as " + t, call.pos());
        }
        switch (p.getKind()) {
            case BYTE:
                return ByteParseJsonNodeGen.create();
            case SHORT:
                return ShortParseJsonNodeGen.create();
            case INT:
                return IntParseJsonNodeGen.create();
            case LONG:
                return LongParseJsonNodeGen.create();
            case FLOAT:
                return FloatParseJsonNodeGen.create();
            case DOUBLE:
                return DoubleParseJsonNodeGen.create();
            case DECIMAL:
                return DecimalParseJsonNodeGen.create();
            case BOOL:
                return BooleanParseJsonNodeGen.create();
            case STRING:
                return StringParseJsonNodeGen.create();
            case DATE:
                // Each temporal parser receives its format pattern as a literal node.
                return DateParseJsonNodeGen.create(new LiteralNode("uuuu-MM-dd"));
            case TIME:
                return TimeParseJsonNodeGen.create(new LiteralNode("HH:mm[:ss[.SSS]]"));
            case TIMESTAMP:
                return TimestampParseJsonNodeGen.create(new LiteralNode("uuuu-MM-dd'T'HH:mm[:ss[.SSS]]"));
            case INTERVAL:
                return IntervalParseJsonNodeGen.create();
            case BINARY:
                return BinaryParseJsonNodeGen.create();
            // The remaining primitive kinds, such as location, are rejected.
            default:
                throw new Rql2Exception("can't read JSON as " + t, call.pos());
        }
    }

    private static Typed typed(ExpressionNode node, Rql2TypeWithProperties type) {
        return new Typed(node, type);
    }

    private static Rql2TypeWithProperties tryable(Rql2TypeWithProperties t) {
        // The nullable flag is kept and the tryable flag set; applying this to a tryable type
        // changes nothing.
        return t.withProperties(t.isNullable(), true);
    }

    private static Rql2IterableType collection(Rql2TypeWithProperties t) {
        // Builds a collection type of t with both property flags cleared.
        return new Rql2IterableType(t, false, false);
    }

    private static Rql2RecordType record(String[] names, Rql2TypeWithProperties... types) {
        return new Rql2RecordType(names, types, false, false);
    }

    private static Rql2RecordType pair(Rql2TypeWithProperties t1, Rql2TypeWithProperties t2) {
        return record(new String[] {"_1", "_2"}, t1, t2);
    }

    /** The element type of a list or collection. */
    private static Rql2TypeWithProperties inner(Typed t) {
        // Callers use this only after list() or collection() has checked the kind, so a non-list
        // type here is a collection.
        return t.type() instanceof Rql2ListType l ? l.getInnerType() : ((Rql2IterableType) t.type()).getInnerType();
    }

    /** The result type of a function. */
    private static Rql2TypeWithProperties result(Typed f) {
        // Callers use this only on a Typed that function() has already checked to be a
        // Rql2FunType.
        return ((Rql2FunType) f.type()).getResultType();
    }

    /** Fails unless the call has this many arguments. */
    private void arity(int n) {
        if (call.args().size() != n) {
            throw new Rql2Exception(call.name() + " takes " + n + " argument(s) but got " + call.args().size(), call.pos());
        }
    }

    /** Argument i of a call of n arguments, of any type. */
    private Typed any(int n, int i) {
        // Every argument read checks the total count, so a call with an extra argument fails on
        // its first argument read.
        arity(n);
        return compiler.emit(call.args().get(i), scope);
    }

    /** Argument i of a call of n arguments, which must be of the expected type. */
    private ExpressionNode arg(int n, int i, Rql2TypeWithProperties expected) {
        Typed t = any(n, i);
        // The compiled argument's type is compared with the expected type at the argument's
        // position.
        Rql2Compiler.check(call.args().get(i), t.type(), expected);
        return t.node();
    }

    private Rql2TypeWithProperties typeArg(int n, int i) {
        arity(n);
        // A type argument is read as a type expression, not compiled into a node.
        return Rql2Compiler.typeArg(call.args().get(i));
    }

    private Rql2IterableType collectionTypeArg(int n, int i) {
        Rql2TypeWithProperties t = typeArg(n, i);
        // The kind is checked before the cast, so a non-collection type fails with a positioned
        // error.
        if (!TypeGuards.isIterableKind(t)) {
            throw new Rql2Exception("expected a collection type", call.args().get(i).pos());
        }
        return (Rql2IterableType) t;
    }

    /** The remaining arguments, which must all be of the first one's type. */
    private ExpressionNode[] sameType(Typed first) {
        // The array spans every argument, and passing args.length as n makes each arg() arity
        // check compare the real count against itself.
        ExpressionNode[] args = new ExpressionNode[call.args().size()];
        args[0] = first.node();
        for (int i = 1; i < args.length; i++) {
            args[i] = arg(args.length, i, first.type());
        }
        return args;
    }

    private Typed list(int n, int i) {
        Typed t = any(n, i);
        if (!TypeGuards.isListKind(t.type())) {
            throw new Rql2Exception("expected a list but got " + t.type(), call.args().get(i).pos());
        }
        return t;
    }

    private Typed collection(int n, int i) {
        Typed t = any(n, i);
        if (!TypeGuards.isIterableKind(t.type())) {
            throw new Rql2Exception("expected a collection but got " + t.type(), call.args().get(i).pos());
        }
        return t;
    }

    /** A location argument; a string is taken as its URL. */
    private ExpressionNode location(int n, int i) {
        Typed t = any(n, i);
        // A string is turned into a LocationObject at run time, with its URL and an empty HashMap.
        if (t.type().equals(STRING)) {
            return new BuildNode((a, c, f, nd) -> new LocationObject((String) a[0], new HashMap<>()), t.node());
        }
        Rql2Compiler.check(call.args().get(i), t.type(), LOCATION);
        return t.node();
    }

    /** A function argument whose parameters are of these types. */
    private Typed function(int i, Rql2TypeWithProperties... params) {
        Exp e = call.args().get(i);
        // There is no arity check here; in every caller above another argument has already been
        // read through any(), which checks the count.
        Typed f = compiler.emit(e, scope);
        // The number of parameters must match exactly.
        if (!(f.type() instanceof Rql2FunType t) || t.getParamTypes().length != params.length) {
            throw new Rql2Exception("expected a function of " + params.length + " parameter(s) but got " + f.type(), e.pos());
        }
        for (int p = 0; p < params.length; p++) {
            // Each parameter type must be equal, properties included, so a function over a
            // nullable int is rejected where plain int elements are given.
            if (!t.getParamTypes()[p].equals(params[p])) {
                throw new Rql2Exception("expected a function of " + params[p] + " but got " + f.type(), e.pos());
            }
        }
        return f;
    }

    /** A function argument that returns a bool, which may be nullable or tryable. */
    private Typed predicate(int i, Rql2TypeWithProperties... params) {
        Typed f = function(i, params);
        // Only the base type must be bool, so a predicate returning a nullable or tryable bool
        // passes.
        if (!result(f).withoutProperties().equals(BOOL)) {
            throw new Rql2Exception("expected a function that returns a bool but got " + f.type(), call.args().get(i).pos());
        }
        return f;
    }
}
