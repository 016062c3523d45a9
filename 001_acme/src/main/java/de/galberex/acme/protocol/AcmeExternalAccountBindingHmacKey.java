package de.galberex.acme.protocol;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.Optional;
import de.galberex.base.ParsingException;
import de.galberex.base.UnreachableCodeError;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.xzwo.rfc.RfcBaseFlag;
import de.galberex.xzwo.rfc.RfcBaseOptions;

/**
 * An HMAC key of exactly 256, 384 or 512 bits, kept as raw bytes; the key length alone selects the
 * HS algorithm.
 */
public class AcmeExternalAccountBindingHmacKey implements Comparable<AcmeExternalAccountBindingHmacKey>
{
    private final Buffer hmacKey;

    public static AcmeExternalAccountBindingHmacKey newInstance(final String hmacKey)
    {
        try
        {
            return fromStringOrFail(hmacKey);
        }
        catch(final AcmeExternalAccountBindingHmacInvalidException e)
        {
            // The message repeats the supplied key text.
            throw new IllegalArgumentException("Invalid HMAC key: " + hmacKey, e);
        }
    }

    public static AcmeExternalAccountBindingHmacKey newInstance(final Buffer hmacKey)
    {
        try
        {
            return fromBufferOrFail(hmacKey);
        }
        catch(final AcmeExternalAccountBindingHmacInvalidException e)
        {
            throw new IllegalArgumentException("Invalid HMAC key buffer: " + hmacKey, e);
        }
    }

    public static Optional<AcmeExternalAccountBindingHmacKey> fromString(final String hmacKey)
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        try
        {
            return Optional.of(fromStringOrFail(hmacKey));
        }
        catch(final AcmeExternalAccountBindingHmacInvalidException e)
        {
            return Optional.empty();
        }
    }

    public static Optional<AcmeExternalAccountBindingHmacKey> fromBuffer(final Optional<Buffer> hmacKey)
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        if(hmacKey.isPresent())
        {
            return fromBuffer(hmacKey.get());
        }
        return Optional.empty();
    }

    public static Optional<AcmeExternalAccountBindingHmacKey> fromBuffer(final Buffer hmacKey)
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        try
        {
            return Optional.of(fromBufferOrFail(hmacKey));
        }
        catch(final AcmeExternalAccountBindingHmacInvalidException e)
        {
            return Optional.empty();
        }
    }

    public static Optional<AcmeExternalAccountBindingHmacKey> fromString(final Optional<String> hmacKey)
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        if(hmacKey.isPresent())
        {
            return fromString(hmacKey.get());
        }
        return Optional.empty();
    }

    /**
     * Expects unpadded base64url, with padding added here before decoding; empty input or any
     * trailing '=' is rejected.
     */
    public static AcmeExternalAccountBindingHmacKey fromStringOrFail(final String hmacKey)
            throws AcmeExternalAccountBindingHmacInvalidException
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        if(hmacKey.isEmpty())
        {
            throw new AcmeExternalAccountBindingHmacInvalidException(hmacKey);
        }
        if(hmacKey.charAt(hmacKey.length() - 1) == '=')
        {
            throw new AcmeExternalAccountBindingHmacInvalidException(hmacKey);
        }
        String hmacKeyWithPadding;
        // A remainder of 1 can never be valid base64 and is passed on unchanged so that the
        // decoder rejects it.
        final int remainder = hmacKey.length() % 4;
        // For example, 43 characters leave remainder 3 and get one '='; 43 unpadded base64url
        // characters decode to 32 bytes, which is HS256.
        if(remainder == 2)
        {
            hmacKeyWithPadding = hmacKey + "==";
        }
        else if(remainder == 3)
        {
            hmacKeyWithPadding = hmacKey + "=";
        }
        else
        {
            hmacKeyWithPadding = hmacKey;
        }
        final Buffer buffer;
        try
        {
            buffer = RfcBaseDecode.decodeStringWithFlags_(hmacKeyWithPadding, RfcBaseEncoding.BASE64URL, PbFlagSet.getEmptyInstance());
        }
        catch(final ParsingException e)
        {
            throw new AcmeExternalAccountBindingHmacInvalidException(e);
        }
        // Decoding can succeed and the key still fail the size check here.
        return fromBufferOrFail(buffer);
    }

    public static Optional<AcmeExternalAccountBindingHmacKey> fromStringOrFail(final Optional<String> hmacKey)
            throws AcmeExternalAccountBindingHmacInvalidException
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        if(!hmacKey.isPresent())
        {
            return Optional.empty();
        }
        return Optional.of(fromStringOrFail(hmacKey.get()));
    }

    public static AcmeExternalAccountBindingHmacKey fromBufferOrFail(final Buffer hmacKey)
            throws AcmeExternalAccountBindingHmacInvalidException
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        // Size in bits: 32, 48 or 64 bytes give 256, 384 or 512.
        final int size = hmacKey.size() * 8;
        switch(size)
        {
            case 256:
                break;
            case 384:
                break;
            case 512:
                break;
            default:
                throw new AcmeExternalAccountBindingHmacInvalidException(size);
        }
        return new AcmeExternalAccountBindingHmacKey(hmacKey);
    }

    public static Optional<AcmeExternalAccountBindingHmacKey> fromBufferOrFail(final Optional<Buffer> hmacKey)
            throws AcmeExternalAccountBindingHmacInvalidException
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        if(!hmacKey.isPresent())
        {
            return Optional.empty();
        }
        return Optional.of(fromBufferOrFail(hmacKey.get()));
    }

    public static boolean isOk(final String hmacKey)
    {
        return fromString(hmacKey).isPresent();
    }

    public static boolean isOk(final Buffer hmacKey)
    {
        return fromBuffer(hmacKey).isPresent();
    }

    private AcmeExternalAccountBindingHmacKey(final Buffer hmacKey)
    {
        Arguments.checkNotNull(hmacKey, "hmacKey");
        this.hmacKey = hmacKey;
    }

    public Buffer asBuffer()
    {
        return hmacKey;
    }

    public String getAlgorithm()
    {
        // Construction only ever succeeds for these three sizes, so the default case cannot be
        // reached.
        final int size = hmacKey.size() * 8;
        switch(size)
        {
            case 256:
                return "HS256";
            case 384:
                return "HS384";
            case 512:
                return "HS512";
            default:
                throw new UnreachableCodeError();
        }
    }

    @Override
    public int hashCode()
    {
        return hmacKey.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof AcmeExternalAccountBindingHmacKey))
        {
            return false;
        }
        final AcmeExternalAccountBindingHmacKey other = (AcmeExternalAccountBindingHmacKey)obj;
        if(!hmacKey.equals(other.hmacKey))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Writes unpadded base64url, the same form fromStringOrFail accepts, so the text
        // round-trips.
        return RfcBaseEncode.encodeToStringWithOptions(hmacKey, RfcBaseEncoding.BASE64URL, RfcBaseOptions.Builder.newInstance().setFlags(RfcBaseFlag.ENCODE_OMIT_PADDING).build());
    }

    @Override
    public int compareTo(final AcmeExternalAccountBindingHmacKey other)
    {
        return hmacKey.compareTo(other.hmacKey);
    }
}
