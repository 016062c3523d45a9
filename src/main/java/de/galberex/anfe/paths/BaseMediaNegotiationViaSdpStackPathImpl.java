/*
 * Base path implementation for a MediaNegotiationViaSdpStack object. The constructor gives the
 * shared child-path base the parent path, the record name and the stack's sort. getElement looks
 * the stack up by that name in the configuration's SDP stack table. networkOptionsPath hands out a
 * nested path built over this path, and subclasses provide relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaNegotiationViaSdpStackPathImpl<RE, PE>
        extends
                BaseObjectChildPathImpl<RE, PE, MediaNegotiationViaSdpStack>
        implements
                BaseMediaNegotiationViaSdpStackPath<RE, PE> {

    /**
     * The constructor is package-private, so subclasses must live in this package.
     */
    BaseMediaNegotiationViaSdpStackPathImpl(
            final Path<RE, PE> parentPath,
            final CsObjectRecordName baseObjectName) {

        super(parentPath, baseObjectName, MediaNegotiationViaSdpStack.SORT);
    }

    @Override
    public final PbOptional<MediaNegotiationViaSdpStack> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).mediaNegotiationViaSdpStacks().get(this.baseObjectName);
    }

    @Override
    public abstract BaseMediaNegotiationViaSdpStackPathImpl<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

    @Override
    public final MediaNegotiationNetworkOptionsPath<RE, MediaNegotiationViaSdpStack, MediaNegotiationViaSdpStack> networkOptionsPath() {
        // Each call builds a fresh path object with this path passed in, so the result is never a
        // shared instance.
        return new NetworkOptionsPathField<>(this);
    }

}
