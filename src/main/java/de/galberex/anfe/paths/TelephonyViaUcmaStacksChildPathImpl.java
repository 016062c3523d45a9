package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link TelephonyViaUcmaStacksChildPath}.
 *
 * @param <RE> the result type on the path
 * @param <PE> the parent element type, see {@link Path}
 */
public abstract class TelephonyViaUcmaStacksChildPathImpl<RE, PE>
    extends ObjectSortChildPathImpl<RE, PE, TelephonyViaUcmaStack>
    implements TelephonyViaUcmaStacksChildPath<RE, PE>
{
    /*package*/ TelephonyViaUcmaStacksChildPathImpl(final Path<RE, PE> parentPath)
    {
        super(parentPath, TelephonyViaUcmaStack.SORT);
        return;
    }

    @Override
    public final BaseTelephonyViaUcmaStackPath<RE, ConfigStatusObjectTable> objectPath(
            final CsObjectRecordName baseObjectName)
    {
        // Passes this sort path as parent, so the object path reads its table through it.
        return new TelephonyViaUcmaStackPathImpl<>(this, baseObjectName);
    }
}
