/*
 * Contract for objects that write their state into a PbStore, using the given options.
 */
package de.galberex.base;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public interface Storable {
    
    PbStore store(
            PbStoreOptions options);
}
