/*
 * Abstract base for nested SIP load-balancing stack paths. It passes the parent path and
 * SipLoadBalancingStack.SORT to SubObjectChildPathImpl, and builds the redirect SIP stack,
 * redirect condition and indexed target child paths by wrapping itself. Subclasses supply
 * relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, SipLoadBalancingStack> implements SubSipLoadBalancingStackPath<RE, BOE, PE> {

    /**
     * Package-private, so subclasses live in this package.
     */
    SubSipLoadBalancingStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {

        super(parentPath, SipLoadBalancingStack.SORT);
    }

    // updates
    @Override
    abstract public SubSipLoadBalancingStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);

    // path builders
    @Override
    final public SubSipStackPath<RE, BOE, SipLoadBalancingStack> redirectSipStackPath() {

        return new SipLoadBalancingStackPath.RedirectSipStackPathImpl<>(this);
    }

    @Override
    final public SubConditionPath<RE, BOE, SipLoadBalancingStack> redirectConditionPath() {

        return new SipLoadBalancingStackPath.RedirectConditionPathImpl<>(this);
    }

    @Override
    final public SiplbTargetPath<RE, BOE, SipLoadBalancingStack> targetPath(int target) {

        // The target index goes unchanged into a new path on every call. No range or sign check is
        // done here.
        return new SipLoadBalancingStackPath.TargetPathImpl<>(this, target);
    }
}
