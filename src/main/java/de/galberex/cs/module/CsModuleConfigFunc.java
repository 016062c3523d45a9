package de.galberex.cs.module;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * Returns the configuration of a module as a store; the flags choose whether defaults and
 * private data are part of it.
 */
public interface CsModuleConfigFunc <CLOSURE> {
    /**
     * The closure may be empty; the two flags only choose what goes into the returned store.
     */
    PbStore run (PbOptional<CLOSURE> closure, boolean includeDefaults, boolean includePrivateData);
}
