/*
 * Abstract base that links a TelephonyBasedMediaSourcesProvider child path to its parent under
 * that type's SORT and offers a telephony stack sub-path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyBasedMediaSourcesProvider>
        implements SubTelephonyBasedMediaSourcesProviderPath<RE, BOE, PE> {

    /**
     * Package-private, so only same-package classes can extend it.
     */
    SubTelephonyBasedMediaSourcesProviderPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, TelephonyBasedMediaSourcesProvider.SORT);
    }

    /**
     * Abstract with the Impl return type, so relocating keeps the final telephonyStackPath
     * accessor available without a cast.
     */
    @Override
    public abstract SubTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName name, ConfigStatusConfiguration configurationContext);

    /**
     * Final; each call builds a new TelephonyStackPathImpl with this path as parent and the
     * provider as the sub-path's parent element type.
     */
    @Override
    public final SubTelephonyStackPath<RE, BOE, TelephonyBasedMediaSourcesProvider> telephonyStackPath() {
        return new TelephonyStackPathImpl<>(this);
    }
}
