/*
 * Declares the typed path to an Azure Active Directory configuration object and three child paths
 * that follow references held in its options: the MS Graph client, the query rewrite domain and
 * the result rewrite domain. Each child reads its parent directory from the configuration, takes
 * the referenced record name from the directory's options, and looks that name up in the matching
 * table of the object table. Relocating a child relocates its parent first and builds a new child
 * on the relocated parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * RE, BOE and PE pass through to DirectoryCollectionPath, with AzureActiveDirectory fixed as the
 * element type.
 */
public interface AzureActiveDirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends DirectoryCollectionPath<RE, BOE, PE, AzureActiveDirectory> {

	/**
	 * The narrowed return type lets child paths relocate their parent and keep an
	 * AzureActiveDirectoryPath without a cast.
	 */
	@Override
	AzureActiveDirectoryPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
												   ConfigStatusConfiguration configuration);

	/**
	 * Path to the MS Graph client named in this directory's options.
	 */
	SubMsGraphClientPath<RE, BOE, AzureActiveDirectory> msGraphClientPath();

	/**
	 * Path to the rewrite domain named as the query table in this directory's options.
	 */
	SubTelephonyRewriteDomainPath<RE, BOE, AzureActiveDirectory> rewriteTableQueryPath();

	/**
	 * Like the query path, but for the result table name.
	 */
	SubTelephonyRewriteDomainPath<RE, BOE, AzureActiveDirectory> rewriteTableResultPath();

	/**
	 * The MsGraphClient of the Azure Active Directory.
	 *
	 * @param <RE> the root object type
	 * @param <BOE> the base object element type
	 */
	final class MsGraphClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubMsGraphClientPathImpl<RE, BOE, AzureActiveDirectory> {

		/**
		 * The qualifier is the address of the MS Graph client option as text, and getQualification
		 * returns it.
		 */
		public static final String QUALIFIER = AzureActiveDirectoryOptions.Values.MS_GRAPH_CLIENT_NAME
				.getAddress()
				.toString();

		MsGraphClientPathImpl(AzureActiveDirectoryPath<RE, BOE, ?> parentPath) {

			super(parentPath);
		}

		/**
		 * The only constructor takes an AzureActiveDirectoryPath as parent, which this cast relies
		 * on.
		 */
		@Override
		public AzureActiveDirectoryPath<RE, BOE, ?> getParentPath() {
			return (AzureActiveDirectoryPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Resolves the client name through the parent and looks it up in the MS Graph client
		 * table, passing the name optional on as is even when it is empty.
		 */
		@Override
		public PbOptional<MsGraphClient> getElement(ConfigStatusConfiguration configuration) {

			return this.getObjectTable(configuration)
					.msGraphClients()
					.get(this.getName(configuration));
		}

		@Override
		public String getQualification() {

			return QUALIFIER;
		}

		/**
		 * Empty when the parent directory is not found in the configuration; otherwise the client
		 * name from the directory's options, which is itself an optional.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {

			final PbOptional<AzureActiveDirectory> parentObject = this.getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				final AzureActiveDirectoryOptions config =
						parentObject.get().getConfig();
				return config.getMsGraphClientName();
			}

			return PbOptional.empty();
		}

		/**
		 * Only the parent moves, so the rebuilt child resolves its name afresh from the relocated
		 * directory.
		 */
		@Override
		public MsGraphClientPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
													   ConfigStatusConfiguration configuration) {

			final AzureActiveDirectoryPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);

			return new MsGraphClientPathImpl<>(newParentPath);
		}
	}

	/**
	 * Same pattern as MsGraphClientPathImpl, but it resolves the query rewrite table name and
	 * looks it up among telephony rewrite domains.
	 */
	final class TelephonyRewriteDomainQueryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubTelephonyRewriteDomainPathImpl<RE, BOE, AzureActiveDirectory> {

		public static final String QUALIFIER = AzureActiveDirectoryOptions.Values.REWRITE_TABLE_QUERY
				.getAddress()
				.toString();

		TelephonyRewriteDomainQueryPathImpl(AzureActiveDirectoryPath<RE, BOE, ?> parentPath) {

			super(parentPath);
		}

		@Override
		public AzureActiveDirectoryPath<RE, BOE, ?> getParentPath() {
			return (AzureActiveDirectoryPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {

			return this.getObjectTable(configuration)
					.telephonyRewriteDomains()
					.get(this.getName(configuration));
		}

		@Override
		public String getQualification() {

			return QUALIFIER;
		}

		/**
		 * Empty when the parent directory is missing; otherwise the query table name from its
		 * options.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {

			final PbOptional<AzureActiveDirectory> parentObject = this.getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				final AzureActiveDirectoryOptions config =
						parentObject.get().getConfig();
				return config.getRewriteTableQueryName();
			}

			return PbOptional.empty();
		}

		@Override
		public TelephonyRewriteDomainQueryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
																	 ConfigStatusConfiguration configuration) {

			final AzureActiveDirectoryPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);

			return new TelephonyRewriteDomainQueryPathImpl<>(newParentPath);
		}
	}

	/**
	 * Counterpart of the query path that follows the result table name; both look names up in the
	 * same rewrite domain table.
	 */
	final class TelephonyRewriteDomainResultPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubTelephonyRewriteDomainPathImpl<RE, BOE, AzureActiveDirectory> {

		public static final String QUALIFIER = AzureActiveDirectoryOptions.Values.REWRITE_TABLE_RESULT
				.getAddress()
				.toString();

		TelephonyRewriteDomainResultPathImpl(AzureActiveDirectoryPath<RE, BOE, ?> parentPath) {

			super(parentPath);
		}

		@Override
		public AzureActiveDirectoryPath<RE, BOE, ?> getParentPath() {
			return (AzureActiveDirectoryPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {

			return this.getObjectTable(configuration)
					.telephonyRewriteDomains()
					.get(this.getName(configuration));
		}

		@Override
		public String getQualification() {

			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {

			final PbOptional<AzureActiveDirectory> parentObject = this.getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				final AzureActiveDirectoryOptions config =
						(AzureActiveDirectoryOptions) parentObject.get().getConfig();
				return config.getRewriteTableResultName();
			}

			return PbOptional.empty();
		}

		/**
		 * Rebuilt on the relocated parent, like the other child paths.
		 */
		@Override
		public TelephonyRewriteDomainResultPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
																	  ConfigStatusConfiguration configuration) {

			final AzureActiveDirectoryPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);

			return new TelephonyRewriteDomainResultPathImpl<>(newParentPath);
		}
	}
}
