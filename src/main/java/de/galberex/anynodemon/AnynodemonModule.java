/*
 * Exposes one shared runtime module instance; the private constructor keeps any other instance
 * from being created.
 */
package de.galberex.anynodemon;

import de.galberex.pb.runtime.PbRuntimeModule;

public final class AnynodemonModule extends PbRuntimeModule {

    public static final AnynodemonModule INSTANCE = new AnynodemonModule();

    private AnynodemonModule() {
    }
}
