/*
 * Conversion failure that carries the rejected record name; the name is null-checked inside the
 * super call, before it is formatted into the message and kept for getName.
 */
package de.galberex.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class InvalidCsObjectRecordNameException
    extends PbConversionException
{
    private final String fixName;
    
    public InvalidCsObjectRecordNameException(String pName)
    {
        super(PbStrings.format("Invalid cs object record name \"%s\".", PbArguments.checkNotNull(pName, "name")));
        
        this.fixName = pName;
    }
    
    public String getName()
    {
        return this.fixName;
    }
}
