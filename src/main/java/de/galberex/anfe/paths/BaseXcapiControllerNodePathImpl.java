/*
 * Resolves a path to an XcapiControllerNode record by looking its name up in the node table of a
 * given configuration, and builds the single controller path below it with this node path as
 * parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The abstract common superclass of all implementations of {@link BaseXcapiControllerNodePath}s.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public abstract class BaseXcapiControllerNodePathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, XcapiControllerNode> implements BaseXcapiControllerNodePath<RE, PE> {


    /**
     * Package-private; passes XcapiControllerNode.SORT to the superclass with the parent path and
     * record name.
     */
    BaseXcapiControllerNodePathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, XcapiControllerNode.SORT);
    }


    @Override
    public final PbOptional<XcapiControllerNode> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Searches only the xcapiControllerNodes table by the record name fixed at construction.
        return getObjectTable(configuration).xcapiControllerNodes().get(baseObjectName);
    }


    @Override
    public abstract BaseXcapiControllerNodePathImpl<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                                                     ConfigStatusConfiguration configuration);


    /**
     * Takes no name and consults no configuration, so the returned path may point at an absent
     * element; a new object is created per call.
     */
    @Override
    public final SubXcapiControllerPath<RE, XcapiControllerNode, XcapiControllerNode> baseXcapiControllerPath() {
        return new XcapiControllerNodePath.BaseXcapiControllerPathImpl<>(this);
    }
}
