package de.galberex.lod;

import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * Runtime module of package {@link de.galberex.lod}.
 */
public final class LodModule extends PbRuntimeModule {

    /**
     * The instance of {@code this}.
     */
    public static final LodModule INSTANCE = new LodModule();

    /**
     * Creates a new instance of {@code this}.
     */
    private LodModule() {
    }
}
