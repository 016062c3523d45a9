/*
 * Represents a SIP request router as a configuration record, handled through the config-status
 * object table and convertible to and from a SIPPX stack object. Instances come only from the
 * nested Builder: each static factory creates a builder, fills it and calls build(). The table
 * methods check their argument and then hand this record to the request-router section of
 * ConfigStatusObjectTable or its builder, which does the actual lookup, insertion, replacement and
 * reference walking. Conversion in both directions goes through one shared XzwoConverter, whose
 * overridden hooks supply the request-router builder, metadata defaults and the SippxStack
 * builder.
 */
package de.galberex.anfe.config.request_router;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.sippx.SippxOptions;
import de.galberex.xzwo.sippx.SippxStack;

import java.util.HashSet;

@SuppressWarnings("checkstyle:RedundantModifier")
public final class RequestRouter extends SipRoutesRoute<RequestRouterOptions, RequestRouterAnynodefeMetaData> {

	/**
	 * Sort tag for this record kind; getSort returns it and the store-restoring builder
	 * constructor passes it to the base builder, so both use the same tag.
	 */
	public static final PbSort SORT = PbSort.newInstance("SIPPX_STACK");
	/**
	 * One converter instance shared by Builder.fromXzwoObject and toXzwoObjectBuilder, so both
	 * conversion directions use the same hook overrides.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	// Static constructors.

	public static RequestRouter newInstance(final CsObjectRecordName name) {
		return RequestRouter.Builder.newInstance(name).build();
	}

	public static RequestRouter restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {
		// PbRestorationException comes from the base builder constructor reached through
		// Builder.restore.
		return RequestRouter.Builder.restore(name, store).build();
	}

	public static RequestRouter fromXzwoObject(final SippxStack object, final RequestRouterOptions config) {
		return RequestRouter.Builder.fromXzwoObject(object, config).build();
	}

	// Member variables and constructors.

	private RequestRouter(final RequestRouter.Builder builder) {
		// All fields are held by SipRoutesRoute; the builder's state is handed up unchanged.
		super(builder);
	}

	// Accessors.

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is decided by the table's request-router section, not by this record.
		return objectTable.requestRouter().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Checks the builder's request-router collection, so the answer reflects entries added but
		// not yet built into a table.
		return objectTableBuilder.requestRouters().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.requestRouters().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Puts this record in place of the entry named oldName; replaceReferences tells the
		// collection whether referring records are redirected as well, and its result is returned
		// as given.
		return objectTableBuilder.requestRouters().replace(oldName, this, replaceReferences);
	}

	// ConfigStatusObjectRecord implementation.

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The lookup is done by the table section with this record as the key; this method only
		// adds the null check.
		return objectTable.requestRouter().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
			final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.requestRouter().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.requestRouter().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		// Double dispatch: the visitor's RequestRouter-specific overload is chosen at compile time
		// here.
		visitor.visit(this);
	}

	@Override
	public void traverse(final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// parent and visitedObjects are passed through as given, so the table section controls the
		// traversal order and the set of names it has already reached.
		objectTable.requestRouter().traverse(this, parent, visitedObjects, visitor);
	}

	// Other methods.

	/**
	 * Creates and returns a new SIPPX stack xzwo object that represents the same SIPPX stack configuration as this
	 * object. The returned SIPPX stack's fields should match the ones of this object's.
	 * 
	 * @param config
	 *            The options for all SIPPX stacks.
	 * @param options
	 *            The CS configuration generation options.
	 * @return The created SIPPX stack xzwo object.
	 */
	public final SippxStack toXzwoObject(final SippxOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		// Built from toXzwoObjectBuilder, so the finished object and the builder path always carry
		// the same fields.
		return this.toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * Creates and returns a new builder initialized with the fields of the SIPPX stack xzwo object that represents the
	 * same SIPPX stack configuration as this object.
	 * 
	 * @param config
	 *            The options for all SIPPX stacks.
	 * @param options
	 *            The CS configuration generation options.
	 * @return The created builder.
	 */
	public final SippxStack.Builder toXzwoObjectBuilder(final SippxOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		// The converter creates the SippxStack builder through newXzwoBuilderInstance with config
		// and copies this record's fields into it.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public RequestRouter.Builder newBuilder() {
		// The copy starts with every field of this record, so a caller can change a few setters
		// and build a modified record.
		return RequestRouter.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
		// Only the options are stored here; for example, with includeDefaults false and the mode
		// left at its default, RequestRouterOptions.store writes no mode value at all.
		return this.getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	// Builder definition.

	public static final class Builder
			extends SipRoutesRoute.Builder<RequestRouterOptions, RequestRouterAnynodefeMetaData> {

		// Static constructors.

		public static RequestRouter.Builder newInstance(final CsObjectRecordName name) {
			return new RequestRouter.Builder(name);
		}

		public static RequestRouter.Builder copyOf(final RequestRouter source) {
			return new RequestRouter.Builder(source);
		}

		public static RequestRouter.Builder restore(final CsObjectRecordName name, final PbStore store)
				throws PbRestorationException {
			// Restoration is done by the base builder constructor, which also receives SORT.
			return new RequestRouter.Builder(name, store);
		}

		public static RequestRouter.Builder fromXzwoObject(final SippxStack object, final RequestRouterOptions config) {
			// The cast selects the converter's method that takes a general CsObjectRecord; the
			// hooks in XzwoConverter below provide the RequestRouter builder and metadata
			// handling.
			return RequestRouter.XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		// Member variables and constructors.

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final RequestRouter source) {
			super(source);
		}

		private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			// SORT is passed with the store so the base builder restores this record kind.
			super(name, SORT, store);
		}

		// The following methods override the ones declared by the base class. They do the same things but return a
		// builder of the correct type. This allows concatenations of calls to setters.

		@Override
		public RequestRouter.Builder setName(final CsObjectRecordName name) {
			return (RequestRouter.Builder) super.setName(name);
		}

		@Override
		public RequestRouter.Builder setEnabled(final boolean enabled) {
			return (RequestRouter.Builder) super.setEnabled(enabled);
		}

		@Override
		public RequestRouter.Builder setDisabledHere(final boolean disabledHere) {
			return (RequestRouter.Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public RequestRouter.Builder setFallback(final boolean fallback) {
			return (RequestRouter.Builder) super.setFallback(fallback);
		}

		@Override
		public RequestRouter.Builder setVisible(final boolean visible) {
			return (RequestRouter.Builder) super.setVisible(visible);
		}

		@Override
		public RequestRouter.Builder setProtected(final boolean value) {
			return (RequestRouter.Builder) super.setProtected(value);
		}

		@Override
		public RequestRouter.Builder setTrMark(final boolean trMark) {
			return (RequestRouter.Builder) super.setTrMark(trMark);
		}

		@Override
		public RequestRouter.Builder setName(final String name) {
			return (RequestRouter.Builder) super.setName(name);
		}

		@Override
		public RequestRouter.Builder setComment(final String comment) {
			return (RequestRouter.Builder) super.setComment(comment);
		}

		@Override
		public RequestRouter.Builder setMetaData(final PbStore metaData) {
			return (RequestRouter.Builder) super.setMetaData(metaData);
		}

		@Override
		public RequestRouter.Builder setConfig(final RequestRouterOptions config) {
			return (RequestRouter.Builder) super.setConfig(config);
		}

		@Override
		public RequestRouter.Builder setAnynodefeMetaData(final RequestRouterAnynodefeMetaData anynodefeMetaData) {
			return (RequestRouter.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public RequestRouter.Builder setReplication(final ReplicationOptions replication) {
			return (RequestRouter.Builder) super.setReplication(replication);
		}

		@Override
		public RequestRouter.Builder removeNamesOfObjectsToBeGenerated() {
			// Nothing to remove here; returns this builder unchanged.
			return this;
		}

		// Other methods.

		@Override
		public RequestRouter build() {
			// The private RequestRouter constructor is reached only from here, so every instance
			// comes from a builder.
			return new RequestRouter(this);
		}

		@Override
		protected RequestRouterOptions getConfigDefault() {
			// The default options have the mode unset, which stores as STATELESS when defaults are
			// included, no CS condition, default side options for both sides and an empty
			// unknown-options store.
			return RequestRouterOptions.getDefaultInstance();
		}

		@Override
		protected RequestRouterOptions restoreConfig(final PbStore store) {
			// RequestRouterOptions.restore keeps keys it does not recognise in its unknown
			// options, and store() merges them back, so a store-and-restore round trip keeps them.
			return RequestRouterOptions.restore(store);
		}

		@Override
		protected RequestRouterAnynodefeMetaData getAnynodefeMetaDataDefault() {
			// Must match the converter's default below so that records built here and records
			// converted from a SIPPX stack start from the same metadata.
			return RequestRouterAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected RequestRouterAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
			// Same restore call as the converter's hook, keeping metadata handling identical on
			// the store and conversion paths.
			return RequestRouterAnynodefeMetaData.restore(store);
		}

	}

	// Private classes.

	private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<RequestRouter.Builder,
	RequestRouterOptions, RequestRouterAnynodefeMetaData, SippxStack.Builder, SippxOptions> {

		@Override
		protected RequestRouterAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return RequestRouterAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected RequestRouterAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
			return RequestRouterAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected RequestRouter.Builder newBuilderInstance(final CsObjectRecordName name) {
			// Gives the converter a RequestRouter builder to fill when converting a SIPPX stack.
			return RequestRouter.Builder.newInstance(name);
		}

		@Override
		protected SippxStack.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final SippxOptions config) {
			// The SIPPX stack builder is created with the record name and the SIPPX options
			// supplied by the caller of toXzwoObject.
			return SippxStack.Builder.newInstance(name, config);
		}

	}

}
