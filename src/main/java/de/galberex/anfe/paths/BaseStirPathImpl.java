/*
 * Resolves a stir by looking up the base object's name in the stirs map of a given configuration's
 * object table. Relocation is left to subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public abstract class BaseStirPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, Stir>
        implements BaseStirPath<RE, PE> {

    @Override
    abstract public BaseStirPathImpl<RE, PE> relocate(
            CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    BaseStirPathImpl(Path<RE, PE> parentPath,
                     CsObjectRecordName baseObjectName) {
        // Fixes the element sort to Stir.SORT, so subclasses pass only the parent path and the
        // object name.
        super(parentPath, baseObjectName, Stir.SORT);
    }

    @Override
    public final PbOptional<Stir> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // The result is empty when the configuration holds no stir under baseObjectName, and the
        // lookup runs again on each call.
        return getObjectTable(configuration)
                .stirs()
                .get(baseObjectName);
    }




    @Override
    public final SubDigitalIdentityAndTrustPath<RE, Stir, Stir> digitalIdentityAndTrustPath() {
        // The digital-identity-and-trust child path is built with this path as its parent, and it
        // cannot be overridden.
        return new StirPath.DigitalIdentityAndTrustPathImpl<RE, Stir>(this);
    }

}
