/*
 * Array-backed flavour of the list wrapper: the finished value holds an ImmutableList, while its
 * Builder collects elements in an ArrayList. Every Builder constructor creates a fresh ArrayList,
 * so a builder never edits the collection or list it was seeded from.
 */
package de.galberex.pb.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;

import java.util.ArrayList;
import java.util.Collection;

public abstract class PbBaseArrayList<E, B extends PbBaseArrayList.Builder<E, ?, B>, L extends PbBaseArrayList<E, B, L>> extends PbBaseList<E, ImmutableList<E>, B, L> {

    protected PbBaseArrayList(final ImmutableList<E> list) {
        super(list);
    }

    public static abstract class Builder<E, L extends PbBaseArrayList<E, ?, L>, B extends PbBaseArrayList.Builder<E, L, B>> extends PbBaseList.Builder<E, ArrayList<E>, L, B> {

        protected Builder() {
            super(new ArrayList<E>());
        }

        /**
         * The capacity only presizes the backing array and the builder still starts empty; a
         * negative value makes ArrayList throw IllegalArgumentException.
         */
        protected Builder(final int initialCapacity) {
            super(new ArrayList<E>(initialCapacity));
        }

        protected Builder(final Collection<? extends E> collection) {
            super(new ArrayList<E>(PbArguments.checkNotNull(collection, "collection")));
        }

        /**
         * Copies the source's immutable list into a new ArrayList, so edits through the builder
         * leave source unchanged.
         */
        protected Builder(final L source) {
            super(new ArrayList<E>(PbArguments.checkNotNull(source, "source").list));
        }

    }

}
