/*
 * Reports a rejected HTTP challenge token, keeping the rejected text for callers through getToken
 * and embedding it in the message after a null check.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class AcmeHttpChallengeTokenInvalidException extends PbConversionException
{
    private final String token;

    public AcmeHttpChallengeTokenInvalidException(final String token)
    {
        super(PbStrings.format("The HTTP challenge token is invalid. Token: %s", PbArguments.checkNotNull(token, "token")));
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }
}
