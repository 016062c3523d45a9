/*
 * Resolves a Shaken object by its base object name from the shakens table of a configuration's
 * object table. It also creates the digital-identity-and-trust and HTTP client child paths beneath
 * it. The constructor hands the parent path, the name and Shaken.SORT to the base class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public abstract class BaseShakenPathImpl<RE, PE>
        extends
            BaseObjectChildPathImpl<RE, PE, Shaken>
        implements
            BaseShakenPath<RE, PE> {
    BaseShakenPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
        super(parentPath,
                baseObjectName, Shaken.SORT);
    }

    //    PATH
    //

    @Override
    public abstract BaseShakenPathImpl<RE, PE> relocate(final CsObjectRecordName newBaseObjectName, final ConfigStatusConfiguration configuration);

    //    ELEMENT
    //

    @Override
    public final PbOptional<Shaken> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // The lookup returns an empty optional when no Shaken entry has this name.
        return getObjectTable(configuration)
                .shakens().get(this.baseObjectName);
    }

    //    SUB-PATHS
    //

    @Override
    public final SubDigitalIdentityAndTrustPath<RE, Shaken, Shaken> digitalIdentityAndTrustPath() {
        // A fresh child path is created on every call, with this path as its parent.
        return new DigitalIdentityAndTrustPathImpl<>(this);
    }

    @Override
    public SubHttpClientPath<RE, Shaken, Shaken> httpClientPath() {
        return new HttpClientPathImpl<>(this);
    }
}
