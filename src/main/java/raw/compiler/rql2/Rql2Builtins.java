package raw.compiler.rql2;

import java.util.List;

import raw.compiler.rql2.Rql2Compiler.Scope;
import raw.compiler.rql2.Rql2Compiler.Typed;
import raw.compiler.rql2.Rql2Parser.Call;
import raw.compiler.rql2.Rql2Parser.Exp;
import raw.compiler.rql2.Rql2Parser.FunDecl;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawRootNode;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathSignNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathSinNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathSqrtNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathSquareNodeGen;
import raw.runtime.truffle.ast.expressions.builtin.math_package.MathTanNodeGen;

import static raw.compiler.rql2.Rql2Compiler.DOUBLE;
import static raw.compiler.rql2.Rql2Compiler.INT;

/** The builtin functions `Package.Function(args)`: their types and the nodes they emit. */
final class Rql2Builtins {

    private final Rql2Compiler compiler;
    private final Call call;
    private final Scope scope;

    private Rql2Builtins(Rql2Compiler compiler, Call call, Scope scope) {
        this.compiler = compiler;
        this.call = call;
        this.scope = scope;
    }

    static Typed emit(Rql2Compiler compiler, Call call, Scope scope) {
        return new Rql2Builtins(compiler, call, scope).emit();
    }

    private Typed emit() {
        switch (call.name()) {
            case "Math.Sin":
                return typed(MathSinNodeGen.create(arg(1, 0, DOUBLE)), DOUBLE);
            case "Math.Tan":
                return typed(MathTanNodeGen.create(arg(1, 0, DOUBLE)), DOUBLE);
            case "Math.Square":
                return typed(MathSquareNodeGen.create(arg(1, 0, DOUBLE)), DOUBLE);
            case "Math.Sqrt":
                return typed(MathSqrtNodeGen.create(arg(1, 0, DOUBLE)), DOUBLE);
            case "Math.Sign":
                return typed(MathSignNodeGen.create(arg(1, 0, DOUBLE)), INT);
            default:
                throw new Rql2Exception("unknown function " + call.name(), call.pos());
        }
    }

    private static Typed typed(ExpressionNode node, Rql2TypeWithProperties type) {
        return new Typed(node, type);
    }

    /** Fails unless the call has this many arguments. */
    private void arity(int n) {
        if (call.args().size() != n) {
            throw new Rql2Exception(call.name() + " takes " + n + " argument(s) but got " + call.args().size(), call.pos());
        }
    }

    /** Argument i of a call of n arguments, of any type. */
    private Typed any(int n, int i) {
        arity(n);
        return compiler.emit(call.args().get(i), scope);
    }

    /** Argument i of a call of n arguments, which must be of the expected type. */
    private ExpressionNode arg(int n, int i, Rql2TypeWithProperties expected) {
        Typed t = any(n, i);
        Rql2Compiler.check(call.args().get(i), t.type(), expected);
        return t.node();
    }
}
