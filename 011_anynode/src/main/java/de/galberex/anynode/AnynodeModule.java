/*
 * Provides one shared module instance; the private constructor blocks creating others.
 */
package de.galberex.anynode;

import de.galberex.pb.runtime.PbRuntimeModule;

public final class AnynodeModule extends PbRuntimeModule {

    public static final AnynodeModule INSTANCE = new AnynodeModule();

    private AnynodeModule() {
    }
}
