/*
 * Abstract base for XCAPI controller domain paths under a parent object. It binds the path to the
 * XcapiControllerDomain sort and offers two navigation steps, each building a new child path
 * wrapping this. Subclasses provide relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubXcapiControllerDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, XcapiControllerDomain>
        implements SubXcapiControllerDomainPath<RE, BOE, PE> {
    /**
     * Package-private constructor, so only subclasses in this package can create instances; the
     * parent path is passed on with the domain sort.
     */
    SubXcapiControllerDomainPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, XcapiControllerDomain.SORT);
    }

    @Override
    public abstract SubXcapiControllerDomainPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    @Override
    public final SubXcapiControllerPath<RE, BOE, XcapiControllerDomain> xcapiControllerPath(CsObjectRecordName name) {
        return new XcapiControllerPathImpl<>(this, name);
    }

    @Override
    public final SubInterprocessCommunicationServerPath<RE, BOE, XcapiControllerDomain> interprocessCommunicationServerPath() {
        return new InterprocessCommunicationServerPathImpl<>(this);
    }
}
