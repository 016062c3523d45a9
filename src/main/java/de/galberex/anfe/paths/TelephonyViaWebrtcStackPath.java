package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcOptions;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path type for path expressions to access a target {@link TelephonyViaWebrtcStack}.
 *
 * @param <RE> the result type on the path
 * @param <BOE> the {@link TelephonyViaWebrtcStack} table, see {@link ObjectPath}
 * @param <PE> the {@link TelephonyViaWebrtcStack} element, see {@link SubObjectPath}
 */
public interface TelephonyViaWebrtcStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends ObjectChildPath<RE, BOE, PE, TelephonyViaWebrtcStack>
{
    /**
     * Narrowed so relocated paths still offer the media negotiation and server sub paths.
     */
    @Override
    TelephonyViaWebrtcStackPath<RE, BOE, PE> relocate(
        final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);

    /**
     * Returns the path to access the sub element of
     * {@link TelephonyViaWebrtcOptions.Values#MEDIA_NEGOTIATION_STACK_NAME}.
     *
     * @return the path to access the sub object
     */
    SubMediaNegotiationViaSdpStackPath<RE, BOE, TelephonyViaWebrtcStack> mediaNegotiationPath();

    /**
     * Returns the path to access the sub element of
     * {@link TelephonyViaWebrtcOptions.Values#WEBRTC_SERVER_STACK_NAME}.
     *
     * @return the path to access the sub object
     */
    SubWebrtcServerStackPath<RE, BOE, TelephonyViaWebrtcStack> webrtcServerPath();

    /**
     * Implementation of {@link SubMediaNegotiationViaSdpStackPath} used in
     * {@link TelephonyViaWebrtcStackPath#mediaNegotiationPath()}.
     *
     * @param <RE> the result type on the path
     * @param <BOE> the {@link TelephonyViaWebrtcStack} table, see {@link ObjectPath}
     */
    static final class MediaNegotiationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubMediaNegotiationViaSdpStackPathImpl<RE, BOE, TelephonyViaWebrtcStack>
    {
        /**
         * The constant {@link SubPath#getQualification()} used by
         * {@link MediaNegotiationPathImpl}.
         */
        public static final String QUALIFIER =
            TelephonyViaWebrtcOptions.Values.MEDIA_NEGOTIATION_STACK_NAME.getAddress().toString();

        /*package*/ MediaNegotiationPathImpl(final TelephonyViaWebrtcStackPath<RE, BOE, ?> parentPath)
        {
            super(parentPath);
            return;
        }

        @Override
        public TelephonyViaWebrtcStackPath<RE, BOE, ?> getParentPath()
        {
            // The cast holds because the constructor only accepts a TelephonyViaWebrtcStackPath.
            return (TelephonyViaWebrtcStackPath<RE, BOE, ?>)super.getParentPath();
        }

        @Override
        public PbOptional<MediaNegotiationViaSdpStack> getElement(final ConfigStatusConfiguration configuration)
        {
            // An empty name from getName is passed straight into the table lookup.
            return getObjectTable(configuration).mediaNegotiationViaSdpStacks().get(getName(configuration));
        }

        @Override
        public String getQualification()
        {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
        {
            // The media negotiation name is taken from the parent stack's configuration; if the
            // stack is absent the name is empty.
            final PbOptional<TelephonyViaWebrtcStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent())
            {
                return parentObject.get().getConfig().getMediaNegotiationStackName();
            }
            return PbOptional.<CsObjectRecordName>empty();
        }

        @Override
        public MediaNegotiationPathImpl<RE, BOE> relocate(
            final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // The parent is relocated and this path rebuilt on top of it, keeping the same
            // qualifier.
            final TelephonyViaWebrtcStackPath<RE, BOE, ?> newParentPath =
                getParentPath().relocate(baseObjectName, configuration);
            return new MediaNegotiationPathImpl<>(newParentPath);
        }
    }

    /**
     * Implementation of {@link SubWebrtcServerStackPath} used in
     * {@link TelephonyViaWebrtcStackPath#webrtcServerPath()}.
     *
     * @param <RE> the result type on the path
     * @param <BOE> the {@link TelephonyViaWebrtcStack} table, see {@link ObjectPath}
     */
    static final class WebrtcStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubWebrtcServerStackPathImpl<RE, BOE, TelephonyViaWebrtcStack>
    {
        /**
         * The constant {@link SubPath#getQualification()} used by
         * {@link WebrtcStackPathImpl}.
         */
        public static final String QUALIFIER =
            TelephonyViaWebrtcOptions.Values.WEBRTC_SERVER_STACK_NAME.getAddress().toString();

        /*package*/ WebrtcStackPathImpl(final TelephonyViaWebrtcStackPath<RE, BOE, ?> parentPath)
        {
            super(parentPath);
            return;
        }

        @Override
        public TelephonyViaWebrtcStackPath<RE, BOE, ?> getParentPath()
        {
            // Valid because only a TelephonyViaWebrtcStackPath can be the parent.
            return (TelephonyViaWebrtcStackPath<RE, BOE, ?>)super.getParentPath();
        }

        @Override
        public PbOptional<WebrtcServerStack> getElement(final ConfigStatusConfiguration configuration)
        {
            // Looks up the server stack table using the possibly empty referenced name.
            return getObjectTable(configuration).webrtcServerStacks().get(getName(configuration));
        }

        @Override
        public String getQualification()
        {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
        {
            // An absent parent stack yields an empty server stack name rather than an error.
            final PbOptional<TelephonyViaWebrtcStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent())
            {
                return parentObject.get().getConfig().getWebrtcServerStackName();
            }
            return PbOptional.<CsObjectRecordName>empty();
        }

        @Override
        public WebrtcStackPathImpl<RE, BOE> relocate(
            final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // Relocation goes through the parent; this path only re-wraps the result.
            final TelephonyViaWebrtcStackPath<RE, BOE, ?> newParentPath =
                getParentPath().relocate(baseObjectName, configuration);
            return new WebrtcStackPathImpl<>(newParentPath);
        }
    }
}
