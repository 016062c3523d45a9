package de.galberex.cs.module;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * Returns the information store of a module.
 */
public interface CsModuleInfoFunc <CLOSURE> {
    /**
     * The closure may be empty; the module's information comes back as a store.
     */
    PbStore run (PbOptional<CLOSURE> closure);
}
