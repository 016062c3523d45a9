/*
 * Builds one SIP provider preset in the static initializer, and getInstance returns that same
 * object. It leaves the initialization section as the root builder provides it and edits only
 * pages. Each page builder is derived from the current page value, changed, built and stored back
 * in pages_builder, which is then built into the root. Registration is configured against one
 * provider host, used for both the registrar IRI and the remote domain IRI.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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

//@formatter:off
/**
 * Preset for SIP provider UPC Austria.
 */
//@formatter:on
public final class SipProviderUpcAustriaPreset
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
        // Root builder created from a fixed preset name, a display label and a false flag.
        final TelephonyStackPreset.Builder builder =
                TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("99B167B7-7268-4B87-8050-7B28BF51AE15"), //$NON-NLS-1$
                        "UPC Austria", false); //$NON-NLS-1$

        // Every page builder below must be built and stored in pages_builder before pages_builder
        // is built near the end.
        final PagesOptions.Builder pages_builder = builder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomain_builder =
                pages_builder.getRemoteSipDomain().newBuilder();
        // The remote domain comes from the helper below rather than from the derived page builder.
        remoteSipDomain_builder.setSipDomain(getRemoteSipDomainSipDomain());
        pages_builder.setRemoteSipDomain(remoteSipDomain_builder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnection_builder =
                pages_builder.getSipInterconnection().newBuilder();
        // Fixes the interconnection type to registration and passes false to setVisible.
        sipInterconnection_builder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnection_builder.setVisible(false);
        pages_builder.setSipInterconnection(sipInterconnection_builder.build());

        final SipRegistrationPageOptions.Builder sipRegistration_builder = pages_builder.getSipRegistration().newBuilder();
        // Same host as the remote domain IRI in the helper; the AOR host adjustment two lines down
        // derives from this value.
        sipRegistration_builder.setRegistrarIri("sip:siptrunk.upc.at"); //$NON-NLS-1$
        // The AOR user info adjusts from the client authentication user name, and the AOR host
        // from the registrar IRI above.
        sipRegistration_builder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistration_builder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pages_builder.setSipRegistration(sipRegistration_builder.build());

        builder.setPages(pages_builder.build());

        // Assigned exactly once; only the built preset outlives the initializer.
        INSTANCE = builder.build();
    }

    // ===========================
    // Getters & Setters
    // ===========================

    public static TelephonyStackPreset getInstance()
    {
        // Returns the same preset object on every call.
        return INSTANCE;
    }

    /**
     * Starts from SipDomainOptions.Builder.newInstance, so the IRI is the only field this preset
     * chooses for the remote domain.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        final SipDomainOptions.Builder builder = SipDomainOptions.Builder.newInstance();
        builder.setIri("sip:siptrunk.upc.at", true); //$NON-NLS-1$
        return builder.build();
    }

    // ===========================
    // Constructors & Finalizer
    // ===========================

    private SipProviderUpcAustriaPreset()
    {
    }
}
