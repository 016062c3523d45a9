/*
 * Builds, once when the class loads, a fixed preset for a SIP provider that connects by
 * registration, with the registrar, the proxy and the remote SIP domain all aimed at one provider.
 * The static initializer creates the preset builder and derives a pages builder from it. It then
 * edits four pages in turn and writes the finished pages back before building INSTANCE.
 * getInstance hands out that one object. The private helper supplies the remote domain options.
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

public final class SipProviderStage2Preset {
    /**
     * Assigned exactly once, as the last step of the static initializer; Java runs that
     * initializer once per class, so every caller sees the same fully built preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // presetBuilder
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                // presetBuilder.name
                TelephonyStackPresetName.newInstance("34C941C4-1C10-4FA0-9104-0463AA0F42B1"),

                // presetBuilder.title
                "Stage2",

                // presetBuilder.hidden
                false
        );

        // pagesOptionsBuilder
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // remoteSipDomainPageOptionsBuilder
            {
                // Every page here follows the same cycle: take a builder from the page value the
                // pages builder already holds, set fields, then pass the built page back to the
                // matching setter, because a page that is built but never set back is simply
                // dropped.
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // remoteSipDomainPageOptionsBuilder.sipDomain
                {
                    // The domain options come from the private helper below.
                    remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                }

                // pagesOptionsBuilder.remoteSipDomain
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            // sipInterconnectionPageOptionsBuilder
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // sipInterconnectionPageOptionsBuilder.type
                {
                    // Fixes the interconnection to REGISTRATION, which matches the registration
                    // page options set further down.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                }

                // sipInterconnectionPageOptionsBuilder.visible
                {
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }

                // pagesOptionsBuilder.sipInterconnection
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // sipRegistrationPageOptionsBuilder
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

                // sipRegistrationPageOptionsBuilder.registrarIri
                {
                    // The proxy page below gets the same IRI, so a change of provider host must be
                    // made in both places and in the domain helper.
                    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sbc.stage2.net");
                }

                // sipRegistrationPageOptionsBuilder.aorUserInfoAutoAdjustment
                {
                    sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                            SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME
                    );
                }

                // sipRegistrationPageOptionsBuilder.aorHostAutoAdjustment
                {
                    // With this adjustment the AOR host follows the registrar IRI set above
                    // instead of being given here.
                    sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                            SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI
                    );
                }

                // pagesOptionsBuilder.sipRegistration
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            // proxyPageOptionsBuilder
            {
                final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // proxyPageOptionsBuilder.iri
                {
                    proxyPageOptionsBuilder.setIri("sip:sbc.stage2.net");
                }

                // proxyPageOptionsBuilder.iriAutoAdjustment
                {
                    // The proxy is both given an explicit IRI and told to follow the registrar; at
                    // present both name the same host, so the two agree either way.
                    proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);
                }

                // pagesOptionsBuilder.proxy
                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }

            // presetBuilder.pages
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // INSTANCE
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the shared instance without copying it.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the domain options from a single IRI that names the bare domain, whereas the
     * registrar and proxy name a host under it. It is called only from the static initializer, so
     * it runs once.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:stage2.net", true)
                .build();
    }

    /**
     * Private and empty, so the class has no instances and the preset is reached only through
     * getInstance.
     */
    private SipProviderStage2Preset() {
    }
}
