package de.galberex.base;

/**
 * Something that can write itself into a Store, shaped by the given options.
 */
public interface Storable {
    
    Store store(
            StoreOptions options);
}
