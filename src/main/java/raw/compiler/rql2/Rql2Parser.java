/*
 * Parses query text by recursive descent with one token of lookahead, held in tok, value and
 * tokPos, which next() fills by scanning from pos. lookahead() saves and restores these four
 * fields so the parser can peek a few tokens ahead; this is how declarations and lambdas are told
 * apart from other expressions. parseProgram reads declarations and then the query. exp handles
 * let, lambdas and subtraction; unary handles prefix operators and field access; primary handles
 * literals, identifiers, calls, type arguments and parentheses. Most nodes record the offset of
 * their first token; a Binary records its operator's offset and a Proj its field name's.
 */
package raw.compiler.rql2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;

/**
 * Turns query text into a tree of expressions. A syntax error is a Rql2Exception at the offset
 * where the parser stopped.
 */
public final class Rql2Parser {

    /** An expression of the query; pos is its offset in the text. */
    public sealed interface Exp permits Lit, Ident, Let, Lambda, Unary, Binary, Call, TypeArg, Proj {
        int pos();
    }

    public record Lit(int pos, Object value, Rql2PrimitiveType.Kind kind) implements Exp {}

    public record Ident(int pos, String name) implements Exp {}

    public record Binding(int pos, String name, Exp exp) {}

    public record Let(int pos, List<Binding> bindings, Exp body) implements Exp {}

    public record Param(int pos, String name, Rql2TypeWithProperties type) {}

    public record Lambda(int pos, List<Param> params, Exp body) implements Exp {}

    public record Unary(int pos, String op, Exp exp) implements Exp {}

    public record Binary(int pos, String op, Exp left, Exp right) implements Exp {}

    public record Call(int pos, String name, List<Exp> args) implements Exp {}

    public record TypeArg(int pos, Rql2TypeWithProperties type) implements Exp {}

    public record Proj(int pos, Exp exp, String field) implements Exp {}

    public record FunDecl(int pos, String name, List<Param> params, Exp body) {}

    /** Declarations, then the query; body is null in a source of declarations alone. */
    public record Program(List<FunDecl> decls, Exp body) {}

    /**
     * INT and DOUBLE differ by a fraction after the digits, while LONG and FLOAT come from a
     * suffix letter.
     */
    private enum Tok { IDENT, INT, LONG, FLOAT, DOUBLE, STRING, PUNCT, EOF }

    private final String text;
    /**
     * Index of the next character not yet scanned; tokPos is where the current token starts, after
     * any whitespace and comments.
     */
    private int pos;
    private Tok tok;
    /**
     * The current token's text: an identifier or punctuation as written, digits with any fraction
     * but no suffix, or a string with its escapes resolved.
     */
    private String value;
    private int tokPos;

    public Rql2Parser(String text) {
        this.text = text;
        // Reads the first token, so a bad character at the start already fails in the constructor.
        next();
    }

    public Program parseProgram() {
        List<FunDecl> decls = new ArrayList<>();
        // A declaration must begin with an identifier followed by a parameter list and "="; a
        // query such as f - 1 or A.b(1) fails isDeclStart and is parsed as the body.
        while (tok == Tok.IDENT && isDeclStart()) {
            int p = tokPos;
            String name = ident();
            List<Param> params = params();
            expect("=");
            decls.add(new FunDecl(p, name, params, exp()));
        }
        // Empty text has no declarations, so it reaches exp() and fails with "unexpected end of
        // input".
        Exp body = tok == Tok.EOF && !decls.isEmpty() ? null : exp();
        // Anything left after the query, such as a second query, is an error at that token.
        if (tok != Tok.EOF) {
            throw error("unexpected " + describe());
        }
        return new Program(decls, body);
    }

    /** `f(` followed by `)` `=` or by `x:` starts a declaration. */
    private boolean isDeclStart() {
        // Runs inside lookahead, so the identifier is still the current token afterwards; f(x:
        // int) = ... and f() = ... qualify, while f - 1 fails the "(" test.
        return lookahead(() -> {
            next();
            return is("(") && startsParams("=");
        });
    }

