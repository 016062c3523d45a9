/*
 * Describes a path to a SIP user agent stack record inside a configuration, plus the paths to five
 * things that hang off that record. Two child paths follow names stored in the stack's config, for
 * the base SIP stack and the media negotiation stack, and look those names up in the object table.
 * The three authentication-policy paths instead read the policy straight from the stack's config.
 * Every child starts by resolving its parent path against the same configuration, so an absent
 * stack gives an empty name or an empty policy. Relocating a child relocates its parent first and
 * then wraps the result in a fresh child of the same kind.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * RE and BOE pass through unchanged to every child path, while each child fixes its PE to
 * SipUserAgentStack, the element this path resolves to.
 */
public interface SipUserAgentStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends ObjectChildPath<RE, BOE, PE, SipUserAgentStack> {

  /**
   * Narrows the return type so that a relocated path still offers the five child accessors below.
   */
  @Override
  SipUserAgentStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
                                            ConfigStatusConfiguration configuration);

  /**
   * Leads to the SIP stack whose name is stored as the base SIP stack name in this stack's config.
   */
  SubSipStackPath<RE, BOE, SipUserAgentStack> baseSipStackPath();

  SubMediaNegotiationViaSdpStackPath<RE, BOE, SipUserAgentStack> mediaMediaNegotiationViaSdpStackPath();

  SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipUserAgentStack> rfc3261ClientAuthenticationPolicyPath();

  /**
   * The client and client-proxy policies share the path type
   * SipDialogsClientAuthenticationPolicyPath; their implementations differ only in which config
   * getter they read.
   */
  SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipUserAgentStack> rfc3261ClientProxyAuthenticationPolicyPath();

  SipDialogsServerAuthenticationPolicyPath<RE, BOE, SipUserAgentStack> rfc3261ServerAuthenticationPolicyPath();

  /**
   * Follows the base SIP stack name held in the parent user agent stack's config to a SipStack
   * record in the object table.
   */
  final class BaseSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipStackPathImpl<RE, BOE, SipUserAgentStack> {
    /**
     * Qualification text taken from the address of the base-stack option; it is the same for every
     * instance.
     */
    public static final String QUALIFIER = SipUserAgentOptions.Values.BASE_SIP_STACK_NAME.getAddress().toString();

    /**
     * Package-private, so instances are created only from within this package; the parent is the
     * user agent stack path whose config holds the name.
     */
    BaseSipStackPathImpl(final SipUserAgentStackPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SipUserAgentStackPath<RE, BOE, ?> getParentPath() {
      // The cast narrows the stored parent back to the type the constructor accepted, which gives
      // getElement typed as SipUserAgentStack.
      return (SipUserAgentStackPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipStack> getElement(ConfigStatusConfiguration configuration) {
      // Works in two steps: getName resolves the parent stack to find the name, then that name is
      // looked up in the SIP stacks table. Nothing is cached here, so every call resolves against
      // the configuration it is given.
      return getObjectTable(configuration).sipStacks().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      final PbOptional<SipUserAgentStack> parentObject = getParentPath().getElement(configuration);
      // An absent parent stack leaves no name to follow, so an empty name is returned instead of
      // an error.
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getBaseSipStackName();
      }
      return PbOptional.empty();
    }

    @Override
    public BaseSipStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                  ConfigStatusConfiguration configuration) {
      // Relocation is handed to the parent so that the new base object name applies at the root;
      // the child is then rebuilt around whatever parent comes back.
      SipUserAgentStackPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new BaseSipStackPathImpl<>(newParentPath);
    }
  }

  /**
   * Works like the base-stack path, but the name comes from the media negotiation stack name in
   * the config and is looked up in the media-negotiation-via-SDP stacks table.
   */
  final class MediaMediaNegotiationViaSdpStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubMediaNegotiationViaSdpStackPathImpl<RE, BOE, SipUserAgentStack> {
    public static final String QUALIFIER = SipUserAgentOptions.Values.MEDIA_MNS_STACK_NAME.getAddress().toString();

    MediaMediaNegotiationViaSdpStackPathImpl(final SipUserAgentStackPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SipUserAgentStackPath<RE, BOE, ?> getParentPath() {
      return (SipUserAgentStackPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<MediaNegotiationViaSdpStack> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).mediaNegotiationViaSdpStacks().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      final PbOptional<SipUserAgentStack> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        // The getter returns a PbOptional, so a present stack can still yield no media stack name.
        return parentObject.get().getConfig().getMediaMediaNegotiationViaSdpStackName();
      }
      return PbOptional.empty();
    }

    @Override
    public MediaMediaNegotiationViaSdpStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                  ConfigStatusConfiguration configuration) {
      SipUserAgentStackPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new MediaMediaNegotiationViaSdpStackPathImpl<>(newParentPath);
    }
  }

  /**
   * Unlike the two stack paths, the policy paths have no name to look up: the policy object lives
   * inside the parent stack's config and is returned from there.
   */
  final class Rfc3261ClientAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE, SipUserAgentStack> {
    public static final String QUALIFIER = SipUserAgentOptions.Stores.RFC_3261_CLIENT_AUTHENTICATION_POLICY.getAddress().toString();

    Rfc3261ClientAuthenticationPolicyPathImpl(final SipUserAgentStackPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SipUserAgentStackPath<RE, BOE, ?> getParentPath() {
      return (SipUserAgentStackPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipDialogsClientAuthenticationPolicy> getElement(ConfigStatusConfiguration configuration) {
      // The parent stack is resolved first; an absent stack gives an empty policy.
      final PbOptional<SipUserAgentStack> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        // The config returns a PbOptional, so a stack whose config has no such policy also yields
        // empty.
        return parentObject.get().getConfig().getRfc3261ClientAuthenticationPolicy();
      }
      return PbOptional.empty();
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public Rfc3261ClientAuthenticationPolicyPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                     ConfigStatusConfiguration configuration) {
      SipUserAgentStackPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new Rfc3261ClientAuthenticationPolicyPathImpl<>(newParentPath);
    }
  }

  /**
   * Matches the client authentication policy path except for its qualifier and for reading the
   * proxy-authentication getter from the config.
   */
  final class Rfc3261ClientProxyAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE, SipUserAgentStack> {
    public static final String QUALIFIER = SipUserAgentOptions.Stores.RFC_3261_CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress().toString();

    Rfc3261ClientProxyAuthenticationPolicyPathImpl(final SipUserAgentStackPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SipUserAgentStackPath<RE, BOE, ?> getParentPath() {
      return (SipUserAgentStackPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipDialogsClientAuthenticationPolicy> getElement(ConfigStatusConfiguration configuration) {
      final PbOptional<SipUserAgentStack> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getRfc3261ClientProxyAuthenticationPolicy();
      }
      return PbOptional.empty();
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public Rfc3261ClientProxyAuthenticationPolicyPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                          ConfigStatusConfiguration configuration) {
      SipUserAgentStackPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new Rfc3261ClientProxyAuthenticationPolicyPathImpl<>(newParentPath);
    }
  }

  /**
   * Server-side counterpart: reads the server authentication policy from the parent stack's
   * config, under its own qualifier.
   */
  final class Rfc3261ServerAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SipDialogsServerAuthenticationPolicyPathImpl<RE, BOE, SipUserAgentStack> {
    public static final String QUALIFIER = SipUserAgentOptions.Stores.RFC_3261_SERVER_AUTHENTICATION_POLICY.getAddress().toString();

    Rfc3261ServerAuthenticationPolicyPathImpl(final SipUserAgentStackPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SipUserAgentStackPath<RE, BOE, ?> getParentPath() {
      return (SipUserAgentStackPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipDialogsServerAuthenticationPolicy> getElement(ConfigStatusConfiguration configuration) {
      final PbOptional<SipUserAgentStack> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getRfc3261ServerAuthenticationPolicy();
      }
      return PbOptional.empty();
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * As in the other children, only the parent is relocated; the policy is then read from
     * whichever stack the new parent resolves to.
     */
    @Override
    public Rfc3261ServerAuthenticationPolicyPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                     ConfigStatusConfiguration configuration) {
      SipUserAgentStackPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new Rfc3261ServerAuthenticationPolicyPathImpl<>(newParentPath);
    }
  }
}
