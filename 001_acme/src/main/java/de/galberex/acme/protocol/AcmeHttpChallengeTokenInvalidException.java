package de.galberex.acme.protocol;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

/**
 * Keeps the rejected token so callers can report it.
 */
public class AcmeHttpChallengeTokenInvalidException extends ConversionException
{
    private final String token;

    public AcmeHttpChallengeTokenInvalidException(final String token)
    {
        // A null token is rejected before the message is built.
        super(Strings.format("The HTTP challenge token is invalid. Token: %s", Arguments.checkNotNull(token, "token")));
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }
}
