/*
 * Config-status record for a stub object whose config is a plain PbStore that is stored, restored
 * and defaulted unchanged. Every table operation is passed to the object table's configStatusStubs
 * collection, so the lookup, replacement, reference and traversal rules live there. Conversion to
 * and from CsStub goes through one shared XzwoConverter, which supplies the generic converter with
 * builder factories and metadata defaults. The Builder overrides the base setters only so that
 * chained calls keep the ConfigStatusStub.Builder type.
 */
package de.galberex.anfe.config.config_status;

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
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class ConfigStatusStub extends ConfigStatusObjectRecord<PbStore, ConfigStatusStubAnynodefeMetaData> {
	
	/**
	 * Sort tag of this record kind. getSort returns it, and the restoring Builder constructor
	 * passes it to the superclass.
	 */
	public static final PbSort SORT = PbSort.newInstance("CS_STUB");
	
	public static ConfigStatusStub newInstance(CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}
	
	/**
	 * Restoration failures from the superclass constructor are passed on as
	 * PbRestorationException.
	 */
	public static ConfigStatusStub restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		return Builder.restore(name, store).build();
	}
	
	/**
	 * Builds a record from the CsStub together with the given config, through the shared
	 * converter.
	 */
	public static ConfigStatusStub fromXzwoObject(CsStub object, PbStore config) {
		return Builder.fromXzwoObject(object, config).build();
	}
	
	private ConfigStatusStub(Builder builder) {
		super(builder);
	}
	
	@Override
	public PbSort getSort() { return SORT; }
	
	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.configStatusStubs().contains(this);
	}
	
	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.configStatusStubs().contains(this);
	}
	
	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.configStatusStubs().add(this);
	}
	
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.configStatusStubs().replace(oldName, this);
	}
	
	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.configStatusStubs().getReferencedObjects(this);
	}
	
	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.configStatusStubs().addReferencingObjects(this, builder);
	}
	
	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.configStatusStubs().getReferencingObject(this);
	}
	
	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}
	
	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.configStatusStubs().traverse(this, parent, visitedObjects, visitor);
	}
	
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
		return getConfig();
	}
	
	/**
	 * The converter combines this record with the given config and generation options into a
	 * CsStub builder, and this method builds it.
	 */
	public final CsStub toXzwoObject(PbStore config, AnynodeCsConfigurationGenerationOptions options) { return toXzwoObjectBuilder(config, options).build(); }
	public final CsStub.Builder toXzwoObjectBuilder(PbStore config, AnynodeCsConfigurationGenerationOptions options) { return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options); }

	@Override
	public ConfigStatusStub.Builder newBuilder() { return ConfigStatusStub.Builder.copyOf(this); }

	/**
	 * One converter instance is shared by both conversion directions and by the Builder factory.
	 */
	private static final ConfigStatusStub.XzwoConverter XZWO_CONVERTER_INSTANCE = new ConfigStatusStub.XzwoConverter();
	
	public static final class Builder extends ConfigStatusObjectRecord.Builder<PbStore, ConfigStatusStubAnynodefeMetaData> {
		public static Builder newInstance(CsObjectRecordName name) {
			return new Builder(name);
		}
		
		public static Builder copyOf(ConfigStatusStub source) {
			return new Builder(source);
		}
		
		public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			return new Builder(name, store);
		}
		
		public static Builder fromXzwoObject(CsStub object, PbStore config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(CsObjectRecordName name) {
			super(name);
		}
		
		private Builder(ConfigStatusStub source) {
			super(source);
		}
		
		/**
		 * Hands the name, SORT and the store to the superclass restore logic, which calls the
		 * restoreConfig and restoreAnynodefeMetaData hooks below.
		 */
		private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			super(name, SORT, store);
		}
		
		/**
		 * Each override calls the base setter and casts the result, so calls can be chained
		 * without losing the stub builder type.
		 */
		@Override
		public Builder setName(CsObjectRecordName name) { return (Builder) super.setName(name); }
		
		@Override
		public Builder setEnabled(boolean enabled) { return (Builder) super.setEnabled(enabled); }
		
		@Override
		public Builder setDisabledHere(boolean disabledHere) { return (Builder) super.setDisabledHere(disabledHere); }
		
		@Override
		public Builder setFallback(boolean fallback) { return (Builder) super.setFallback(fallback); }
		
		@Override
		public Builder setVisible(boolean visible) { return (Builder) super.setVisible(visible); }

		@Override
		public Builder setProtected(boolean value) { return (Builder) super.setProtected(value); }
		
		@Override
		public Builder setTrMark(boolean trMark) { return (Builder) super.setTrMark(trMark); }
		
		@Override
		public Builder setName(String name) { return (Builder) super.setName(name); }
		
		@Override
		public Builder setComment(String comment) { return (Builder) super.setComment(comment); }
		
		@Override
		public Builder setMetaData(PbStore metaData) { return (Builder) super.setMetaData(metaData); }
		
		@Override
		public Builder setConfig(PbStore config) { return (Builder) super.setConfig(config); }
		
		@Override
		public Builder setAnynodefeMetaData(ConfigStatusStubAnynodefeMetaData anynodefeMetaData) { return (Builder) super.setAnynodefeMetaData(anynodefeMetaData); }
		
		@Override
		public Builder setReplication(ReplicationOptions replication) { return (Builder) super.setReplication(replication); }
		
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			return this;
		}
		
		@Override
		public ConfigStatusStub build() { return new ConfigStatusStub(this); }
		
		/**
		 * An empty store is the default config, and restoreConfig takes the stored config as it
		 * is, mirroring storeConfig.
		 */
		@Override
		protected PbStore getConfigDefault() { return PbStore.getEmptyInstance(); }
		
		@Override
		protected PbStore restoreConfig(PbStore store) { return store; }
		
		/**
		 * Metadata defaults and restoration use ConfigStatusStubAnynodefeMetaData, the same as in
		 * the converter.
		 */
		@Override
		protected ConfigStatusStubAnynodefeMetaData getAnynodefeMetaDataDefault() { return ConfigStatusStubAnynodefeMetaData.getDefaultInstance(); }
		
		@Override
		protected ConfigStatusStubAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) { return ConfigStatusStubAnynodefeMetaData.restore(store); }
	}
	
	/**
	 * Fills in the type-specific hooks of the generic converter: metadata default and restore, and
	 * how to create the stub builder and the CsStub builder.
	 */
	private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<ConfigStatusStub.Builder, PbStore, ConfigStatusStubAnynodefeMetaData, CsStub.Builder, PbStore> {
		@Override
		protected ConfigStatusStubAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return ConfigStatusStubAnynodefeMetaData.getDefaultInstance();
		}
		
		@Override
		protected ConfigStatusStubAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
			return ConfigStatusStubAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}
		
		@Override
		protected ConfigStatusStub.Builder newBuilderInstance(CsObjectRecordName name) {
			return ConfigStatusStub.Builder.newInstance(name);
		}
		
		/**
		 * The CsStub builder is created directly from the name and config that are passed in.
		 */
		@Override
		protected CsStub.Builder newXzwoBuilderInstance(CsObjectRecordName name, PbStore config) {
			return CsStub.Builder.newInstance(name, config);
		}
	};

}
