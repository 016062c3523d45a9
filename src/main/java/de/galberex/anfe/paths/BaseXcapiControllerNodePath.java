package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The common interface of all {@linkplain Path}s referencing {@link XcapiControllerNode} objects.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public interface BaseXcapiControllerNodePath<RE, PE>
        extends XcapiControllerNodePath<RE, XcapiControllerNode, PE>,
                BaseObjectChildPath<RE, PE, XcapiControllerNode> {


    /**
     * Narrows the return type so a relocated path keeps its XcapiControllerNode accessors.
     */
    @Override
    BaseXcapiControllerNodePath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
