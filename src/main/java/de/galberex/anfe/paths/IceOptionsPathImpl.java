/*
 * Base implementation of the ICE options path that sits under an object-based parent path and
 * hands out the child path for its network static mapping reference.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class IceOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectBasedChildPathImpl<RE, BOE, PE, IceOptions>
        implements IceOptionsPath<RE, BOE, PE> {

    IceOptionsPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    @Override
    public abstract IceOptionsPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    @Override
    public final SubNetworkStaticMappingPath<RE, BOE, IceOptions> networkStaticMappingPath() {
        // Each call builds a new child bound to this path. Being final, every subclass exposes the
        // same child.
        return new NetworkStaticMappingPathImpl<>(this);
    }

}
