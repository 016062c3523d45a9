package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of the path to a {@link SipStack} in a {@code ConfigStatusObjectTable}.
 *
 * @param <RE> Type of the root element.
 * @param <PE> Type of the parent element.
 */
public abstract class SipStacksChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, SipStack> implements SipStacksChildPath<RE, PE> {

    /**
     * Binds this path to the SIP stack sort, so only SIP stack records are addressed through it.
     */
    SipStacksChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, SipStack.SORT);
    }

    /**
     * Final so that every subclass builds the same path type with this path as the table parent.
     */
    @Override
    public final BaseSipStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
        return new SipStacksChildPath.SipStackPathImpl<>(this, baseObjectName);
    }
}
