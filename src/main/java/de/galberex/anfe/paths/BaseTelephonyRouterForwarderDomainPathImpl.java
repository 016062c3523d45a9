/*
 * Resolves a named telephony router forwarder domain in a configuration and builds typed paths to
 * its children. Each child factory wraps this path as the parent. mediaSourcePath tries the three
 * media source provider kinds in a fixed order against one configuration and returns the first one
 * that resolves. Subclasses supply relocate and must live in this package, because the constructor
 * is package-private.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the base telephony router forwarder domain path.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 */
public abstract class BaseTelephonyRouterForwarderDomainPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, TelephonyRouterForwarderDomain>
        implements BaseTelephonyRouterForwarderDomainPath<RE, PE> {

    /**
     * Passes the forwarder domain SORT up with the name, so no subclass can pick a different
     * object kind.
     */
    BaseTelephonyRouterForwarderDomainPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, TelephonyRouterForwarderDomain.SORT);
    }

    /** {@inheritDoc} */
    @Override
    public final PbOptional<TelephonyRouterForwarderDomain> getElement(ConfigStatusConfiguration configuration) {
        // The configuration is checked before it is used to fetch the object table.
        PbArguments.checkNotNull(configuration, "configuration");
        // The result is a PbOptional, so callers such as the media source probes test for presence
        // instead of assuming the domain exists.
        return getObjectTable(configuration).telephonyRouterForwarderDomains().get(baseObjectName);
    }

    /** {@inheritDoc} */
    @Override
    public abstract BaseTelephonyRouterForwarderDomainPathImpl<RE, PE> relocate(CsObjectRecordName objectName,
                                                                                ConfigStatusConfiguration configuration);

    // common child elements

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyForwardingStackPath<RE, TelephonyRouterForwarderDomain, TelephonyRouterForwarderDomain>
    telephonyForwardingStackPath() {
        // Each call builds a new child path with this path as its parent, without reading any
        // configuration; mediaRecorderPath follows the same pattern.
        return new TelephonyRouterForwarderDomainPath.TelephonyForwardingStackPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubMediaRecorderPath<RE, TelephonyRouterForwarderDomain, TelephonyRouterForwarderDomain>
    mediaRecorderPath() {
        return new TelephonyRouterForwarderDomainPath.MediaRecorderPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public final PbOptional<? extends SubMediaSourcesProviderPath<RE, TelephonyRouterForwarderDomain,
            TelephonyRouterForwarderDomain, ?>> mediaSourcePath(ConfigStatusConfiguration configuration) {
        {
            // The audio provider is probed first, so it wins even when a file-based or
            // telephony-based provider would also resolve. Each probe builds a fresh typed path
            // and calls its getElement, so one call can do up to three lookups. For example, if
            // only a file-based source is configured, the audio probe is empty and the file-based
            // probe is present, so that path is returned and the telephony-based probe never runs.
            SubMediaSourcesProviderPath<RE, TelephonyRouterForwarderDomain, TelephonyRouterForwarderDomain, ?> result =
                    mediaSourceAsMediaSourcesAudioProviderPath();
            if (result.getElement(configuration).isPresent()) {
                return PbOptional.of(result);
            }
        }
        {
            SubMediaSourcesProviderPath<RE, TelephonyRouterForwarderDomain, TelephonyRouterForwarderDomain, ?> result =
                    mediaSourceAsMediaSourcesFileBasedProviderPath();
            if (result.getElement(configuration).isPresent()) {
                return PbOptional.of(result);
            }
        }
        {
            SubMediaSourcesProviderPath<RE, TelephonyRouterForwarderDomain, TelephonyRouterForwarderDomain, ?> result =
                    mediaSourceAsTelephonyBasedMediaSourcesProviderPath();
            if (result.getElement(configuration).isPresent()) {
                return PbOptional.of(result);
            }
        }
        // Reached only when none of the three probes finds a present element.
        return PbOptional.empty();
    }

    /** {@inheritDoc} */
    @Override
    public final SubMediaSourcesAudioProviderPath<RE, TelephonyRouterForwarderDomain, TelephonyRouterForwarderDomain>
    mediaSourceAsMediaSourcesAudioProviderPath() {
        // Returned unconditionally, with no check that an audio provider exists; mediaSourcePath
        // is what picks the configured kind.
        return new TelephonyRouterForwarderDomainPath.MediaSourceAsMediaSourcesAudioProviderPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubMediaSourcesFileBasedProviderPath<RE, TelephonyRouterForwarderDomain, TelephonyRouterForwarderDomain>
    mediaSourceAsMediaSourcesFileBasedProviderPath() {
        return new TelephonyRouterForwarderDomainPath.MediaSourceAsMediaSourcesFileBasedProviderPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyBasedMediaSourcesProviderPath<RE, TelephonyRouterForwarderDomain, TelephonyRouterForwarderDomain>
    mediaSourceAsTelephonyBasedMediaSourcesProviderPath() {
        return new TelephonyRouterForwarderDomainPath.MediaSourceAsTelephonyBasedMediaSourcesProviderPathImpl<>(this);
    }
}
