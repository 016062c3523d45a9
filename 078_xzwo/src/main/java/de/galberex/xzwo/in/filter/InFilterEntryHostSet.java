/*
 * Immutable sorted set of InFilterEntryHost values with a mutable Builder for building one step by
 * step. Factory methods null-check their arguments and then wrap a Guava ImmutableSortedSet, so
 * the elements follow the hosts' case-sensitive natural ordering and duplicates collapse into one.
 * store() writes each host under an index address in sorted order. restore() reads values back
 * through the Builder and drops any that fail InFilterEntryHost.isOk. The copyOfImpl and
 * copyToBuilderImpl overrides let the base class create new instances of this concrete type.
 */
package de.galberex.xzwo.in.filter;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.val;

public final class InFilterEntryHostSet
	extends PbBaseTreeSet<InFilterEntryHost, InFilterEntryHostSet.Builder, InFilterEntryHostSet> {
	
	// -------------------------
	// Construction
	// -------------------------
	
	public static InFilterEntryHostSet getEmptyInstance() {
		// One shared instance serves every request for an empty set, so no empty wrapper is
		// allocated per call.
		return EMPTY_INSTANCE;
	}

	public static InFilterEntryHostSet of(InFilterEntryHost e0) {
		// Each argument is null-checked under its own parameter name before Guava sees it, so the
		// error names the bad argument; equal hosts merge, e.g. of(a, a) has size 1.
		PbArguments.checkNotNull(e0, "e0");
		
		return new InFilterEntryHostSet(ImmutableSortedSet.of(e0));
	}

	public static InFilterEntryHostSet of(InFilterEntryHost e0, InFilterEntryHost e1) {
		PbArguments.checkNotNull(e0, "e0");
		PbArguments.checkNotNull(e1, "e1");
		
		return new InFilterEntryHostSet(ImmutableSortedSet.of(e0, e1));
	}

	public static InFilterEntryHostSet of(InFilterEntryHost e0, InFilterEntryHost e1, InFilterEntryHost e2) {
		PbArguments.checkNotNull(e0, "e0");
		PbArguments.checkNotNull(e1, "e1");
		PbArguments.checkNotNull(e2, "e2");
		
		return new InFilterEntryHostSet(ImmutableSortedSet.of(e0, e1, e2));
	}

	public static InFilterEntryHostSet of(
	   InFilterEntryHost e0, InFilterEntryHost e1, InFilterEntryHost e2, InFilterEntryHost e3) {
		PbArguments.checkNotNull(e0, "e0");
		PbArguments.checkNotNull(e1, "e1");
		PbArguments.checkNotNull(e2, "e2");
		PbArguments.checkNotNull(e3, "e3");
		
		return new InFilterEntryHostSet(ImmutableSortedSet.of(e0, e1, e2, e3));
	}

	public static InFilterEntryHostSet of(
	   InFilterEntryHost e0, InFilterEntryHost e1, InFilterEntryHost e2, InFilterEntryHost e3,
	   InFilterEntryHost e4) {
		PbArguments.checkNotNull(e0, "e0");
		PbArguments.checkNotNull(e1, "e1");
		PbArguments.checkNotNull(e2, "e2");
		PbArguments.checkNotNull(e3, "e3");
		PbArguments.checkNotNull(e4, "e4");
		
		return new InFilterEntryHostSet(ImmutableSortedSet.of(e0, e1, e2, e3, e4));
	}

	public static InFilterEntryHostSet of(PbOptional<InFilterEntryHost> e0) {
		PbArguments.checkNotNull(e0, "e0");
		
		// The count of present values is not known up front, so they go through the Builder
		// instead of ImmutableSortedSet.of; absent optionals are skipped, and with every argument
		// absent the result has no elements.
		InFilterEntryHostSet.Builder builder = InFilterEntryHostSet.Builder.newInstance();
		if (e0.isPresent()) {
			builder.add(e0.get());
		}
		
		return builder.build();
	}

	public static InFilterEntryHostSet of(PbOptional<InFilterEntryHost> e0, PbOptional<InFilterEntryHost> e1) {
		PbArguments.checkNotNull(e0, "e0");
		PbArguments.checkNotNull(e1, "e1");
		
		InFilterEntryHostSet.Builder builder = InFilterEntryHostSet.Builder.newInstance();
		// For example, present(a) with absent gives {a}, and present(a) twice also gives {a}
		// because the set drops the duplicate.
		if (e0.isPresent()) {
			builder.add(e0.get());
		}
		if (e1.isPresent()) {
			builder.add(e1.get());
		}
		
		return builder.build();
	}

	public static InFilterEntryHostSet of(
	   PbOptional<InFilterEntryHost> e0, PbOptional<InFilterEntryHost> e1, PbOptional<InFilterEntryHost> e2) {
		PbArguments.checkNotNull(e0, "e0");
		PbArguments.checkNotNull(e1, "e1");
		PbArguments.checkNotNull(e2, "e2");
		
		InFilterEntryHostSet.Builder builder = InFilterEntryHostSet.Builder.newInstance();
		if (e0.isPresent()) {
			builder.add(e0.get());
		}
		if (e1.isPresent()) {
			builder.add(e1.get());
		}
		if (e2.isPresent()) {
			builder.add(e2.get());
		}
		
		return builder.build();
	}

	public static InFilterEntryHostSet of(
	   PbOptional<InFilterEntryHost> e0, PbOptional<InFilterEntryHost> e1, PbOptional<InFilterEntryHost> e2,
	   PbOptional<InFilterEntryHost> e3) {
		PbArguments.checkNotNull(e0, "e0");
		PbArguments.checkNotNull(e1, "e1");
		PbArguments.checkNotNull(e2, "e2");
		PbArguments.checkNotNull(e3, "e3");
		
		InFilterEntryHostSet.Builder builder = InFilterEntryHostSet.Builder.newInstance();
		if (e0.isPresent()) {
			builder.add(e0.get());
		}
		if (e1.isPresent()) {
			builder.add(e1.get());
		}
		if (e2.isPresent()) {
			builder.add(e2.get());
		}
		if (e3.isPresent()) {
			builder.add(e3.get());
		}
		
		return builder.build();
	}

	public static InFilterEntryHostSet of(
	   PbOptional<InFilterEntryHost> e0, PbOptional<InFilterEntryHost> e1, PbOptional<InFilterEntryHost> e2,
	   PbOptional<InFilterEntryHost> e3, PbOptional<InFilterEntryHost> e4) {
		PbArguments.checkNotNull(e0, "e0");
		PbArguments.checkNotNull(e1, "e1");
		PbArguments.checkNotNull(e2, "e2");
		PbArguments.checkNotNull(e3, "e3");
		PbArguments.checkNotNull(e4, "e4");
		
		InFilterEntryHostSet.Builder builder = InFilterEntryHostSet.Builder.newInstance();
		if (e0.isPresent()) {
			builder.add(e0.get());
		}
		if (e1.isPresent()) {
			builder.add(e1.get());
		}
		if (e2.isPresent()) {
			builder.add(e2.get());
		}
		if (e3.isPresent()) {
			builder.add(e3.get());
		}
		if (e4.isPresent()) {
			builder.add(e4.get());
		}
		
		return builder.build();
	}

	public static InFilterEntryHostSet copyOf(Collection<InFilterEntryHost> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		// Empty input returns the shared empty instance; otherwise ImmutableSortedSet.copyOf sorts
		// by natural ordering and drops duplicates.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new InFilterEntryHostSet(ImmutableSortedSet.copyOf(collection));
		}
	}

	public static InFilterEntryHostSet copyOf(SortedSet<InFilterEntryHost> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		// copyOfSorted keeps the source's comparator, so a SortedSet with a custom comparator
		// keeps that order instead of natural ordering; Java picks this overload for any SortedSet
		// argument, TreeSet included.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new InFilterEntryHostSet(ImmutableSortedSet.copyOfSorted(collection));
		}
	}

	public static InFilterEntryHostSet restore(PbStore store) {
		// Restoring goes through the Builder so invalid stored values are filtered out before the
		// immutable set is built.
		return Builder.restore(store).build();
	}
	
	// -------------------------
	// Alias
	// -------------------------
	
	public PbStore store() {
		val storeBuilder = PbStore.Builder.newInstance();
		
		// The index counts positions in sorted iteration order, so for two hosts "a.example" and
		// "b.example" the addresses are fromIndex(0, 2) and fromIndex(1, 2).
		val toIter = set.iterator();
		for (int index = 0; toIter.hasNext(); ++index) {
			val value = toIter.next();
			
			storeBuilder.setValue(PbStoreAddress.fromIndex(index, size()), value);
		}
		
		return storeBuilder.build();
	}

	@Override
	public InFilterEntryHost[] toArray() {
		// The array is sized to the set, so toArray fills it directly.
		return set.toArray(new InFilterEntryHost[size()]);
	}

	@Override
	public String toString() {
		// The text form is the store form, so hosts appear in the same order store() writes them.
		return store().toString();
	}

	// -------------------------
	// Builder
	// -------------------------

	public static final class Builder
		extends PbBaseTreeSet.Builder<InFilterEntryHost, InFilterEntryHostSet, InFilterEntryHostSet.Builder> {
		
		// -------------------------
		// Construction
		// -------------------------
		
		public static InFilterEntryHostSet.Builder newInstance() {
			return new InFilterEntryHostSet.Builder();
		}
		
		public static InFilterEntryHostSet.Builder copyOf(Collection<InFilterEntryHost> collection) {
			return new InFilterEntryHostSet.Builder(collection);
		}
		
		public static InFilterEntryHostSet.Builder copyOf(SortedSet<InFilterEntryHost> source) {
			return new InFilterEntryHostSet.Builder(source);
		}
		
		public static InFilterEntryHostSet.Builder copyOf(InFilterEntryHostSet source) {
			return new InFilterEntryHostSet.Builder(source);
		}
		
		public static InFilterEntryHostSet.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			val result = newInstance();
			
			// Values are taken in store order; each one passing InFilterEntryHost.isOk is wrapped
			// and added, the rest are skipped silently, so a store holding only invalid values
			// yields an empty builder.
			for (val value : store.values()) {
				if (InFilterEntryHost.isOk(value)) {
					result.add(InFilterEntryHost.newInstance(value));
				}
			}
			
			return result;
		}
		
		public PbStore store() {
			// Builds an immutable snapshot first, so builder and set share one serialization path.
			return build().store();
		}

		@Override
		public InFilterEntryHost[] toArray() {
			return set.toArray(new InFilterEntryHost[size()]);
		}

		@Override
		protected InFilterEntryHostSet copyOfImpl(TreeSet<InFilterEntryHost> set) {
			// The base builder passes its TreeSet here; overload resolution picks
			// copyOf(SortedSet), so the tree's comparator carries over and an empty tree gives the
			// shared empty instance.
			return InFilterEntryHostSet.copyOf(set);
		}
		
		// -------------------------
		// Internals
		// -------------------------
		
		private Builder() {
		}
		
		private Builder(Collection<InFilterEntryHost> collection) {
			super(collection);
		}
		
		private Builder(SortedSet<InFilterEntryHost> source) {
			super(source);
		}
		
		private Builder(InFilterEntryHostSet source) {
			super(source);
		}
	}
	
	// -------------------------
	// Internals
	// -------------------------
	
	private static final InFilterEntryHostSet EMPTY_INSTANCE = new InFilterEntryHostSet(ImmutableSortedSet.of());
	
	private InFilterEntryHostSet(ImmutableSortedSet<InFilterEntryHost> set) {
		super(set);
	}
	
	@Override
	protected InFilterEntryHostSet copyOfImpl(ImmutableSortedSet<InFilterEntryHost> set) {
		// Hands the already immutable set straight to the constructor.
		return new InFilterEntryHostSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedSet<InFilterEntryHost> set) {
		// An ImmutableSortedSet is a SortedSet, so this calls the Builder(SortedSet) constructor,
		// not the Collection one.
		return new Builder(set);
	}
}
