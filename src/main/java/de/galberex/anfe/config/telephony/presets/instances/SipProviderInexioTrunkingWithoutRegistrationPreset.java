/*
 * Builds one SIP provider preset of trunk type when the class is loaded, and getInstance hands out
 * that same object. The static initializer repeats one pattern: take the preset's current
 * sub-options, derive a builder with newBuilder, change a few settings, build it, and write the
 * result back into the parent builder, innermost level first. Initialization options change the
 * SIP transport flags and the user-agent address mapping. Page options fix the remote SIP domain,
 * hide the interconnection type, and set how the registration address-of-record parts are filled.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.Sets;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderInexioTrunkingWithoutRegistrationPreset {

    /**
     * Assigned exactly once, at the end of the static initializer, so every caller of getInstance
     * shares the same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {

        // The name is built from a fixed identifier string, kept apart from the human-readable
        // label in the second argument.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("D8B6CD7B-C743-4FE1-9A1E-B3533CE93092"),
                "inexio SIP Trunk without Registration",
                false
        );

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
        final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
        // Passes a set holding only DISABLE_TCP; Guava's immutableEnumSet makes that set
        // unmodifiable.
        sipTransportOptionsBuilder.setFlags(Sets.immutableEnumSet(SiptpFlag.DISABLE_TCP));
        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
        // Each nested builder must be built and stored back before its parent is built; leaving
        // out one of these set calls silently discards the changes made above it.
        initializationBuilder.setSipOptions(sipOptionsBuilder.build());

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Incoming local address is mapped from the sources TARGET and TO, given in that order;
        // outgoing To uses REMOTE only.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        presetBuilder.setInitialization(initializationBuilder.build());


        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Type and visibility change on this page; every other setting keeps the value from the
        // page options the preset builder started with.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The address-of-record user part is adjusted from the client authentication user name,
        // and its host part from the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());


        // Built last, after both initialization and page options are stored, so every setting
        // above is included.
        INSTANCE = presetBuilder.build();

    }

    public static TelephonyStackPreset getInstance() {

        return INSTANCE;

    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        // Called only from the static initializer, so this domain option is created once per class
        // load.
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sip.inexio.net", true)
                .build();

    }


    /**
     * Private and empty, so the class only holds the static preset.
     */
    private SipProviderInexioTrunkingWithoutRegistrationPreset() {

    }

}
