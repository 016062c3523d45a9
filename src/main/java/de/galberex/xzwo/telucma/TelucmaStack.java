/*
 * Defines the TELUCMA_STACK record: a named object record whose configuration is a TelucmaOptions
 * value, created only through its nested Builder. newInstance and the five-argument restore run
 * through the Builder, while the two-argument restore lets the base class rebuild a record from a
 * store and then insists the result is a TelucmaStack. Every object-table method hands this record
 * to the table's telucmaStacks() section, which does the containment, replacement, reference and
 * traversal work for this sort. On save the configuration is written by
 * TelucmaOptions.store(includeDefaults), and on restore a missing configuration store falls back
 * to the TelucmaOptions default.
 */
package de.galberex.xzwo.telucma;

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
 * The only constructor is private and takes a Builder, so every TelucmaStack comes from
 * Builder.build with name, flags and configuration already gathered there.
 */
public final class TelucmaStack
	extends CsObjectRecord<TelucmaOptions>
{
	// =================================
	// == Static constants and types ===
	// =================================
	
	public static final PbSort SORT = PbSort.newInstance("TELUCMA_STACK");
	
	// ==================================
	// == Static creational operations ===
	// ==================================
	
	public static TelucmaStack newInstance(CsObjectRecordName name, TelucmaOptions config)
	{
		// Shortcut for callers that need nothing beyond name and configuration; any other field
		// keeps the new Builder's starting value.
		return Builder.newInstance(name, config).build();
	}
	
	public static TelucmaStack restore(
		CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
	)
		throws PbRestorationException
	{
		// For callers that already know name, enabled, disabledHere and fallback; the Builder's
		// restore constructor reads the rest from the store and may throw PbRestorationException.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}
	
	public static TelucmaStack restore(CsObjectRecordName name, PbStore store)
		throws PbRestorationException
	{
		// The base restore picks the record type itself, so the result can be another sort; the
		// check below rejects anything that is not a TelucmaStack and puts the sort it found in
		// the message.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (!(object instanceof TelucmaStack)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (TelucmaStack) object;
	}
	
	// ==========================
	// == Lifecycle operations ==
	// ==========================
	
	private TelucmaStack(Builder builder)
	{
		super(builder);
	}
	
	// ============================
	// == Inspection operations ===
	// ============================
	
	@Override public PbSort getSort() {
		// Same constant as Builder.getSort, so a record and its builder always report the same
		// sort.
		return SORT;
	}
	
	// ================================
	// == Object table containment ===
	// ================================
	
	@Override public boolean containedIn(CsObjectTable objectTable) {
		// Each table method checks its table argument first, so a null fails here with the
		// parameter name instead of inside the delegated call.
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is answered by the telucmaStacks() section of the table; the methods below
		// pass this record to that same section.
		return objectTable.telucmaStacks().contains(this);
	}
	
	@Override public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telucmaStacks().contains(this);
	}
	
	@Override public void addTo(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.telucmaStacks().add(this);
	}
	
	@Override public PbOptional<? extends CsObjectRecord<?>> replaceIn(
		CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder
	) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The old name is passed through so the section can swap the entry under it; the returned
		// optional is whatever that section's replace returns.
		return objectTableBuilder.telucmaStacks().replace(oldName, this);
	}
	
	@Override public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telucmaStacks().getReferencedObjects(this);
	}
	
	@Override public void addReferencingObjects(
		CsObjectTable objectTable, CsObjectTable.Builder builder
	) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Unlike getReferencingObjects, this adds into a builder the caller owns, so referrers of
		// several records can be collected into one table.
		objectTable.telucmaStacks().addReferencingObjects(this, builder);
	}
	
	@Override public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telucmaStacks().getReferencingObjects(this);
	}
	
	@Override public void traverse(
		CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
		HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor
	) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The caller's parent and visitedObjects set are handed on as they are, so one set can be
		// shared across a whole traversal.
		objectTable.telucmaStacks().traverse(this, parent, visitedObjects, visitor);
	}
	
	@Override public Builder newBuilder() {
		// Records have no setters, so a changed copy is made by editing this Builder and building
		// again.
		return Builder.copyOf(this);
	}
	
	// ==================
	// == Operations ===
	// ==================
	
	@Override protected PbStore storeConfig(
		boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant
	) {
		// Only includeDefaults reaches TelucmaOptions.store; includePrivateData and variant play
		// no part for this sort.
		return getConfig().store(includeDefaults);
	}
	
	// ===============
	// == Builders ===
	// ===============
	
	public final static class Builder
		extends CsObjectRecord.Builder<TelucmaOptions>
	{
		// == Static instantiation operations ===
		
		public static Builder newInstance(CsObjectRecordName name, TelucmaOptions config) {
			// All three constructors are private, so these static factories are the only way to
			// get a Builder.
			return new Builder(name, config);
		}
		
		public static Builder copyOf(TelucmaStack source) {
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
		
		private Builder(CsObjectRecordName name, TelucmaOptions config) {
			super(name, config);
		}
		
		private Builder(TelucmaStack source) {
			super(source);
		}
		
		private Builder(
			CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
		)
			throws PbRestorationException
		{
			// Passes this class's SORT together with the flags and store to the base builder,
			// which can throw PbRestorationException while reading them.
			super(name, TelucmaStack.SORT, enabled, disabledHere, fallback, store);
		}

		@Override public final PbSort getSort() {
			// Final so a builder can never report a sort other than that of the record it builds.
			return TelucmaStack.SORT;
		}
		
		// == Setters overriding, so that the return type is a more specialized subtype ===
		
		@Override public Builder setName(CsObjectRecordName name) {
			// Each override only casts the base setter's result to this Builder, so a chain of
			// setters can end in build() and yield a TelucmaStack without casts at the call site.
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
		
		@Override public Builder setConfig(TelucmaOptions config) {
			return (Builder) super.setConfig(config);
		}
		
		@Override public TelucmaStack build()
		{
			return new TelucmaStack(this);
		}
		
		// == Operations ===
		
		@Override protected TelucmaOptions restoreConfig(PbOptional<PbStore> store)
		{
			PbArguments.checkNotNull(store, "store");
			// A present configuration store is parsed by TelucmaOptions.restore; an absent one
			// yields the shared default instance.
			return store.isPresent()
				? TelucmaOptions.restore(store.get())
				: TelucmaOptions.getDefaultInstance();
		}
	}
}
