package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of children paths for the microsoft graph client objects.
 *
 * @param <RE> Type of the root element.
 * @param <PE> Type of the parent element.
 */
public abstract class MsGraphClientsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, MsGraphClient>
    implements MsGraphClientsChildPath<RE, PE> {

    MsGraphClientsChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, MsGraphClient.SORT);
    }

    /**
     * Final so every subclass builds graph client paths the same way, with this sort path as the
     * parent.
     */
    @Override
    public final BaseMsGraphClientPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        // This path is passed as the parent, so getObjectTable on the new path resolves through
        // this sort path.
        return new MsGraphClientsChildPath.MsGraphClientPathImpl<>(this, baseObjectName);
    }
}
