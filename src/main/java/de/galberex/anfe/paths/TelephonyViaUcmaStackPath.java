package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path type for path expressions to access target {@link TelephonyViaUcmaStack}s.
 *
 * @param <RE> the result type on the path
 * @param <BOE> the {@link TelephonyViaUcmaStack} table, see {@link ObjectPath}
 * @param <PE> the {@link TelephonyViaUcmaStack} element, see {@link SubObjectPath}
 */
public interface TelephonyViaUcmaStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends ObjectChildPath<RE, BOE, PE, TelephonyViaUcmaStack>
{
    /**
     * Narrowed so a relocated path can still hand out the sub element paths below.
     */
    @Override
    TelephonyViaUcmaStackPath<RE, BOE, PE> relocate(
        final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);

    /**
     * Returns the path to access the sub element of
     * {@link TelephonyViaUcmaOptions.Values#INTERPROCESS_COMMUNICATION_CLIENT_NAME}.
     *
     * @return the path to access the sub object
     */
    SubInterprocessCommunicationClientPath<RE, BOE, TelephonyViaUcmaStack> interprocessCommunicationClientPath();

    /**
     * Returns the path to access the sub element of
     * {@link TelephonyViaUcmaOptions.Values#MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME}.
     *
     * @return the path to access the sub object
     */
    SubMediaNegotiationViaSdpStackPath<RE, BOE, TelephonyViaUcmaStack> mediaNegotiationViaSdpStackPath();

    /**
     * Implementation of {@link SubInterprocessCommunicationClientPath} used in
     * {@link TelephonyViaUcmaStackPath#interprocessCommunicationClientPath()}.
     *
     * @param <RE> the result type on the path
     * @param <BOE> the {@link TelephonyViaUcmaStack} table, see {@link ObjectPath}
     */
    static final class InterprocessCommunicationClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubInterprocessCommunicationClientPathImpl<RE, BOE, TelephonyViaUcmaStack>
    {
        /**
         * The constant {@link SubPath#getQualification()} used by
         * {@link InterprocessCommunicationClientPathImpl}.
         */
        public static final String QUALIFIER =
            TelephonyViaUcmaOptions.Values.INTERPROCESS_COMMUNICATION_CLIENT_NAME.getAddress().toString();

        /*package*/ InterprocessCommunicationClientPathImpl(final TelephonyViaUcmaStackPath<RE, BOE, ?> parentPath)
        {
            super(parentPath);
            return;
        }

        @Override
        public TelephonyViaUcmaStackPath<RE, BOE, ?> getParentPath()
        {
            // Safe only because the constructor accepts nothing but a TelephonyViaUcmaStackPath as
            // parent.
            return (TelephonyViaUcmaStackPath<RE, BOE, ?>)super.getParentPath();
        }

        @Override
        public PbOptional<InterprocessCommunicationClient> getElement(final ConfigStatusConfiguration configuration)
        {
            // The table lookup receives an Optional name, so an absent parent or unset name flows
            // into it rather than being handled here.
            return getObjectTable(configuration).interprocessCommunicationClients().get(getName(configuration));
        }

        @Override
        public String getQualification()
        {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
        {
            // The referenced client name is read from the parent stack's configuration at
            // evaluation time, so it follows later configuration changes.
            final PbOptional<TelephonyViaUcmaStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent())
            {
                return parentObject.get().getConfig().getInterprocessCommunicationClientName();
            }
            // A missing parent stack yields an empty name, never an exception.
            return PbOptional.<CsObjectRecordName>empty();
        }

        @Override
        public InterprocessCommunicationClientPathImpl<RE, BOE> relocate(
            final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // Relocation is delegated to the parent; this sub path holds no base name of its own
            // and just re-wraps the relocated parent.
            final TelephonyViaUcmaStackPath<RE, BOE, ?> newParentPath =
                getParentPath().relocate(baseObjectName, configuration);
            return new InterprocessCommunicationClientPathImpl<>(newParentPath);
        }
    }

    /**
     * Implementation of {@link SubMediaNegotiationViaSdpStackPath} used in
     * {@link TelephonyViaUcmaStackPath#mediaNegotiationViaSdpStackPath()}.
     *
     * @param <RE> the result type on the path
     * @param <BOE> the {@link TelephonyViaUcmaStack} table, see {@link ObjectPath}
     */
    static final class MediaNegotiationViaSdpStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubMediaNegotiationViaSdpStackPathImpl<RE, BOE, TelephonyViaUcmaStack>
    {
        /**
         * The constant {@link SubPath#getQualification()} used by
         * {@link MediaNegotiationViaSdpStackPathImpl}.
         */
        public static final String QUALIFIER =
            TelephonyViaUcmaOptions.Values.MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME.getAddress().toString();

        /*package*/ MediaNegotiationViaSdpStackPathImpl(final TelephonyViaUcmaStackPath<RE, BOE, ?> parentPath)
        {
            super(parentPath);
            return;
        }

        @Override
        public TelephonyViaUcmaStackPath<RE, BOE, ?> getParentPath()
        {
            // Holds because the only constructor takes a TelephonyViaUcmaStackPath parent.
            return (TelephonyViaUcmaStackPath<RE, BOE, ?>)super.getParentPath();
        }

        @Override
        public PbOptional<MediaNegotiationViaSdpStack> getElement(final ConfigStatusConfiguration configuration)
        {
            // Same lookup pattern as the client path, but against the SDP stack table.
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
            // The SDP stack name comes from the parent's configuration, so an absent parent gives
            // an empty name.
            final PbOptional<TelephonyViaUcmaStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent())
            {
                return parentObject.get().getConfig().getMediaNegotiationViaSdpStackName();
            }
            return PbOptional.<CsObjectRecordName>empty();
        }

        @Override
        public MediaNegotiationViaSdpStackPathImpl<RE, BOE> relocate(
            final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // The new parent carries the new base name; this path is rebuilt around it unchanged.
            final TelephonyViaUcmaStackPath<RE, BOE, ?> newParentPath =
                getParentPath().relocate(baseObjectName, configuration);
            return new MediaNegotiationViaSdpStackPathImpl<>(newParentPath);
        }
    }
}
