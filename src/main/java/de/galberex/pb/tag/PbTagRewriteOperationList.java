/*
 * Holds an immutable, ordered sequence of tag rewrite operations and converts it to and from a
 * PbStore array and to JSON. Lists are made through the static factories or through the nested
 * Builder, which collects operations and produces the immutable list via copyOf, so an empty
 * result is the shared empty instance. Saving with store() and reading back with restore() keeps
 * list order, but restore drops any entry that fails to restore. Lookups by tag scan from the
 * front, so when tags repeat only the earliest operation is found or removed.
 */
package de.galberex.pb.tag;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Ordered list of tag rewrite operations; lookups by tag return the first operation with that tag.
 */
public final class PbTagRewriteOperationList
	extends PbBaseArrayList<PbTagRewriteOperation, PbTagRewriteOperationList.Builder, PbTagRewriteOperationList> {

    /**
     * One shared instance returned for every empty list made through copyOf or getEmptyInstance.
     */
    private final static PbTagRewriteOperationList EMPTY_INSTANCE = new PbTagRewriteOperationList(ImmutableList
	    .<PbTagRewriteOperation> of());

    public static PbTagRewriteOperationList getEmptyInstance() {
	return EMPTY_INSTANCE;
    }

    /**
     * A null collection is rejected; an empty one returns EMPTY_INSTANCE instead of allocating,
     * and otherwise the elements are copied into an ImmutableList in iteration order.
     */
    public static PbTagRewriteOperationList copyOf(Collection<PbTagRewriteOperation> collection) {
	PbArguments.checkNotNull(collection, "collection");
	if (collection.isEmpty()) {
	    return getEmptyInstance();
	}
	return new PbTagRewriteOperationList(ImmutableList.copyOf(collection));
    }

    /**
     * Goes through Builder.restore, so operations that fail to restore are skipped here as well.
     */
    public static PbTagRewriteOperationList restore(PbStore store) {
	return Builder.restore(store).build();
    }

    private PbTagRewriteOperationList(ImmutableList<PbTagRewriteOperation> list) {
	super(list);
    }

    public PbStore store() {
	// Each operation's own store is appended in list order, giving the array layout that
	// Builder.restore reads back.
	final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
	for (final PbTagRewriteOperation operation : this.list) {
	    storeBuilder.appendStore(operation.store());
	}
	return storeBuilder.build();
    }

    public JsonArray toJson() {
	final JsonArray.Builder jsonBuilder = JsonArray.Builder.newInstance();
	// JSON positions follow list order: the first operation goes to index 0, the second to 1, and
	// so on.
	int index = 0;
	for (final PbTagRewriteOperation operation : this.list) {
	    jsonBuilder.setObject(index++, operation.toJson());
	}
	return jsonBuilder.build();
    }

    /**
     * Stops at the first match, so with two operations tagged the same, the later one is never
     * returned.
     */
    public PbOptional<PbTagRewriteOperation> getByTag(PbTag tag) {
	PbArguments.checkNotNull(tag, "tag");
	for (final PbTagRewriteOperation op : this) {
	    if (op.getTag().equals(tag)) {
		return PbOptional.of(op);
	    }
	}
	return PbOptional.empty();
    }

    public boolean containsTag(PbTag tag) {
	PbArguments.checkNotNull(tag, "tag");
	for (final PbTagRewriteOperation operation : this.list) {
	    if (operation.getTag().equals(tag)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Gathers the tag of every operation, in list order, into a new PbTagSet.
     */
    public PbTagSet getTeltTags() {
	final PbTagSet.Builder setBuilder = PbTagSet.Builder.newInstance();
	for (final PbTagRewriteOperation operation : this.list) {
	    setBuilder.add(operation.getTag());
	}
	return setBuilder.build();
    }

    /**
     * Equal when sizes match and each operation here equals the first operation with the same tag
     * in the other list, so list order does not matter.
     */
    @Override
    public boolean equals(Object otherObj) {
	if (!(otherObj instanceof PbTagRewriteOperationList)) {
	    return false;
	}
	final PbTagRewriteOperationList other = (PbTagRewriteOperationList) otherObj;
	// Equal sizes are needed because the loop below only checks that each operation here has a
	// match in the other list, not the reverse.
	if (size() != other.size()) {
	    return false;
	}
	for (final PbTagRewriteOperation operation : this) {
	    final PbOptional<PbTagRewriteOperation> otherOperation = other.getByTag(operation.getTag());
	    if (otherOperation.isPresent() && otherOperation.get().equals(operation)) {
		continue;
	    }
	    return false;
	}
	return true;
    }

    @Override
    public PbTagRewriteOperation[] toArray() {
	// The array is sized to the list exactly, so toArray fills it and returns it.
	return this.list.toArray(new PbTagRewriteOperation[size()]);
    }

    @Override
    public String toString() {
	// The printed form is the store representation.
	return store().toString();
    }

    @Override
    protected PbTagRewriteOperationList copyOfImpl(List<PbTagRewriteOperation> list) {
	return new PbTagRewriteOperationList(ImmutableList.copyOf(list));
    }

    @Override
    protected PbTagRewriteOperationList.Builder copyToBuilderImpl(ImmutableList<PbTagRewriteOperation> list) {
	return new PbTagRewriteOperationList.Builder(list);
    }

    public final static class Builder
	    extends
	    PbBaseArrayList.Builder<PbTagRewriteOperation, PbTagRewriteOperationList, PbTagRewriteOperationList.Builder> {

	public static PbTagRewriteOperationList.Builder newInstance() {
	    return new PbTagRewriteOperationList.Builder();
	}

	public static PbTagRewriteOperationList.Builder newInstance(int initialCapacity) {
	    return new PbTagRewriteOperationList.Builder(initialCapacity);
	}

	public static PbTagRewriteOperationList.Builder copyOf(Collection<PbTagRewriteOperation> collection) {
	    return new PbTagRewriteOperationList.Builder(collection);
	}

	public static PbTagRewriteOperationList.Builder copyOf(PbTagRewriteOperationList source) {
	    return new PbTagRewriteOperationList.Builder(source);
	}

	/**
	 * Capacity is sized from the stored array length; the built list may be shorter because
	 * entries that fail to restore are dropped.
	 */
	public static PbTagRewriteOperationList.Builder restore(PbStore store) {
	    PbArguments.checkNotNull(store, "store");

	    // Sizing from store.length() avoids resizing when every entry restores.
	    final PbTagRewriteOperationList.Builder builder = newInstance(store.length());
	    for (final PbStore operationStore : store.stores()) {
		try {
		    builder.add(PbTagRewriteOperation.restore(operationStore));
		} catch (final PbRestorationException e) {
		    // operations that cannot be restored are skipped
		}
	    }
	    return builder;
	}

	/**
	 * Removes only the first operation with the given tag; further ones with the same tag stay. An
	 * unknown tag does nothing.
	 */
	public void removeByTag(PbTag tag) {
	    PbArguments.checkNotNull(tag, "tag");

	    PbOptional<PbTagRewriteOperation> operationToRemove = PbOptional.empty();
	    for (final PbTagRewriteOperation operation : this.list) {
		if (operation.getTag().equals(tag)) {
		    operationToRemove = PbOptional.of(operation);
		    break;
		}
	    }
	    // The operation is looked up first and then removed by value, which leaves operations with
	    // other tags in their current order.
	    if (operationToRemove.isPresent()) {
		remove(operationToRemove.get());
	    }
	}

	private Builder() {
	}

	private Builder(int initialCapacity) {
	    super(initialCapacity);
	}

	private Builder(Collection<PbTagRewriteOperation> collection) {
	    super(collection);
	}

	private Builder(PbTagRewriteOperationList source) {
	    super(source);
	}

	@Override
	public PbTagRewriteOperation[] toArray() {
	    return this.list.toArray(new PbTagRewriteOperation[size()]);
	}

	public PbStore store() {
	    // Builds an immutable list first, so the stored form is the same as that of the list this
	    // builder would produce.
	    return build().store();
	}

	@Override
	protected PbTagRewriteOperationList.Builder copyOfImpl(List<PbTagRewriteOperation> list) {
	    // Goes through Builder.copyOf, so the result is a new builder holding the given
	    // operations.
	    return copyOf(list);
	}

	/**
	 * An empty builder yields the shared empty instance through copyOf.
	 */
	@Override
	protected PbTagRewriteOperationList copyToListImpl(ArrayList<PbTagRewriteOperation> list) {
	    return PbTagRewriteOperationList.copyOf(list);
	}
    }

}
