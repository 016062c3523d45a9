/*
 * Abstract base for the provider collection child path. It binds the path to the
 * TelephonyBasedMediaSourcesProvider sort and builds individual provider paths from a base object
 * name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class TelephonyBasedMediaSourcesProvidersChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, TelephonyBasedMediaSourcesProvider>
        implements TelephonyBasedMediaSourcesProvidersChildPath<RE, PE> {
    /**
     * Package-private constructor; the parent path and provider sort go to the sort-child base.
     */
    TelephonyBasedMediaSourcesProvidersChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, TelephonyBasedMediaSourcesProvider.SORT);
    }

    @Override
    public final BaseTelephonyBasedMediaSourcesProviderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
        return new TelephonyBasedMediaSourcesProviderPathImpl<>(this, baseObjectName);
    }
}
