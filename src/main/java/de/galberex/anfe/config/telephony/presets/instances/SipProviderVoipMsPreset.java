/*
 * Builds one fixed TelephonyStackPreset for a registration-based SIP provider in a static
 * initializer and returns it from getInstance. Initialization receives only a SipuaDefaults
 * constant. The pages section sets the remote SIP domain, a hidden REGISTRATION interconnection,
 * and a registration page whose registrar IRI literal repeats the remote domain IRI. Each
 * sub-builder starts from the preset builder's current section and is built and written back
 * before its parent is built.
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
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.SipuaDefaults;

public final class SipProviderVoipMsPreset {

    /**
     * Set once by the static initializer; if building throws, the class fails to initialize.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    static {
        
        // create preset builder
        final TelephonyStackPreset.Builder telephonyStackPresetBuilder = 
                TelephonyStackPreset.Builder.newSipProviderInstance(
                    TelephonyStackPresetName.newInstance("71C0A402-3581-4369-9486-D05323F8BBD7"),
                    "VoIP.ms",
                    false
                );
        
        // configure initialization options
        {
            final InitializationOptions.Builder initializationOptionsBuilder = 
                    telephonyStackPresetBuilder.getInitialization().newBuilder();
            
            // configure SIP user agent
            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = 
                        initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();
                // set defaults to Huawei
                sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.HUAWEI);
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
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                        pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                
                // Replaces the domain with a freshly built SipDomainOptions, while the page's
                // apply and visible sets stay as inherited.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            
            // configure SIP interconnection page options
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // Fixed to REGISTRATION and hidden, so the registration page below is the one that
                // applies.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            
            // configure SIP registration page options
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                    pagesOptionsBuilder.getSipRegistration().newBuilder();
                
                // The registrar IRI is a literal with no registrar auto adjustment, unlike the
                // sibling that derives it from the remote SIP domain. It repeats the string in
                // getRemoteSipDomainSipDomain, so both need editing together to stay alike.
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:chicago2.voip.ms");
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // The AOR user info comes from the client authentication user name, and the AOR
                // host from the registrar IRI literal above.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            
            telephonyStackPresetBuilder.setPages(pagesOptionsBuilder.build());
        }
        
        // build preset
        INSTANCE = telephonyStackPresetBuilder.build();
    }
    
    /**
     * Returns the same prebuilt preset on every call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }
    

    /**
     * Builds a new SipDomainOptions from a fresh builder; it is called once, with true as the
     * second setIri argument.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:chicago2.voip.ms", true).build();
    }    
    
    
    /**
     * Private and empty, so the class only exposes its static instance.
     */
    private SipProviderVoipMsPreset() {
    }
}