    /**
     * On `(`: whether `)` and then the punctuation `after` follow, or a parameter `x:`, which
     * starts a parameter list.
     */
    private boolean startsParams(String after) {
        // Reads at most two tokens past "("; seeing one "x:" is enough to commit, and params()
        // then parses the rest of the list, failing on any error.
        next();
        if (is(")")) {
            next();
            return is(after);
        }
        if (tok == Tok.IDENT) {
            next();
            return is(":");
        }
        return false;
    }

    /** The test's answer, with the parser put back where it was. */
    private boolean lookahead(BooleanSupplier test) {
        // The state is restored in finally, so it is put back even when the test throws, for
        // example on an unterminated string ahead; the exception still propagates.
        int savePos = pos;
        Tok saveTok = tok;
        String saveValue = value;
        int saveTokPos = tokPos;
        try {
            return test.getAsBoolean();
        } finally {
            pos = savePos;
            tok = saveTok;
            value = saveValue;
            tokPos = saveTokPos;
        }
    }

    private Exp exp() {
        int p = tokPos;
        // A let needs at least one binding, with bindings separated by commas; each value is a
        // full exp, so it ends where exp stops, at "," or "in".
        if (isWord("let")) {
            next();
            List<Binding> bindings = new ArrayList<>();
            do {
                int bp = tokPos;
                String name = ident();
                expect("=");
                bindings.add(new Binding(bp, name, exp()));
            } while (accept(","));
            // "in" is an identifier token, so it is checked as a word, not as punctuation.
            if (!isWord("in")) {
                throw error("expected 'in' but got " + describe());
            }
            next();
            // The body extends as far as exp() reads, so in let a = 1 in a - 2 the whole a - 2 is
            // the body.
            return new Let(p, bindings, exp());
        }
        // A "(" starts a lambda only when "() ->" or "(x:" follows; any other "(" is left to
        // primary as a parenthesized expression.
        if (is("(") && lookahead(() -> startsParams("->"))) {
            List<Param> params = params();
            expect("->");
            return new Lambda(p, params, exp());
        }
        // Subtraction is left-associative, so a - b - c builds Binary(Binary(a, b), c); prefix
        // operators and field access bind tighter, through unary().
        Exp left = unary();
        while (is("-")) {
            // The Binary records the offset of the "-" operator rather than of its left operand.
            int op = tokPos;
            next();
            left = new Binary(op, "-", left, unary());
        }
        return left;
    }

    private List<Param> params() {
        expect("(");
        List<Param> params = new ArrayList<>();
        // An empty list, as in f() = ..., skips the loop.
        if (!is(")")) {
            do {
                int p = tokPos;
                String name = ident();
                expect(":");
                params.add(new Param(p, name, type()));
            } while (accept(","));
        }
        expect(")");
        return params;
    }

    private Exp unary() {
        int p = tokPos;
        // Prefix operators nest by recursion, so - - x builds two Unary nodes; -r.a negates the
        // projection.
        if (accept("-")) {
            return new Unary(p, "-", unary());
        }
        if (isWord("not")) {
            next();
            return new Unary(p, "not", unary());
        }
        Exp e = primary();
        // r.a.b builds Proj(Proj(r, a), b); each pos is the field name's offset, because tokPos is
        // read before ident() advances.
        while (is(".")) {
            next();
            e = new Proj(tokPos, e, ident());
        }
        return e;
    }

