package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxReplicationOptions;

/**
 * Restricted Communication object for {@link ReplicationOptions}
 */
public class ReplicationOptionsRest {

    /**
     * Copy storage into a protobuf type
     *
     * @param source
     *            to copy
     * @return copyied object
     */
    public static AnfeIpcxReplicationOptions toIpcxStruct(final ReplicationOptions source) {
        final AnfeIpcxReplicationOptions.Builder builder = AnfeIpcxReplicationOptions.Builder.newInstance();

        builder.setSystemIdentifiersEnabled(source.isSystemIdentifiersEnabled());
        builder.setSystemIdentifiers(source.getSystemIdentifiers());

        return builder.build();
    }

    /**
     * Copy storage from a protobuf type
     *
     * @param source
     *            is protobuf storage as source
     * @return Storage copy
     */
    public static ReplicationOptions fromIpcxStruct(final AnfeIpcxReplicationOptions source) {
        // The defaults instance is passed, but the overlay ignores it, so the result is the
        // builder's own defaults plus the struct values.
        return copyFromRestStruct(ReplicationOptions.getDefaultInstance(), source);
    }

    /**
     * Create new options from the values present in restStruct.
     *
     * @param restStruct
     *            is protobuf storage with values
     * @return new options
     */
    public static ReplicationOptions copyFromRestStruct(final ReplicationOptions object, final AnfeIpcxReplicationOptions restStruct) {
        // A fresh builder is used, so fields absent from the struct take the builder defaults and
        // not the values of the passed object.
        final ReplicationOptions.Builder builder = ReplicationOptions.Builder.newInstance();

        if (restStruct.getSystemIdentifiersEnabled().isPresent()) {
            builder.setSystemIdentifiersEnabled(restStruct.getSystemIdentifiersEnabled().get());
        }

        if (restStruct.getSystemIdentifiers().isPresent()) {
            builder.setSystemIdentifiers(restStruct.getSystemIdentifiers().get());
        }

        return builder.build();
    }

}
