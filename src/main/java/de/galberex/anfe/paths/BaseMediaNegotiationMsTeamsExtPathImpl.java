/*
 * Base path implementation for a MediaNegotiationMsTeamsExt object. The constructor gives the
 * shared child-path base the parent path, the record name and the object's sort. getElement looks
 * the object up by that name in the configuration's matching table. internalNetworkOptionsPath
 * hands out a nested network-options path built over this path, and subclasses provide relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaNegotiationMsTeamsExtPathImpl<RE, PE>
        extends
                BaseObjectChildPathImpl<RE, PE, MediaNegotiationMsTeamsExt>
        implements
                BaseMediaNegotiationMsTeamsExtPath<RE, PE> {

    /**
     * The constructor is package-private, so subclasses must live in this package.
     */
    BaseMediaNegotiationMsTeamsExtPathImpl(
            final Path<RE, PE> parentPath,
            final CsObjectRecordName baseObjectName) {

        super(parentPath, baseObjectName, MediaNegotiationMsTeamsExt.SORT);
    }

    @Override
    public final PbOptional<MediaNegotiationMsTeamsExt> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).mediaNegotiationMsTeamsExts().get(this.baseObjectName);
    }

    @Override
    public abstract BaseMediaNegotiationMsTeamsExtPathImpl<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

    @Override
    public final MediaNegotiationNetworkOptionsPath<RE, MediaNegotiationMsTeamsExt, MediaNegotiationMsTeamsExt> internalNetworkOptionsPath() {
        // Each call builds a fresh path object with this path passed in, so the result is never a
        // shared instance.
        return new InternalNetworkOptionsPathField<>(this);
    }

}
