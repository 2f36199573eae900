/*
 * Compiles query text into a Truffle call target. compile parses the text, emits every declared
 * function as a closure in a top-level Scope, and then does one of two things: with no query, it
 * wraps those closures in a function object; otherwise it emits the query and prints its value as
 * JSON. emit walks the expression tree and returns each node with its checked type. A Let adds
 * slots to the current Scope's frame, while a lambda opens a child Scope with a frame of its own,
 * so a variable lookup counts lambda scopes to choose a local or a closure read. A Rql2Exception
 * from parsing or emitting becomes a runtime error prefixed with its line and column.
 */
package raw.compiler.rql2;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.FrameSlotKind;
import com.oracle.truffle.api.source.Source;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import raw.compiler.rql2.Rql2Parser.Binary;
import raw.compiler.rql2.Rql2Parser.Call;
import raw.compiler.rql2.Rql2Parser.Exp;
import raw.compiler.rql2.Rql2Parser.FunDecl;
import raw.compiler.rql2.Rql2Parser.Ident;
import raw.compiler.rql2.Rql2Parser.Lambda;
import raw.compiler.rql2.Rql2Parser.Let;
import raw.compiler.rql2.Rql2Parser.Lit;
import raw.compiler.rql2.Rql2Parser.Param;
import raw.compiler.rql2.Rql2Parser.Program;
import raw.compiler.rql2.Rql2Parser.Proj;
import raw.compiler.rql2.Rql2Parser.TypeArg;
import raw.compiler.rql2.Rql2Parser.Unary;
import raw.compiler.rql2.source.Rql2FunType;
import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2PrimitiveType.Kind;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.RawRootNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.ast.expressions.binary.SubNodeGen;
import raw.runtime.truffle.ast.expressions.function.ClosureNode;
import raw.runtime.truffle.ast.expressions.function.FunctionObjectNode;
import raw.runtime.truffle.ast.expressions.literals.LiteralNode;
import raw.runtime.truffle.ast.expressions.record.RecordProjNode;
import raw.runtime.truffle.ast.expressions.unary.NegNodeGen;
import raw.runtime.truffle.ast.expressions.unary.NotNodeGen;
import raw.runtime.truffle.ast.io.json.reader.JsonPrintNodeGen;
import raw.runtime.truffle.ast.io.json.writer.JsonWriterRootNode;
import raw.runtime.truffle.ast.local.LetNode;
import raw.runtime.truffle.ast.local.ReadParamNode;
import raw.runtime.truffle.ast.local.ReadClosureVariableNodeGen;
import raw.runtime.truffle.ast.local.ReadLocalVariableNodeGen;
import raw.runtime.truffle.ast.local.WriteLocalVariableNode;
import raw.runtime.truffle.ast.local.WriteLocalVariableNodeGen;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;

/**
 * The front end: types the parsed query and emits the committed nodes for it. The root prints the
 * query's value as JSON; a source of declarations alone evaluates to a FunctionObject.
 */
public final class Rql2Compiler {

    /**
     * BOOL is both the type a not operand must have and the type of its result.
     */
    static final Rql2PrimitiveType BOOL = new Rql2PrimitiveType(Kind.BOOL);
    static final Rql2PrimitiveType INT = new Rql2PrimitiveType(Kind.INT);
    static final Rql2PrimitiveType LONG = new Rql2PrimitiveType(Kind.LONG);
    static final Rql2PrimitiveType DOUBLE = new Rql2PrimitiveType(Kind.DOUBLE);
    static final Rql2PrimitiveType STRING = new Rql2PrimitiveType(Kind.STRING);

    /** An emitted expression and its type. */
    record Typed(ExpressionNode node, Rql2TypeWithProperties type) {}

    /** A variable: its slot in the frame of the function that declares it. */
    private record Var(int slot, Rql2TypeWithProperties type) {}

    /** The frame of the query or of a function, with the variables in scope there. */
    static final class Scope {
        /**
         * The scope of the enclosing lambda, or null for the top scope and for a declared function
         * emitted on its own; variable() counts steps up this chain as the closure depth.
         */
        final Scope parent;
        /**
         * Receives a slot for every parameter and let binding of this function, nested lets
         * included, so it is built only after the whole body has been emitted.
         */
        final FrameDescriptor.Builder frame = FrameDescriptor.newBuilder();
        /**
         * Not final: a Let swaps in a copy for its bindings and puts the old map back afterwards,
         * so names go out of scope while their slots stay in the frame.
         */
        Map<String, Var> vars = new HashMap<>();

        Scope(Scope parent) {
            this.parent = parent;
        }
    }

    private final RawLanguage language;
    /**
     * Filled in source order, each entry only after its declaration is emitted, so a declaration
     * body can refer only to earlier declarations, while the query can refer to all of them.
     */
    private final Map<String, FunDecl> functions = new HashMap<>();
    /**
     * The text of the current compile call, read by position() to turn an offset into line and
     * column.
     */
    private String text;

