package de.galberex.acme;

import de.galberex.config_status.options_provider.OptionsProvider;

/**
 * Provider for a whole ACME table, which can also create providers bound to a single entry of that
 * table.
 */
public interface AcmeTableProvider
    extends OptionsProvider<AcmeTable>
{
    /**
     * Create a new established provider (see {@link OptionsProvider#newEstablishedProvider(Object)}) for an entry of the provider.
     * <p>
     * If the table does not contain an entry for the given identifier then the returned provider is not established.
     *
     * @param tableEntry
     *            the table entry for which the provider is created
     * @return a new established provider (see {@link OptionsProvider#newEstablishedProvider(Object)})
     */
    public AcmeServiceOptionsProvider newEntryProvider(AcmeTableEntry tableEntry);
}
