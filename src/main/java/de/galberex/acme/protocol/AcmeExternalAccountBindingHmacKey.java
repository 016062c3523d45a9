/*
 * Validates and wraps HMAC keys for external account binding. Text input must be unpadded
 * base64url: it gets its padding restored, is decoded, and then goes through the same byte-length
 * check as buffer input, so every instance passes the 256/384/512-bit check in fromBufferOrFail.
 * The OrFail methods throw the invalid-key exception, fromString and fromBuffer turn that into an
 * empty optional, newInstance turns it into IllegalArgumentException, and isOk reports whether an
 * optional came back filled. Overloads that take an optional pass an empty one through as empty.
 * Equality, hashing and ordering all come from the byte buffer.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.rfc.RfcBaseFlag;
import de.galberex.xzwo.rfc.RfcBaseOptions;

/**
 * An HMAC key of exactly 256, 384 or 512 bits, kept as raw bytes; the key length alone selects the
 * HS algorithm.
 */
public class AcmeExternalAccountBindingHmacKey implements Comparable<AcmeExternalAccountBindingHmacKey>
{
    /**
     * Holds the decoded key bytes, whose length the size check has already limited to 32, 48 or
     * 64; getAlgorithm reads only this length.
     */
    private final PbBuffer hmacKey;

    public static AcmeExternalAccountBindingHmacKey newInstance(final String hmacKey)
    {
        try
        {
            // A checked failure becomes an unchecked one here, while a null argument is rejected
            // by the null check inside fromStringOrFail rather than by this catch.
            return fromStringOrFail(hmacKey);
        }
        catch(final AcmeExternalAccountBindingHmacInvalidException e)
        {
            // The message repeats the supplied key text.
            throw new IllegalArgumentException("Invalid HMAC key: " + hmacKey, e);
        }
    }

    public static AcmeExternalAccountBindingHmacKey newInstance(final PbBuffer hmacKey)
    {
        try
        {
            return fromBufferOrFail(hmacKey);
        }
        catch(final AcmeExternalAccountBindingHmacInvalidException e)
        {
            // The message includes the buffer's own text form.
            throw new IllegalArgumentException("Invalid HMAC key buffer: " + hmacKey, e);
        }
    }

