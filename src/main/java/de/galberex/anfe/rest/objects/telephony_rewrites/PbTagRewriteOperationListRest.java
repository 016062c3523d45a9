/*
 * Holds an ordered list of REST tag rewrite operations and converts it in both directions. JSON
 * arrays and PbTagRewriteOperationList values are read through the nested Builder and turned into
 * a list by build. toJson and toPbTagRewriteOperationList walk the elements in order and convert
 * each one. Lookups by tag scan from the start of the list and stop at the first operation whose
 * tag matches. Equality pairs operations by tag rather than by position.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.pb.tag.PbTag;
import de.galberex.pb.tag.PbTagRewriteOperation;
import de.galberex.pb.tag.PbTagRewriteOperationList;
import de.galberex.pb.tag.PbTagSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Immutable list of tag rewrite operations in the REST form, convertible to and from JSON arrays
 * and PbTagRewriteOperationList.
 */
public final class PbTagRewriteOperationListRest extends PbBaseArrayList<PbTagRewriteOperationRest,
            PbTagRewriteOperationListRest.Builder,
            PbTagRewriteOperationListRest> {
    /**
     * Shared empty list; copyOf returns it for every empty input, so empty lists need not be
     * allocated again.
     */
    private static final PbTagRewriteOperationListRest EMPTY_INSTANCE =
            new PbTagRewriteOperationListRest(ImmutableList.<PbTagRewriteOperationRest> of());

    /**
     * Returns the same shared object on every call; PbTagRewriteRest builders start from it as
     * their default operation list.
     */
    public static PbTagRewriteOperationListRest getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null json is refused by the builder's check, and entries that cannot be restored are
     * dropped rather than failing the call.
     */
    public static PbTagRewriteOperationListRest fromJson(final JsonArray json) {
        return PbTagRewriteOperationListRest.Builder.fromJson(json).build();
    }

    /**
     * Converts the operations in the iteration order of the given list, so the result keeps that
     * order; a null argument is refused by the builder.
     */
    public static PbTagRewriteOperationListRest fromPbTagRewriteOperationList(final PbTagRewriteOperationList pbTagRewriteOperationList) {
        return PbTagRewriteOperationListRest.Builder.fromPbTagRewriteOperationList(pbTagRewriteOperationList).build();
    }

    /**
     * Copies the elements, so later changes to the collection do not affect the result. Null
     * elements are refused by ImmutableList.copyOf.
     */
    public static PbTagRewriteOperationListRest copyOf(final Collection<PbTagRewriteOperationRest> collection) {
        // Null is refused before isEmpty is called, which would otherwise fail with a
        // NullPointerException.
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new PbTagRewriteOperationListRest(ImmutableList.copyOf(collection));
    }

    private PbTagRewriteOperationListRest(final ImmutableList<PbTagRewriteOperationRest> list) {
        // The base class holds the list that toArray, containsTag and getTeltTags read directly as
        // this.list.
        super(list);
    }

    @Override
    public PbTagRewriteOperationRest[] toArray() {
        // The array is sized to exactly size() elements, so toArray fills it in place; it is
        // created anew on each call, so changing it leaves this list unchanged.
        return this.list.toArray(new PbTagRewriteOperationRest[size()]);
    }

    /**
     * Writes the operations as JSON objects at indices 0, 1, 2, ... in list order.
     */
    public JsonArray toJson() {
        final JsonArray.Builder jsonBuilder = JsonArray.Builder.newInstance();
        int index = 0;
        for (final PbTagRewriteOperationRest operation : this) {
            // index++ yields the position before incrementing, so the first operation goes to
            // index 0; an empty list gives an empty array.
            jsonBuilder.setObject(index++, operation.toJson());
        }
        return jsonBuilder.build();
    }

    public PbTagRewriteOperationList toPbTagRewriteOperationList() {
        final PbTagRewriteOperationList.Builder builder = PbTagRewriteOperationList.Builder.newInstance();
        for (final PbTagRewriteOperationRest operation : this) {
            // Each REST operation is converted together with its mapped core type, and list order
            // is kept.
            builder.add(operation.toPbTagRewriteOperation());
        }
        return builder.build();
    }

    /**
     * Linear scan; when several operations share a tag, only the first one in list order is
     * returned.
     */
    @SuppressWarnings("javadoc")
    public PbOptional<PbTagRewriteOperationRest> getByTag(final PbTag tag) {
        PbArguments.checkNotNull(tag, "tag");
        for (final PbTagRewriteOperationRest op : this) {
            if (op.getTag().equals(tag)) {
                return PbOptional.of(op);
            }
        }
        return PbOptional.empty();
    }

    /**
     * Same scan as getByTag, but it only reports whether any operation carries an equal tag.
     */
    @SuppressWarnings("javadoc")
    public boolean containsTag(final PbTag tag) {
        PbArguments.checkNotNull(tag, "tag");
        for (final PbTagRewriteOperationRest operation : this.list) {
            if (operation.getTag().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the tag of every operation, in list order, into a PbTagSet; the operation types are
     * not part of the result.
     */
    @SuppressWarnings("javadoc")
    public PbTagSet getTeltTags() {
        final PbTagSet.Builder setBuilder = PbTagSet.Builder.newInstance();
        for (final PbTagRewriteOperationRest operation : this.list) {
            setBuilder.add(operation.getTag());
        }
        return setBuilder.build();
    }

    @Override
    public boolean equals(final Object otherObj) {
        // A null argument fails the instanceof test and gives false.
        if (!(otherObj instanceof PbTagRewriteOperationListRest)) {
            return false;
        }
        final PbTagRewriteOperationListRest other = (PbTagRewriteOperationListRest) otherObj;
        // Equal sizes are required because the loop below only checks that every operation here
        // has a match in the other list, not the reverse.
        if (size() != other.size()) {
            return false;
        }
        // Operations are paired by tag, not by position, so [A, B] equals [B, A]. Example:
        // this=[tag x, SET] and other=[tag x, DELETE] finds x in other, but the types differ, so
        // the result is false.
        for (final PbTagRewriteOperationRest operation : this) {
            final PbOptional<PbTagRewriteOperationRest> otherOperation = other.getByTag(operation.getTag());
            if (!otherOperation.isPresent() || !otherOperation.get().equals(operation)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the JSON text, so the type shows up under its REST name, such as "add".
        return toJson().toString();
    }

    @Override
    protected PbTagRewriteOperationListRest copyOfImpl(final List<PbTagRewriteOperationRest> list) {
        // Unlike the public copyOf, this always allocates a new list, even for an empty input;
        // null elements are refused by ImmutableList.copyOf.
        return new PbTagRewriteOperationListRest(ImmutableList.copyOf(list));
    }

    @Override
    protected PbTagRewriteOperationListRest.Builder copyToBuilderImpl(final ImmutableList<PbTagRewriteOperationRest> list) {
        // The immutable list is passed to the Builder constructor that takes a Collection, so the
        // builder starts with the same operations in the same order.
        return new PbTagRewriteOperationListRest.Builder(list);
    }

    /**
     * Mutable counterpart that collects operations before build. All constructors are private, so
     * the static newInstance, copyOf and from-methods are the only entry points.
     */
    @SuppressWarnings("javadoc")
    public static final class Builder extends PbBaseArrayList.Builder<PbTagRewriteOperationRest,
                PbTagRewriteOperationListRest,
                PbTagRewriteOperationListRest.Builder> {
        public static PbTagRewriteOperationListRest.Builder newInstance() {
            return new PbTagRewriteOperationListRest.Builder();
        }

        public static PbTagRewriteOperationListRest.Builder newInstance(final int initialCapacity) {
            return new PbTagRewriteOperationListRest.Builder(initialCapacity);
        }

        public static PbTagRewriteOperationListRest.Builder copyOf(final Collection<PbTagRewriteOperationRest> collection) {
            return new PbTagRewriteOperationListRest.Builder(collection);
        }

        public static PbTagRewriteOperationListRest.Builder copyOf(final PbTagRewriteOperationListRest source) {
            return new PbTagRewriteOperationListRest.Builder(source);
        }

        /**
         * Builds a list from a JSON array. Entries that are not objects, or that fail to restore,
         * are skipped silently, so the result can be shorter than the array. For example, 3
         * entries with one untagged object give 2 operations.
         */
        public static PbTagRewriteOperationListRest.Builder fromJson(final JsonArray json) {
            // Null is refused before json.size() is read.
            PbArguments.checkNotNull(json, "json");
            // The capacity is only a hint; skipped entries leave it unused.
            final PbTagRewriteOperationListRest.Builder builder = PbTagRewriteOperationListRest.Builder.newInstance(json.size());
            for (int i = 0; i < json.size(); i++) {
                final PbOptional<JsonObject> operation = json.getObject(i);
                if (operation.isPresent()) {
                    // A PbRestorationException from one entry is caught inside the loop, so the
                    // later entries are still read.
                    try {
                        builder.add(PbTagRewriteOperationRest.fromJson(operation.get()));
                    } catch (final PbRestorationException e) {
                        // invalid operation -> ignore
                    }
                }
            }
            return builder;
        }

        public static PbTagRewriteOperationListRest.Builder fromPbTagRewriteOperationList(final PbTagRewriteOperationList pbTagRewriteOperationList) {
            PbArguments.checkNotNull(pbTagRewriteOperationList, "pbTagRewriteOperationList");
            // No capacity hint is given here, and unlike fromJson nothing is caught: an operation
            // type with no REST mapping makes the conversion throw UnimplementedEnumError, which
            // ends the whole call.
            final PbTagRewriteOperationListRest.Builder builder = PbTagRewriteOperationListRest.Builder.newInstance();
            for (final PbTagRewriteOperation pbTagRewriteOperation : pbTagRewriteOperationList) {
                builder.add(PbTagRewriteOperationRest.fromPbTagRewriteOperation(pbTagRewriteOperation));
            }
            return builder;
        }

        @Override
        public PbTagRewriteOperationRest[] toArray() {
            return this.list.toArray(new PbTagRewriteOperationRest[size()]);
        }

        @Override
        protected PbTagRewriteOperationListRest.Builder copyOfImpl(final List<PbTagRewriteOperationRest> list) {
            // Delegates to the Collection overload of copyOf, which wraps the given list in a new
            // builder.
            return copyOf(list);
        }

        @Override
        protected PbTagRewriteOperationListRest copyToListImpl(final ArrayList<PbTagRewriteOperationRest> list) {
            // Goes through the outer copyOf, so an empty builder yields the shared empty instance
            // and a non-empty one yields an immutable copy.
            return PbTagRewriteOperationListRest.copyOf(list);
        }

        @SuppressWarnings("javadoc")
        public void removeByTag(final PbTag tag) {
            PbArguments.checkNotNull(tag, "tag");
            // The match is found first and removed only after the loop, so the list is not changed
            // while it is being iterated.
            PbOptional<PbTagRewriteOperationRest> operationToRemove = PbOptional.empty();
            for (final PbTagRewriteOperationRest operation : this.list) {
                if (operation.getTag().equals(tag)) {
                    operationToRemove = PbOptional.of(operation);
                    break;
                }
            }
            if (operationToRemove.isPresent()) {
                // Only the first operation with the tag is removed; any later ones with the same
                // tag stay in the builder.
                remove(operationToRemove.get());
            }
        }

        /**
         * The private constructors force callers through newInstance, copyOf or the from-methods.
         */
        private Builder() {
            // empty
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<PbTagRewriteOperationRest> collection) {
            super(collection);
        }

        private Builder(final PbTagRewriteOperationListRest source) {
            super(source);
        }
    }
}
