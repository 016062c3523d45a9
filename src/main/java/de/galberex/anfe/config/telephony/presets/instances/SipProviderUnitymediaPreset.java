/*
 * Builds one SIP provider telephony stack preset in the static initializer, and getInstance
 * returns that same object. Each section is edited the same way: a builder is derived from the
 * value the parent builder holds, some fields are set, and the built result is stored back with
 * the matching setter. Transport options go into the SIP options, which go into the initialization
 * section; each page goes into the pages section. Both sections then go into the root builder. The
 * preset sets up registration against one provider host: the registrar, the remote domain and the
 * local domain all name it.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.Sets;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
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

//@formatter:off
/**
 * Preset for SIP provider Unitymedia.
 */
//@formatter:on
public final class SipProviderUnitymediaPreset
{
    // ===========================
    // Constants
    // ===========================

    private static final TelephonyStackPreset INSTANCE;

    // ===========================
    // Static initializer
    // ===========================

    static
    {
        // Root builder created from a fixed preset name, a display label and a false flag; every
        // section below is stored into it and captured by the final build call.
        final TelephonyStackPreset.Builder builder =
                TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("76F303BA-1E08-4485-87B4-5ABAE860F1D4"), //$NON-NLS-1$
                        "Unitymedia", false); //$NON-NLS-1$

        // Edits to this derived builder take effect only through the setInitialization call
        // further down.
        final InitializationOptions.Builder initialization_builder = builder.getInitialization().newBuilder();

        final SipOptions.Builder sipOptions_builder = initialization_builder.getSipOptions().newBuilder();

        final SipTransportLayerOptions.Builder sipTransportOptions_builder = sipOptions_builder.getTransportOptions().newBuilder();
        // The flags passed are a Guava immutable enum set holding only DISABLE_TCP.
        sipTransportOptions_builder.setFlags(Sets.immutableEnumSet(SiptpFlag.DISABLE_TCP));
        sipOptions_builder.setTransportOptions(sipTransportOptions_builder.build());

        // Inner results must be built and set before their parent is built. The transport options
        // are already inside sipOptions_builder here, and this SIP options value must be set
        // before initialization_builder is built in the next step.
        initialization_builder.setSipOptions(sipOptions_builder.build());

        builder.setInitialization(initialization_builder.build());

        // Each page builder below must be built and stored in pages_builder before pages_builder
        // itself is built.
        final PagesOptions.Builder pages_builder = builder.getPages().newBuilder();

        final LocalSipDomainPageOptions.Builder localSipDomain_builder = pages_builder.getLocalSipDomain().newBuilder();
        // The local domain is applied for, and made visible for, the registration type, the same
        // type the interconnection page fixes below.
        localSipDomain_builder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
        // Same host as in the registrar IRI and the remote domain IRI.
        localSipDomain_builder.setHost("ssl53.telefon.unitymedia.de"); //$NON-NLS-1$
        localSipDomain_builder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
        pages_builder.setLocalSipDomain(localSipDomain_builder.build());

        final RemoteSipDomainPageOptions.Builder remoteSipDomain_builder =
                pages_builder.getRemoteSipDomain().newBuilder();
        // The remote domain value comes from the helper below rather than from the derived page
        // builder.
        remoteSipDomain_builder.setSipDomain(getRemoteSipDomainSipDomain());
        pages_builder.setRemoteSipDomain(remoteSipDomain_builder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnection_builder =
                pages_builder.getSipInterconnection().newBuilder();
        // Fixes the interconnection type to registration and passes false to setVisible.
        sipInterconnection_builder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnection_builder.setVisible(false);
        pages_builder.setSipInterconnection(sipInterconnection_builder.build());

        final SipRegistrationPageOptions.Builder sipRegistration_builder = pages_builder.getSipRegistration().newBuilder();
        sipRegistration_builder.setRegistrarIri("sip:ssl53.telefon.unitymedia.de"); //$NON-NLS-1$
        // The AOR user info is set to adjust from the client authentication user name. The AOR
        // host adjusts from the registrar IRI set just above, so changing that IRI also changes
        // the derived AOR host.
        sipRegistration_builder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistration_builder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pages_builder.setSipRegistration(sipRegistration_builder.build());

        builder.setPages(pages_builder.build());

        // The final field is assigned exactly once here; the builders are local to the initializer
        // and only the built preset is kept.
        INSTANCE = builder.build();
    }

    // ===========================
    // Getters & Setters
    // ===========================

    public static TelephonyStackPreset getInstance()
    {
        // Returns the same preset object on every call; the static initializer has finished before
        // any call can run.
        return INSTANCE;
    }

    /**
     * Starts from SipDomainOptions.Builder.newInstance instead of an existing value, so the IRI is
     * the only field this preset chooses; the rest comes from whatever newInstance provides.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        final SipDomainOptions.Builder builder = SipDomainOptions.Builder.newInstance();
        builder.setIri("sip:ssl53.telefon.unitymedia.de", true); //$NON-NLS-1$
        return builder.build();
    }

    // ===========================
    // Constructors & Finalizer
    // ===========================

    private SipProviderUnitymediaPreset()
    {
    }
}
