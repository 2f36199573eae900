package raw.compiler.rql2;

/** A syntax or type error at an offset of the query text. */
public final class Rql2Exception extends RuntimeException {

    private final int offset;

    public Rql2Exception(String message, int offset) {
        super(message);
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
