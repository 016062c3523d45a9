package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A implementation for SipAuthenticationStacks.
 *
 * @param <RE> The root element type of this path.
 * @param <PE> The parent element type of this path.
 * @see ObjectSortChildPathImpl
 */
public abstract class SipAuthenticationStacksChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, SipAuthenticationStack> implements SipAuthenticationStacksChildPath<RE, PE> {

    /**
     * Fixes the sort to SipAuthenticationStack so this child path only addresses stack objects.
     */
    SipAuthenticationStacksChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, SipAuthenticationStack.SORT);
    }

    /**
     * Final so every subclass builds object paths whose parent is this child path, from which the
     * object table resolves.
     */
    @Override
    public final BaseSipAuthenticationStackPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        return new SipAuthenticationStackPathImpl<>(this, baseObjectName);
    }
}
