/*
 * Builds a trunk-type SIP provider preset once, when the class is initialized, and getInstance
 * returns that object. Only three page sections are edited. The remote SIP domain section is
 * limited to trunk interconnections, the interconnection type is fixed to TRUNK and hidden, and
 * the proxy IRI is derived from the remote SIP domain. No domain, registrar or proxy literal is
 * set anywhere in this preset, and no registration page is configured.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Preset for Gamma SIP Trunks.
 */
public final class SipProviderGammaSipTrunksPreset {
    /**
     * Assigned only once, by the static block, so getInstance always returns this same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPresetName presetName = TelephonyStackPresetName.newInstance("80735787-D79F-400E-B992-C78DDF633823");
        String providerName = "Gamma SIP Trunks";

        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(presetName, providerName, true);

        // Pages

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // remote sip domain

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

        // Both applying and showing the remote domain are limited to TRUNK, the same single type
        // that the interconnection page fixes below. The domain section therefore covers exactly
        // the interconnection this preset selects.
        remoteSipDomainPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
        remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        // sip interconnection

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        // proxy

        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // No proxy IRI literal is set. The proxy therefore relies on the
        // BASED_ON_REMOTE_SIP_DOMAIN adjustment, which ties it to the remote domain enabled for
        // TRUNK above.
        proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /* internals */

    private SipProviderGammaSipTrunksPreset() {
    }
}
