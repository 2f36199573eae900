package raw.sources.api;

/** What the runtime's collections need from the program's environment. */
public final class SourceContext {

    private final long maxMemoryBlockSize;
    private final int kryoBufferSize;
    private final String spillFolder;

    public SourceContext(long maxMemoryBlockSize, int kryoBufferSize, String spillFolder) {
        this.maxMemoryBlockSize = maxMemoryBlockSize;
        this.kryoBufferSize = kryoBufferSize;
        this.spillFolder = spillFolder;
    }

    /** How many bytes (estimated) group by, distinct, order by and join keep in memory before spilling. */
    public long getMaxMemoryBlockSize() {
        return maxMemoryBlockSize;
    }

    /** The buffer size of the Kryo inputs and outputs of spilled files. */
    public int getKryoBufferSize() {
        return kryoBufferSize;
    }

    /** The folder where spilled files are written. */
    public String getSpillFolder() {
        return spillFolder;
    }
}
