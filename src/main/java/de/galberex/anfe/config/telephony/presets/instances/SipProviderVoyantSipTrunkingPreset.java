/*
 * Builds one fixed SIP-provider telephony preset at class initialization and exposes it through
 * getInstance. Only the pages options are edited. The remote SIP domain comes from
 * getRemoteSipDomainSipDomain, the interconnection is fixed to registration, and the registration
 * page gets a registrar IRI plus three auto-adjustment modes. Each sub-option is copied from its
 * current value, edited, built and set on the pages builder, which is then built and set on the
 * preset. Here the domain and registrar use a numeric host literal instead of a name, and both
 * places carry the same string.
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderVoyantSipTrunkingPreset {

    /**
     * Assigned only inside the static block, so the value is fixed for the lifetime of the loaded
     * class and shared by all callers.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
                .newSipProviderInstance(TelephonyStackPresetName.newInstance("A62D0FB2-18C6-40AB-8772-6EECF9FCFEAE"),
                        "Voyant SIP Trunking",
                        true);
        {
            // Works on a copy of the current pages options; the changes land on the preset via
            // setPages at the end of this block.
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder
                        .getRemoteSipDomain().newBuilder();
                {
                    remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                }
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder
                        .getSipInterconnection().newBuilder();
                {
                    // The interconnection type is fixed to registration, and the page is marked
                    // not visible.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder
                        .getSipRegistration().newBuilder();
                {
                    // The registrar auto-adjustment follows the remote SIP domain. The literal on
                    // the next line equals that domain's IRI, so whichever source is used, the
                    // registrar host is the same numeric address.
                    sipRegistrationPageOptionsBuilder
                            .setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:206.144.53.251");
                    // The AOR user part comes from the authentication user name, and the host from
                    // the registrar IRI. With a numeric registrar host, the AOR host is that same
                    // address.
                    sipRegistrationPageOptionsBuilder
                            .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                    sipRegistrationPageOptionsBuilder
                            .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                }
                // Registration options must be set here before the pages builder is built, or they
                // are lost.
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Remote domain options built with true as the second setIri argument. The numeric IRI here
     * must match the registrar literal set above.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:206.144.53.251", true).build();
    }

    /**
     * Private constructor that keeps callers from instantiating the holder.
     */
    private SipProviderVoyantSipTrunkingPreset() {
        super();
    }

}
