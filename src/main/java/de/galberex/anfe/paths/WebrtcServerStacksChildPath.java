/*
 * Declares the child path that lists WebRTC server stack records and turns a record name into a
 * path for that stack. The nested WebrtcStackPathImpl keeps the listing path as its parent and
 * treats the parent's element as the object table itself. Stack lookups therefore read directly
 * from the table that the parent resolves for a configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface WebrtcServerStacksChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, WebrtcServerStack> {

    @Override
    BaseWebrtcServerStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    final class WebrtcStackPathImpl<RE>
            extends BaseWebrtcServerStackPathImpl<RE, ConfigStatusObjectTable> {

        WebrtcStackPathImpl(
                Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        /**
         * Rejects a null configuration before delegating, then returns the object table that the
         * parent path yields for that configuration.
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(
                ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");

            return parentPath.getElement(configuration);
        }

        /**
         * Keeps the same parent and only swaps the record name. The configuration argument is not
         * used here, unlike the nested child paths, which relocate their parent.
         */
        @Override
        public WebrtcStackPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            return new WebrtcStackPathImpl<>(parentPath, baseObjectName);
        }
    }

}
