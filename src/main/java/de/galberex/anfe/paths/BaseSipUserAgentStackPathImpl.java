/*
 * Resolves a path to a SIP user agent stack stored in a configuration's object table under a base
 * object name, and hands out child paths to parts nested inside that stack. Subclasses fix the
 * root and parent element types and must supply relocate. Each nested-path factory wraps this path
 * as the child's parent, so a child path is resolved through this stack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseSipUserAgentStackPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, SipUserAgentStack>
    implements BaseSipUserAgentStackPath<RE, PE>
{
  /**
   * The constructor is package-private, so only classes in this package can subclass. The stack's
   * SORT constant is passed up with the name, so the base class receives the object kind as well
   * as its name.
   */
  BaseSipUserAgentStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, SipUserAgentStack.SORT);
  }

  @Override
  public final PbOptional<SipUserAgentStack> getElement(ConfigStatusConfiguration configuration)
  {
    // A null configuration fails here, before any table is read.
    PbArguments.checkNotNull(configuration, "configuration");

    // Looks the stack up by this path's base object name in the table's SIP user agent stack map
    // only, and returns that lookup's optional unchanged.
    return this.getObjectTable(configuration).sipUserAgentStacks().get(this.baseObjectName);
  }

  /**
   * The return type is narrowed to this implementation type, so a relocated path still offers the
   * nested-path factories below.
   */
  @Override
  public abstract BaseSipUserAgentStackPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);


  // nested

  @Override
  public final SubSipStackPath<RE, SipUserAgentStack, SipUserAgentStack> baseSipStackPath()
  {
    // Each call builds a new child path with this path as its parent; nothing is cached, so
    // repeated calls return distinct objects.
    return new SipUserAgentStackPath.BaseSipStackPathImpl<>(this);
  }

  @Override
  public final SubMediaNegotiationViaSdpStackPath<RE, SipUserAgentStack, SipUserAgentStack> mediaMediaNegotiationViaSdpStackPath()
  {
    return new SipUserAgentStackPath.MediaMediaNegotiationViaSdpStackPathImpl<>(this);
  }

  @Override
  public SipDialogsClientAuthenticationPolicyPath<RE, SipUserAgentStack, SipUserAgentStack> rfc3261ClientAuthenticationPolicyPath()
  {
    return new SipUserAgentStackPath.Rfc3261ClientAuthenticationPolicyPathImpl<>(this);
  }

  @Override
  public SipDialogsClientAuthenticationPolicyPath<RE, SipUserAgentStack, SipUserAgentStack> rfc3261ClientProxyAuthenticationPolicyPath()
  {
    return new SipUserAgentStackPath.Rfc3261ClientProxyAuthenticationPolicyPathImpl<>(this);
  }

  @Override
  public SipDialogsServerAuthenticationPolicyPath<RE, SipUserAgentStack, SipUserAgentStack> rfc3261ServerAuthenticationPolicyPath()
  {
    return new SipUserAgentStackPath.Rfc3261ServerAuthenticationPolicyPathImpl<>(this);
  }
}
