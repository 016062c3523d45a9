/*
 * Abstract base for sub-paths that point at a telephony router forwarder domain and are built from
 * a parent object-based child path. Each accessor wraps this instance in a new nested path
 * implementation from TelephonyRouterForwarderDomainPath, so every child path has this path as its
 * parent and nothing is cached. mediaSourcePath is the only member here that reads a
 * configuration: it tries the three media-source variants in turn and returns the first that
 * resolves. Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyRouterForwarderDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyRouterForwarderDomain>
        implements SubTelephonyRouterForwarderDomainPath<RE, BOE, PE> {
    /**
     * The constructor is package-private, so only code in this package can build one. The SORT
     * constant handed to the superclass marks which object type this child path resolves to.
     */
    SubTelephonyRouterForwarderDomainPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parent) {
        super(parent, TelephonyRouterForwarderDomain.SORT);
    }

    /**
     * Re-declared abstract with a covariant return, so each concrete subclass must produce a
     * relocated copy of its own implementation type.
     */
    @Override
    public abstract SubTelephonyRouterForwarderDomainPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);

    @Override
    public final SubTelephonyForwardingStackPath<RE, BOE, TelephonyRouterForwarderDomain> telephonyForwardingStackPath() {
        return new TelephonyRouterForwarderDomainPath.TelephonyForwardingStackPathImpl<>(this);
    }

    @Override
    public final SubMediaRecorderPath<RE, BOE, TelephonyRouterForwarderDomain> mediaRecorderPath() {
        return new TelephonyRouterForwarderDomainPath.MediaRecorderPathImpl<>(this);
    }

    /**
     * Probes audio, then file-based, then telephony-based providers against the same config and
     * returns the first whose getElement is present. If two resolve, the earlier one in this order
     * wins; if none resolves, the result is empty. Example: with only a file-based source
     * configured, the audio probe fails and the file-based path is returned on the second probe.
     */
    @Override
    public final PbOptional<? extends SubMediaSourcesProviderPath<RE, BOE, TelephonyRouterForwarderDomain, ?>>
    mediaSourcePath(ConfigStatusConfiguration config) {
        SubMediaSourcesProviderPath<RE, BOE, TelephonyRouterForwarderDomain, ?> path;

        // Each probe builds a fresh path object and nothing is kept between calls, so repeated
        // calls re-resolve against whatever config is passed.
        path = mediaSourceAsMediaSourcesAudioProviderPath();
        if (path.getElement(config).isPresent()) {
            return PbOptional.of(path);
        }

        path = mediaSourceAsMediaSourcesFileBasedProviderPath();
        if (path.getElement(config).isPresent()) {
            return PbOptional.of(path);
        }

        path = mediaSourceAsTelephonyBasedMediaSourcesProviderPath();
        if (path.getElement(config).isPresent()) {
            return PbOptional.of(path);
        }

        return PbOptional.empty();
    }

    /**
     * Returns the typed audio-provider path unconditionally; unlike mediaSourcePath, it does not
     * check whether that variant exists in any configuration.
     */
    @Override
    public final SubMediaSourcesAudioProviderPath<RE, BOE, TelephonyRouterForwarderDomain> mediaSourceAsMediaSourcesAudioProviderPath() {
        return new TelephonyRouterForwarderDomainPath.MediaSourceAsMediaSourcesAudioProviderPathImpl<>(this);
    }

    @Override
    public final SubMediaSourcesFileBasedProviderPath<RE, BOE, TelephonyRouterForwarderDomain> mediaSourceAsMediaSourcesFileBasedProviderPath() {
        return new TelephonyRouterForwarderDomainPath.MediaSourceAsMediaSourcesFileBasedProviderPathImpl<>(this);
    }

    @Override
    public final SubTelephonyBasedMediaSourcesProviderPath<RE, BOE, TelephonyRouterForwarderDomain>
    mediaSourceAsTelephonyBasedMediaSourcesProviderPath() {
        return new TelephonyRouterForwarderDomainPath.MediaSourceAsTelephonyBasedMediaSourcesProviderPathImpl<>(this);
    }
}
