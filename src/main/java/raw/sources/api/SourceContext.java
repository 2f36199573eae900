package raw.sources.api;

/** What the runtime's collections need from the program's environment. */
public final class SourceContext {}
