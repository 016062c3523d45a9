/*
 * Builds the SIP-system preset labelled "Digium Switchvox" once, at class initialization, and
 * returns it from getInstance. Unlike the other presets here, it also changes initialization
 * options. It nests a SIP user agent options builder inside an initialization builder so that the
 * SIP user agent starts from the Asterisk defaults. A separate block then fixes the SIP
 * interconnection type to trunk and proposes the address-of-record user info and host. Each nested
 * result is built and stored back into its parent, innermost first, and the preset is built only
 * after both blocks have stored their results.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.SipuaDefaults;

public final class SipSystemDigiumSwitchvoxPreset
{
    private static final TelephonyStackPreset INSTANCE;
    
    static
    {
        final TelephonyStackPreset.Builder in = TelephonyStackPreset.Builder.newSipSystemInstance(
            TelephonyStackPresetName.newInstance("5B916C1E-EA0D-4D2C-843F-D087B0201408"),
            "Digium Switchvox");
        
        // Initialization
        ////////////////////////////////////////
        {
            final InitializationOptions.Builder initialization = in.getInitialization().newBuilder();
         
            // This builder is derived from the initialization builder, so its result must be set
            // back into initialization before initialization itself is built.
            final SipUserAgentOptions.Builder sipUserAgentOptions = initialization.getSipUserAgentOptions().newBuilder();
            // Use Asterisk defaults for SIP user agent
            sipUserAgentOptions.setDefaults(SipuaDefaults.ASTERISK);
            // Without this call the Asterisk defaults would be dropped, because
            // initialization.build() only sees options already stored in it.
            initialization.setSipUserAgentOptions(sipUserAgentOptions.build());
            
            // The initialization and pages blocks touch different parts of the preset builder, so
            // they could run in either order as long as both finish before in.build().
            in.setInitialization(initialization.build());
        }
        
        // Pages
        ////////////////////////////////////////
        {
            final PagesOptions.Builder pages = in.getPages().newBuilder();
            
            ////////////////////////////////////////
            {
                final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();
                // Must be "SIP trunk" in any case
                sipInterconnection.setType(SipInterconnectionType.TRUNK);
                pages.setSipInterconnection(sipInterconnection.build());
            }
            
            ////////////////////////////////////////
            {
                // The user info comes from the credentials' user name and the host from the
                // registrar IRI, as in the Dialogic presets.
                final SipRegistrationPageOptions.Builder sipRegistration = pages.getSipRegistration().newBuilder();
                // Proposal
                sipRegistration.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // Proposal
                sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pages.setSipRegistration(sipRegistration.build());
            }
            
            
            in.setPages(pages.build());
        }
        
        // Runs after both blocks have stored their results, so the built preset holds the Asterisk
        // user agent defaults and the adjusted pages.
        INSTANCE = in.build();
    }
    
    
    
    /**
     * Returns the one preset built during class initialization; every call returns the same
     * reference.
     */
    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }
    
    
    // *****************************************************************************************************************
    // Construction
    // *****************************************************************************************************************
    
    private SipSystemDigiumSwitchvoxPreset()
    {
    }
}
