/*
 * Builds the catch-all SIP-system preset labelled "[Other VoIP System]" once, at class
 * initialization, and returns it from getInstance. It makes the local SIP domain page visible and
 * applied for the registrar, registration and trunk interconnection types, and sets the
 * interconnection type to trunk. It also chains the registration fields together: the registrar
 * IRI is derived from the remote SIP domain, and the address-of-record host is derived in turn
 * from that registrar IRI. Every page result goes into the pages builder, which is stored into the
 * preset builder before the preset is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystemGenericPreset
{
    private static final TelephonyStackPreset INSTANCE;
    
    static
    {
        final TelephonyStackPreset.Builder in = TelephonyStackPreset.Builder.newSipSystemInstance(
            TelephonyStackPresetName.newInstance("2380B08F-93F8-468C-B302-A52C91B30828"),
            "[Other VoIP System]");
        
        final PagesOptions.Builder pages = in.getPages().newBuilder();
        
        ////////////////////////////////////////
        {
            // Unlike every other block in these presets, this one starts from a new builder
            // instead of pages.getLocalSipDomain().newBuilder(). Any local SIP domain setting not
            // made here therefore comes from the builder's initial state, not from the pages'
            // current options.
            final LocalSipDomainPageOptions.Builder localSipDomain = LocalSipDomainPageOptions.Builder.newInstance();
            // Must be applied for SIP interconnections of type "SIP registrar", "SIP registration" and "SIP trunk"
            localSipDomain.setApplyForSipInterconnections(SipInterconnectionType.REGISTRAR,
                                                          SipInterconnectionType.REGISTRATION, 
                                                          SipInterconnectionType.TRUNK);
            // Must be visible for SIP interconnections of type "SIP registrar", "SIP registration" and "SIP trunk"
            localSipDomain.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRAR,
                                                            SipInterconnectionType.REGISTRATION, 
                                                            SipInterconnectionType.TRUNK);
            // Replaces the pages' local SIP domain options with exactly the options built here.
            pages.setLocalSipDomain(localSipDomain.build());
        }
        
        ////////////////////////////////////////
        {
            final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();
            // Must be "SIP trunk" in any case
            sipInterconnection.setType(SipInterconnectionType.TRUNK);
            // The interconnection page is not hidden, and the local SIP domain settings above also
            // cover the registrar and registration types.
            pages.setSipInterconnection(sipInterconnection.build());
        }
        
        ////////////////////////////////////////
        {
            // The three adjustments chain together. The registrar IRI follows the remote SIP
            // domain, the address-of-record host follows that registrar IRI, and the user info
            // follows the credentials' user name. As a result, entering the remote SIP domain and
            // the credentials feeds all three.
            final SipRegistrationPageOptions.Builder sipRegistration = pages.getSipRegistration().newBuilder();
            // Use registrar IRI based on the remote SIP domain
            sipRegistration.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
            // Proposal
            sipRegistration.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            // Proposal
            sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pages.setSipRegistration(sipRegistration.build());
        }
        
        
        // Must run after all page blocks and before in.build(), or the built preset keeps its
        // starting pages.
        in.setPages(pages.build());
        INSTANCE = in.build();
    }
    
    
    
    /**
     * Returns the single preset created during class initialization, the same reference on every
     * call.
     */
    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }
    
    
    // *****************************************************************************************************************
    // Construction
    // *****************************************************************************************************************
    
    private SipSystemGenericPreset()
    {
    }
}
