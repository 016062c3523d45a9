/*
 * Represents a six-byte system id. It is parsed from six hex segments separated by dashes or by
 * colons, and printed back with colons in upper case. The parser and the byte-array factory both
 * give an instance its own array, and equality, hashing and ordering compare those bytes.
 * compareTo orders by LicSystemIdType first, so these ids can share a sorted collection with other
 * LicSystemId kinds.
 */
package de.galberex.xzwo.lic.system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

import java.util.Arrays;

public final class LicSystemIdMacAddress extends LicSystemId {

    public static final LicSystemIdMacAddress newInstance(final String macAddress) {
        try {
            // Parsing errors are rethrown unchecked, wrapping the original exception as the cause.
            return valueOf(macAddress);
        } catch (final PbParsingException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    public static final LicSystemIdMacAddress newInstance(final byte[] bytes)
    {
        // Exactly six bytes are required. The array is then copied, so later changes by the caller
        // cannot alter this id.
        if(bytes.length != 6) {
            throw new IllegalArgumentException("Invalid array length: " + bytes.length);
        }
        final byte[] copiedBytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, copiedBytes, 0, bytes.length);
        return new LicSystemIdMacAddress(copiedBytes);
    }
    
    public static final LicSystemIdMacAddress valueOf(final String source)
            throws PbParsingException
    {
        PbArguments.checkNotNull(source, "source");
    
        // Dashes are tried first, and the string is split on colons only when dashes do not give
        // six segments. So 00-1A-2B-3C-4D-5E and 00:1A:2B:3C:4D:5E both parse, while
        // 00-1A-2B:3C:4D:5E gives three and then four segments and fails.
        String[] segments = source.split(Character.toString('-'));
        if(segments.length != 6) {
            segments = source.split(Character.toString(':'));
            if(segments.length != 6) {
                throw PbParsingException.newInstance("Invalid segment count: " + segments.length);
            }
        }

        final byte[] bytes = new byte[6];
        for(int i=0; i<6; i++)
        {
            final PbOptional<PbIntegers.ParseResult> parseResult = 
                    PbIntegers.parse(segments[i], 16);
            // Each segment must be read fully as base 16 and lie between 0 and 255. 1A passes, a
            // single A passes as 10, 1G fails on the unread character, and 100 fails as 256.
            if(!parseResult.isPresent() ||
                    (segments[i].length() != parseResult.get().getCharsRead()) ||
                    (parseResult.get().intValue() < 0) ||
                    (parseResult.get().intValue() > 255))
            {
                throw PbParsingException.newInstance(
                    //@formatter:off
                    PbDeprecatedExceptionStrings.value(
                            "segments[" + i + "]", segments[i]) + " is invalid.");
                    //@formatter:on
            }
            // The cast keeps the low eight bits, so 255 is stored as the byte -1. Every reader
            // masks with 0xFF to get 255 back.
            bytes[i] = (byte) parseResult.get().intValue();
        }
        
        return new LicSystemIdMacAddress(bytes);
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    private final byte[] bytes;

    private LicSystemIdMacAddress(final byte[] bytes) {
        PbArguments.checkNotNull(bytes, "bytes");
        this.bytes = bytes;
    }
    
    @Override
    public LicSystemIdType getType() {
        return LicSystemIdType.MAC_ADDRESS;
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    
    
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicSystemIdMacAddress)) {
            return false;
        }
        final LicSystemIdMacAddress other = (LicSystemIdMacAddress) obj;
        if (!Arrays.equals(bytes, other.bytes)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // Masking with 0xFF stops the byte -1 from printing as a negative number, so it prints as
        // FF. Output always uses colons, whatever separator the input used.
        return //@formatter:off
                PbIntegers.toHexString(bytes[0] & 0xFF, 2).toUpperCase() + ":" +
                PbIntegers.toHexString(bytes[1] & 0xFF, 2).toUpperCase() + ":" +
                PbIntegers.toHexString(bytes[2] & 0xFF, 2).toUpperCase() + ":" +
                PbIntegers.toHexString(bytes[3] & 0xFF, 2).toUpperCase() + ":" +
                PbIntegers.toHexString(bytes[4] & 0xFF, 2).toUpperCase() + ":" +
                PbIntegers.toHexString(bytes[5] & 0xFF, 2).toUpperCase();
                //@formatter:on
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    
    
    
    @Override
    public int compareTo(final LicSystemId other) {
        // Ids of different kinds are ordered by LicSystemIdType alone, and their bytes are never
        // compared.
        int result = getType().compareTo(other.getType());
        if(result != 0) {
            return result;
        }
        if(!(other instanceof LicSystemIdMacAddress)) {
            // Reachable only if some other class reports the same type as this one.
            throw new AssertionError("Type comparasion failed.");
        }
        
        final LicSystemIdMacAddress o = 
                (LicSystemIdMacAddress) other;
        // Bytes compare unsigned, so FF sorts after 7F. Comparing the signed values would place
        // FF, which is -1, first.
        for(int i=0; i<bytes.length; i++) {
            final int a = (bytes[i] & 0xFF);
            final int b = (o.bytes[i] & 0xFF);
            if(a < b) {
                return -1;
            } else if(a > b) {
                return 1;
            }
        }

        return 0;
    }
    
    
}
