package de.galberex.anfe.anynode_config;

import de.galberex.pb.PbIdentifier;

/**
 * Provides the system identifier of the CS in the context of the store
 * creation. Throws an exception if no system identifier is available.
 */
public interface AnynodePartioningSystemIdentifierFactory {

    /**
     * Must not return null; implementations throw instead when no system identifier is available
     * in the context.
     */
    PbIdentifier newInstance() throws AnynodePartitioningRequiresSystemIdentifierException;
}