    private Exp primary() {
        int p = tokPos;
        switch (tok) {
            case INT:
                return number(p, Rql2PrimitiveType.Kind.INT);
            case LONG:
                return number(p, Rql2PrimitiveType.Kind.LONG);
            case FLOAT:
                return number(p, Rql2PrimitiveType.Kind.FLOAT);
            case DOUBLE:
                return number(p, Rql2PrimitiveType.Kind.DOUBLE);
            case STRING: {
                String s = value;
                next();
                return new Lit(p, s, Rql2PrimitiveType.Kind.STRING);
            }
            case IDENT: {
                // true and false are identifier tokens turned into BOOL literals here.
                if (isWord("true") || isWord("false")) {
                    boolean b = value.equals("true");
                    next();
                    return new Lit(p, b, Rql2PrimitiveType.Kind.BOOL);
                }
                // The type keyword turns the following type into an expression, usable only as a
                // call argument.
                if (isWord("type")) {
                    next();
                    return new TypeArg(p, type());
                }
                String name = ident();
                // An uppercase name followed by "." is a call and must have parentheses: A.b(1, x)
                // gives a Call named "A.b" with two arguments. A lowercase name becomes an Ident,
                // and unary() then turns any ".field" into a projection.
                if (Character.isUpperCase(name.charAt(0)) && is(".")) {
                    next();
                    name = name + "." + ident();
                    expect("(");
                    List<Exp> args = new ArrayList<>();
                    if (!is(")")) {
                        do {
                            args.add(exp());
                        } while (accept(","));
                    }
                    expect(")");
                    return new Call(p, name, args);
                }
                return new Ident(p, name);
            }
            default:
                // Parentheses only group; they create no node of their own.
                if (accept("(")) {
                    Exp e = exp();
                    expect(")");
                    return e;
                }
                throw error("unexpected " + describe());
        }
    }

    private Lit number(int p, Rql2PrimitiveType.Kind kind) {
        // value holds digits and any fraction, never the suffix and never a sign, since a leading
        // "-" is a separate Unary; 2147483648 therefore fails as INT with "number out of range" at
        // the literal.
        String digits = value;
        next();
        try {
            switch (kind) {
                case INT:
                    return new Lit(p, Integer.parseInt(digits), kind);
                case LONG:
                    return new Lit(p, Long.parseLong(digits), kind);
                case FLOAT: {
                    float f = Float.parseFloat(digits);
                    // Float.parseFloat returns infinity instead of throwing when there are too
                    // many digits, for example forty digits with an f suffix; this check turns
                    // that case into the same range error.
                    if (Float.isInfinite(f)) {
                        throw new NumberFormatException(digits);
                    }
                    return new Lit(p, f, kind);
                }
                default: {
                    double d = Double.parseDouble(digits);
                    if (Double.isInfinite(d)) {
                        throw new NumberFormatException(digits);
                    }
                    return new Lit(p, d, kind);
                }
            }
        } catch (NumberFormatException e) {
            throw new Rql2Exception("number out of range: " + digits, p);
        }
    }