    public Rql2Compiler(RawLanguage language) {
        this.language = language;
    }

    public CallTarget compile(Source source) {
        text = source.getCharacters().toString();
        try {
            Program program = new Rql2Parser(text).parseProgram();
            Scope top = new Scope(null);
            String[] names = new String[program.decls().size()];
            ClosureNode[] closures = new ClosureNode[names.length];
            // Emitting each declaration type-checks its body even when a query follows; the
            // closures are used by the FunctionObjectNode only when there is no query.
            for (int i = 0; i < names.length; i++) {
                FunDecl decl = program.decls().get(i);
                names[i] = decl.name();
                closures[i] = (ClosureNode) lambda(decl.params(), decl.body(), top).node();
                functions.put(decl.name(), decl);
            }
            // A null body comes only from a source holding at least one declaration and nothing
            // after it.
            if (program.body() == null) {
                return new RawRootNode(language, top.frame.build(), new FunctionObjectNode(names, closures)).getCallTarget();
            }
            Typed query = emit(program.body(), top);
            // The JSON writer is given the query's static type, which emit computed alongside its
            // node.
            ExpressionNode print = JsonPrintNodeGen.create(query.node(), new JsonWriterRootNode(language, query.type()));
            // The frame is built only now, after the query has been emitted, so it includes the
            // slots of every let in the query.
            return new RawRootNode(language, top.frame.build(), print).getCallTarget();
        } catch (Rql2Exception e) {
            // The offset is rendered by position(), giving for example "2:5: unknown variable x".
            throw new RawTruffleRuntimeException(position(e.getOffset()) + ": " + e.getMessage());
        }
    }

    RawLanguage getLanguage() {
        return language;
    }

