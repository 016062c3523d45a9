/*
 * Builds one SIP provider preset for a trunk interconnection in the static initializer, and
 * getInstance returns that same object. Only the pages section is edited. Each page builder is
 * derived from the current page value, changed, built and stored in pages_builder, which is then
 * built into the root builder. Client authentication is applied to and shown for the trunk type.
 * The remote domain is fixed to a numeric host. No registrar IRI is set here, although the AOR
 * host is still set to adjust from it.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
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
 * Preset for SIP provider UPC cablecom business SIP Trunk.
 */
//@formatter:on
public final class SipProviderUpcCablecomBusinessSipTrunkPreset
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
                TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("022B9105-EF41-46C8-92BE-2E9D9EB31D94"), //$NON-NLS-1$
                        "upc cablecom business (SIP Trunk)", false); //$NON-NLS-1$

        // Each page below must be set into pages_builder before pages_builder is built and handed
        // to the root builder.
        final PagesOptions.Builder pages_builder = builder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomain_builder =
                pages_builder.getRemoteSipDomain().newBuilder();
        // The remote domain comes from the helper below rather than from the derived page builder.
        remoteSipDomain_builder.setSipDomain(getRemoteSipDomainSipDomain());
        pages_builder.setRemoteSipDomain(remoteSipDomain_builder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnection_builder =
                pages_builder.getSipInterconnection().newBuilder();
        // Fixes the interconnection type to trunk and passes false to setVisible.
        sipInterconnection_builder.setType(SipInterconnectionType.TRUNK);
        sipInterconnection_builder.setVisible(false);
        pages_builder.setSipInterconnection(sipInterconnection_builder.build());

        final ClientAuthenticationPageOptions.Builder clientAuthentication_builder =
                pages_builder.getClientAuthentication().newBuilder();
        // Applies and shows the client authentication page for the trunk type, the same type fixed
        // on the interconnection page above.
        clientAuthentication_builder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
        clientAuthentication_builder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
        pages_builder.setClientAuthentication(clientAuthentication_builder.build());

        final SipRegistrationPageOptions.Builder sipRegistration_builder = pages_builder.getSipRegistration().newBuilder();
        // The AOR user info adjusts from the client authentication user name, which the page
        // configured above supplies.
        sipRegistration_builder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        // The AOR host adjusts from the registrar IRI, which this preset leaves at the value the
        // derived builder already holds.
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
     * chooses; it holds a numeric host rather than a domain name.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        final SipDomainOptions.Builder builder = SipDomainOptions.Builder.newInstance();
        builder.setIri("sip:62.2.46.4", true); //$NON-NLS-1$
        return builder.build();
    }

    // ===========================
    // Constructors & Finalizer
    // ===========================

    private SipProviderUpcCablecomBusinessSipTrunkPreset()
    {
    }
}
