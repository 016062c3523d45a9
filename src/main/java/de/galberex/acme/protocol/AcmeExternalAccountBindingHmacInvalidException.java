/*
 * Signals a rejected external account binding HMAC, with one constructor each for bad HMAC text,
 * an unsupported size reported against the listed sizes 256, 384 and 512, and a wrapped underlying
 * cause.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class AcmeExternalAccountBindingHmacInvalidException extends PbConversionException
{
    public AcmeExternalAccountBindingHmacInvalidException(final String hmac)
    {
        super(PbStrings.format("The HMAC is invalid. HMAC: %s", PbArguments.checkNotNull(hmac, "hmac")));
    }

    public AcmeExternalAccountBindingHmacInvalidException(final int size)
    {
        super(PbStrings.format("The HMAC size is invalid. Size: %d, Supported Sizes: 256, 384, 512", size));
    }

    public AcmeExternalAccountBindingHmacInvalidException(final Throwable cause)
    {
        super("The HMAC is invalid.", cause);
    }
}
