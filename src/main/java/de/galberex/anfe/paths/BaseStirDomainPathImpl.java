/*
 * Resolves a stir domain by looking up the base object's name in the stir-domain map of a given
 * configuration's object table. Relocation is left to subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public abstract class BaseStirDomainPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, StirDomain>
        implements BaseStirDomainPath<RE, PE> {

    @Override
    abstract public BaseStirDomainPathImpl<RE, PE> relocate(
            CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    BaseStirDomainPathImpl(Path<RE, PE> parentPath,
                           CsObjectRecordName baseObjectName) {
        // Fixes the element sort to StirDomain.SORT, so subclasses pass only the parent path and
        // the object name.
        super(parentPath, baseObjectName, StirDomain.SORT);
    }

    @Override
    public final PbOptional<StirDomain> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // The result is empty when the configuration holds no stir domain under baseObjectName,
        // and the lookup runs again on each call.
        return getObjectTable(configuration)
                .stirDomains()
                .get(baseObjectName);
    }




    @Override
    public SubStirPath<RE, StirDomain, StirDomain> stirPath() {
        // The stir child path is built with this path as its parent.
        return new StirDomainPath.StirPathImpl<>(this);
    }

}
