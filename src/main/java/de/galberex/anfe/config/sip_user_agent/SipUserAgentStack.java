/*
 * Represents a SIP user agent stack as a named configuration record that holds SipUserAgentOptions
 * and stack-specific front-end metadata. Records are made by a nested Builder, which can start
 * empty, copy an existing record, restore from a PbStore, or come from a SipuaStack. Every table
 * operation (membership, add, replace, reference lookups, traversal) is handed to the
 * sipUserAgentStacks collection of a ConfigStatusObjectTable or its builder, so this class only
 * picks the right collection. Conversion in both directions goes through one shared static
 * converter, whose overrides supply the metadata defaults, restoration and builder factories for
 * this type.
 */
package de.galberex.anfe.config.sip_user_agent;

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
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sipua.SipuaOptions;
import de.galberex.xzwo.sipua.SipuaStack;

import java.util.HashSet;

/**
 * Model a SIP UA STACK
 */
public final class SipUserAgentStack
		extends ConfigStatusObjectRecord<SipUserAgentOptions, SipUserAgentStackAnynodefeMetaData> {

	/**
	 * Sort tag returned by getSort and also passed to the superclass when a Builder restores from
	 * a store.
	 */
	public static final PbSort SORT
			= PbSort.newInstance("SIPUA_STACK");

	/**
	 * Reuses the status item table of SipuaStack, so this record reports the same status items as
	 * the stack object it converts to.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE
			= SipuaStack.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	/**
	 * One converter serves both toXzwoObjectBuilder and Builder.fromXzwoObject; being static, it
	 * exists once the class is initialized, before any factory can reach it.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE
			= new XzwoConverter();

	public static SipUserAgentStack newInstance(CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	/**
	 * A PbRestorationException comes from the Builder constructor before build runs, so no partly
	 * restored record is returned.
	 */
	public static SipUserAgentStack restore(CsObjectRecordName name,
			PbStore store) throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	/**
	 * Delegates to the shared converter, whose overrides below supply the builder and metadata
	 * defaults for this type.
	 */
	public static SipUserAgentStack fromXzwoObject(SipuaStack object,
			SipUserAgentOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}

	/**
	 * Only Builder.build calls this constructor; the superclass takes all state from the builder.
	 */
	private SipUserAgentStack(Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * Both containedIn overloads check the same sipUserAgentStacks collection, one on a finished
	 * table and one on a table still being built; a null argument is rejected before the lookup.
	 */
	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.sipUserAgentStacks().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.sipUserAgentStacks().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.sipUserAgentStacks().add(this);
	}

	/**
	 * The collection's replace puts this record in place of the one named oldName, with
	 * replaceReferences passed through unchanged; the optional result comes straight from that
	 * call.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
			CsObjectRecordName oldName,
			ConfigStatusObjectTable.Builder objectTableBuilder,
			boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.sipUserAgentStacks()
				.replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(
			ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.sipUserAgentStacks().getReferencedObjects(this);
	}

	/**
	 * Unlike getReferencingObjects, this adds the results into the caller's builder, so the
	 * referencing objects of several records can be gathered into one table.
	 */
	@Override
	public void addReferencingObjects(
			ConfigStatusObjectTable objectTable,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.sipUserAgentStacks().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(
			ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.sipUserAgentStacks().getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	/**
	 * The same visited set and visitor are handed to the collection's traverse, which carries the
	 * walk on from this record with the given parent.
	 */
	@Override
	public void traverse(ConfigStatusObjectTable objectTable,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.sipUserAgentStacks()
				.traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * @param options
	 *            Various special options influencing the generation of the XZWO
	 *            object.
	 */
	public final SipuaStack toXzwoObject(SipuaOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		// Builds the converted object at once; call toXzwoObjectBuilder instead when the result
		// must be changed before it is built.
		return toXzwoObjectBuilder(config, options).build();
	}

	/**
	 *
	 * @see #toXzwoObject(SipuaOptions, AnynodeCsConfigurationGenerationOptions)
	 * @return Not <code>null</code>
	 */
	public final SipuaStack.Builder toXzwoObjectBuilder(SipuaOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		// config is the SipuaOptions for the target object and is separate from this record's own
		// SipUserAgentOptions.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder() {
		// Starts a Builder from this record via the private copy constructor, so edits are made on
		// the builder and not on this record.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
		// Only the configuration part is stored here; the two flags become PbStoreOptions, e.g.
		// (false, false) asks for a store without default values or private data.
		return getConfig()
				.store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	/**
	 * The setter overrides below only narrow the return type, so chained calls keep the
	 * SipUserAgentStack.Builder type; their behavior is the superclass's.
	 */
	public static final class Builder
			extends ConfigStatusObjectRecord.Builder<SipUserAgentOptions, SipUserAgentStackAnynodefeMetaData> {

		public static Builder newInstance(CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(SipUserAgentStack source) {
			return new Builder(source);
		}

		public static Builder restore(CsObjectRecordName name, PbStore store)
				throws PbRestorationException {
			return new Builder(name, store);
		}

		public static Builder fromXzwoObject(SipuaStack object,
				SipUserAgentOptions config) {
			// Returns a builder produced by the shared converter rather than by a private
			// constructor, so the caller can still change it before build.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(CsObjectRecordName name) {
			super(name);
		}

		private Builder(SipUserAgentStack source) {
			super(source);
		}

		private Builder(CsObjectRecordName name, PbStore store)
				throws PbRestorationException {
			// Passing SORT lets the superclass read the store under this record's sort;
			// restoreConfig and restoreAnynodefeMetaData below supply the type-specific parts.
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
		public Builder setConfig(SipUserAgentOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(
				SipUserAgentStackAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public SipUserAgentStack.Builder setReplication(ReplicationOptions replication) {
			return (SipUserAgentStack.Builder) super.setReplication(replication);
		}

		/**
		 * Nothing is removed for this type; the builder is returned unchanged.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			return this;
		}

		@Override
		public SipUserAgentStack build() {
			return new SipUserAgentStack(this);
		}

		@Override
		protected SipUserAgentOptions getConfigDefault() {
			// Configuration used when a builder is not given one.
			return SipUserAgentOptions.getDefaultInstance();
		}

		@Override
		protected SipUserAgentOptions restoreConfig(PbStore store) {
			return SipUserAgentOptions.restore(store);
		}

		@Override
		protected SipUserAgentStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return SipUserAgentStackAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected SipUserAgentStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
			return SipUserAgentStackAnynodefeMetaData.restore(store);
		}

	}

	/**
	 * Binds the generic converter to this record's Builder, config and metadata types and to
	 * SipuaStack.Builder and SipuaOptions; its four overrides supply the metadata defaults,
	 * metadata restoration and both builder factories.
	 */
	private static final class XzwoConverter extends
			ConfigStatusObjectRecord.XzwoConverter<Builder, SipUserAgentOptions, SipUserAgentStackAnynodefeMetaData, SipuaStack.Builder, SipuaOptions> {

		@Override
		protected SipUserAgentStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return SipUserAgentStackAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected SipUserAgentStackAnynodefeMetaData restoreAnynodefeMetaData(
				PbStore anynodefeMetaDataStore) {
			return SipUserAgentStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(CsObjectRecordName name) {
			return Builder.newInstance(name);
		}

		@Override
		protected SipuaStack.Builder newXzwoBuilderInstance(CsObjectRecordName name,
				SipuaOptions config) {
			// The target builder gets the same name as the record, together with the caller's
			// SipuaOptions.
			return SipuaStack.Builder.newInstance(name, config);
		}

	}

}
