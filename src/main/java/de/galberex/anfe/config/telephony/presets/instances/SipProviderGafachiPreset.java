/*
 * Builds one SIP provider preset when the class is initialized, and getInstance returns that same
 * object on every call. The static block creates the preset builder and then edits the page
 * options one section at a time: remote SIP domain, SIP interconnection, SIP registration and
 * proxy. Each section follows the same order: get a sub-builder from the pages builder, set its
 * values, build it, and hand the result back with the matching setter. The pages object goes to
 * the preset builder only after all four sections are set, and the preset itself is built last.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Preset for Gafachi.
 */
public final class SipProviderGafachiPreset {
    /**
     * Assigned only once, by the static block, so every caller of getInstance shares this one
     * preset object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The preset name is built from a fixed identifier string. It is kept separate from the
        // provider name that is passed next to it.
        TelephonyStackPresetName presetName = TelephonyStackPresetName.newInstance("C1CAC001-746E-438A-BE6E-3AB67C8E38F4");
        String providerName = "Gafachi";

        // The third argument is false here, while the document's other three presets pass true.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(presetName, providerName, false);

        // Pages

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // remote sip domain

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        // sip interconnection

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // The interconnection type is fixed to REGISTRATION and the page is hidden. This matches
        // the registration page, the only interconnection-specific section set up below.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        // sip registration

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI is a fixed literal. The AoR host is then derived from it, and the AoR
        // user info from the client-authentication user name. Together they give an AoR of the
        // credentials user name at the registrar host.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:67.216.35.162");

        // AoR User Info

        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);

        // AoR Host

        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        // proxy

        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // This literal is identical to the registrar IRI above, and its auto-adjustment is keyed
        // to the SIP registration registrar. When the registrar literal changes, change this one
        // to match.
        proxyPageOptionsBuilder.setIri("sip:67.216.35.162");

        proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);

        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /* internals */

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // setIri takes a second argument, true, here, whereas the remote-domain helper of the last
        // preset in this document calls the one-argument form.
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip.gafachi.com", true).build();
    }

    /**
     * The constructor is private, so the class is used only through its static instance.
     */
    private SipProviderGafachiPreset() {
    }
}
