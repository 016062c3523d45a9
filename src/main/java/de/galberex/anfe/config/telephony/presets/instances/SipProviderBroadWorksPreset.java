/*
 * Builds a registration-based SIP provider preset once, during class initialization, and returns
 * it from getInstance. newInstance edits only the pages options. It sets the remote domain, fixes
 * a hidden REGISTRATION interconnection, and sets the registrar IRI with adjustment modes for the
 * AOR user info and host. It then writes the pages back and builds the preset. No proxy page is
 * edited, unlike in the other registration preset of this package.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderBroadWorksPreset {
    private static final TelephonyStackPreset INSTANCE = newInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static TelephonyStackPreset newInstance() {
        // The name comes from a fixed identifier string. The final argument is false here, as in
        // the other registration preset, and true in the two trunk presets.
        final var builder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("27ED5E95-1595-4EC9-B3DF-8D3B790DD673"), "BroadWorks", false);

        // Pages
        {
            final var pagesOptionsBuilder = builder.getPages().newBuilder();

            // remote-sip-domain
            {
                final var remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                        .newBuilder();

                // sip-domain
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            // sip-interconnection
            {
                final var sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                        .newBuilder();

                // REGISTRATION is fixed and the page is hidden, so the interconnection type cannot
                // be changed from this page.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // sip-registration
            {
                final var sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

                // registrar-iri
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:as.iop1.broadworks.net");

                // aor-user-info-auto-adjustment
                sipRegistrationPageOptionsBuilder
                        .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);

                // aor-host-auto-adjustment
                sipRegistrationPageOptionsBuilder
                        .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

                // Written back after both adjustment modes are set. These match the other
                // registration preset: user info follows the client authentication user name, and
                // the host follows the registrar IRI.
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            builder.setPages(pagesOptionsBuilder.build());
        }

        return builder.build();
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // This IRI literal equals the registrar IRI set in newInstance, but they are separate
        // literals, so changing one leaves the other as it is.
        return SipDomainOptions.Builder.newInstance().setIri("sip:as.iop1.broadworks.net", true).build();
    }

    /**
     * The constructor is private and every member is static, so no instance of this class is ever
     * created.
     */
    private SipProviderBroadWorksPreset() {
    }
}
