package raw.compiler.rql2.source;

/** A type of the language, as the typer gives it to the nodes. */
public abstract class Rql2Type {}
