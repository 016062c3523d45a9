/*
 * Builds one fixed TelephonyStackPreset for a registration-based SIP provider in a static
 * initializer and returns it from getInstance. Two sections are edited, initialization and then
 * pages. Each starts from the section's current value in the preset builder, which is copied into
 * a sub-builder, changed, built and written back. No SipuaDefaults constant is set here, so the
 * user agent keeps its inherited defaults apart from the outgoing from mapping.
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderVirtuTelPreset {
    
    /**
     * Set once at the end of the static initializer; a failure while building makes the class fail
     * to initialize.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    static {
        
        // create preset builder
        final TelephonyStackPreset.Builder telephonyStackPresetBuilder = 
                TelephonyStackPreset.Builder.newSipProviderInstance(
                    TelephonyStackPresetName.newInstance("4E1CFC53-EC8D-4489-95C0-343CD748FF34"),
                    "virtuTEL",
                    true
                );
        
        // configure initialization options
        {
            final InitializationOptions.Builder initializationOptionsBuilder = 
                    telephonyStackPresetBuilder.getInitialization().newBuilder();
            
            // configure SIP user agent
            {
                // Only the outgoing from sources are set, to SIPST then LOCAL. The to side and the
                // defaults keep whatever the provider builder held.
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = 
                        initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();
                // outgoing address mapping sources
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                    SipuaMapAddressOutgoingSource.SIPST,
                    SipuaMapAddressOutgoingSource.LOCAL
                );
                initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }
            
            telephonyStackPresetBuilder.setInitialization(initializationOptionsBuilder.build());
        }
        
        // configure pages options
        {
            final PagesOptions.Builder pagesOptionsBuilder = 
                    telephonyStackPresetBuilder.getPages().newBuilder();
            
            // configure remote SIP domain page options
            {
                // Only the SIP domain is replaced; the apply and visible sets of this page stay as
                // the provider builder produced them.
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                        pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            
            // configure SIP interconnection page options
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // Fixed to REGISTRATION and hidden, matching the registration page edited next.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            
            // configure SIP registration page options
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                    pagesOptionsBuilder.getSipRegistration().newBuilder();
                
                // The registrar IRI gets both an auto adjustment based on the remote SIP domain
                // and an explicit literal. That literal is the same string passed to setIri in
                // getRemoteSipDomainSipDomain, so the stored value agrees with the domain it is
                // adjusted from.
                sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.virtutel.com.au");
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // The AOR host follows the registrar IRI, which in turn follows the remote domain.
                // Changing the domain helper alone leaves the literal registrar IRI above
                // unchanged.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            
            telephonyStackPresetBuilder.setPages(pagesOptionsBuilder.build());
        }
        
        // build preset
        INSTANCE = telephonyStackPresetBuilder.build();
    }
    
    /**
     * Returns the single preset built during class initialization.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }
    

    /**
     * Builds a new SipDomainOptions from a fresh builder; its IRI string must be kept in step by
     * hand with the registrar literal.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip.virtutel.com.au", true).build();
    }    
    
    
    /**
     * Private and empty, so only the static instance is used.
     */
    private SipProviderVirtuTelPreset() {
    }
}
