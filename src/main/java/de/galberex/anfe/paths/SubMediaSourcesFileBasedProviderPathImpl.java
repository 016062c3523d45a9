/*
 * Base implementation of the nested file-based provider path; it only binds the generic child path
 * to MediaSourcesFileBasedProvider.SORT and leaves relocation to concrete subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubMediaSourcesFileBasedProviderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectChildPathImpl<RE, BOE, PE, MediaSourcesFileBasedProvider> implements SubMediaSourcesFileBasedProviderPath<RE, BOE, PE> {
    /**
     * Package-private constructor: the parent path and SORT pass straight to the generic child
     * path.
     */
    SubMediaSourcesFileBasedProviderPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, MediaSourcesFileBasedProvider.SORT);
    }
    @Override
    public abstract SubMediaSourcesFileBasedProviderPathImpl<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
}
