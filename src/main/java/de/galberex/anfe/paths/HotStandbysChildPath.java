/*
 * Defines the object-sort path for hot standbys, whose object paths read directly from the
 * configuration's object table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface HotStandbysChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, HotStandby> {

    @Override
    BaseHotStandbyPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    final class HotStandbyPathImpl<RE> extends BaseHotStandbyPathImpl<RE, ConfigStatusObjectTable> {

        HotStandbyPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        /**
         * The parent of this path yields the object table itself, so the table is taken straight
         * from the parent with no further lookup.
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        /**
         * The configuration argument is not used: relocating only swaps the base object name and
         * keeps the same parent.
         */
        @Override
        public HotStandbyPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            return new HotStandbyPathImpl<RE>(parentPath, baseObjectName);
        }

    }

}
