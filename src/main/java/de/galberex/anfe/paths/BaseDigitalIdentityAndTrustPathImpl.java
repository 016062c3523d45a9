/*
 * Base for DigitalIdentityAndTrust paths whose element is looked up by name in the configuration's
 * digitalIdentityAndTrusts table, with relocate left to subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseDigitalIdentityAndTrustPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, DigitalIdentityAndTrust> implements BaseDigitalIdentityAndTrustPath<RE, PE> {

    BaseDigitalIdentityAndTrustPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        // Sort is fixed to DigitalIdentityAndTrust.SORT.
        super(parentPath, baseObjectName, DigitalIdentityAndTrust.SORT);
    }

    @Override
    public final PbOptional<DigitalIdentityAndTrust> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Checks configuration for null first; a name with no entry yields an empty optional
        // rather than an error.
        return getObjectTable(configuration).digitalIdentityAndTrusts().get(baseObjectName);
    }

    @Override
    public abstract BaseDigitalIdentityAndTrustPathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);

}
