/*
 * Declares the child path from the object table to the telephony-based media sources providers,
 * where objectPath selects one provider by its base object name. The nested implementation reads
 * its object table directly from its parent path. Relocating it swaps only the base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface TelephonyBasedMediaSourcesProvidersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, TelephonyBasedMediaSourcesProvider> {
    @Override
    BaseTelephonyBasedMediaSourcesProviderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    /**
     * A provider path whose parent path yields the ConfigStatusObjectTable itself, so the table
     * comes straight from the parent.
     */
    final class TelephonyBasedMediaSourcesProviderPathImpl<RE> extends BaseTelephonyBasedMediaSourcesProviderPathImpl<RE, ConfigStatusObjectTable> {

        TelephonyBasedMediaSourcesProviderPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // A null configuration is rejected before it reaches the parent path.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public TelephonyBasedMediaSourcesProviderPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            return new TelephonyBasedMediaSourcesProviderPathImpl<>(parentPath, baseObjectName);
        }
    }
}
