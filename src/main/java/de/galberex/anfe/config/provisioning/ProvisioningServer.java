package de.galberex.anfe.config.provisioning;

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

/**
 * The ProvisioningServer Object Wrapper
 * Sort: PROVISIONING_SERVER
 *
 */
public final class ProvisioningServer
		extends	ConfigStatusObjectRecord<ProvisioningServerOptions, ProvisioningServerAnynodefeMetaData> {	
	/**
	 * Sort tag identifying provisioning server records; getSort returns it and restore passes it
	 * to the base builder.
	 */
	public static final PbSort SORT = PbSort.newInstance("PROVISIONING_SERVER");
	
	/**
	 * One stateless converter is shared by every instance and by the static factories; it has no
	 * fields of its own here.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	
	// Object Factory(ies)


	/**
	 * Convenience shortcut for {@link Builder#newInstance(CsObjectRecordName)}.
	 *
	 * @param name Object Name
	 * @return The created ProvisioningServer instance
	 */
	public static ProvisioningServer newInstance(CsObjectRecordName name) {
		return	Builder	.newInstance(name)
						.build();
	}


	/**
	 * Convenience shortcut for {@link Builder#restore(CsObjectRecordName, Store)}.
	 *
	 * @param name Object Name
	 * @param store Object Store
	 * @return The restored ProvisioningServer instance
	 */
	public static ProvisioningServer restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		return	Builder	.restore(name, store)
						.build();
	}

	
	/**
	 * Convenience shortcut for {@link Builder#fromXzwoObject(de.galberex.xzwo.provisioning.server.ProvisioningServer,
	 * de.galberex.anfe.config.provisioning.ProvisioningServerOptions)}.
	 *
	 * @param xzwoObject XZWO ProvisioningServer Object
	 * @param xzwoConfig ProvisioningServer Config
	 * @return The converted ProvisioningServer object instance
	 */
	public static ProvisioningServer fromXzwoObject(
							de.galberex.xzwo.provisioning.server.ProvisioningServer xzwoObject,
							ProvisioningServerOptions xzwoConfig) {
		return	Builder	.fromXzwoObject(xzwoObject, xzwoConfig)
						.build();
	}


	private ProvisioningServer(Builder builder) { super(builder); }

	
	@Override
	public PbSort getSort() {
		return SORT;
	}


	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		// Membership is checked against the provisioning server set of the table only; records of
		// other sorts are never consulted.
		return objectTable.provisioningServers().contains(this);
	}


	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		return objectTableBuilder.provisioningServers().contains(this);
	}


	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		// Adds to the builder's provisioning server set only; the record itself is not changed.
		objectTableBuilder.provisioningServers().add(this);
	}


	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
							CsObjectRecordName oldName,
							ConfigStatusObjectTable.Builder objectTableBuilder,
							boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		// Delegates to the provisioning server set, which decides how oldName is matched and
		// whether references to it are renamed as well.
		return objectTableBuilder.provisioningServers().replace(oldName, this, replaceReferences);
	}


	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		return objectTable.provisioningServers().getReferencedObjects(this);
	}


	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		objectTable.provisioningServers().addReferencingObjects(this, builder);
	}


	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		// Unlike getReferencedObjects, this returns the objects that point at this server rather
		// than those it points at.
		return objectTable.provisioningServers().getReferencingObject(this);
	}


	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		
		visitor.visit(this);
	}


	@Override
	public void traverse(
							ConfigStatusObjectTable objectTable,
							PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
							HashSet<CsObjectRecordName> visitedObjects,
							ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		// visitedObjects is handed on unchanged so the set can skip records already seen when
		// references form a cycle.
		objectTable.provisioningServers().traverse(this, parent, visitedObjects, visitor);
	}


	/**
	 * Converts this object to an XZWO ProvisioningServer object.
	 *
	 * @param options XZWO ProvisioningServer config object (a basis of conversion)
	 * @param generationOptions Allows to enable/disable generation of specific portions of data
	 * @return XZWO ProvisioningServer object with the data populated (some of them are taken
	 * from the provided XZWO ProvisioningServer config).
	 */
	public final de.galberex.xzwo.provisioning.server.ProvisioningServer toXzwoObject(
							de.galberex.xzwo.provisioning.server.ProvisioningServerOptions options,
							AnynodeCsConfigurationGenerationOptions generationOptions) {
		// Builds straight away; use toXzwoObjectBuilder when the result still needs changes.
		return toXzwoObjectBuilder(options, generationOptions).build();
	}


	/**
	 * Same as {@link #toXzwoObject(de.galberex.xzwo.provisioning.server.ProvisioningServerOptions,
	 * AnynodeCsConfigurationGenerationOptions)} but returns the {@link de.galberex.xzwo.provisioning.server.ProvisioningServer.Builder},
	 * so that the generated XZWO ProvisioningServer object can be further modified.
	 *
	 * @param options XZWO ProvisioningServer config object (a basis of conversion)
	 * @param generationOptions Allows to enable/disable generation of specific portions of data
	 * @return XZWO ProvisioningServer object Builder with the data populated (some of them are taken
	 * from the provided XZWO ProvisioningServer config).
	 */
	public final de.galberex.xzwo.provisioning.server.ProvisioningServer.Builder toXzwoObjectBuilder(
							de.galberex.xzwo.provisioning.server.ProvisioningServerOptions options,
							AnynodeCsConfigurationGenerationOptions generationOptions) {
		return	XZWO_CONVERTER_INSTANCE
						.toXzwoObject(this, options, generationOptions);
	}


	@Override
	public Builder newBuilder() {
		// The copy keeps name, flags, config and metadata, so the result can be edited without
		// touching this immutable record.
		return Builder.copyOf(this);
	}


	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
		// includePrivateData is not passed on, so the stored config is the same whether or not
		// private data is requested.
		return getConfig().store(includeDefaults);
	}
	
	
	/**
	 * A builder of ProvisioningServer instances.
	 *
	 */
	public static final class Builder
			extends ConfigStatusObjectRecord.Builder<ProvisioningServerOptions, ProvisioningServerAnynodefeMetaData> {
		/**
		 * Creates a new ProvisioningServer {@link Builder} instance with the specified name.
		 *
		 * @param name Object Name
		 * @return The created Builder instance
		 */
		public static Builder newInstance(CsObjectRecordName name) { return new Builder(name); }


		/**
		 * Creates a new ProvisioningServer {@link Builder} instance with the attributes
		 * copied from the given ProvisioningServer instance.
		 *
		 * @param source Source ProvisioningServer instance
		 * @return The created Builder instance
		 */
		public static Builder copyOf(ProvisioningServer source) { return new Builder(source); }


		/**
		 * Creates a new ProvisioningServer {@link Builder} instance from the stored object data.
		 *
		 * @param name Object Name
		 * @param store Object Store
		 * @return The created Builder instance
		 */
		public static Builder restore(CsObjectRecordName name, PbStore store)
							throws PbRestorationException {
			// The sort is passed along with the store so the base builder restores the record as a
			// provisioning server.
			return new Builder(name, store);
		}


		/**
		 * Creates a new ProvisioningServer {@link Builder} instance from an XZWO ProvisioningServer
		 * object instance.
		 *
		 * @param xzwoObject The 'source' XZWO ProvisioningServer instance
		 * @param xzwoConfig The 'source' ProvisioningServerOptions instance
		 * @return The created Builder instance
		 */
		public static Builder fromXzwoObject(
								de.galberex.xzwo.provisioning.server.ProvisioningServer xzwoObject,
								ProvisioningServerOptions xzwoConfig) {
			// The shared converter builds through newBuilderInstance, which always returns this
			// class's Builder, so the downcast holds as long as that override is kept.
			return XZWO_CONVERTER_INSTANCE
								.fromXzwoObject((CsObjectRecord) xzwoObject, xzwoConfig);
		}


		private Builder(CsObjectRecordName name) { super(name); }


		private Builder(ProvisioningServer source) { super(source); }


		private Builder(CsObjectRecordName name, PbStore store)
							throws PbRestorationException {
			// SORT is passed so the base restore knows which record sort it is reading.
			super(name, SORT, store);
		}


		@Override
		public Builder setName(CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}


		@Override
		public Builder setEnabled(boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}


		@Override
		public Builder setDisabledHere(boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}


		@Override
		public Builder setFallback(boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}


		@Override
		public Builder setVisible(boolean visible) {
			return (Builder) super.setVisible(visible);
		}


		@Override
		public Builder setProtected(boolean value) {
			return (Builder) super.setProtected(value);
		}


		@Override
		public Builder setTrMark(boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}


		@Override
		public Builder setName(String name) {
			return (Builder) super.setName(name);
		}


		@Override
		public Builder setComment(String comment) {
			return (Builder) super.setComment(comment);
		}


		@Override
		public Builder setMetaData(PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}


		@Override
		public Builder setConfig(ProvisioningServerOptions config) {
			return (Builder) super.setConfig(config);
		}


		@Override
		public Builder setAnynodefeMetaData(ProvisioningServerAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}


		@Override
		public Builder setReplication(ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}


		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {	return this; }


		@Override
		public ProvisioningServer build() { return new ProvisioningServer(this); }


		@Override
		protected ProvisioningServerOptions getConfigDefault() {
			// Used as the config when none is set or stored.
			return ProvisioningServerOptions.getDefaultInstance();
		}


		@Override
		protected ProvisioningServerOptions restoreConfig(PbStore store) {
			try {
				return ProvisioningServerOptions.restore(store);
			} catch (PbRestorationException e) {
				// A store that cannot be restored does not fail the restore; the error is only
				// printed and the record keeps the default options, so a damaged config silently
				// falls back to defaults.
				e.printStackTrace();
				return ProvisioningServerOptions.getDefaultInstance();
			}
		}


		@Override
		protected ProvisioningServerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return ProvisioningServerAnynodefeMetaData.getDefaultInstance();
		}


		@Override
		protected ProvisioningServerAnynodefeMetaData	restoreAnynodefeMetaData(
														PbStore anynodefeMetaDataStore) {
			// A metadata store that cannot be read does not throw here, unlike the config restore,
			// which needs its own catch.
			return ProvisioningServerAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}
	}
	

	/**
	 * Supplies the type-specific pieces (builders and metadata defaults) for the generic
	 * conversion to and from XZWO objects.
	 */
	private static final class XzwoConverter
			extends
				ConfigStatusObjectRecord.XzwoConverter<
						Builder,
						ProvisioningServerOptions,
						ProvisioningServerAnynodefeMetaData,
						de.galberex.xzwo.provisioning.server.ProvisioningServer.Builder,
						de.galberex.xzwo.provisioning.server.ProvisioningServerOptions> {
		@Override
		protected ProvisioningServerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return ProvisioningServerAnynodefeMetaData.getDefaultInstance();
		}

		
		@Override
		protected ProvisioningServerAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
			return ProvisioningServerAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}
		

		@Override
		protected Builder newBuilderInstance(CsObjectRecordName name) {
			return Builder.newInstance(name);
		}


		@Override
		protected de.galberex.xzwo.provisioning.server.ProvisioningServer.Builder newXzwoBuilderInstance(
									CsObjectRecordName name,
									de.galberex.xzwo.provisioning.server.ProvisioningServerOptions config) {
			// The XZWO builder starts from the given options, so fields not set by the conversion
			// keep the values of config.
			return de.galberex.xzwo.provisioning.server.ProvisioningServer
								.Builder.newInstance(name, config);
		}
	}
}
