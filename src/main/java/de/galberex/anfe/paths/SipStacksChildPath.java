package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A specialized {@code Path} to build a type-safe path to a {@link SipStack} element located in a
 * {@link ConfigStatusObjectTable}.
 *
 * @param <RE> Type of the root element of the path.
 * @param <PE> Type of the parent element of the current {@code Path} element.
 */
public interface SipStacksChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, SipStack> {

    @Override
    public BaseSipStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);


    /**
     * Path to one SIP stack in a table, where the table itself is the parent element.
     */
    public final static class SipStackPathImpl<RE> extends BaseSipStackPathImpl<RE, ConfigStatusObjectTable> {

        SipStackPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        /**
         * The parent element is the object table itself, so it is returned directly.
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        /**
         * The configuration is not needed here: the parent table path stays the same and only the
         * base object name changes.
         */
        @Override
        public SipStackPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            return new SipStackPathImpl<>(parentPath, baseObjectName);
        }
    }

}
