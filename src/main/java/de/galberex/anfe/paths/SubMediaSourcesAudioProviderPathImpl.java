/*
 * Base implementation of the nested audio provider path; it only binds the generic child path to
 * MediaSourcesAudioProvider.SORT and leaves relocation to concrete subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubMediaSourcesAudioProviderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectChildPathImpl<RE, BOE, PE, MediaSourcesAudioProvider> implements SubMediaSourcesAudioProviderPath<RE, BOE, PE> {
    /**
     * Package-private constructor: the parent path and SORT pass straight to the generic child
     * path.
     */
    SubMediaSourcesAudioProviderPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, MediaSourcesAudioProvider.SORT);
    }
    @Override
    public abstract SubMediaSourcesAudioProviderPathImpl<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
}
