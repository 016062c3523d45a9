/*
 * Represents a 15-byte system id written as five dash-separated groups of six hex characters.
 * valueOf checks that shape, joins the groups and decodes them as base 16 into the bytes, and
 * toString encodes them back and reinserts the dashes. Each instance has its own array, copied
 * when supplied from outside. Equality and hashing use those bytes, and ordering uses them after
 * LicSystemIdType.
 */
package de.galberex.xzwo.lic.system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

import java.util.Arrays;

public final class LicSystemIdOpaque extends LicSystemId {

    public static final LicSystemIdOpaque newInstance(final String systemId) {
        try {
            return valueOf(systemId);
        } catch (final PbParsingException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    public static final LicSystemIdOpaque newInstance(final byte[] bytes)
    {
        // Fifteen bytes encode to thirty hex characters, the five groups of six that toString
        // prints. The copy keeps the caller's array from reaching this id.
        if(bytes.length != 15) {
            throw new IllegalArgumentException("Invalid array length: " + bytes.length);
        }
        final byte[] copiedBytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, copiedBytes, 0, bytes.length);
        return new LicSystemIdOpaque(copiedBytes);
    }
    
    public static final LicSystemIdOpaque valueOf(final String source)
            throws PbParsingException
    {
        PbArguments.checkNotNull(source, "source");

        // Exactly five parts are needed. A MAC id has six, so it fails here, which lets
        // LicSystemId fall back to the MAC parser.
        final String[] segments = source.split(Character.toString('-'));
        if(segments.length != 5) {
            throw PbParsingException.newInstance("Invalid segment count: " + segments.length);
        }
        
        final StringBuilder hashBuilder = new StringBuilder();
        for(final String segment : segments) {
            // Six characters per group gives 30 in all, which decode to 15 bytes. A group of any
            // other length fails, including an empty one from two adjacent dashes.
            if(segment.length() != 6) {
                throw PbParsingException.newInstance("Segment is not 6 characters long: " + segment);
            }
            hashBuilder.append(segment);
        }
        
        final PbBuffer buf = 
                RfcBaseDecode.decodeString_(
                        hashBuilder.toString(), RfcBaseEncoding.BASE16);
        // The checks above fix the input at 30 characters, so a successful base-16 decode is
        // expected to give 15 bytes. Any other size is treated as an internal error, not a parse
        // error.
        if(buf.size() != 15) {
            throw new AssertionError("Invalid buffer length: " + buf.size());
        }
        
        final byte[] bytes = new byte[15];
        buf.read(0, bytes);
        
        return new LicSystemIdOpaque(bytes);
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    private final byte[] bytes;

    private LicSystemIdOpaque(final byte[] bytes) {
        PbArguments.checkNotNull(bytes, "bytes");
        this.bytes = bytes;
    }
    
    @Override
    public LicSystemIdType getType() {
        return LicSystemIdType.OPAQUE;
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
        if (!(obj instanceof LicSystemIdOpaque)) {
            return false;
        }
        final LicSystemIdOpaque other = (LicSystemIdOpaque) obj;
        if (!Arrays.equals(bytes, other.bytes)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // Every instance holds 15 bytes, so the encoded string is 30 characters and the substring
        // bounds below fit it exactly.
        final String result =
                RfcBaseEncode.encodeToString(
                        PbBuffer.copyOf(bytes), RfcBaseEncoding.BASE16);
        // five dash-separated groups of six hex characters
        return result.substring( 0,  6) + 
                    "-" + result.substring( 6, 12) + 
                    "-" + result.substring(12, 18) + 
                    "-" + result.substring(18, 24) +
                    "-" + result.substring(24, 30);
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    
    
    
    @Override
    public int compareTo(final LicSystemId other) {
        int result = getType().compareTo(other.getType());
        if(result != 0) {
            return result;
        }
        if(!(other instanceof LicSystemIdOpaque)) {
            throw new AssertionError("Type comparasion failed.");
        }
        
        final LicSystemIdOpaque o = 
                (LicSystemIdOpaque) other;
        // Bytes compare unsigned, as for MAC ids. Every opaque id has 15 bytes, so the index stays
        // within the other array.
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
