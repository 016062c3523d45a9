package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path type for path expressions to access a target list of {@link TelephonyViaUcmaStack}s defined in the
 * {@link TelephonyViaUcmaStack#SORT} section sorted by their names, see {@link ObjectSortChildPath}.
 *
 * @param <RE> the result type on the path
 * @param <PE> the parent element type, see {@link Path}
 */
public interface TelephonyViaUcmaStacksChildPath<RE, PE>
    extends ObjectSortChildPath<RE, PE, TelephonyViaUcmaStack>
{
    @Override
    BaseTelephonyViaUcmaStackPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    /**
     * Implementation of {@link BaseTelephonyViaUcmaStackPath} used in
     * {@link TelephonyViaUcmaStacksChildPath#objectPath(CsObjectRecordName)}.
     *
     * @param <RE> the result type on the path
     */
    static final class TelephonyViaUcmaStackPathImpl<RE>
        extends BaseTelephonyViaUcmaStackPathImpl<RE, ConfigStatusObjectTable>
    {
        /*package*/ TelephonyViaUcmaStackPathImpl(
            final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName)
        {
            super(parentPath, baseObjectName);
            return;
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration)
        {
            PbArguments.checkNotNull(configuration, "configuration");
            // The table is whatever the parent path evaluates to for this configuration; a null
            // configuration is rejected first.
            return parentPath.getElement(configuration);
        }

        @Override
        public TelephonyViaUcmaStackPathImpl<RE> relocate(
            final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // Keeps the same parent and only swaps the base name; the configuration argument is
            // unused here.
            return new TelephonyViaUcmaStackPathImpl<>(parentPath, baseObjectName);
        }
    }
}
