/*
 * Marks a path whose element type is the same as its root type.
 */
package de.galberex.anfe.paths;

public interface RootPath<RE>
        extends Path<RE, RE> {
    
}
