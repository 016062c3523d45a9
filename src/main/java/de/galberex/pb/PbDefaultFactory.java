/*
 * Creates the O that PbDefaultInstance builds lazily on first demand.
 */
package de.galberex.pb;

public interface PbDefaultFactory<O> {

    O newInstance();

}
