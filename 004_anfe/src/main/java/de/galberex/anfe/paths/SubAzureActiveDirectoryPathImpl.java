/*
 * Path node for an AzureActiveDirectory object reached through a parent object-based path,
 * registered under AzureActiveDirectory.SORT. Each accessor builds a new child path, either for
 * the MS Graph client or for one of three telephony rewrite-domain roles (query, result, cache),
 * and passes itself in as that child's parent. Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubAzureActiveDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends SubObjectChildPathImpl<RE, BOE, PE, AzureActiveDirectory>
		implements SubAzureActiveDirectoryPath<RE, BOE, PE> {

	SubAzureActiveDirectoryPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath, AzureActiveDirectory.SORT);
	}

	@Override
	public abstract SubAzureActiveDirectoryPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	@Override
	public final SubMsGraphClientPath<RE, BOE, AzureActiveDirectory> msGraphClientPath() {
		// msGraphClientPath is final, so subclasses cannot change it, unlike the three
		// rewrite-domain accessors below. A new path object is built on every call.
		return new MsGraphClientPathImpl<>(this);
	}

	@Override
	public SubTelephonyRewriteDomainPath<RE, BOE, AzureActiveDirectory> rewriteTableQueryPath() {
		return new TelephonyRewriteDomainQueryPathImpl<>(this);
	}

	@Override
	public SubTelephonyRewriteDomainPath<RE, BOE, AzureActiveDirectory> rewriteTableResultPath() {
		return new TelephonyRewriteDomainResultPathImpl<>(this);
	}

	@Override
	public SubTelephonyRewriteDomainPath<RE, BOE, AzureActiveDirectory> rewriteDomainCachePath() {
		return new TelephonyRewriteDomainCachePathImpl<>(this);
	}
}
