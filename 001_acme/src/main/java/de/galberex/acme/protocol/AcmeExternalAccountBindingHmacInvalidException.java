package de.galberex.acme.protocol;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

/**
 * Raised when an external account binding key cannot be decoded or has a length other than 32, 48
 * or 64 bytes.
 */
public class AcmeExternalAccountBindingHmacInvalidException extends ConversionException
{
    public AcmeExternalAccountBindingHmacInvalidException(final String hmac)
    {
        super(Strings.format("The HMAC is invalid. HMAC: %s", Arguments.checkNotNull(hmac, "hmac")));
    }

    /**
     * The size is given in bits, as computed from the byte length of the decoded key.
     */
    public AcmeExternalAccountBindingHmacInvalidException(final int size)
    {
        super(Strings.format("The HMAC size is invalid. Size: %d, Supported Sizes: 256, 384, 512", size));
    }

    public AcmeExternalAccountBindingHmacInvalidException(final Throwable cause)
    {
        super("The HMAC is invalid.", cause);
    }
}
