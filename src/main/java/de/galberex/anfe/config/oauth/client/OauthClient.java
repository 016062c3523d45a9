package de.galberex.anfe.config.oauth.client;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/** OAuth client object. */
public final class OauthClient extends
		ConfigStatusObjectRecord<OauthClientOptions, OauthClientAnynodefeMetaData> {
	/** The sort. */
	public static final PbSort SORT = PbSort.newInstance("OAUTH_CLIENT");

	/** XzwoConverter. */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	/**
	 * @param name
	 *            - Name of the OauthClient object.
	 * @return A new OauthClient object.
	 */
	public static OauthClient newInstance(final CsObjectRecordName name) {
		// The object gets the given name and builder defaults, which are getConfigDefault and
		// getAnynodefeMetaDataDefault.
		return Builder.newInstance(name).build();
	}

	/**
	 * Restore instance from {@link Store}.
	 * @param name
	 *            - Name of the OauthClient object.
	 * @param store
	 *            - The {@link Store}.
	 * @return The OauthClient object.
	 * @throws PbRestorationException
	 *             - If the store does not contain valid data of an OauthClient object.
	 */
	public static OauthClient restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {
		// Passes on PbRestorationException from the builder when the store does not hold valid
		// OauthClient data.
		return Builder.restore(name, store).build();
	}

	/**
	 * Constructor.
	 * @param builder
	 *            - The builder to create instance from.
	 */
	private OauthClient(final Builder builder) {
		super(builder);
	}

	/**
	 * @param object
	 *            - XZWO OauthClient.
	 * @param config
	 *            - The OauthClientOptions object.
	 * @return A new OauthClient.
	 */
	public static OauthClient fromXzwoObject(final de.galberex.xzwo.oauth.client.OauthClient object,
			final OauthClientOptions config) {
		// The conversion itself happens in the shared XzwoConverter; this method only finishes the
		// builder it returns.
		return Builder.fromXzwoObject(object, config).build();
	}

	/** {@inheritDoc} */
	@Override
	public PbSort getSort() {
		return SORT;
	}

	/** {@inheritDoc} */
	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Only the oauthClients part of the table is looked at, so a record with the same name of
		// another sort does not count as contained.
		return objectTable.oauthClients().contains(this);
	}

	/** {@inheritDoc} */
	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.oauthClients().contains(this);
	}

	/** {@inheritDoc} */
	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.oauthClients().add(this);
	}

	/** {@inheritDoc} */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The record registered under oldName is swapped for this one; replaceReferences is passed
		// on unchanged and decides whether referrers are updated too.
		return objectTableBuilder.oauthClients().replace(oldName, this, replaceReferences);
	}

	/** {@inheritDoc} */
	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.oauthClients().getReferencedObjects(this);
	}

	/** {@inheritDoc} */
	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
			final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The builder is not checked here, so a null builder reaches the table's
		// addReferencingObjects as it is.
		objectTable.oauthClients().addReferencingObjects(this, builder);
	}

	/** {@inheritDoc} */
	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Referrers are looked up in the oauthClients part of the given table, the same part used
		// by the other table methods.
		return objectTable.oauthClients().getReferencingObject(this);
	}

	/** {@inheritDoc} */
	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	/** {@inheritDoc} */
	@Override
	public void traverse(
			final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The visitedObjects set is passed on and filled across the whole walk, so each caller
		// must give a fresh set per traversal to avoid skipping records.
		objectTable.oauthClients().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Converts this object to an XZWO OauthClient.
	 * @param config
	 *            - The OauthClientOptions object.
	 * @param options
	 *            - The {@link AnynodeCsConfigurationGenerationOptions}.
	 * @return The XZWO OauthClient.
	 */
	public final de.galberex.xzwo.oauth.client.OauthClient toXzwoObject(
			final de.galberex.xzwo.oauth.client.OauthClientOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		return this.toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * Creates a new XZWO OauthClient.Builder based on this object.
	 * @param config
	 *            - The OauthClientOptions object.
	 * @param options
	 *            - The {@link AnynodeCsConfigurationGenerationOptions}.
	 * @return The XZWO OauthClient.Builder.
	 */
	public final de.galberex.xzwo.oauth.client.OauthClient.Builder
			toXzwoObjectBuilder(final de.galberex.xzwo.oauth.client.OauthClientOptions config,
					final AnynodeCsConfigurationGenerationOptions options) {
		// A single stateless converter instance is shared by every record, and each call returns a
		// fresh XZWO builder.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	/** {@inheritDoc} */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Stores the config of this OauthClient as {@link Store}.
	 * @param includeDefaults
	 *            - If detected default values should be saved.
	 * @param includePrivateData
	 *            - If private data should be included.
	 * @return The Store.
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
		// Only the options are serialised here; the record's common fields are written by the base
		// class.
		return this.getConfig().store(includeDefaults, includePrivateData);
	}

	/** Builder for OauthClient. */
	public static final class Builder extends ConfigStatusObjectRecord.Builder<OauthClientOptions, OauthClientAnynodefeMetaData> {
		/**
		 * @param name
		 *            - Name of the OauthClient object.
		 * @return A new Builder for OauthClient.
		 */
		public static Builder newInstance(final CsObjectRecordName name) {
			return new Builder(name);
		}

		/**
		 * @param source
		 *            - Source OauthClient object to copy data from.
		 * @return A new Builder for OauthClient.
		 */
		public static Builder copyOf(final OauthClient source) {
			return new Builder(source);
		}

		/**
		 * Restore instance from {@link Store}.
		 * @param name
		 *            - Name of the OauthClient object.
		 * @param store
		 *            - The {@link Store}.
		 * @return The Object.
		 * @throws PbRestorationException
		 *             - If the store does not contain valid data of an OauthClient object
		 *             (&lt;name&gt;).
		 */
		public static Builder restore(final CsObjectRecordName name, final PbStore store)
				throws PbRestorationException {
			return new Builder(name, store);
		}

		/**
		 * @param object
		 *            - XZWO OauthClient.
		 * @param config
		 *            - The OauthClientOptions object.
		 * @return A new OauthClient.Builder.
		 */
		public static Builder fromXzwoObject(final de.galberex.xzwo.oauth.client.OauthClient object,
				final OauthClientOptions config) {
			// The object is widened to CsObjectRecord to fit the generic converter, and the result
			// is cast back, which holds because newBuilderInstance always creates an
			// OauthClient.Builder.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		/**
		 * Constructor.
		 * @param name
		 *            - Name of the OauthClient object.
		 */
		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		/**
		 * Constructor.
		 * @param source
		 *            - Source OauthClient object to copy data from.
		 */
		private Builder(final OauthClient source) {
			super(source);
		}

		/**
		 * Constructor.
		 * @param name
		 *            - Name of the OauthClient object.
		 * @param store
		 *            - The {@link Store}.
		 * @throws PbRestorationException
		 *             - If the store does not contain valid data of an OauthClient object
		 */
		private Builder(final CsObjectRecordName name, final PbStore store)
				throws PbRestorationException {
			// SORT is passed so the base class can check the store against the OAUTH_CLIENT sort
			// while restoring.
			super(name, SORT, store);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setVisible(final boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setConfig(final OauthClientOptions config) {
			return (Builder) super.setConfig(config);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setAnynodefeMetaData(
				final OauthClientAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		/** {@inheritDoc} */
		@Override
		public Builder setReplication(final ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		/**
		 * OauthClient has no names of objects to be generated, so nothing is removed.
		 * @return This builder.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			// This type generates no dependent objects, so it returns this builder unchanged.
			return this;
		}

		/** {@inheritDoc} */
		@Override
		public OauthClient build() {
			return new OauthClient(this);
		}

		/** {@inheritDoc} */
		@Override
		protected OauthClientOptions getConfigDefault() {
			// These defaults fill config and metadata in a builder made by name alone.
			return OauthClientOptions.getDefaultInstance();
		}

		/** {@inheritDoc} */
		@Override
		protected OauthClientOptions restoreConfig(final PbStore store) {
			return OauthClientOptions.restore(store);
		}

		/** {@inheritDoc} */
		@Override
		protected OauthClientAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return OauthClientAnynodefeMetaData.getDefaultInstance();
		}

		/** {@inheritDoc} */
		@Override
		protected OauthClientAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
			return OauthClientAnynodefeMetaData.restore(store);
		}
	}

	/** XzwoConverter. */
	private static final class XzwoConverter
			extends ConfigStatusObjectRecord.XzwoConverter<OauthClient.Builder, OauthClientOptions, OauthClientAnynodefeMetaData, de.galberex.xzwo.oauth.client.OauthClient.Builder, de.galberex.xzwo.oauth.client.OauthClientOptions> {
		/** @return The default instance of the {@link OauthClientAnynodefeMetaData}. */
		@Override
		protected OauthClientAnynodefeMetaData getAnynodefeMetaDataDefault() {
			// The converter repeats the Builder's default and restore hooks, since the two are
			// separate hierarchies; keep them matched.
			return OauthClientAnynodefeMetaData.getDefaultInstance();
		}

		/**
		 * @param anynodefeMetaDataStore
		 *            - {@link Store} with data for the {@link OauthClientAnynodefeMetaData}.
		 * @return A new instance of the {@link OauthClientAnynodefeMetaData}.
		 */
		@Override
		protected OauthClientAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
			return OauthClientAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		/**
		 * @param name
		 *            - Name of the OauthClient.
		 * @return A new Builder for {@link OauthClient}.
		 */
		@Override
		protected OauthClient.Builder newBuilderInstance(final CsObjectRecordName name) {
			return OauthClient.Builder.newInstance(name);
		}

		/**
		 * @param name
		 *            - Name of the OauthClient.
		 * @param config
		 *            - The OauthClientOptions object.
		 * @return A new Builder for {@link de.galberex.xzwo.oauth.client.OauthClient}.
		 */
		@Override
		protected de.galberex.xzwo.oauth.client.OauthClient.Builder
				newXzwoBuilderInstance(
						final CsObjectRecordName name,
						final de.galberex.xzwo.oauth.client.OauthClientOptions config) {
			// The XZWO builder starts from the name and the XZWO options; the base converter then
			// copies the common fields onto it.
			return de.galberex.xzwo.oauth.client.OauthClient.Builder.newInstance(name, config);
		}
	}
}
