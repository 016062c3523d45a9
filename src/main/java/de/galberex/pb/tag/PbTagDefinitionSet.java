/*
 * Holds a sorted, immutable set of tag definitions and converts it to and from a PbStore, whose
 * "definitions" entry is an array with one sub-store per definition. Lookups by tag scan the set
 * in order and take the first definition whose tag matches, and equality is decided through that
 * lookup rather than by the set's own equals. The Builder collects definitions, restore fills one
 * from a store, and its copyOfImpl routes back through the sorted copyOf, so an empty builder
 * yields the shared empty instance.
 */
package de.galberex.pb.tag;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbTagDefinitionSet
	extends PbBaseTreeSet<PbTagDefinition, PbTagDefinitionSet.Builder, PbTagDefinitionSet> {

    /**
     * Addresses of the entries this class writes into and reads from a store.
     */
    private enum Stores implements PbStoreField {

	DEFINITIONS("definitions");

	@Override
	public PbStoreAddress getAddress() {
	    return this.address;
	}

	private final PbStoreAddress address;

	private Stores(String address) {
	    PbArguments.checkNotNull(address, "address");
	    this.address = PbStoreAddress.newInstance(address);
	}
    }

    /**
     * Returned for every empty copy, so empty sets from copyOf need no new object.
     */
    private static final PbTagDefinitionSet EMPTY_INSTANCE = new PbTagDefinitionSet(ImmutableSortedSet
	    .<PbTagDefinition> of());

    public static PbTagDefinitionSet getEmptyInstance() {
	return EMPTY_INSTANCE;
    }

    /**
     * Sorts by the definitions' natural ordering; elements equal under that ordering collapse to
     * one.
     */
    public static PbTagDefinitionSet copyOf(Collection<PbTagDefinition> collection) {
	PbArguments.checkNotNull(collection, "collection");
	if (collection.isEmpty()) {
	    return getEmptyInstance();
	}
	return new PbTagDefinitionSet(ImmutableSortedSet.copyOf(collection));
    }

    /**
     * Keeps the comparator of the given sorted set instead of natural ordering.
     */
    public static PbTagDefinitionSet copyOf(SortedSet<PbTagDefinition> collection) {
	PbArguments.checkNotNull(collection, "collection");
	if (collection.isEmpty()) {
	    return getEmptyInstance();
	}
	return new PbTagDefinitionSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    public static PbTagDefinitionSet restore(PbStore store) {
	return Builder.restore(store).build();
    }

    private PbTagDefinitionSet(ImmutableSortedSet<PbTagDefinition> set) {
	super(set);
    }

    /**
     * Writes each definition's store into an array store in sort order, then places that array
     * under the "definitions" address of a new store.
     */
    public PbStore store() {
	final PbStore.Builder subStoreBuilder = PbStore.Builder.newArrayInstance();
	for (final PbTagDefinition tag : this.set) {
	    subStoreBuilder.appendStore(tag.store());
	}
	final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
	storeBuilder.setStore(Stores.DEFINITIONS.getAddress(), subStoreBuilder.build());
	return storeBuilder.build();
    }

    public boolean contains(PbOptional<PbTagDefinition> tagDefinition) {
	if (!tagDefinition.isPresent()) {
	    return false;
	}
	return contains(tagDefinition.get());
    }

    /**
     * Compares by tag only, so a definition counts as contained when this set has the same tag
     * with, for instance, a different color.
     */
    public boolean containsAllTagDefinitions(PbTagDefinitionSet other) {
	PbArguments.checkNotNull(other, "other");
	for (final PbTagDefinition tagDefinition : other) {
	    if (!containsTag(tagDefinition.getTag())) {
		return false;
	    }
	}
	return true;
    }

    public boolean containsTag(PbTag tag) {
	PbArguments.checkNotNull(tag, "tag");
	for (final PbTagDefinition tagDefinition : this) {
	    if (tag.equals(tagDefinition.getTag())) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns the color of the first definition with that tag; an unknown tag gives empty, as does
     * that definition's own empty color.
     */
    public PbOptional<PbTagColor> getColor(PbTag tag) {
	for (final PbTagDefinition tagDefinition : this) {
	    if (tagDefinition.getTag().equals(tag)) {
		return tagDefinition.getColor();
	    }
	}
	return PbOptional.empty();
    }

    public PbOptional<PbTagDefinition> get(PbTag tag) {
	for (final PbTagDefinition tagDefinition : this) {
	    if (tagDefinition.getTag().equals(tag)) {
		return PbOptional.of(tagDefinition);
	    }
	}
	return PbOptional.empty();
    }

    /**
     * Equal sizes plus a tag-by-tag match of whole definitions decide equality; each step goes
     * through get on the other set, a linear scan.
     */
    @Override
    public boolean equals(Object other) {
	if (!(other instanceof PbTagDefinitionSet)) {
	    return false;
	}
	PbTagDefinitionSet otherSet = (PbTagDefinitionSet) other;
	if (this.size() != otherSet.size()) {
	    return false;
	}
	for (final PbTagDefinition tagDefinition : this.set) {
	    final PbOptional<PbTagDefinition> otherTagDefinition = otherSet.get(tagDefinition.getTag());
	    if (!otherTagDefinition.isPresent()) {
		return false;
	    }
	    if (!otherTagDefinition.get().equals(tagDefinition)) {
		return false;
	    }
	}
	return true;
    }

    @Override
    public PbTagDefinition[] toArray() {
	// An array sized to the set lets toArray fill it without allocating another.
	return this.set.toArray(new PbTagDefinition[size()]);
    }

    @Override
    public String toString() {
	return store().toString();
    }

    @Override
    protected PbTagDefinitionSet copyOfImpl(ImmutableSortedSet<PbTagDefinition> set) {
	return new PbTagDefinitionSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedSet<PbTagDefinition> set) {
	return new Builder(set);
    }

    public final static class Builder
	    extends PbBaseTreeSet.Builder<PbTagDefinition, PbTagDefinitionSet, PbTagDefinitionSet.Builder> {

	public static PbTagDefinitionSet.Builder newInstance() {
	    return new PbTagDefinitionSet.Builder();
	}

	public static PbTagDefinitionSet.Builder copyOf(Collection<PbTagDefinition> collection) {
	    return new PbTagDefinitionSet.Builder(collection);
	}

	public static PbTagDefinitionSet.Builder copyOf(PbTagDefinitionSet source) {
	    return new PbTagDefinitionSet.Builder(source);
	}

	public static PbTagDefinitionSet.Builder restore(PbStore store) {
	    PbArguments.checkNotNull(store, "store");

	    final PbTagDefinitionSet.Builder builder = newInstance();
	    // A store with no "definitions" entry falls back to the empty store and so gives an empty
	    // builder.
	    for (final PbStore subStore : store.getStore(Stores.DEFINITIONS.getAddress()).orElse(
		    PbStore.getEmptyInstance()).stores()) {
		builder.add(PbTagDefinition.restore(subStore));
	    }
	    return builder;
	}

	private Builder() {
	}

	private Builder(Collection<PbTagDefinition> collection) {
	    super(collection);
	}

	private Builder(SortedSet<PbTagDefinition> source) {
	    super(source);
	}

	private Builder(PbTagDefinitionSet source) {
	    super(source);
	}

	public boolean containsAllTagDefinitions(PbTagDefinitionSet other) {
	    PbArguments.checkNotNull(other, "other");
	    for (final PbTagDefinition tagDefinition : other) {
		if (!containsTag(tagDefinition.getTag())) {
		    return false;
		}
	    }
	    return true;
	}

	/**
	 * Adds only definitions whose tag is not yet present, so existing definitions win over the
	 * other set's ones with the same tag.
	 */
	public boolean addAllTagDefinitions(PbTagDefinitionSet other) {
	    PbArguments.checkNotNull(other, "other");
	    for (final PbTagDefinition tagDefinition : other) {
		if (!containsTag(tagDefinition.getTag())) {
		    add(tagDefinition);
		}
	    }
	    return true;
	}

	public boolean containsTag(PbTag tag) {
	    PbArguments.checkNotNull(tag, "tag");
	    for (final PbTagDefinition tagDefinition : this) {
		if (tag.equals(tagDefinition.getTag())) {
		    return true;
		}
	    }
	    return false;
	}

	public PbStore store() {
	    return build().store();
	}

	@Override
	public PbTagDefinition[] toArray() {
	    return this.set.toArray(new PbTagDefinition[size()]);
	}

	@Override
	protected PbTagDefinitionSet copyOfImpl(TreeSet<PbTagDefinition> set) {
	    return PbTagDefinitionSet.copyOf(set);
	}
    }
}
