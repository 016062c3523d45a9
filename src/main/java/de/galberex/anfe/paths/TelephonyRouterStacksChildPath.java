/*
 * Child path of a list of telephony router stacks whose objectPath yields a stack path rooted in
 * the config-status object table, together with the concrete stack path it creates. That stack
 * path takes its object table directly from its parent path's element, and relocation swaps only
 * the base object name while keeping the parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface TelephonyRouterStacksChildPath <RE, PE>
        extends ObjectSortChildPath <RE, PE, TelephonyRouterStack>
{
    /**
     * Fixes the base element type to ConfigStatusObjectTable, so every stack path produced here
     * resolves against the object table.
     */
    @Override
    BaseTelephonyRouterStackPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);


    final class TelephonyRouterStackPathImpl<RE>
            extends BaseTelephonyRouterStackPathImpl<RE, ConfigStatusObjectTable>
    {

        TelephonyRouterStackPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            // The parent path's element is the table itself, so no lookup by name happens here; a
            // null configuration is rejected first.
            return this.parentPath.getElement(configuration);
        }

        @Override
        public TelephonyRouterStackPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration){

            // The configuration is not consulted: the new path shares this parent and differs only
            // in base object name, so relocation does not depend on whether that object exists.
            return new TelephonyRouterStackPathImpl<RE>(this.parentPath, baseObjectName);
        }
    }

}
