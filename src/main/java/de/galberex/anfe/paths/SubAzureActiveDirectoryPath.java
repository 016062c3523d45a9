package de.galberex.anfe.paths;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to an {@link AzureActiveDirectory} inside another {@code Object}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubAzureActiveDirectoryPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends AzureActiveDirectoryPath<RE, BOE, PbOptional<PE>>,
                SubDirectoryPath<RE, BOE, PE, AzureActiveDirectory> {

    /**
     * Narrows the return type so relocation keeps the path an Azure Active Directory sub-path with
     * the same type parameters.
     */
    @Override
    SubAzureActiveDirectoryPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
