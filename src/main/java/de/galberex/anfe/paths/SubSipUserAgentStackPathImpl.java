/*
 * Abstract path to a SipUserAgentStack object that sits as a child of another object-based path,
 * with SipUserAgentStack.SORT fixed as the child's sort. Each of its five accessors builds a new
 * sub-path with this path as parent, so the sub-paths keep the same RE and BOE arguments and take
 * SipUserAgentStack as their parent element type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubSipUserAgentStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, SipUserAgentStack>
        implements SubSipUserAgentStackPath<RE, BOE, PE> {

    /**
     * Package-private, so only classes in this package can subclass it; the parent may have any
     * third type argument but must end in PE.
     */
    SubSipUserAgentStackPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, SipUserAgentStack.SORT);
    }

    /**
     * Kept abstract with the narrower return type so a relocated path still offers the
     * stack-specific accessors.
     */
    @Override
    public abstract SubSipUserAgentStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name, ConfigStatusConfiguration configurationContext);

    @Override
    public final SubSipStackPath<RE, BOE, SipUserAgentStack> baseSipStackPath() {
        return new BaseSipStackPathImpl<>(this);
    }

    @Override
    public final SubMediaNegotiationViaSdpStackPath<RE, BOE, SipUserAgentStack> mediaMediaNegotiationViaSdpStackPath() {
        return new MediaMediaNegotiationViaSdpStackPathImpl<>(this);
    }

    @Override
    public final SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipUserAgentStack> rfc3261ClientAuthenticationPolicyPath() {
        return new Rfc3261ClientAuthenticationPolicyPathImpl<>(this);
    }

    /**
     * Has the same return type as the client policy accessor above; only the class created tells
     * the two apart.
     */
    @Override
    public final SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipUserAgentStack> rfc3261ClientProxyAuthenticationPolicyPath() {
        return new Rfc3261ClientProxyAuthenticationPolicyPathImpl<>(this);
    }

    @Override
    public final SipDialogsServerAuthenticationPolicyPath<RE, BOE, SipUserAgentStack> rfc3261ServerAuthenticationPolicyPath() {
        return new Rfc3261ServerAuthenticationPolicyPathImpl<>(this);
    }
}
