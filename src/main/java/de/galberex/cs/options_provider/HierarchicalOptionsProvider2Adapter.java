/*
 * Converts options to a store-convertible form for tracing.
 */
package de.galberex.cs.options_provider;

import de.galberex.pb.PbToStoreConvertible;

public interface HierarchicalOptionsProvider2Adapter<OPTIONS>
{
    public PbToStoreConvertible toStoreConvertible(OPTIONS pOptions);
}
