/*
 * Builds one telephony stack preset for HL komm HL Phone NG Professional 4 during class
 * initialization, and getInstance returns it. The static block uses the same nested builder steps
 * as the other presets here, handling initialization first and pages second. Each option group is
 * taken from the preset builder, turned into a builder, changed, built and set back. Compared with
 * the HFO preset, this one turns on RFC 3262, maps the outgoing P-Asserted-Identity, and adds an
 * auto adjustment that bases the registrar IRI on the remote SIP domain. It also shows and
 * activates the asserted address page. Pages not set here, such as the proxy, keep the values
 * newSipProviderInstance provided.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * The preconfigured HL komm - HL Phone NG - Professional 4 SIP provider telephony stack preset
 * <p>
 * <pre>
 * +-------------------+--------------------------------------------+
 * | Name              | HL komm - HL Phone NG - Professional 4     |
 * | Name Id           | 0B01C02F-FB1E-4C1D-8DBA-18AF690B35D4       |
 * | Name Id Fixed     | true                                       |
 * +-------------------+--------------------------------------------+
 * | Registration IRI  | sip:sipaccount.hlkomm.net                  |
 * +-------------------+--------------------------------------------+
 * </pre>
 */
public final class SipProviderHlKommHlPhoneNgProfessional4Preset {

    /**
     * Written once, at the end of the static block.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("0B01C02F-FB1E-4C1D-8DBA-18AF690B35D4"),
                "HL komm - HL Phone NG - Professional 4",
                true
        );
        {
            InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
            {
                SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions()
                        .newBuilder();
                // Turns on RFC 3262 support, the SIP extension that makes provisional responses
                // reliable and acknowledges them with PRACK.
                sipUserAgentOptionsBuilder.setRfc3262Enabled(true);
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                        SipuaMapAddressOutgoingSource.SIPST,
                        SipuaMapAddressOutgoingSource.LOCAL
                );
                // The asserted identity mapping gets a single source, ROUTE_ASSERTED, while the
                // From mapping above gets two.
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
                // Must run before initializationBuilder.build(), so that all three user agent
                // changes reach the preset.
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }
            presetBuilder.setInitialization(initializationBuilder.build());
        }
        {
            PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                        pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                // The remote SIP domain IRI here equals the registrar IRI set below: both are
                // sip:sipaccount.hlkomm.net.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            {
                SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // As in the HFO preset, the type is fixed to REGISTRATION and the page is hidden.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                        pagesOptionsBuilder.getSipRegistration().newBuilder();
                // The registrar IRI auto adjustment is based on the remote SIP domain, and the
                // explicit registrar literal holds the same value. Keep the two literals in step
                // when changing either one.
                sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(
                        SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sipaccount.hlkomm.net");
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                        SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // The AOR user info is tied to the authentication user name and the AOR host to
                // the registrar IRI, so both derive from other settings rather than from literals
                // here.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            {
                AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder =
                        pagesOptionsBuilder.getAssertedAddress().newBuilder();
                // The page is both shown and activated. Its description tells the user to enter,
                // as user info, a number from the assigned range.
                assertedAddressPageOptionsBuilder.setVisible(true);
                assertedAddressPageOptionsBuilder.setActivated(true);
                assertedAddressPageOptionsBuilder.setUserInfoDescription(
                        "A phone number from the phone number range");
                pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
            }
            // All four pages are set on pagesOptionsBuilder before it is built. A page added after
            // this line would not be included.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        INSTANCE = presetBuilder.build();
    }

    /**
     * @return The single instance
     */
    public static TelephonyStackPreset getInstance() {
        // Returns the single object built by the static block.
        return INSTANCE;
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private SipProviderHlKommHlPhoneNgProfessional4Preset() {
        // Hidden constructor
    }

    /**
     * Supplies the remote domain with the same IRI as the registrar literal above,
     * sip:sipaccount.hlkomm.net.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sipaccount.hlkomm.net", true)
                .build();
    }
}
