/*
 * Wraps a challenge token string that is checked on every construction. isOk is the single check:
 * it rejects empty text and a trailing '=', then tries a base64url decode and treats a parsing
 * failure as invalid. fromString returns an empty optional for bad input, fromStringOrFail throws
 * AcmeHttpChallengeTokenInvalidException, and newInstance lets the constructor's
 * IllegalArgumentException through. Equality, hashing, ordering and toString all use the raw
 * string, so two tokens match only when their text matches exactly.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.rfc.RfcBaseFlag;

/**
 * A base64url challenge token with no trailing '=' that must decode; only valid tokens can be
 * constructed.
 */
public class AcmeHttpChallengeToken implements Comparable<AcmeHttpChallengeToken>
{
    /**
     * Holds the text exactly as passed in; once constructed it is not empty and does not end in
     * '='.
     */
    private final String token;

    public static AcmeHttpChallengeToken newInstance(final String token)
    {
        return new AcmeHttpChallengeToken(token);
    }

    public static PbOptional<AcmeHttpChallengeToken> fromString(final String token)
    {
        PbArguments.checkNotNull(token, "token");
        if(isOk(token))
        {
            return PbOptional.of(newInstance(token));
        }
        return PbOptional.empty();
    }

    /**
     * An absent optional returns empty without any check; a present value is validated by the
     * String overload.
     */
    public static PbOptional<AcmeHttpChallengeToken> fromString(final PbOptional<String> token)
    {
        PbArguments.checkNotNull(token, "token");
        if(token.isPresent())
        {
            return fromString(token.get());
        }
        return PbOptional.empty();
    }

    /**
     * For example "abc=" fails the padding check, so this throws and the exception keeps "abc="
     * for reporting.
     */
    public static AcmeHttpChallengeToken fromStringOrFail(final String token) throws AcmeHttpChallengeTokenInvalidException
    {
        if(!isOk(token))
        {
            throw new AcmeHttpChallengeTokenInvalidException(token);
        }
        return new AcmeHttpChallengeToken(token);
    }

    /**
     * Returns empty when no value is given; throws for an invalid token.
     */
    public static PbOptional<AcmeHttpChallengeToken> fromStringOrFail(final PbOptional<String> token) throws AcmeHttpChallengeTokenInvalidException
    {
        PbArguments.checkNotNull(token, "token");
        if(!token.isPresent())
        {
            return PbOptional.empty();
        }
        return PbOptional.of(fromStringOrFail(token.get()));
    }

    public static boolean isOk(final String token)
    {
        PbArguments.checkNotNull(token, "token");
        if(token.isEmpty())
        {
            return false;
        }
        // Padding is refused even though the decoder below would accept it.
        if(token.charAt(token.length() - 1) == '=')
        {
            return false;
        }
        try
        {
            // Accepts only if the text decodes; the decoded bytes are discarded.
            RfcBaseDecode.decodeStringWithFlags_(token, RfcBaseEncoding.BASE64URL, PbFlagSet.of(RfcBaseFlag.DECODE_ACCEPT_INVALID_PADDING));
            return true;
        }
        catch(final PbParsingException e)
        {
            // Any parse failure from the decoder counts as invalid and is not rethrown.
            return false;
        }
    }

    private AcmeHttpChallengeToken(final String token)
    {
        // Every path to construction checks validity again here, so newInstance throws
        // IllegalArgumentException for bad input.
        if(!isOk(token))
        {
            throw new IllegalArgumentException("Invalid token: " + token);
        }
        this.token = token;
    }

    @Override
    public int hashCode()
    {
        return token.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof AcmeHttpChallengeToken))
        {
            return false;
        }
        final AcmeHttpChallengeToken other = (AcmeHttpChallengeToken)obj;
        if(!token.equals(other.token))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return token;
    }

    @Override
    public int compareTo(final AcmeHttpChallengeToken other)
    {
        // Orders lexicographically by UTF-16 code unit, which agrees with equals because both
        // compare the same raw text.
        return token.compareTo(other.token);
    }
}
