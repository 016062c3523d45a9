/*
 * Adapter for optional options. It returns a store-convertible object that reads the optional each
 * time store is called, storing nothing when the optional is empty and the inner options' store
 * under "value" otherwise.
 */
package de.galberex.cs.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class HierarchicalOptionsProvider2OptionalAdapter<OPTIONS extends PbToStoreConvertible>
    implements HierarchicalOptionsProvider2Adapter<PbOptional<OPTIONS>>
{
    /**
     * Fixed key under which a present value is nested.
     */
    private static final PbStoreAddress ADDRESS = PbStoreAddress.newInstance("value");
    
    public static <OPTIONS extends PbToStoreConvertible> HierarchicalOptionsProvider2OptionalAdapter<OPTIONS> newInstance()
    {
        return new HierarchicalOptionsProvider2OptionalAdapter<OPTIONS>();
    }
    
    private HierarchicalOptionsProvider2OptionalAdapter()
    {
        super();
    }
    
    @Override
    public PbToStoreConvertible toStoreConvertible(PbOptional<OPTIONS> pOptOptions)
    {
        PbArguments.checkNotNull(pOptOptions, "optOptions");
        
        return new PbToStoreConvertible()
        {
            @Override
            public PbStore store(PbStoreOptions pStoreOptions)
            {
                // An empty optional gives the shared empty store, so absence shows as no entries
                // rather than as an empty nested store.
                if (!pOptOptions.isPresent())
                    return PbStore.getEmptyInstance();
                
                PbStore.Builder result = PbStore.Builder.newInstance();
                // The caller's store options pass through to the inner options unchanged.
                result.setStore(HierarchicalOptionsProvider2OptionalAdapter.ADDRESS, pOptOptions.get().store(pStoreOptions));
                return result.build();
            }
        };
    }
}