    public static PbOptional<AcmeExternalAccountBindingHmacKey> fromString(final String hmacKey)
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        try
        {
            return PbOptional.of(fromStringOrFail(hmacKey));
        }
        catch(final AcmeExternalAccountBindingHmacInvalidException e)
        {
            // Decoding and size failures collapse into the same empty result, so callers cannot
            // tell which check failed.
            return PbOptional.empty();
        }
    }

    public static PbOptional<AcmeExternalAccountBindingHmacKey> fromBuffer(final PbOptional<PbBuffer> hmacKey)
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        if(hmacKey.isPresent())
        {
            return fromBuffer(hmacKey.get());
        }
        return PbOptional.empty();
    }

    public static PbOptional<AcmeExternalAccountBindingHmacKey> fromBuffer(final PbBuffer hmacKey)
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        try
        {
            return PbOptional.of(fromBufferOrFail(hmacKey));
        }
        catch(final AcmeExternalAccountBindingHmacInvalidException e)
        {
            return PbOptional.empty();
        }
    }

    public static PbOptional<AcmeExternalAccountBindingHmacKey> fromString(final PbOptional<String> hmacKey)
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        if(hmacKey.isPresent())
        {
            return fromString(hmacKey.get());
        }
        return PbOptional.empty();
    }

    /**
     * Expects unpadded base64url, with padding added here before decoding; empty input or any
     * trailing '=' is rejected.
     */
    public static AcmeExternalAccountBindingHmacKey fromStringOrFail(final String hmacKey)
            throws AcmeExternalAccountBindingHmacInvalidException
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        if(hmacKey.isEmpty())
        {
            throw new AcmeExternalAccountBindingHmacInvalidException(hmacKey);
        }
        // Input that already carries padding is refused, even when the padding is correct, so only
        // the unpadded form is accepted.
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
            // For example, 86 characters leave remainder 2 and get two '=', and 86 unpadded
            // characters decode to 64 bytes, which is HS512.
            hmacKeyWithPadding = hmacKey + "==";
        }
        else if(remainder == 3)
        {
            hmacKeyWithPadding = hmacKey + "=";
        }
        else
        {
            // Remainder 0 needs no padding: 48 bytes encode to exactly 64 characters, the HS384
            // case.
            hmacKeyWithPadding = hmacKey;
        }
        final PbBuffer buffer;
        try
        {
            buffer = RfcBaseDecode.decodeStringWithFlags_(hmacKeyWithPadding, RfcBaseEncoding.BASE64URL, PbFlagSet.getEmptyInstance());
        }
        catch(final PbParsingException e)
        {
            // Parsing errors are rewrapped so that callers only have to handle the invalid-key
            // exception type.
            throw new AcmeExternalAccountBindingHmacInvalidException(e);
        }
        // Decoding can succeed and the key still fail the size check here.
        return fromBufferOrFail(buffer);
    }

    public static PbOptional<AcmeExternalAccountBindingHmacKey> fromStringOrFail(final PbOptional<String> hmacKey)
            throws AcmeExternalAccountBindingHmacInvalidException
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        if(!hmacKey.isPresent())
        {
            return PbOptional.empty();
        }
        // A present value that fails validation throws here, while fromString would return empty
        // for it.
        return PbOptional.of(fromStringOrFail(hmacKey.get()));
    }

    public static AcmeExternalAccountBindingHmacKey fromBufferOrFail(final PbBuffer hmacKey)
            throws AcmeExternalAccountBindingHmacInvalidException
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        // Size in bits: 32, 48 or 64 bytes give 256, 384 or 512.
        final int size = hmacKey.size() * 8;
        // Any other byte count falls to the default, including an empty buffer, which gives size
        // 0.
        switch(size)
        {
            case 256:
                break;
            case 384:
                break;
            case 512:
                break;
            default:
                // For example, a 31-byte buffer gives 248 bits and is rejected with that number in
                // the message.
                throw new AcmeExternalAccountBindingHmacInvalidException(size);
        }
        return new AcmeExternalAccountBindingHmacKey(hmacKey);
    }

    public static PbOptional<AcmeExternalAccountBindingHmacKey> fromBufferOrFail(final PbOptional<PbBuffer> hmacKey)
            throws AcmeExternalAccountBindingHmacInvalidException
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        if(!hmacKey.isPresent())
        {
            return PbOptional.empty();
        }
        return PbOptional.of(fromBufferOrFail(hmacKey.get()));
    }

    public static boolean isOk(final String hmacKey)
    {
        // Goes through fromString, so a null argument fails its null check instead of giving
        // false.
        return fromString(hmacKey).isPresent();
    }

    public static boolean isOk(final PbBuffer hmacKey)
    {
        // Goes through fromBuffer, so a null argument fails its null check instead of giving
        // false.
        return fromBuffer(hmacKey).isPresent();
    }

    private AcmeExternalAccountBindingHmacKey(final PbBuffer hmacKey)
    {
        PbArguments.checkNotNull(hmacKey, "hmacKey");
        // The constructor is private and only fromBufferOrFail calls it, which is why the size
        // check cannot be bypassed.
        this.hmacKey = hmacKey;
    }

    public PbBuffer asBuffer()
    {
        // Returns the held buffer itself, since no copy is made here.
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
                throw new PbUnreachableCodeError();
        }
    }

    @Override
    public int hashCode()
    {
        // Matches equals, since both depend only on the buffer.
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
        // Ordering is the buffer's own, and a null argument fails when other.hmacKey is read.
        return hmacKey.compareTo(other.hmacKey);
    }
}
