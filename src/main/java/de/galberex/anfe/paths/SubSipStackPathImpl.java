/*
 * Abstract base for nested SIP stack paths. It passes the parent path and SipStack.SORT to
 * SubObjectChildPathImpl. It builds the up, load medium and load high condition paths plus the
 * transport options path by wrapping itself, leaving relocate to subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, SipStack> implements SubSipStackPath<RE, BOE, PE> {

    SubSipStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {

        super(parentPath, SipStack.SORT);
    }

    // updates
    @Override
    abstract public SubSipStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);

    // path builders
    @Override
    final public SubConditionPath<RE, BOE, SipStack> upConditionPath() {

        return new SipStackPath.UpConditionPathImpl<>(this);
    }

    @Override
    final public SipTransportOptionsPath<RE, BOE, SipStack> transportOptionsPath() {

        return new SipStackPath.TransportOptionsPathImpl<>(this);
    }

    @Override
    final public SubConditionPath<RE, BOE, SipStack> loadMediumConditionPath() {

        // The three condition builders share one return type and differ only in the implementation
        // class, so the choice of builder decides which condition is addressed.
        return new SipStackPath.LoadMediumConditionPathImpl<>(this);
    }

    @Override
    final public SubConditionPath<RE, BOE, SipStack> loadHighConditionPath() {

        return new SipStackPath.LoadHighConditionPathImpl<>(this);
    }
}
