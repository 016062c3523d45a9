/*
 * Base path implementation for a media sources audio provider. The constructor passes the parent
 * path, the record name and the provider's sort to the shared child-path base. getElement looks up
 * the provider by that name in the configuration's audio provider table and returns a PbOptional
 * that callers must check. Subclasses must supply relocate with the narrowed return type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaSourcesAudioProviderPathImpl<RE, PE>
        extends
                BaseObjectChildPathImpl<RE, PE, MediaSourcesAudioProvider>
        implements
                BaseMediaSourcesAudioProviderPath<RE, PE> {

    /**
     * The constructor is package-private, so subclasses must be in this package.
     */
    BaseMediaSourcesAudioProviderPathImpl(
            final Path<RE, PE> parentPath,
            final CsObjectRecordName baseObjectName) {

        super(parentPath, baseObjectName, MediaSourcesAudioProvider.SORT);
    }

    @Override
    public final PbOptional<MediaSourcesAudioProvider> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).mediaSourcesAudioProviders().get(this.baseObjectName);
    }

    @Override
    public abstract BaseMediaSourcesAudioProviderPathImpl<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
