/*
 * Adapter for options that are already store-convertible; the options themselves are returned as
 * their own trace form.
 */
package de.galberex.cs.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbToStoreConvertible;

public final class HierarchicalOptionsProvider2IdentityAdapter<OPTIONS extends PbToStoreConvertible>
    implements HierarchicalOptionsProvider2Adapter<OPTIONS>
{
    public static <OPTIONS extends PbToStoreConvertible> HierarchicalOptionsProvider2IdentityAdapter<OPTIONS> newInstance()
    {
        return new HierarchicalOptionsProvider2IdentityAdapter<OPTIONS>();
    }
    
    private HierarchicalOptionsProvider2IdentityAdapter()
    {
        super();
    }
    
    @Override
    public PbToStoreConvertible toStoreConvertible(OPTIONS pOptions)
    {
        PbArguments.checkNotNull(pOptions, "options");
        
        // The same object is returned after the null check, with no wrapping.
        return pOptions;
    }
}
