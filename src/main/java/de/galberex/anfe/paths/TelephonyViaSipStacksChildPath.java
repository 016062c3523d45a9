package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A {@code GroupedPath} pointing to values corresponding to sub {@code ObjectPath}s of child objects of type
 * {@link TelephonyViaSipStack}.
 */
public interface TelephonyViaSipStacksChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, TelephonyViaSipStack> {

    /**
     * Returns a new {@code ObjectPath} created by appending an {@code CsObjectRecordName} to the current path.
     *
     * @param baseObjectName the {@code CsObjectRecordName} to append.
     * @return a new {@code ObjectPath}.
     */
    @Override
    BaseTelephonyViaSipStackPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    final class TelephonyViaSipStackPathImpl<RE>
            extends BaseTelephonyViaSipStackPathImpl<RE, ConfigStatusObjectTable> {

        TelephonyViaSipStackPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                                     final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public final ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // A null configuration is rejected here before the parent path is asked to resolve it.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public TelephonyViaSipStackPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
                                                         ConfigStatusConfiguration configuration) {
            // Relocation keeps the same parent grouping and only swaps the object name; the
            // configuration is not needed for that.
            return new TelephonyViaSipStackPathImpl<>(parentPath, baseObjectName);
        }
    }
}
