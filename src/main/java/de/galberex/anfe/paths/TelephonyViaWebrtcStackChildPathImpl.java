package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link TelephonyViaWebrtcStackChildPath}.
 *
 * @param <RE> the result type on the path
 * @param <PE> the parent element type, see {@link Path}
 */
public abstract class TelephonyViaWebrtcStackChildPathImpl<RE, PE>
    extends ObjectSortChildPathImpl<RE, PE, TelephonyViaWebrtcStack>
    implements TelephonyViaWebrtcStackChildPath<RE, PE>
{
    /*package*/ TelephonyViaWebrtcStackChildPathImpl(final Path<RE, PE> parentPath)
    {
        super(parentPath, TelephonyViaWebrtcStack.SORT);
        return;
    }

    @Override
    public final BaseTelephonyViaWebrtcStackPath<RE, ConfigStatusObjectTable> objectPath(
        final CsObjectRecordName baseObjectName)
    {
        // Each call yields a new object path with this sort path as its parent.
        return new TelephonyViaWebrtcStackPathImpl<>(this, baseObjectName);
    }
}
