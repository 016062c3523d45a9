/*
 * Builds a registration-based SIP provider preset once, during class initialization, and returns
 * it from getInstance. Only the pages options are edited. newInstance sets the remote domain,
 * fixes a hidden REGISTRATION interconnection, sets a registrar IRI with adjustment modes for the
 * AOR user info and host, and sets a proxy IRI with its own adjustment mode. Each page builder is
 * derived from the current page options, changed, built and written back before the pages and then
 * the preset are built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderBroadConnectTelecomPreset {
    private static final TelephonyStackPreset INSTANCE = newInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static TelephonyStackPreset newInstance() {
        // The name comes from a fixed identifier string. Unlike the first two presets in this
        // package, the initialization options are left exactly as the builder supplies them.
        final var builder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("CE31DE56-43C0-4D3F-BED0-F203FE54A70B"), "BroadConnect Telecom",
                false);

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

                // REGISTRATION is fixed and the page is hidden, so the registration page below
                // carries the registrar settings.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // sip-registration
            {
                final var sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

                // registrar-iri
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:proxy1.broadconnect.ca");

                // aor-user-info-auto-adjustment
                sipRegistrationPageOptionsBuilder
                        .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);

                // aor-host-auto-adjustment
                sipRegistrationPageOptionsBuilder
                        .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

                // The chosen enum values tie the AOR user info to the client authentication user
                // name and the AOR host to the registrar IRI set just above.
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            // proxy
            {
                final var proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // iri
                proxyPageOptionsBuilder.setIri("sip:proxy1.broadconnect.ca");

                // iri-auto-adjustment
                proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);

                // The proxy IRI literal equals the registrar IRI literal set earlier, and its
                // adjustment mode BASED_ON_SIP_REGISTRATION_REGISTRAR refers to that same
                // registrar. Editing one literal leaves the other unchanged.
                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }

            builder.setPages(pagesOptionsBuilder.build());
        }

        return builder.build();
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // Uses the two-argument setIri. The result is built once and kept only inside the single
        // preset.
        return SipDomainOptions.Builder.newInstance().setIri("sip:broadconnect.ca", true).build();
    }

    /**
     * The constructor is private and every member is static, so the class is reached only through
     * getInstance.
     */
    private SipProviderBroadConnectTelecomPreset() {
    }
}
