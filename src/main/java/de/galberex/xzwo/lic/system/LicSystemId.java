/*
 * Parses a system id string into one of two concrete kinds, trying the opaque format first and the
 * MAC address format second. The same lookup comes in three shapes: one that throws
 * IllegalArgumentException, one that throws PbParsingException, and two that return an empty
 * PbOptional. Subclasses report their kind through getType, and the package-private constructor
 * limits subclasses to this package.
 */
package de.galberex.xzwo.lic.system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

public abstract class LicSystemId implements Comparable<LicSystemId> {

    

    // /////////////////////////////////////////////////////////////////////////

    /**
     * @throws IllegalArgumentException
     */
    public static LicSystemId newInstance(final String systemId)
    {
        PbArguments.checkNotNull(systemId, "systemId");
        // The opaque parser needs five dash groups. A string such as 00-1A-2B-3C-4D-5E has six, so
        // it is rejected there and falls through to the MAC parser.
        try {
            return LicSystemIdOpaque.valueOf(systemId);
        } catch (final PbParsingException e1) {
            try {
                return LicSystemIdMacAddress.valueOf(systemId);
            } catch (final PbParsingException e2) {
            }
        }
        // Reached only when both parsers failed. Their exceptions are dropped, so the message
        // carries just the input.
        throw new IllegalArgumentException("Invalid system id: " + systemId);
    }
    
    

    // /////////////////////////////////////////////////////////////////////////

    public static LicSystemId valueOf(final String source)
            throws PbParsingException {
        PbArguments.checkNotNull(source, "source");
        try {
            return LicSystemIdOpaque.valueOf(source);
        } catch (final PbParsingException e1) {
            try {
                return LicSystemIdMacAddress.valueOf(source);
            } catch (final PbParsingException e2) {
            }
        }
        // This has the same two steps as newInstance, but the failure is reported as a checked
        // parsing exception, as restore code expects.
        throw PbParsingException.newInstance("Invalid system id: " + source);
    }
    
    
    
    // /////////////////////////////////////////////////////////////////////////
    
    public static PbOptional<LicSystemId> fromString(final PbOptional<String> systemId)
    {
        PbArguments.checkNotNull(systemId, "systemId");
        if(systemId.isPresent()) {
            // Delegates to the String overload, so a present but unparsable value also yields
            // empty, never an exception.
            return fromString(systemId.get());
        } else {
            return PbOptional.empty();
        }
    }
    
    

    // /////////////////////////////////////////////////////////////////////////
    
    public static PbOptional<LicSystemId> fromString(final String systemId)
    {
        try {
            // Any IllegalArgumentException from newInstance becomes an empty result. That covers
            // every string that neither parser accepts.
            return PbOptional.of(newInstance(systemId));
        } catch(final IllegalArgumentException e) {
        }
        return PbOptional.empty();
    }
    

    
    
    // /////////////////////////////////////////////////////////////////////////

    LicSystemId() {

    }

    public abstract LicSystemIdType getType();
    
    

}
