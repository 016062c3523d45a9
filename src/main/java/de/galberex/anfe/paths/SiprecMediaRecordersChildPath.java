/*
 * Path over the SiprecMediaRecorder records of an object table, where objectPath names one
 * recorder. In SiprecMediaRecorderPathImpl the parent path yields the ConfigStatusObjectTable
 * itself, so the table is taken from the parent. Relocation keeps that parent and swaps only the
 * recorder name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SiprecMediaRecordersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, SiprecMediaRecorder> {

    @Override
    public BaseSiprecMediaRecorderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName qualification);

    static final class SiprecMediaRecorderPathImpl<RE>
            extends BaseSiprecMediaRecorderPathImpl<RE, ConfigStatusObjectTable> {

        SiprecMediaRecorderPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @SuppressWarnings("null")
        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // Guards the argument before the parent resolves the table from it.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @SuppressWarnings("null")
        @Override
        public SiprecMediaRecorderPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // The configuration is not used: a relocated recorder path differs only in its record
            // name under the same table parent.
            return new SiprecMediaRecorderPathImpl<>(this.parentPath, baseObjectName);
        }

    }

}
