package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A {@code GroupedPath} pointing to values corresponding to sub {@code ObjectPath}s of child objects of type
 * {@link TelephonyViaSipStack}.
 */
public abstract class TelephonyViaSipStacksChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, TelephonyViaSipStack>
        implements TelephonyViaSipStacksChildPath<RE, PE> {

    TelephonyViaSipStacksChildPathImpl(final Path<RE, PE> parentPath) {
        // The sort of TelephonyViaSipStack fixes which kind of child objects this grouped path
        // enumerates.
        super(parentPath, TelephonyViaSipStack.SORT);
    }

    @Override
    public final BaseTelephonyViaSipStackPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        // Each call creates a fresh path object, with this grouped path as its parent.
        return new TelephonyViaSipStackPathImpl<>(this, baseObjectName);
    }
}
