/*
 * Linked-list flavour of the list wrapper: the finished value holds an ImmutableList, while its
 * Builder collects elements in a LinkedList. Each constructor copies into a new LinkedList, so
 * seeds are never shared.
 */
package de.galberex.pb.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;

import java.util.Collection;
import java.util.LinkedList;

public abstract class PbBaseLinkedList<E, B extends PbBaseLinkedList.Builder<E, ?, B>, L extends PbBaseLinkedList<E, B, L>> extends PbBaseList<E, ImmutableList<E>, B, L> {

    protected PbBaseLinkedList(final ImmutableList<E> list) {
        super(list);
    }

    public static abstract class Builder<E, L extends PbBaseLinkedList<E, ?, L>, B extends PbBaseLinkedList.Builder<E, L, B>> extends PbBaseList.Builder<E, LinkedList<E>, L, B> {

        protected Builder() {
            super(new LinkedList<E>());
        }

        protected Builder(final Collection<E> collection) {
            super(new LinkedList<E>(PbArguments.checkNotNull(collection, "collection")));
        }

        /**
         * Reads the source's inner immutable list and copies it, so builder edits never reach
         * source.
         */
        protected Builder(final L source) {
            super(new LinkedList<E>(PbArguments.checkNotNull(source, "source").list));
        }

    }

}
