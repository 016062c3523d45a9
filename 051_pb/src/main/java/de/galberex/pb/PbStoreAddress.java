/*
 * An immutable, validated key for PbStore entries: non-empty, made only of ASCII letters, digits,
 * underscore and hyphen. The factories differ only in how they report bad input: newInstance
 * throws IllegalArgumentException, fromString returns an empty optional, and fromStringOrFail
 * throws PbStoreAddressInvalidException. Equality, hashing and ordering are case-sensitive on the
 * text, with separate case-insensitive methods for comparing and ordering.
 */
package de.galberex.pb;

public final class PbStoreAddress implements Comparable<PbStoreAddress> {
    
    public static PbStoreAddress newInstance(String address) {
        try {
            return fromStringOrFail(address);
        } catch (PbStoreAddressInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    public static PbOptional<PbStoreAddress> fromString(String str) {
        PbArguments.checkNotNull(str, "str");
        
        try {
            return PbOptional.of(fromStringOrFail(str));
        } catch (PbStoreAddressInvalidException e) {
            return PbOptional.empty();
        }
    }
    
    /**
     * Gives an empty result both for an empty input and for a present string that is not a valid
     * address.
     */
    public static PbOptional<PbStoreAddress> fromString(PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");
        
        try {
            return fromStringOrFail(str);
        } catch (PbStoreAddressInvalidException e) {
            return PbOptional.empty();
        }
    }
    
    public static PbStoreAddress fromStringOrFail(String str) throws PbStoreAddressInvalidException {
        PbArguments.checkNotNull(str, "str");
        
        if (!isOk(str)) throw PbStoreAddressInvalidException.newInstance(str);
        
        return new PbStoreAddress(str);
    }
    
    public static PbOptional<PbStoreAddress> fromStringOrFail(PbOptional<String> str)
            throws PbStoreAddressInvalidException {
        PbArguments.checkNotNull(str, "str");
        
        if (!str.isPresent()) return PbOptional.empty();
        
        return PbOptional.of(fromStringOrFail(str.get()));
    }
    
    private final String address;
    
    /**
     * Does no checking itself; each factory validates first, and fromIndex builds the text from an
     * index.
     */
    private PbStoreAddress(String address) {
        
        this.address = address;
    }
    
    public static boolean isOk(String address) {
        PbArguments.checkNotNull(address, "address");
        
        // The empty string is rejected.
        if (address.length() < 1) return false;
        
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            
            // Only ASCII ranges pass, so "a b" or any accented letter makes the address invalid.
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_' || c == '-')
                continue;
            
            return false;
        }
        
        return true;
    }
    
    public static void check(String address) throws PbInvalidStoreAddressException {
        if (!isOk(address)) throw new PbInvalidStoreAddressException(address);
    }
    
    /**
     * The width is the digit count of size - 1, with size 0 treated as width one; for size 100 the
     * width comes from 99, and the index is padded with '0' to that width.
     */
    public static final PbStoreAddress fromIndex(int index, int size) {
        int digitCount = size == 0 ? 1 : PbIntegers.getDigitCount(size - 1);
        
        return new PbStoreAddress(PbIntegers.toString(index, digitCount, '0'));
    }
    
    @Override
    public int hashCode() {
        return address.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PbStoreAddress)) return false;
        PbStoreAddress other = (PbStoreAddress) obj;
        if (!address.equals(other.address)) return false;
        return true;
    }
    
    public boolean equalsIgnoreCase(PbStoreAddress address) {
        return this.address.equalsIgnoreCase(address.address);
    }
    
    @Override
    public String toString() {
        return address;
    }
    
    @Override
    public int compareTo(PbStoreAddress other) {
        // Ordinal String order, so "Z" sorts before "a".
        return address.compareTo(other.address);
    }
    
    public int compareToIgnoreCase(PbStoreAddress other) {
        return address.compareToIgnoreCase(other.address);
    }
    
}
