package de.galberex.cs.module;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * Hands a new configuration store to a module.
 */
public interface CsModuleSetConfigFunc <CLOSURE> {
    /**
     * The closure may be empty; config is the store handed to the module.
     */
    void run (PbOptional<CLOSURE> closure, PbStore config);
}
