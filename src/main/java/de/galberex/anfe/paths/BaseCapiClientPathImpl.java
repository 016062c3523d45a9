/*
 * Base for CapiClient paths whose element is found by name in the configuration's capiClients
 * table, with relocate left to subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseCapiClientPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, CapiClient> implements BaseCapiClientPath<RE, PE> {

    BaseCapiClientPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        // Sort is fixed to CapiClient.SORT.
        super(parentPath, baseObjectName, CapiClient.SORT);
    }

    @Override
    public final PbOptional<CapiClient> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // The null check comes first, so getObjectTable never sees a null configuration; an
        // unknown name gives an empty optional.
        return getObjectTable(configuration).capiClients().get(baseObjectName);
    }

    @Override
    public abstract BaseCapiClientPathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);

}
