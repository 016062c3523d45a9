/*
 * SrvLoadBalancer is a SIP route record whose instances come only from its nested Builder, which
 * can start from a name, copy an existing record, restore from a PbStore, or convert an SrvlbStack
 * through the single shared XzwoConverter. Every object-table operation (containment, adding,
 * replacing, finding referenced and referencing objects, traversal) checks its table argument and
 * then hands this record to the srvLoadBalancers() collection of the table or table builder.
 * toXzwoObject runs the same converter the other way and turns the record back into an SrvlbStack.
 * Configuration lives in SrvLoadBalancerOptions and metadata in SrvLoadBalancerAnynodefeMetaData,
 * whose defaults and restore hooks the Builder and converter both supply.
 */
package de.galberex.anfe.config.srv_load_balancer;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.srvlb.SrvlbOptions;
import de.galberex.xzwo.srvlb.SrvlbStack;

import java.util.HashSet;

public final class SrvLoadBalancer extends SipRoutesRoute<SrvLoadBalancerOptions,
		SrvLoadBalancerAnynodefeMetaData> {
	
	/**
	 * Identifies this record kind: getSort returns it, and the restoring Builder constructor
	 * passes it to the superclass together with the store.
	 */
	public static final PbSort SORT = PbSort.newInstance("SRVLB_STACK");
	
	public static SrvLoadBalancer newInstance(CsObjectRecordName name) {
		return SrvLoadBalancer.Builder.newInstance(name).build();
	}
	
	/**
	 * Any PbRestorationException comes from the Builder's store constructor and is passed straight
	 * to the caller.
	 */
	public static SrvLoadBalancer restore(CsObjectRecordName name, PbStore store)
			throws PbRestorationException {
		return SrvLoadBalancer.Builder.restore(name, store).build();
	}
	
	/**
	 * Delegates through Builder.fromXzwoObject to XZWO_CONVERTER_INSTANCE, so the conversion logic
	 * sits only in the converter.
	 */
	public static SrvLoadBalancer fromXzwoObject(SrvlbStack object,
			SrvLoadBalancerOptions config) {
		return SrvLoadBalancer.Builder.fromXzwoObject(object, config).build();
	}
	
	/**
	 * Private, so build() on the Builder is the only way to create an instance.
	 */
	private SrvLoadBalancer(SrvLoadBalancer.Builder builder) {
		super(builder);
	}
	
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * A null table fails the argument check before the srvLoadBalancers collection is asked for
	 * membership.
	 */
	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		return objectTable.srvLoadBalancers().contains(this);
	}
	
	@Override
	public boolean containedIn(
			ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		return objectTableBuilder.srvLoadBalancers().contains(this);
	}
	
	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		objectTableBuilder.srvLoadBalancers().add(this);
	}
	
	/**
	 * replaceReferences is not passed on; the builder's srvLoadBalancers collection replaces the
	 * entry stored under oldName with this record and its optional result is returned unchanged.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
			CsObjectRecordName oldName,
			ConfigStatusObjectTable.Builder objectTableBuilder,
			boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		return objectTableBuilder.srvLoadBalancers().replace(oldName, this);
	}
	
	@Override
	public ConfigStatusObjectTable getReferencedObjects(
			ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		return objectTable.srvLoadBalancers().getReferencedObjects(this);
	}
	
	/**
	 * The collection adds the objects that refer to this record into builder; only objectTable is
	 * checked against null here.
	 */
	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		objectTable.srvLoadBalancers().addReferencingObjects(this, builder);
	}
	
	@Override
	public ConfigStatusObjectTable getReferencingObjects(
			ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		return objectTable.srvLoadBalancers().getReferencingObject(this);
	}
	
	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}
	
	/**
	 * visitedObjects is handed to the collection along with parent and visitor, so one set can be
	 * carried through a whole walk of the table.
	 */
	@Override
	public void traverse(ConfigStatusObjectTable objectTable,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		
		objectTable.srvLoadBalancers().traverse(this, parent, visitedObjects,
				visitor);
	}
	
	public final SrvlbStack toXzwoObject(SrvlbOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}
	
	/**
	 * Returns the converter's SrvlbStack.Builder so callers can adjust it before building;
	 * toXzwoObject is this call followed by build().
	 */
	public final SrvlbStack.Builder toXzwoObjectBuilder(SrvlbOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}
	
	/**
	 * Returns a Builder seeded from this record through copyOf, so a changed record is made by
	 * editing the builder and building a new instance.
	 */
	@Override
	public SrvLoadBalancer.Builder newBuilder() {
		return SrvLoadBalancer.Builder.copyOf(this);
	}
	
	/**
	 * Wraps the two flags in PbStoreOptions and stores only the config, the SrvLoadBalancerOptions
	 * of this record.
	 */
	@Override
	protected PbStore storeConfig(boolean includeDefaults,
			boolean includePrivateData) {
		return getConfig().store(PbStoreOptions.newInstance(includeDefaults,
				includePrivateData));
	}
	
	/**
	 * Fills in the type-specific hooks the SipRoutesRoute builder needs: default and restored
	 * config and metadata, and construction of SrvLoadBalancer.
	 */
	public static final class Builder
			extends
				SipRoutesRoute.Builder<SrvLoadBalancerOptions,
						SrvLoadBalancerAnynodefeMetaData> {
		public static SrvLoadBalancer.Builder newInstance(CsObjectRecordName name) {
			return new SrvLoadBalancer.Builder(name);
		}
		
		public static SrvLoadBalancer.Builder copyOf(SrvLoadBalancer source) {
			return new SrvLoadBalancer.Builder(source);
		}
		
		public static SrvLoadBalancer.Builder restore(CsObjectRecordName name,
				PbStore store) throws PbRestorationException {
			return new SrvLoadBalancer.Builder(name, store);
		}
		
		public static SrvLoadBalancer.Builder fromXzwoObject(SrvlbStack object,
				SrvLoadBalancerOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}
		
		private Builder(CsObjectRecordName name) {
			super(name);
		}
		
		private Builder(SrvLoadBalancer source) {
			super(source);
		}
		
		private Builder(CsObjectRecordName name, PbStore store)
				throws PbRestorationException {
			super(name, SrvLoadBalancer.SORT, store);
		}
		
		/**
		 * Each setter override only casts the superclass result, so chained calls keep the
		 * SrvLoadBalancer.Builder type.
		 */
		@Override
		public SrvLoadBalancer.Builder setName(CsObjectRecordName name) {
			return (SrvLoadBalancer.Builder) super.setName(name);
		}
		
		@Override
		public SrvLoadBalancer.Builder setEnabled(boolean enabled) {
			return (SrvLoadBalancer.Builder) super.setEnabled(enabled);
		}
		
		@Override
		public SrvLoadBalancer.Builder setDisabledHere(boolean disabledHere) {
			return (SrvLoadBalancer.Builder) super.setDisabledHere(disabledHere);
		}
		
		@Override
		public SrvLoadBalancer.Builder setFallback(boolean fallback) {
			return (SrvLoadBalancer.Builder) super.setFallback(fallback);
		}
		
		@Override
		public SrvLoadBalancer.Builder setVisible(boolean visible) {
			return (SrvLoadBalancer.Builder) super.setVisible(visible);
		}
		
		@Override
		public SrvLoadBalancer.Builder setProtected(boolean value) {
			return (SrvLoadBalancer.Builder) super.setProtected(value);
		}
		
		@Override
		public SrvLoadBalancer.Builder setTrMark(boolean trMark) {
			return (SrvLoadBalancer.Builder) super.setTrMark(trMark);
		}
		
		@Override
		public SrvLoadBalancer.Builder setName(String name) {
			return (SrvLoadBalancer.Builder) super.setName(name);
		}
		
		@Override
		public SrvLoadBalancer.Builder setComment(String comment) {
			return (SrvLoadBalancer.Builder) super.setComment(comment);
		}
		
		@Override
		public SrvLoadBalancer.Builder setMetaData(PbStore metaData) {
			return (SrvLoadBalancer.Builder) super.setMetaData(metaData);
		}
		
		@Override
		public SrvLoadBalancer.Builder setConfig(SrvLoadBalancerOptions config) {
			return (SrvLoadBalancer.Builder) super.setConfig(config);
		}
		
		@Override
		public SrvLoadBalancer.Builder setAnynodefeMetaData(
				SrvLoadBalancerAnynodefeMetaData anynodefeMetaData) {
			return (SrvLoadBalancer.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}
		
		@Override
		public SrvLoadBalancer.Builder setReplication(
				ReplicationOptions replication) {
			return (SrvLoadBalancer.Builder) super.setReplication(replication);
		}
		
		/**
		 * Clears the Xzwo siprt routes name from the config; the config is rebuilt and set only
		 * when that name is present, so a config without one is left as it is and this builder is
		 * returned either way.
		 */
		@Override
		public SrvLoadBalancer.Builder removeNamesOfObjectsToBeGenerated() {
			SrvLoadBalancerOptions config = getConfig();
			if (config.getXzwoSiprtRoutesName().isPresent()) {
				config = config.newBuilder()
						.setXzwoSiprtRoutesName(PbOptional.empty()).build();
				setConfig(config);
			}
			
			return this;
		}
		
		@Override
		public SrvLoadBalancer build() {
			return new SrvLoadBalancer(this);
		}
		
		/**
		 * Supplies the config used when none is given or restored.
		 */
		@Override
		protected SrvLoadBalancerOptions getConfigDefault() {
			return SrvLoadBalancerOptions.getDefaultInstance();
		}
		
		/**
		 * Rebuilds the config from the store section the superclass passes in.
		 */
		@Override
		protected SrvLoadBalancerOptions restoreConfig(PbStore store) {
			return SrvLoadBalancerOptions.restore(store);
		}
		
		@Override
		protected SrvLoadBalancerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return SrvLoadBalancerAnynodefeMetaData.getDefaultInstance();
		}
		
		@Override
		protected SrvLoadBalancerAnynodefeMetaData restoreAnynodefeMetaData(
				PbStore store) {
			return SrvLoadBalancerAnynodefeMetaData.restore(store);
		}
	}
	
	/**
	 * Binds the generic converter to this record type, giving it the metadata default and restore
	 * hooks and factories for both the SrvLoadBalancer.Builder and the SrvlbStack.Builder side,
	 * each created by name.
	 */
	private static final class XzwoConverter
			extends
				ConfigStatusObjectRecord.XzwoConverter<SrvLoadBalancer.Builder,
						SrvLoadBalancerOptions, SrvLoadBalancerAnynodefeMetaData,
						SrvlbStack.Builder, SrvlbOptions> {
		@Override
		protected SrvLoadBalancerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return SrvLoadBalancerAnynodefeMetaData.getDefaultInstance();
		}
		
		@Override
		protected SrvLoadBalancerAnynodefeMetaData restoreAnynodefeMetaData(
				PbStore anynodefeMetaDataStore) {
			return SrvLoadBalancerAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}
		
		@Override
		protected SrvLoadBalancer.Builder newBuilderInstance(
				CsObjectRecordName name) {
			return SrvLoadBalancer.Builder.newInstance(name);
		}
		
		/**
		 * The SrvlbStack builder is created from the record name and the SrvlbOptions the caller
		 * passed to toXzwoObject.
		 */
		@Override
		protected SrvlbStack.Builder newXzwoBuilderInstance(
				CsObjectRecordName name, SrvlbOptions config) {
			return SrvlbStack.Builder.newInstance(name, config);
		}
	}
	
	/**
	 * The single converter shared by toXzwoObjectBuilder and Builder.fromXzwoObject.
	 */
	private static final SrvLoadBalancer.XzwoConverter XZWO_CONVERTER_INSTANCE = new SrvLoadBalancer.XzwoConverter();
}
