/*
 * Base path implementation for a forwarder domain. The constructor passes the parent path, the
 * record name and the domain's sort to the shared child-path base. getElement reads the domain by
 * that name from the configuration's forwarder domain table. mediaTranscodingOptionsPath returns a
 * nested path built over this one, and subclasses must supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaNegotiationForwarderDomainPathImpl<RE, PE>
        extends
                BaseObjectChildPathImpl<RE, PE, MediaNegotiationForwarderDomain>
        implements
                BaseMediaNegotiationForwarderDomainPath<RE, PE> {

    BaseMediaNegotiationForwarderDomainPathImpl(
            final Path<RE, PE> parentPath,
            final CsObjectRecordName baseObjectName) {

        super(parentPath, baseObjectName, MediaNegotiationForwarderDomain.SORT);
    }

    @Override
    public final PbOptional<MediaNegotiationForwarderDomain> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).mediaNegotiationForwarderDomains().get(this.baseObjectName);
    }

    @Override
    public abstract BaseMediaNegotiationForwarderDomainPathImpl<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

    @Override
    public final SubMediaTranscodingOptionsPath<RE, MediaNegotiationForwarderDomain, MediaNegotiationForwarderDomain> mediaTranscodingOptionsPath() {
        return new MediaTranscodingOptionsPathImpl<>(this);
    }

}
