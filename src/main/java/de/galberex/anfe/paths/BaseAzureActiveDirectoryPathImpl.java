/*
 * Base for Azure Active Directory paths: getElement finds the object by name in the
 * configuration's Azure AD table. Three factories build sub-paths on top of this path, one for its
 * Graph client and one each for its query and result rewrite tables.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseAzureActiveDirectoryPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, AzureActiveDirectory> implements BaseAzureActiveDirectoryPath<RE, PE> {

    BaseAzureActiveDirectoryPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        // Sort is fixed to AzureActiveDirectory.SORT.
        super(parentPath, baseObjectName, AzureActiveDirectory.SORT);
    }

    @Override
    public final PbOptional<AzureActiveDirectory> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Returns an empty optional when no entry carries baseObjectName, and the null check runs
        // before getObjectTable is reached.
        return getObjectTable(configuration).azureActiveDirectories().get(baseObjectName);
    }

    @Override
    public abstract BaseAzureActiveDirectoryPathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);


    @Override
    public final SubMsGraphClientPath<RE, AzureActiveDirectory, AzureActiveDirectory> msGraphClientPath() {
        return new AzureActiveDirectoryPath.MsGraphClientPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, AzureActiveDirectory, AzureActiveDirectory> rewriteTableQueryPath() {
        // Unlike msGraphClientPath, this factory and the next are not final, so subclasses may
        // replace them; each call returns a new sub-path.
        return new  AzureActiveDirectoryPath.TelephonyRewriteDomainQueryPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, AzureActiveDirectory, AzureActiveDirectory> rewriteTableResultPath() {
        return new AzureActiveDirectoryPath.TelephonyRewriteDomainResultPathImpl<>(this);
    }

}
