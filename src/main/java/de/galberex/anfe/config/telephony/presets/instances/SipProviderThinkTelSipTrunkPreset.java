/*
 * Builds one fixed telephony stack preset for a SIP provider reached as a trunk, and exposes it
 * through a static accessor. Its only initialization change concerns the transport heartbeat flags
 * of SDP media negotiation. The effective flags are resolved from configured values or defaults,
 * STUN is removed, and the result is rebuilt outward through the heartbeat options, the transport
 * options and the media negotiation options. The pages then fix the interconnection type to TRUNK,
 * hide it, and apply and show client authentication for trunk connections.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.im.heartbeat.ImHeartbeatFlag;
import de.galberex.xzwo.im.heartbeat.ImHeartbeatOptions;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.pb.PbFlagSet;

public final class SipProviderThinkTelSipTrunkPreset {

  /**
   * Assigned once, at the end of the static initializer, and shared by every getInstance caller.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("5BD3D4F8-3B8C-4EAD-9315-46BEA908669F"), "ThinkTel SIP Trunk", true);
    final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
    {
      final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
      {
        // Resolve the effective transport heartbeat flags and drop STUN from them
        ImnOptions transportImnOptions = initializationBuilder.getMediaNegotiationViaSdpOptions().getTransportImnOptions().orDefault(MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(initializationBuilder.getMediaNegotiationViaSdpOptions().getDefaults()));
        // If no heartbeat options are set, the default derived from the transport options' own
        // defaults is used, so the flag edit starts from the values that would otherwise apply.
        ImHeartbeatOptions transportImHeartbeatOptions = transportImnOptions.getTransportImHeartbeatOptions().orDefault(ImnOptions.getTransportImHeartbeatOptionsDefault(transportImnOptions.getDefaults()));
        // The flags use the same fallback, so every default flag other than STUN is kept after the
        // removal below.
        PbFlagSet<ImHeartbeatFlag> transportImHeartbeatOptionsFlags = transportImHeartbeatOptions.getFlags().orDefault(ImHeartbeatOptions.getFlagsDefault());
        {
          // The set returned by removeKnownFlags is the one stored below, so it has to be assigned
          // back.
          transportImHeartbeatOptionsFlags = transportImHeartbeatOptionsFlags.removeKnownFlags(ImHeartbeatFlag.STUN);
        }
        // Each level is rebuilt from its resolved value, so the other heartbeat and transport
        // settings carry over unchanged.
        transportImHeartbeatOptions = transportImHeartbeatOptions.newBuilder()
          .setFlags(transportImHeartbeatOptionsFlags)
          .build();
        transportImnOptions = transportImnOptions.newBuilder()
          .setTransportImHeartbeatOptions(transportImHeartbeatOptions)
          .build();
        // The edited transport options are set explicitly on the media negotiation builder instead
        // of being left to defaults.
        mediaNegotiationViaSdpOptionsBuilder.setTransportImnOptions(transportImnOptions);
      }
      mediaNegotiationViaSdpOptionsBuilder.build();
      initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
    }
    // Must come before the preset is built, so that the heartbeat change reaches INSTANCE.
    presetBuilder.setInitialization(initializationBuilder.build());
    final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
    {
      final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
      remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
      pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
    }
    {
      final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
      // The interconnection type is fixed to TRUNK, and its page's visible flag is set to false.
      sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
      sipInterconnectionPageOptionsBuilder.setVisible(false);
      pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
    }
    {
      final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();
      // Client authentication is applied and shown only for TRUNK, the same type that is fixed on
      // the interconnection page.
      clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
      clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
      pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
    }
    presetBuilder.setPages(pagesOptionsBuilder.build());
    // Built last, after the initialization and page options have been set back on presetBuilder.
    INSTANCE = presetBuilder.build();
  }

  /**
   * Returns the shared INSTANCE field itself, so every caller gets the same object.
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance()
      .setIri("sip:edm.trk.tprm.ca", true)
      .build();
  }

  /**
   * Private, so the class holds only the static preset and is never instantiated.
   */
  private SipProviderThinkTelSipTrunkPreset() {
  }
}
