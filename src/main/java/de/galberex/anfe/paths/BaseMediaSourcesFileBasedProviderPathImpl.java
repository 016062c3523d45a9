/*
 * Base path implementation for a file-based media sources provider. The constructor passes the
 * parent path, the record name and the provider's sort to the shared child-path base. getElement
 * looks up the provider by that name in the configuration's file-based provider table and returns
 * a PbOptional. Subclasses must supply relocate with the narrowed return type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaSourcesFileBasedProviderPathImpl<RE, PE>
        extends
                BaseObjectChildPathImpl<RE, PE, MediaSourcesFileBasedProvider>
        implements
                BaseMediaSourcesFileBasedProviderPath<RE, PE> {

    /**
     * The constructor is package-private, so subclasses must be in this package.
     */
    BaseMediaSourcesFileBasedProviderPathImpl(
            final Path<RE, PE> parentPath,
            final CsObjectRecordName baseObjectName) {

        super(parentPath, baseObjectName, MediaSourcesFileBasedProvider.SORT);
    }

    @Override
    public final PbOptional<MediaSourcesFileBasedProvider> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).mediaSourcesFileBasedProviders().get(this.baseObjectName);
    }

    @Override
    public abstract BaseMediaSourcesFileBasedProviderPathImpl<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
