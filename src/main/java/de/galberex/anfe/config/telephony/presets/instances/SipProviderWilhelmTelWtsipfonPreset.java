/*
 * Builds one SIP-provider telephony preset during class initialization and returns it from
 * getInstance. First the initialization options are edited so the SIP user agent options map
 * addresses through chosen SIP headers. For incoming calls, it sets which headers give the remote
 * party and which give the destination. For outgoing calls, it sets the source used for the
 * asserted and preferred identity headers. Then the pages options get a remote domain, a
 * registration-type interconnection, and a registrar IRI with three auto-adjustment modes. Every
 * level follows the same copy-edit-build-set order, with inner results stored before outer builds,
 * and the registrar literal duplicates the remote domain IRI.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderWilhelmTelWtsipfonPreset {

    /**
     * Set once by the static block during class initialization; getInstance returns this same
     * reference every time.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
                .newSipProviderInstance(TelephonyStackPresetName.newInstance("CB677567-2073-47A5-A8E2-16973AE0C254"),
                        "wilhelm.tel wtSIPfon",
                        true);
        {
            // Initialization options are copied, edited and stored with setInitialization before
            // the pages block runs. Omitting that setter would drop all the address mapping below.
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization()
                    .newBuilder();
            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder
                        .getSipUserAgentOptions().newBuilder();
                {
                    // The remote party address is drawn from the From, P-Asserted-Identity and
                    // P-Preferred-Identity header sources, passed to the setter in that order.
                    sipUserAgentOptionsBuilder.setMapAddressIncomingRemote(SipuaMapAddressIncomingSource.FROM,
                            SipuaMapAddressIncomingSource.PAI,
                            SipuaMapAddressIncomingSource.PPI);
                    // The remote destination is drawn from the TARGET source, the To header and
                    // the P-Called-Party-ID header, passed to the setter in that order.
                    sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                            SipuaMapAddressIncomingSource.TARGET,
                            SipuaMapAddressIncomingSource.TO,
                            SipuaMapAddressIncomingSource.PCPI);
                    // Both outgoing identity headers, P-Asserted-Identity and
                    // P-Preferred-Identity, are set to the LOCAL source, so the two are configured
                    // alike.
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
                }
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }
            presetBuilder.setInitialization(initializationBuilder.build());
        }
        {
            // Copies the current pages options; the three page edits take effect through setPages
            // at the end of this block.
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
                    // The interconnection type is fixed to registration, with the page marked not
                    // visible.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder
                        .getSipRegistration().newBuilder();
                {
                    // The registrar auto-adjustment follows the remote SIP domain. The literal set
                    // next is the same IRI, so both sources agree.
                    sipRegistrationPageOptionsBuilder
                            .setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:wtsipfon.wtnet.de");
                    // The AOR user part follows the authentication user name, and the host follows
                    // the registrar IRI set above.
                    sipRegistrationPageOptionsBuilder
                            .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                    sipRegistrationPageOptionsBuilder
                            .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                }
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }
        // Built after both setInitialization and setPages, so the preset carries the address
        // mapping and the page options together.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Remote domain options with true as the second setIri argument. The IRI must stay identical
     * to the registrar literal in the static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:wtsipfon.wtnet.de", true).build();
    }

    /**
     * Private constructor that stops instantiation; only the static preset is used.
     */
    private SipProviderWilhelmTelWtsipfonPreset() {
        super();
    }

}
