/*
 * Defines the TELWEBRTC_STACK record: a named object record carrying a TelwebrtcOptions
 * configuration, built only through its nested Builder. newInstance and the five-argument restore
 * go through the Builder, while the two-argument restore rebuilds any record from a store via the
 * base class and accepts it only if it is a TelwebrtcStack. All table operations forward this
 * record to the table's telwebrtcStacks() section, which does the real containment, replacement,
 * reference and traversal work for this sort. Saving writes the options through
 * TelwebrtcOptions.store, and restoring with no configuration store yields the options default
 * with no stack names.
 */
package de.galberex.xzwo.telwebrtc;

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
 * With only a private constructor taking a Builder, each TelwebrtcStack is produced by
 * Builder.build after name, flags and configuration were set there.
 */
public final class TelwebrtcStack
	extends CsObjectRecord<TelwebrtcOptions>
{
	// =================================
	// == Static constants and types ===
	// =================================
	
	public static final PbSort SORT = PbSort.newInstance("TELWEBRTC_STACK");
	
	// ==================================
	// == Static creational operations ===
	// ==================================
	
	public static TelwebrtcStack newInstance(CsObjectRecordName name, TelwebrtcOptions config)
	{
		// Quick path when only name and configuration matter; everything else keeps the Builder's
		// starting values.
		return Builder.newInstance(name, config).build();
	}
	
	public static TelwebrtcStack restore(
		CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
	)
		throws PbRestorationException
	{
		// Name and the three flags come from the caller; the Builder's restore constructor reads
		// the remaining state from the store and may throw PbRestorationException.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}
	
	public static TelwebrtcStack restore(CsObjectRecordName name, PbStore store)
		throws PbRestorationException
	{
		// The base restore chooses the record type from the store, so the object may be of another
		// sort; the check below turns that into a PbRestorationException naming the sort found.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (!(object instanceof TelwebrtcStack)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (TelwebrtcStack) object;
	}
	
	// ==========================
	// == Lifecycle operations ==
	// ==========================
	
	private TelwebrtcStack(Builder builder)
	{
		super(builder);
	}
	
	// ============================
	// == Inspection operations ===
	// ============================
	
	@Override public PbSort getSort() {
		// Identical to Builder.getSort, keeping the record's sort and its builder's sort the same.
		return SORT;
	}
	
	// ================================
	// == Object table containment ===
	// ================================
	
	@Override public boolean containedIn(CsObjectTable objectTable) {
		// The argument check comes first in each table method, so a null table is reported with
		// its parameter name before any delegation.
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Answered by the table's telwebrtcStacks() section; the remaining table methods pass this
		// record to that same section.
		return objectTable.telwebrtcStacks().contains(this);
	}
	
	@Override public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telwebrtcStacks().contains(this);
	}
	
	@Override public void addTo(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.telwebrtcStacks().add(this);
	}
	
	@Override public PbOptional<? extends CsObjectRecord<?>> replaceIn(
		CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder
	) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Forwards the old name so the section can put this record in place of the entry under it,
		// and returns that section's result unchanged.
		return objectTableBuilder.telwebrtcStacks().replace(oldName, this);
	}
	
	@Override public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telwebrtcStacks().getReferencedObjects(this);
	}
	
	@Override public void addReferencingObjects(
		CsObjectTable objectTable, CsObjectTable.Builder builder
	) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Fills a builder owned by the caller rather than returning a new table, so referrers of
		// several records can be gathered into one result.
		objectTable.telwebrtcStacks().addReferencingObjects(this, builder);
	}
	
	@Override public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telwebrtcStacks().getReferencingObjects(this);
	}
	
	@Override public void traverse(
		CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
		HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor
	) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Parent and visitedObjects are passed on untouched, letting one visited set be shared
		// across a whole traversal.
		objectTable.telwebrtcStacks().traverse(this, parent, visitedObjects, visitor);
	}
	
	@Override public Builder newBuilder() {
		// Since a record has no setters, changes are made on this seeded Builder and a new record
		// is built from it.
		return Builder.copyOf(this);
	}
	
	// ==================
	// == Operations ===
	// ==================
	
	@Override protected PbStore storeConfig(
		boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant
	) {
		// None of the three flags is used: TelwebrtcOptions.store takes no arguments and writes
		// the present names plus all unknown options.
		return getConfig().store();
	}
	
	// ===============
	// == Builders ===
	// ===============
	
	public final static class Builder
		extends CsObjectRecord.Builder<TelwebrtcOptions>
	{
		// == Static instantiation operations ===
		
		public static Builder newInstance(CsObjectRecordName name, TelwebrtcOptions config) {
			// With every constructor private, these factories are the only entry points for
			// creating a Builder.
			return new Builder(name, config);
		}
		
		public static Builder copyOf(TelwebrtcStack source) {
			return new Builder(source);
		}
		
		public static Builder restore(
			CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
		)
			throws PbRestorationException
		{
			return new Builder(name, enabled, disabledHere, fallback, store);
		}
		
		// == Lifecycle operations ===
		
		private Builder(CsObjectRecordName name, TelwebrtcOptions config) {
			super(name, config);
		}
		
		private Builder(TelwebrtcStack source) {
			super(source);
		}
		
		private Builder(
			CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
		)
			throws PbRestorationException
		{
			// Hands this class's SORT, the flags and the store to the base builder, where reading
			// can fail with PbRestorationException.
			super(name, TelwebrtcStack.SORT, enabled, disabledHere, fallback, store);
		}

		@Override public final PbSort getSort() {
			// Final so the builder's sort stays tied to the record it produces.
			return TelwebrtcStack.SORT;
		}
		
		// == Setters overriding, so that the return type is a more specialized subtype ===
		
		@Override public Builder setName(CsObjectRecordName name) {
			// These overrides just cast the base setter's result to this Builder, so chained
			// setters keep the narrow type and build() gives a TelwebrtcStack directly.
			return (Builder) super.setName(name);
		}
		
		@Override public Builder setEnabled(boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}
		
		@Override public Builder setDisabledHere(boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}
		
		@Override public Builder setFallback(boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}
		
		@Override public Builder setVisible(boolean visible) {
			return (Builder) super.setVisible(visible);
		}
		
		@Override public Builder setProtected(boolean value) {
			return (Builder) super.setProtected(value);
		}
		
		@Override public Builder setTrMark(boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}
		
		@Override public Builder setName(String name) {
			return (Builder) super.setName(name);
		}
		
		@Override public Builder setComment(PbOptional<String> comment) {
			return (Builder) super.setComment(comment);
		}
		
		@Override public Builder setComment(String comment) {
			return (Builder) super.setComment(comment);
		}
		
		@Override public Builder setMetaData(PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}
		
		@Override public Builder setConfig(TelwebrtcOptions config) {
			return (Builder) super.setConfig(config);
		}
		
		@Override public TelwebrtcStack build()
		{
			return new TelwebrtcStack(this);
		}
		
		// == Operations ===
		
		@Override protected TelwebrtcOptions restoreConfig(PbOptional<PbStore> store)
		{
			PbArguments.checkNotNull(store, "store");
			// A present store is parsed by TelwebrtcOptions.restore, keeping unrecognized entries;
			// an absent one gives the default with both names empty and no unknown options.
			return store.isPresent()
				? TelwebrtcOptions.restore(store.get())
				: TelwebrtcOptions.getDefaultInstance();
		}
	}
}
