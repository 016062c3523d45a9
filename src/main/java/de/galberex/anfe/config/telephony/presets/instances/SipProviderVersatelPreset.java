/*
 * Builds one fixed TelephonyStackPreset for a registration-based SIP provider and hands it out
 * through getInstance. The static initializer creates a provider preset builder and then edits
 * three sections in turn: initialization, mapping and pages. For each section it copies the
 * current value into a sub-builder, changes some fields, builds the result and writes it back with
 * the matching setter. The remote station page is the only page enabled for TRUNK as well as
 * REGISTRATION; every other page here is limited to REGISTRATION or to no type at all. One host
 * string is repeated in the local domain, the remote domain IRI and the registration AOR host.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.MappingOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteStationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipUserAgentMappingOptions;
import de.galberex.anfe.config.telephony.presets.SipUserAgentRegistrationMappingOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.SipuaDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Holds a single preset value and no mutable state; nothing here changes after class
 * initialization.
 */
public final class SipProviderVersatelPreset {

    /**
     * Assigned exactly once, at the end of the static initializer. If any builder call throws
     * there, class initialization fails and the first access raises ExceptionInInitializerError
     * instead of returning a partial preset.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    static {
        
        // create preset builder
        final TelephonyStackPreset.Builder telephonyStackPresetBuilder = 
                TelephonyStackPreset.Builder.newSipProviderInstance(
                    TelephonyStackPresetName.newInstance("CFBEB7D2-5BAB-4D81-89AE-6CBE9ED4CDB5"),
                    "Versatel 1&1 Voice Business NGN",
                    false
                );
        
        // configure initialization options
        {
            // Starts from the initialization options the provider builder already holds, so any
            // field not touched below keeps the value that newSipProviderInstance gave it.
            final InitializationOptions.Builder initializationOptionsBuilder = 
                    telephonyStackPresetBuilder.getInitialization().newBuilder();
            
            // disable TCP and TLS
            {
                // The transport options sit inside the SIP options, so the edit nests two levels.
                // Transport is rebuilt and stored into the SIP options, then the SIP options are
                // stored into the initialization options. Leaving out either set call silently
                // drops the flag change.
                final SipOptions.Builder sipOptionsBuilder = 
                    initializationOptionsBuilder.getSipOptions().newBuilder();
                
                {
                    // Sets.immutableEnumSet returns an unmodifiable enum-backed set, so the two
                    // flags reach setFlags as one value, with any duplicate collapsed.
                    final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = 
                        sipOptionsBuilder.getTransportOptions().newBuilder();
                    
                    // disable both TCP and TLS
                    sipTransportOptionsBuilder.setFlags(Sets.immutableEnumSet(
                        SiptpFlag.DISABLE_TCP,
                        SiptpFlag.DISABLE_TLS
                    ));
                    
                    sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
                }
                
                initializationOptionsBuilder.setSipOptions(sipOptionsBuilder.build());
            }
            
            // configure SIP user agent
            {
                // Besides the SipuaDefaults constant, this block sets outgoing address mapping on
                // both sides. The from side gets SIPST and LOCAL, and the to side gets REMOTE
                // alone.
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = 
                        initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();
                // set defaults to Huawei
                sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.HUAWEI);
                // outgoing address mapping sources
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                    SipuaMapAddressOutgoingSource.SIPST,
                    SipuaMapAddressOutgoingSource.LOCAL
                );
                sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(
                    SipuaMapAddressOutgoingSource.REMOTE
                );
                // Only the built value reaches the initialization builder; changes left in the
                // sub-builder are discarded.
                initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }
            
            // Without this write-back every change made in this block is lost, because the preset
            // builder still holds the section it handed out.
            telephonyStackPresetBuilder.setInitialization(initializationOptionsBuilder.build());
        }
        
        // configure mapping options
        {
            // Points both RFC 3261 route set sources and the registration domain IRI source at
            // REMOTE_STATION. This ties the mapping to the remote station page, which is
            // configured below for both interconnection types.
            final MappingOptions.Builder mappingOptionsBuilder = 
                    telephonyStackPresetBuilder.getMapping().newBuilder();
            
            // configure SIP user agent
            {
                SipUserAgentMappingOptions.Builder sipUserAgentMappingOptionsBuilder = 
                        mappingOptionsBuilder.getSipUserAgent().newBuilder();
                // initial route set source = remote station
                sipUserAgentMappingOptionsBuilder.setRfc3261InitialRouteSetSource(
                    SipUserAgentMappingOptions.Rfc3261InitialRouteSetSource.REMOTE_STATION
                );
                // registration route set source = remote station
                sipUserAgentMappingOptionsBuilder.setRfc3261RegistrationRouteSetSource(
                    SipUserAgentMappingOptions.Rfc3261RegistrationRouteSetSource.REMOTE_STATION
                );
                // Stored before the registration sub-builder reads from mappingOptionsBuilder; the
                // two sub-builders touch separate members.
                mappingOptionsBuilder.setSipUserAgent(sipUserAgentMappingOptionsBuilder.build());
            }
            
            // configure SIP user agent registration
            {
                SipUserAgentRegistrationMappingOptions.Builder sipUserAgentRegistrationMappingOptionsBuilder = 
                        mappingOptionsBuilder.getSipUserAgentRegistration().newBuilder();
                // domain IRI = remote station
                sipUserAgentRegistrationMappingOptionsBuilder.setDomainIriSource(
                    SipUserAgentRegistrationMappingOptions.DomainIriSource.REMOTE_STATION
                );
                mappingOptionsBuilder.setSipUserAgentRegistration(sipUserAgentRegistrationMappingOptionsBuilder.build());
            }
            
            // Commits the mapping section; as with initialization, skipping this call drops both
            // route set and domain IRI choices.
            telephonyStackPresetBuilder.setMapping(mappingOptionsBuilder.build());
        }
        
        // configure pages options
        {
            // Every page carries an apply set and a visible set of SipInterconnectionType. An
            // empty ImmutableSet means the page is applied to, or shown for, no type at all, while
            // the varargs overloads name the types directly.
            final PagesOptions.Builder pagesOptionsBuilder = 
                    telephonyStackPresetBuilder.getPages().newBuilder();
            
            // configure local SIP domain page
            {
                // Unlike the other pages, this one starts from a fresh builder rather than from
                // getLocalSipDomain(). Values the preset builder held for this page are therefore
                // not carried over; only what is set here and the fresh builder's own defaults
                // remain.
                final LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder =
                    LocalSipDomainPageOptions.Builder.newInstance();
                // apply for no SIP interconnections
                localSipDomainPageOptionsBuilder.setApplyForSipInterconnections(
                        ImmutableSet.<SipInterconnectionType>of());
                // set host
                localSipDomainPageOptionsBuilder.setHost("versatel.sip");
                // The page is applied to and visible for no type, yet it still receives a host.
                // That host repeats the one in the remote domain IRI and the registration AOR
                // host, and editing one copy does not update the others.
                localSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(
                    ImmutableSet.<SipInterconnectionType>of());
                pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageOptionsBuilder.build());
            }
            
            // configure remote SIP domain page options
            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                        pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                remoteSipDomainPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
                remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
                // getRemoteSipDomainSipDomain returns a freshly built SipDomainOptions, so the
                // page's previous domain is replaced rather than edited. The page is applied only
                // for REGISTRATION and is hidden for every type.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            
            // configure remote station page
            {
                final RemoteStationPageOptions.Builder remoteStationPageOptionsBuilder =
                        pagesOptionsBuilder.getRemoteStation().newBuilder();
                // The only page here that names TRUNK. It lists both types for apply and for
                // visibility, so it stays available whichever interconnection type is used.
                remoteStationPageOptionsBuilder.setApplyForSipInterconnections(
                    SipInterconnectionType.REGISTRATION,
                    SipInterconnectionType.TRUNK
                );
                remoteStationPageOptionsBuilder.setVisibleForSipInterconnections(
                    SipInterconnectionType.REGISTRATION,
                    SipInterconnectionType.TRUNK
                );
                pagesOptionsBuilder.setRemoteStation(remoteStationPageOptionsBuilder.build());
            }
            
            // configure SIP interconnection page options
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // The type is fixed to REGISTRATION and the page is marked not visible.
                // REGISTRATION is also the single type named by the remote SIP domain page and by
                // the whitelist's remote station entries.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            
            // configure SIP registration page options
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                    pagesOptionsBuilder.getSipRegistration().newBuilder();
        
                // AOR user info is derived with
                // BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME, while the AOR host is a
                // literal. This differs from sibling presets that derive the AOR host from the
                // registrar IRI.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHost("versatel.sip");
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            
            // configure proxy options
            {
                final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
                // The proxy IRI auto adjustment follows the registration registrar. Even so, the
                // page is applied to and shown for no type, and its options flag is off.
                proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);
                proxyPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
                proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
                proxyPageOptionsBuilder.setOptionsActivated(false);
                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }
            
            // configure whitelist
            {
                final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
                // Only the remote station side of the whitelist is activated and shown, and only
                // for REGISTRATION; the proxy side gets empty sets for both activation and
                // visibility.
                whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
                whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
                whitelistPageOptionsBuilder.setRemoteStationActivatedForSipInterconnections(SipInterconnectionType.REGISTRATION);
                whitelistPageOptionsBuilder.setRemoteStationVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
                pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
            }
            
            // After the pages are committed, the preset builder holds all three edited sections,
            // and its build produces the value stored in INSTANCE.
            telephonyStackPresetBuilder.setPages(pagesOptionsBuilder.build());
        }
        
        // build preset
        INSTANCE = telephonyStackPresetBuilder.build();
    }
    
    /**
     * Returns the same object on every call. No building happens here; the work was done once when
     * the class was initialized.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }
    

    /**
     * Builds a new SipDomainOptions from a fresh builder. It is called once, from the static
     * initializer, and passes true as the second setIri argument.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:versatel.sip", true).build();
    }    
    
    
    /**
     * Private and empty, so the class only serves its static instance.
     */
    private SipProviderVersatelPreset() {
    }
}
