/*
 * Resolves a path to an XcapiControllerDomain record against a configuration and builds two kinds
 * of child paths below it. getElement reads the record name from the domain table;
 * xcapiControllerPath addresses one controller by a caller-given name, while the interprocess
 * communication server path takes no name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The abstract common superclass of all implementations of {@link BaseXcapiControllerDomainPath}s.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public abstract class BaseXcapiControllerDomainPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, XcapiControllerDomain> implements BaseXcapiControllerDomainPath<RE, PE> {


    /**
     * Package-private; passes XcapiControllerDomain.SORT to the superclass with the parent path
     * and record name.
     */
    BaseXcapiControllerDomainPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, XcapiControllerDomain.SORT);
    }


    @Override
    public final PbOptional<XcapiControllerDomain> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Searches only the xcapiControllerDomains table by the record name fixed at construction.
        return getObjectTable(configuration).xcapiControllerDomains().get(baseObjectName);
    }


    @Override
    public abstract BaseXcapiControllerDomainPathImpl<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                                                       ConfigStatusConfiguration configuration);


    /**
     * The name picks which controller under this domain is addressed; the path is built without
     * checking that the name exists in any configuration.
     */
    @Override
    public final SubXcapiControllerPath<RE, XcapiControllerDomain, XcapiControllerDomain> xcapiControllerPath(
            CsObjectRecordName name) {
        return new XcapiControllerDomainPath.XcapiControllerPathImpl<>(this, name);
    }


    @Override
    public final SubInterprocessCommunicationServerPath<RE, XcapiControllerDomain, XcapiControllerDomain>
    interprocessCommunicationServerPath() {
        return new XcapiControllerDomainPath.InterprocessCommunicationServerPathImpl<>(this);
    }
}
