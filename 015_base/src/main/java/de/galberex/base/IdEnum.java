package de.galberex.base;

/**
 * An enumeration extension providing a numeric id per value.
 *
 */
public interface IdEnum {

    /**
     * Numeric id of this enum value.
     */
    public long id();
	
}
