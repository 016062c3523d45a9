/*
 * Single-method contract; deepClone returns Object, so callers must cast the result.
 */
package de.galberex.base.deprecated;

public interface IBsDeepClonable {

    
    
    Object deepClone();

    
    
}
