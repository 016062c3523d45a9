/*
 * Joins the Azure Active Directory path type with the generic directory path, fixing the element
 * type to AzureActiveDirectory.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseAzureActiveDirectoryPath<RE, PE> extends AzureActiveDirectoryPath<RE, AzureActiveDirectory, PE>, BaseDirectoryPath<RE, PE, AzureActiveDirectory> {
    /**
     * The narrowed return type keeps relocated paths typed without casts.
     */
    @Override
    BaseAzureActiveDirectoryPath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}
