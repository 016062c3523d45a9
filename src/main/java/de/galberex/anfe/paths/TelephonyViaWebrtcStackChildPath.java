package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path type for path expressions to access a target list of {@link TelephonyViaWebrtcStack}s defined in the
 * {@link TelephonyViaWebrtcStack#SORT} section sorted by their names, see {@link ObjectSortChildPath}.
 *
 * @param <RE> the result type on the path
 * @param <PE> the parent element type, see {@link Path}
 */
public interface TelephonyViaWebrtcStackChildPath<RE, PE>
    extends ObjectSortChildPath<RE, PE, TelephonyViaWebrtcStack>
{
    @Override
    BaseTelephonyViaWebrtcStackPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    /**
     * Implementation of {@link BaseTelephonyViaWebrtcStackPath} used in
     * {@link TelephonyViaWebrtcStackChildPath#objectPath(CsObjectRecordName)}.
     *
     * @param <RE> the result type on the path
     */
    static final class TelephonyViaWebrtcStackPathImpl<RE>
        extends BaseTelephonyViaWebrtcStackPathImpl<RE, ConfigStatusObjectTable>
    {
        /*package*/ TelephonyViaWebrtcStackPathImpl(
            final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName)
        {
            super(parentPath, baseObjectName);
            return;
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration)
        {
            PbArguments.checkNotNull(configuration, "configuration");
            // The object table is the parent path's element; configuration must not be null.
            return parentPath.getElement(configuration);
        }

        @Override
        public TelephonyViaWebrtcStackPathImpl<RE> relocate(
            final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // Only the base name changes on relocation; parent and configuration play no part.
            return new TelephonyViaWebrtcStackPathImpl<>(parentPath, baseObjectName);
        }
    }
}
