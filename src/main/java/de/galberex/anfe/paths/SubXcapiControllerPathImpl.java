/*
 * Abstract base for XCAPI controller paths under a parent object. It only binds the path to the
 * XcapiController sort and leaves relocate to subclasses, which decide how the controller is found
 * under its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubXcapiControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, XcapiController>
        implements SubXcapiControllerPath<RE, BOE, PE> {
    /**
     * Package-private constructor, so instances can come only from subclasses in this package.
     */
    SubXcapiControllerPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, XcapiController.SORT);
    }

    @Override
    public abstract SubXcapiControllerPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
