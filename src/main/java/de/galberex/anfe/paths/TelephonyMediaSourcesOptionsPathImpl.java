/*
 * Implements the options path's child accessors. Each typed provider accessor and the transcoding
 * accessor builds a new nested path with this path as parent, and the untyped provider accessor
 * probes those typed paths against a configuration. All accessors are final, and relocate is left
 * abstract for subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telms.TelmsSignalType;

//@formatter:off
public abstract class TelephonyMediaSourcesOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyMediaSourcesOptions>
implements TelephonyMediaSourcesOptionsPath<RE, BOE, PE>
{

    /**
     * Hands the parent path unchanged to the sub-object base class.
     */
    TelephonyMediaSourcesOptionsPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath);
    }


    /**
     * Redeclared abstract with the narrower type, so each subclass must return its own
     * implementation and the final accessors stay reachable after relocation.
     */
    @Override
    public abstract TelephonyMediaSourcesOptionsPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName
            baseObjectName, final ConfigStatusConfiguration configuration);


    // Tries each provider kind in turn and returns the first path whose element exists.
    @Override
    public final PbOptional<? extends SubMediaSourcesProviderPath<RE, BOE, TelephonyMediaSourcesOptions, ?>> mediaSourcesProviderPath(
            final ConfigStatusConfiguration configuration,
            final TelmsSignalType signalType)
    {
        // Audio is probed first, then file-based, then telephony-based, so if one name exists in
        // several tables the earliest kind wins. Each probe resolves the parent options and signal
        // again, which means up to three full lookups.
        SubMediaSourcesProviderPath<RE, BOE, TelephonyMediaSourcesOptions, ?> result=
                mediaSourcesProviderAsMediaSourcesAudioProviderPath(signalType);
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        result= mediaSourcesProviderAsMediaSourcesFileBasedProviderPath(signalType);
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        result= mediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPath(signalType);
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        return PbOptional.empty();
    }


    @Override
    public final SubMediaSourcesAudioProviderPath<RE, BOE, TelephonyMediaSourcesOptions> mediaSourcesProviderAsMediaSourcesAudioProviderPath(
            final TelmsSignalType signalType)
    {
        // Builds a fresh path on each call without reading any configuration, so the returned path
        // may resolve to nothing.
        return new MediaSourcesProviderAsMediaSourcesAudioProviderPathImpl<RE, BOE>(this, signalType);
    }


    @Override
    public final SubMediaSourcesFileBasedProviderPath<RE, BOE, TelephonyMediaSourcesOptions> mediaSourcesProviderAsMediaSourcesFileBasedProviderPath(
            final TelmsSignalType signalType)
    {
        return new MediaSourcesProviderAsMediaSourcesFileBasedProviderPathImpl<RE, BOE>(this, signalType);
    }


    @Override
    public final SubTelephonyBasedMediaSourcesProviderPath<RE, BOE, TelephonyMediaSourcesOptions> mediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPath(
            final TelmsSignalType signalType)
    {
        return new MediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE>(this, signalType);
    }


    @Override
    public final SubMediaTranscodingOptionsPath<RE, BOE, TelephonyMediaSourcesOptions>
    mediaTranscodingOptionsPath()
    {
        // Passes this path as parent, so the transcoding path resolves its name through this
        // path's element.
        return new MediaTranscodingOptionsPathImpl<RE, BOE>(this);
    }

}
//@formatter:on
