package de.galberex.xzwo.mstel;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * An immutable MSTEL provider.
 */
public final class MstelProvider extends CsObjectRecord<MstelOptions> {
	/**
	 * The sort.
	 */
	public static final PbSort SORT = PbSort.newInstance("MSTEL_PROVIDER");
	
	/**
	 * Returns a newly created MSTEL provider.
	 * 
	 * @param name The name of the object.
	 * @param config The configuration options.
	 * @return The MSTEL provider.
	 */
	public static MstelProvider newInstance(CsObjectRecordName name, MstelOptions config) {
		// Shortcut for building directly from a fresh builder.
		return Builder.newInstance(name, config).build();
	}
	
	/**
	 * Restores an MSTEL provider.
	 * 
	 * @param name The name of the object.
	 * @param enabled {@code true} if the object is enabled.
	 * @param disabledHere {@code false} if the object is enabled
	 *        or the {@link CsObjectRecord#disabledHere()} attribute
	 *        is explicitly disabled.
	 * @param fallback {@code true} if the object is a fallback.
	 * @param store The container.
	 * @return The object.
	 * @throws PbRestorationException An error occurred.
	 */
	public static MstelProvider restore(CsObjectRecordName name,
			boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
					throws PbRestorationException {
		// The flags and the container are passed to the base builder, which calls restoreConfig
		// below for the configuration part.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}
	
	/**
	 * Restore an MSTEL provider with the same name from {@code store}.
	 * 
	 * @param name The name of the object.
	 * @param store A store containing the requested object.
	 * @return The object.
	 * @throws PbRestorationException An error occurred.
	 */
	public static MstelProvider restore(CsObjectRecordName name, PbStore store)
			throws PbRestorationException {
		// The generic restore picks the record type from the store. Anything that is not an MSTEL
		// provider is rejected, and its sort is named in the message.
		CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof MstelProvider == false) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (MstelProvider) object;
	}
	
	/**
	 * Initializes a newly created {@code MstelProvider} from {@code builder}.
	 * 
	 * @param builder The builder.
	 */
	private MstelProvider(Builder builder) {
		super(builder);
	}
	
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	@Override
	public boolean containedIn(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is decided by the table's MSTEL provider collection, not by this record.
		return objectTable.mstelProviders().contains(this);
	}
	
	@Override
	public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.mstelProviders().contains(this);
	}
	