    /** line:column of an offset, both from 1. */
    private String position(int offset) {
        int line = 1;
        int column = 1;
        // An offset past the end stops at the text length, so the end of input is reported just
        // after the last character.
        for (int i = 0; i < offset && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return line + ":" + column;
    }

    /**
     * Children are always emitted before their parent so that their types can be checked first; a
     * Call is handed to Rql2Builtins together with this compiler and the current scope.
     */
    Typed emit(Exp exp, Scope scope) {
        if (exp instanceof Lit lit) {
            return new Typed(new LiteralNode(lit.value()), new Rql2PrimitiveType(lit.kind()));
        } else if (exp instanceof Ident ident) {
            return variable(ident, scope);
        } else if (exp instanceof Let let) {
            Map<String, Var> outer = scope.vars;
            // The bindings go into a copy of the map, so they are visible only in this let; their
            // slots still come from the enclosing function's frame.
            scope.vars = new HashMap<>(outer);
            WriteLocalVariableNode[] writes = new WriteLocalVariableNode[let.bindings().size()];
            // Each binding is emitted before it is declared, so it sees earlier bindings but not
            // itself; a repeated name gets a new slot that hides the old one for later bindings
            // and the body.
            for (int i = 0; i < writes.length; i++) {
                Rql2Parser.Binding b = let.bindings().get(i);
                Typed value = emit(b.exp(), scope);
                writes[i] = declare(scope, b.name(), value.type(), value.node());
            }
            Typed body = emit(let.body(), scope);
            scope.vars = outer;
            return new Typed(new LetNode(writes, body.node()), body.type());
        } else if (exp instanceof Lambda lambda) {
            return lambda(lambda.params(), lambda.body(), scope);
        } else if (exp instanceof Unary unary) {
            Typed arg = emit(unary.exp(), scope);
            // The parser produces only "not" and "-" here: not needs exactly BOOL and yields BOOL.
            if (unary.op().equals("not")) {
                check(unary.exp(), arg.type(), BOOL);
                return new Typed(NotNodeGen.create(arg.node()), BOOL);
            }
            // Negation keeps its operand's type, so -2L has the type of 2L.
            number(unary.exp(), arg.type());
            return new Typed(NegNodeGen.create(arg.node()), arg.type());
        } else if (exp instanceof Binary binary) {
            // The parser builds Binary only for "-". The left side must be a plain number and the
            // right side must equal it, so 5 - 2L fails with the error placed at 2L.
            Typed left = emit(binary.left(), scope);
            Typed right = emit(binary.right(), scope);
            number(binary.left(), left.type());
            check(binary.right(), right.type(), left.type());
            return new Typed(SubNodeGen.create(left.node(), right.node()), left.type());
        } else if (exp instanceof Call call) {
            return Rql2Builtins.emit(this, call, scope);
        } else if (exp instanceof Proj proj) {
            Typed record = emit(proj.exp(), scope);
            if (!TypeGuards.isRecordKind(record.type())) {
                throw new Rql2Exception("expected a record but got " + record.type(), proj.exp().pos());
            }
            Rql2RecordType t = (Rql2RecordType) record.type();
            // A negative index means the record has no such field; the error points at the field
            // name, because a Proj's pos is the field name's offset.
            int index = t.indexOf(proj.field());
            if (index < 0) {
                throw new Rql2Exception("record has no field " + proj.field(), proj.pos());
            }
            // The result has the declared type of the field at that index.
            return new Typed(new RecordProjNode(record.node(), proj.field()), t.getFieldTypes()[index]);
        } else {
            // Of the sealed Exp kinds, only TypeArg reaches this branch; typeArg() unwraps it
            // where a type is wanted.
            throw new Rql2Exception("a type is only allowed as an argument", exp.pos());
        }
    }

    private WriteLocalVariableNode declare(Scope scope, String name, Rql2TypeWithProperties type, ExpressionNode value) {
        // Every declaration takes a fresh slot, even when the name is reused, and records its type
        // so that later reads are typed without emitting the value again.
        int slot = scope.frame.addSlot(FrameSlotKind.Illegal, name, null);
        scope.vars.put(name, new Var(slot, type));
        return WriteLocalVariableNodeGen.create(value, slot, type);
    }

    private Typed variable(Ident ident, Scope scope) {
        int depth = 0;
        // Searches outward, with depth counting lambda scopes crossed, since a Let adds no scope.
        // In (x: int) -> (y: int) -> x - y, y is found locally and x one scope up, so x is read
        // with depth 1.
        for (Scope s = scope; s != null; s = s.parent, depth++) {
            Var v = s.vars.get(ident.name());
            if (v != null) {
                ExpressionNode read = depth == 0
                        ? ReadLocalVariableNodeGen.create(v.slot(), v.type())
                        : ReadClosureVariableNodeGen.create(depth, v.slot(), v.type());
                return new Typed(read, v.type());
            }
        }
        // Reached only when no enclosing scope binds the name, so local names hide declared
        // functions. Each such reference emits a new closure from the declaration with a
        // parentless scope, so its body sees only its own parameters and the declared functions.
        FunDecl f = functions.get(ident.name());
        if (f != null) {
            return lambda(f.params(), f.body(), new Scope(null));
        }
        throw new Rql2Exception("unknown variable " + ident.name(), ident.pos());
    }

    /**
     * A lambda: its body runs in a frame of its own, whose argument 0 is the frame it was created
     * in; the parameters are copied from the arguments into slots.
     */
    Typed lambda(List<Param> params, Exp body, Scope scope) {
        // A child of the creating scope, so the body can reach that scope's variables by depth.
        Scope inner = new Scope(scope);
        WriteLocalVariableNode[] writes = new WriteLocalVariableNode[params.size()];
        Rql2TypeWithProperties[] paramTypes = new Rql2TypeWithProperties[params.size()];
        for (int i = 0; i < writes.length; i++) {
            Param p = params.get(i);
            paramTypes[i] = p.type();
            // Parameter i is read from argument i + 1 and then copied into its own slot like any
            // other local.
            writes[i] = declare(inner, p.name(), p.type(), new ReadParamNode(i + 1));
        }
        Typed result = emit(body, inner);
        // The frame is built after the body is emitted, so it includes the slots of lets inside
        // the body; the LetNode writes the parameters before the body runs.
        RawRootNode root = new RawRootNode(language, inner.frame.build(), new LetNode(writes, result.node()));
        // The function type pairs the declared parameter types with the body's computed result
        // type.
        return new Typed(new ClosureNode(root), new Rql2FunType(paramTypes, result.type()));
    }

    /** Fails unless the type is the expected one. */
    static void check(Exp exp, Rql2TypeWithProperties actual, Rql2TypeWithProperties expected) {
        // Equality through the types' equals is the whole rule, and the error is reported at the
        // offending expression.
        if (!actual.equals(expected)) {
            throw new Rql2Exception("expected " + expected + " but got " + actual, exp.pos());
        }
    }

    /** Fails unless the type is a number without properties. */
    static void number(Exp exp, Rql2TypeWithProperties actual) {
        // A nullable or tryable number fails here, as does any type that is not a primitive.
        if (!(actual instanceof Rql2PrimitiveType p) || !p.isNumber() || p.isNullable() || p.isTryable()) {
            throw new Rql2Exception("expected a number but got " + actual, exp.pos());
        }
    }

    /**
     * Accepts only an expression written with the type keyword; anything else fails at its own
     * offset.
     */
    static Rql2TypeWithProperties typeArg(Exp exp) {
        if (!(exp instanceof TypeArg t)) {
            throw new Rql2Exception("expected a type", exp.pos());
        }
        return t.type();
    }
}