    /** A type, optionally prefixed by `tryable` and `nullable`. */
    Rql2TypeWithProperties type() {
        // The offset of the whole type, prefixes included, is where an unknown type name is
        // reported.
        int p = tokPos;
        boolean tryable = false;
        boolean nullable = false;
        // The prefixes may appear in any order and may repeat: nullable tryable int and tryable
        // nullable int give the same type.
        while (isWord("tryable") || isWord("nullable")) {
            tryable |= value.equals("tryable");
            nullable |= value.equals("nullable");
            next();
        }
        String name = ident();
        Rql2TypeWithProperties t;
        switch (name) {
            case "list":
            case "collection": {
                expect("(");
                Rql2TypeWithProperties inner = type();
                expect(")");
                // An inner type gets properties only from its own prefixes, as in list(nullable
                // int).
                t = name.equals("list") ? new Rql2ListType(inner, false, false) : new Rql2IterableType(inner, false, false);
                break;
            }
            case "record": {
                expect("(");
                List<String> names = new ArrayList<>();
                List<Rql2TypeWithProperties> types = new ArrayList<>();
                // An empty record() is allowed and has no fields.
                if (!is(")")) {
                    do {
                        names.add(ident());
                        expect(":");
                        types.add(type());
                    } while (accept(","));
                }
                expect(")");
                t = new Rql2RecordType(names.toArray(new String[0]), types.toArray(new Rql2TypeWithProperties[0]), false, false);
                break;
            }
            case "bool":
                t = new Rql2PrimitiveType(Rql2PrimitiveType.Kind.BOOL);
                break;
            default:
                try {
                    // Other names map to a Kind by upper-casing, so int becomes INT and string
                    // becomes STRING; a name with no Kind throws IllegalArgumentException,
                    // reported as an unknown type.
                    t = new Rql2PrimitiveType(Rql2PrimitiveType.Kind.valueOf(name.toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    throw new Rql2Exception("unknown type " + name, p);
                }
        }
        // The base type is always built without properties, and the prefixes are applied only
        // here.
        return t.withProperties(nullable, tryable);
    }

    private String ident() {
        if (tok != Tok.IDENT) {
            throw error("expected an identifier but got " + describe());
        }
        String name = value;
        next();
        return name;
    }

    private boolean is(String punct) {
        return tok == Tok.PUNCT && value.equals(punct);
    }

    private boolean isWord(String word) {
        return tok == Tok.IDENT && value.equals(word);
    }

    private boolean accept(String punct) {
        if (is(punct)) {
            next();
            return true;
        }
        return false;
    }

    private void expect(String punct) {
        if (!accept(punct)) {
            throw error("expected '" + punct + "' but got " + describe());
        }
    }

    private String describe() {
        // A string is described without its contents.
        return tok == Tok.EOF ? "end of input" : tok == Tok.STRING ? "a string" : "'" + value + "'";
    }

    private Rql2Exception error(String message) {
        // The error is reported at the start of the current token, where the parser stopped.
        return new Rql2Exception(message, tokPos);
    }

    private void next() {
        // A // comment runs up to the newline, which the next pass of the loop skips as
        // whitespace.
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (text.startsWith("//", pos)) {
                while (pos < text.length() && text.charAt(pos) != '\n') {
                    pos++;
                }
            } else {
                break;
            }
        }
        tokPos = pos;
        if (pos >= text.length()) {
            tok = Tok.EOF;
            value = "";
            return;
        }
        char c = text.charAt(pos);
        // Keywords such as let, in and not come out as IDENT tokens; isWord tells them apart.
        if (Character.isLetter(c) || c == '_') {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            tok = Tok.IDENT;
            value = text.substring(start, pos);
        } else if (Character.isDigit(c)) {
            int start = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            tok = Tok.INT;
            // A "." counts as a fraction only when a digit follows it, so 1.5 is one DOUBLE, while
            // in 1.a the dot is left to become a projection.
            if (pos + 1 < text.length() && text.charAt(pos) == '.' && Character.isDigit(text.charAt(pos + 1))) {
                pos++;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
                tok = Tok.DOUBLE;
            }
            value = text.substring(start, pos);
            // value was taken before the suffix, so 10L is LONG with value "10"; L applies only to
            // INT tokens, while f or F also turns a DOUBLE into FLOAT, as in 1.5f.
            if (pos < text.length() && (text.charAt(pos) == 'L' || text.charAt(pos) == 'l') && tok == Tok.INT) {
                pos++;
                tok = Tok.LONG;
            } else if (pos < text.length() && (text.charAt(pos) == 'f' || text.charAt(pos) == 'F')) {
                pos++;
                tok = Tok.FLOAT;
            }
        } else if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    // The error points at the opening quote, the token's start.
                    throw new Rql2Exception("unterminated string", tokPos);
                }
                char s = text.charAt(pos++);
                if (s == '"') {
                    break;
                }
                // A backslash followed by n or t gives a newline or a tab, and followed by any
                // other character gives that character, such as a quote or a backslash; a
                // backslash as the last character is kept, and the string then fails as
                // unterminated.
                if (s == '\\' && pos < text.length()) {
                    char e = text.charAt(pos++);
                    sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                } else {
                    sb.append(s);
                }
            }
            tok = Tok.STRING;
            value = sb.toString();
        } else {
            tok = Tok.PUNCT;
            // "->" is checked before the single characters so that it is not read as "-" followed
            // by an unexpected ">".
            if (text.startsWith("->", pos)) {
                value = "->";
            } else if ("(),:=-.".indexOf(c) >= 0) {
                value = String.valueOf(c);
            } else {
                // Any character outside the punctuation set fails here, at that character's own
                // offset.
                throw new Rql2Exception("unexpected character '" + c + "'", pos);
            }
            pos += value.length();
        }
    }
}