	@Override
	public void addTo(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The record is added to the MSTEL provider collection only, matching the collection that
		// containedIn checks.
		objectTableBuilder.mstelProviders().add(this);
	}
	
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
			CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Renaming is delegated to the collection under the old name; its result is returned
		// unchanged.
		return objectTableBuilder.mstelProviders().replace(oldName, this);
	}
	
	@Override
	public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Reference lookups are all answered by the MSTEL provider collection of the given table.
		return objectTable.mstelProviders().getReferencedObjects(this);
	}
	
	@Override
	public void addReferencingObjects(CsObjectTable objectTable,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.mstelProviders().addReferencingObjects(this, builder);
	}
	
	@Override
	public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mstelProviders().getReferencingObjects(this);
	}
	
	@Override
	public void traverse(CsObjectTable objectTable,
			PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The visited set and the visitor are passed on unchanged; cycle handling belongs to the
		// collection's traverse.
		objectTable.mstelProviders().traverse(this, parent, visitedObjects, visitor);
	}
	
	@Override
	public MstelProvider.Builder newBuilder() {
		return MstelProvider.Builder.copyOf(this);
	}
	
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData,
			CsConfigurationVariant variant) {
		// The include flags and the variant do not affect the result. The configuration is always
		// stored in the same full form, including its unknown options.
		return getConfig().store();
	}
	
	/**
	 * Builder for {@code MstelProvider}.
	 */
	public static final class Builder extends CsObjectRecord.Builder<MstelOptions> {
		/**
		 * Returns a newly created {@code Builder}.
		 * 
		 * @param name The name of the object.
		 * @param config The configuration options.
		 * @return A {@code Builder} instance.
		 */
		public static MstelProvider.Builder newInstance(CsObjectRecordName name,
				MstelOptions config) {
			return new MstelProvider.Builder(name, config);
		}
		
		/**
		 * Returns a newly created {@code Builder} with the attributes
		 * of the given {@code MstelProvider}.
		 * 
		 * @param source The object.
		 * @return A {@code Builder} instance.
		 */
		public static MstelProvider.Builder copyOf(MstelProvider source) {
			return new MstelProvider.Builder(source);
		}
		
		/**
		 * Returns a newly created {@code Builder} for an {@code MstelProvider}.
		 * 
		 * @param name The name of the object.
		 * @param enabled {@code true} if the object is enabled.
		 * @param disabledHere {@code false} if the object is enabled
		 *        or the {@link CsObjectRecord#disabledHere()} attribute
		 *        is explicitly disabled.
		 * @param fallback {@code true} if the object is a fallback.
		 * @param store The container.
		 * @return A {@code Builder} instance.
		 * @throws PbRestorationException An error occurred.
		 */
		public static MstelProvider.Builder restore(CsObjectRecordName name,
				boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
						throws PbRestorationException {
			return new MstelProvider.Builder(name, enabled, disabledHere, fallback, store);
		}
		
		/**
		 * Initializes a newly created {@code Builder} with the
		 * {@code name} and MSTEL configuration options {@code config}.
		 * 
		 * @param name The name of the object.
		 * @param config The configuration options.
		 */
		private Builder(CsObjectRecordName name, MstelOptions config) {
			super(name, config);
		}
		
		/**
		 * Initializes a newly created {@code Builder} with the attributes
		 * of the given {@code MstelProvider}.
		 * 
		 * @param source The object.
		 */
		private Builder(MstelProvider source) {
			super(source);
		}
		
		/**
		 * Initializes a newly created {@code Builder} for an {@code MstelProvider}.
		 * 
		 * @param name The name of the object.
		 * @param enabled {@code true} if the object is enabled.
		 * @param disabledHere {@code false} if the object is enabled
		 *        or the {@link CsObjectRecord#disabledHere()} attribute
		 *        is explicitly disabled.
		 * @param fallback {@code true} if the object is a fallback.
		 * @param store The container.
		 * @throws PbRestorationException An error occurred.
		 */
		private Builder(CsObjectRecordName name, boolean enabled,
				boolean disabledHere, boolean fallback, PbStore store)
						throws PbRestorationException {
			// Passes this type's sort, so the base restore works with the MSTEL provider sort.
			super(name, MstelProvider.SORT, enabled, disabledHere, fallback, store);
		}
		
		@Override
		public final PbSort getSort() {
			// final, so every builder of this type reports the same sort as the record it builds.
			return MstelProvider.SORT;
		}
		
		@Override
		protected MstelOptions restoreConfig(PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			// A missing configuration store yields the shared default options rather than a new
			// instance.
			return (store.isPresent()) ? MstelOptions.restore(store.get()) : MstelOptions.getDefaultInstance();
		}
		
		@Override
		public MstelProvider.Builder setName(CsObjectRecordName name) {
			// Covariant override for chaining. The cast relies on the base setter returning this
			// same builder.
			return (MstelProvider.Builder) super.setName(name);
		}
		
		@Override
		public MstelProvider.Builder setEnabled(boolean enabled) {
			return (MstelProvider.Builder) super.setEnabled(enabled);
		}
		
		@Override
		public MstelProvider.Builder setDisabledHere(boolean disabledHere) {
			return (MstelProvider.Builder) super.setDisabledHere(disabledHere);
		}
		
		@Override
		public MstelProvider.Builder setFallback(boolean fallback) {
			return (MstelProvider.Builder) super.setFallback(fallback);
		}
		
		@Override
		public MstelProvider.Builder setVisible(boolean visible) {
			return (MstelProvider.Builder) super.setVisible(visible);
		}
		
		@Override
		public MstelProvider.Builder setProtected(boolean value) {
			return (MstelProvider.Builder) super.setProtected(value);
		}
		
		@Override
		public MstelProvider.Builder setTrMark(boolean trMark) {
			return (MstelProvider.Builder) super.setTrMark(trMark);
		}
		
		@Override
		public MstelProvider.Builder setName(String name) {
			return (MstelProvider.Builder) super.setName(name);
		}
		
		@Override
		public MstelProvider.Builder setComment(PbOptional<String> comment) {
			return (MstelProvider.Builder) super.setComment(comment);
		}
		
		@Override
		public MstelProvider.Builder setComment(String comment) {
			return (MstelProvider.Builder) super.setComment(comment);
		}
		
		@Override
		public MstelProvider.Builder setMetaData(PbStore metaData) {
			return (MstelProvider.Builder) super.setMetaData(metaData);
		}
		
		@Override
		public MstelProvider.Builder setConfig(MstelOptions config) {
			return (MstelProvider.Builder) super.setConfig(config);
		}
		
		@Override
		public MstelProvider build() {
			return new MstelProvider(this);
		}
	}
}
