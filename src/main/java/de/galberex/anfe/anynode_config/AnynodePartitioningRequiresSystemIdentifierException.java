package de.galberex.anfe.anynode_config;

import de.galberex.pb.PbConversionException;

/**
 * Exception that is thrown if the creation of stores requires a system
 * identifier but it is missing in the context.
 */
public class AnynodePartitioningRequiresSystemIdentifierException extends PbConversionException {

    /**
     * Creates a new exception.
     */
    public AnynodePartitioningRequiresSystemIdentifierException() {
        // Fixed message; the exception carries no further detail about the failed context.
        super("The conversion of the anynode configuration for the display layer requires a system identifier.");
    }
}
