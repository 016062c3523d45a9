package de.galberex.base;

/**
 * Storage address.
 */
public final class StoreAddress implements Comparable<StoreAddress> {
    
    /**
     * For addresses fixed in the code: an invalid string is a programming error, so the checked
     * exception is turned into IllegalArgumentException.
     */
    public static StoreAddress newInstance(
            final String address)
    {
        try {
            return fromStringOrFail(address);
        } catch (StoreAddressInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    /**
     * Returns a new instance from a storage address String.
     *
     * @param str A storage address String.
     *
     * @return Returns a new instance from a storage address String.
     * in case of failure an empty Optional is returned
     */
    public static Optional<StoreAddress> fromString(
            final String str)
    {
        Arguments.checkNotNull(str, "str");
        
        try {
            return Optional.of(fromStringOrFail(str));
        } catch (StoreAddressInvalidException e) {
            return Optional.empty();
        }
    }
    
    /**
     * Returns a new instance from an optional storage address String.
     *
     * @param str An optional storage address String.
     *
     * @return Returns a new instance from a storage address String.
     * in case of failure an empty Optional is returned.
     * An empty Optional is converted to an empty Optional.
     */
    public static Optional<StoreAddress> fromString(
            final Optional<String> str)
    {
        // An empty Optional yields empty; an invalid string also yields empty, so callers cannot
        // tell the two apart.
        Arguments.checkNotNull(str, "str");
        
        try {
            return fromStringOrFail(str);
        } catch (StoreAddressInvalidException e) {
            return Optional.empty();
        }
    }
    
    /**
     * Returns a new instance from a storage address String.
     *
     * @param str A storage address String.
     *
     * @return Returns a new instance from a storage address String.
     *
     * @throws StoreAddressInvalidException Throws a 
     * {@link StoreAddressInvalidException}
     */
    public static StoreAddress fromStringOrFail(
            final String str) throws StoreAddressInvalidException
    {
        Arguments.checkNotNull(str, "str");
        
        if (!isOk(str)) {
            throw StoreAddressInvalidException.newInstance(str);
        }
        
        // Only this path and fromIndex call the constructor; fromIndex skips isOk, and its output
        // is only digits, or a leading '-' for a negative index.
        return new StoreAddress(str);
    }
    
    /**
     * Returns a new instance from an optional storage address String.
     *
     * @param str An optional storage address String.
     *
     * @return Returns a new instance from a storage address String.
     * An empty Optional is converted to an empty Optional.
     *
     * @throws StoreAddressInvalidException Throws a 
     * {@link StoreAddressInvalidException}
     */
    public static Optional<StoreAddress> fromStringOrFail(
            final Optional<String> str) throws StoreAddressInvalidException
    {
        Arguments.checkNotNull(str, "str");
        
        if (!str.isPresent()) {
            return Optional.empty();
        }
        
        return Optional.of(fromStringOrFail(str.get()));
    }
    
    /**
     * The string is not checked here; factories are expected to check it first.
     */
    private StoreAddress(
            final String address)
    {
        this.address = address;
    }

    /**
     * Address (cannot be {@code null}).
     */
    private final String address;
    
    /**
     * Returns true if the given address String consists only of digits,
     * letters, underline and hyphen and is in between 1 and any number of chars.
     *
     * @param address Address String
     *
     * @return Returns true if the given address String consists only of digits,
     * letters, underline and hyphen and is in between 1 and any number of chars,
     * else false
     */
    public static boolean isOk(
            final String address)
    {
        Arguments.checkNotNull(address, "address");

        // The empty string is never a valid address.
        if (address.length() < 1) {
            return false;
        }

        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            
            // Only ASCII letters and digits pass; non-ASCII letters such as umlauts are refused.
            if ((c < '0' || c > '9')
                    && (c < 'A' || c > 'Z')
                    && (c < 'a' || c > 'z')
                    && c != '_'
                    && c != '-')
            {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Checks the given address String. If the given address is not
     * valid it throws {@link InvalidStoreAddressException}
     *
     * @param address Address String
     *
     * @throws InvalidStoreAddressException If the given address is not valid
     */
    public static void check(
            final String address)
            throws InvalidStoreAddressException
    {
        if (!isOk(address)) {
            throw new InvalidStoreAddressException(address);
        }
    }
    
    /**
     * Returns a store address from an index and the number of store elements.
     *
     * @param index  Index
     * @param length Number of store elements
     *
     * @return Returns a store address from an index and the number of store
     * elements
     */
    public static final StoreAddress fromIndex(
            final int index,
            final int length)
    {
        // The width is the digit count of the highest index, length - 1, so addresses sort as text
        // in index order. Example: length 12 gives width 2 and addresses "00" to "11"; length 10
        // gives width 1, "0" to "9". Length 0 uses width 1.
        int digitCount = (length == 0)
                ? 1
                : Integers.getDigitCount(length - 1);
        
        return new StoreAddress(Integers.toString(index, digitCount, '0'));
    }

    @Override
    public int hashCode() {
        return this.address.hashCode();
    }

    @Override
    public boolean equals(
            final Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof StoreAddress)) {
            return false;
        }

        final StoreAddress other = (StoreAddress) obj;
        
        if (!this.address.equals(other.address)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Compares this store address to the specified store address to determine
     * if their values are the same, ignoring case considerations. Two store
     * addresses are considered equal ignoring case if they are of the same
     * length and corresponding characters in the two store addresses are
     * equal ignoring case.
     * 
     * @param address the store address to compare to this store address.
     * 
     * @return    true if the store addresses are equivalent, ignoring case;
     *            false otherwise.
     */
    public boolean equalsIgnoreCase(
            final StoreAddress address)
    {
        // Throws NullPointerException if the argument is null.
        return this.address.equalsIgnoreCase(address.address);
    }

    @Override
    public String toString() {
        return this.address;
    }

    @Override
    public int compareTo(
            final StoreAddress other)
    {
        // Ordinal string order, case-sensitive: uppercase letters sort before lowercase.
        return this.address.compareTo(other.address);
    }

    /**
     * Compares two store addresses lexicographically, ignoring case
     * differences. This method returns an integer whose sign is that of
     * calling compareTo with normalized versions of the strings where case
     * differences have been eliminated by calling
     * {@code Character.toLowerCase(Character.toUpperCase(character))} on
     * each character.
     * <p>
     * Note that this method does <em>not</em> take locale into account,
     * and will result in an unsatisfactory ordering for certain locales.
     * The java.text package provides <em>collators</em> to allow
     * locale-sensitive ordering.
     *
     * @param   other   the store address to be compared.
     * 
     * @return  a negative integer, zero, or a positive integer as the
     *          specified store address is greater than, equal to, or less
     *          than this store address, ignoring case considerations.
     * 
     * @see #compareTo(StoreAddress) 
     */
    public int compareToIgnoreCase(
            final StoreAddress other)
    {
        return this.address.compareToIgnoreCase(other.address);
    }
}
