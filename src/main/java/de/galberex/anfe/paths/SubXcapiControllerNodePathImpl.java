/*
 * Abstract base for XCAPI controller node paths under a parent object. It fixes the
 * XcapiControllerNode sort and adds one navigation step to the node's base controller. Subclasses
 * supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubXcapiControllerNodePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, XcapiControllerNode>
        implements SubXcapiControllerNodePath<RE, BOE, PE> {
    /**
     * Package-private constructor; the node sort is passed to the base together with the parent
     * path.
     */
    SubXcapiControllerNodePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, XcapiControllerNode.SORT);
    }

    @Override
    public abstract SubXcapiControllerNodePathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    @Override
    public final SubXcapiControllerPath<RE, BOE, XcapiControllerNode> baseXcapiControllerPath() {
        return new BaseXcapiControllerPathImpl<>(this);
    }
}
