/*
 * A validated uppercase sort name, made either from a string or from a class's simple name.
 * Validation is delegated to PbNames.isUpperCaseNameOk. Equality, hashing and ordering follow the
 * name text, and toStoreAddress turns the name into a PbStoreAddress key, which PbSortSet uses for
 * its stored form.
 */
package de.galberex.pb;

public final class PbSort implements Comparable<PbSort> {
    
    public static PbSort newInstance(Class<?> clazz) {
        return new PbSort(sortNameFromClass(clazz));
    }
    
    /**
     * An invalid name throws IllegalArgumentException from the constructor; fromString returns an
     * empty optional instead.
     */
    public static PbSort newInstance(String sort) {
        return new PbSort(sort);
    }
    
    public static PbOptional<PbSort> fromString(String sort) {
        PbArguments.checkNotNull(sort, "sort");
        
        if (isOk(sort)) return PbOptional.of(newInstance(sort));
        else return PbOptional.empty();
    }
    
    public static PbOptional<PbSort> fromString(PbOptional<String> sort) {
        PbArguments.checkNotNull(sort, "sort");
        
        if (sort.isPresent()) return fromString(sort.get());
        else return PbOptional.empty();
    }
    
    public static boolean isOk(String sort) {
        return PbNames.isUpperCaseNameOk(sort, true);
    }
    
    /**
     * Uppercases each letter and puts '_' before every uppercase letter except the first
     * character: "FooBar" becomes "FOO_BAR", and "URLParser" becomes "U_R_L_PARSER". The result
     * still goes through isOk in the constructor.
     */
    private static String sortNameFromClass(Class<?> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");
        
        String name = clazz.getSimpleName();
        
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            
            if (Character.isUpperCase(c)) {
                if (sb.length() > 0) sb.append('_');
                sb.append(c);
            } else sb.append(Character.toUpperCase(c));
        }
        
        return sb.toString();
    }
    
    private final String sort;
    
    private PbSort(String sort) {
        if (!isOk(sort)) throw new IllegalArgumentException("Invalid sort: " + sort);
        
        this.sort = sort;
    }
    
    /**
     * Throws IllegalArgumentException if the name has a character outside the address alphabet.
     */
    public PbStoreAddress toStoreAddress() {
        return PbStoreAddress.newInstance(sort);
    }
    
    @Override
    public int hashCode() {
        return sort.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PbSort)) return false;
        PbSort other = (PbSort) obj;
        if (!sort.equals(other.sort)) return false;
        return true;
    }
    
    @Override
    public String toString() {
        return sort.toString();
    }
    
    @Override
    public int compareTo(PbSort other) {
        return sort.compareTo(other.sort);
    }
    
}
