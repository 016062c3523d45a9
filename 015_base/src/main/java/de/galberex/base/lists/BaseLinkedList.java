/*
 * Counterpart of the array-backed base: immutable lists over a Guava ImmutableList whose builders
 * collect elements in a LinkedList. The LinkedList starts empty, from a collection, or from
 * another list's contents.
 */
package de.galberex.base.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.base.Arguments;

import java.util.Collection;
import java.util.LinkedList;

@SuppressWarnings("javadoc")
public abstract class BaseLinkedList<E, B extends BaseLinkedList.Builder<E, ?, B>, L extends BaseLinkedList<E, B, L>> extends BaseList<E, ImmutableList<E>, B, L> {
    
    public static abstract class Builder<E, L extends BaseLinkedList<E, ?, L>, B extends BaseLinkedList.Builder<E, L, B>> extends BaseList.Builder<E, LinkedList<E>, L, B> {

        protected Builder() {
            super(new LinkedList<>());
        }
        
        protected Builder(Collection<E> collection) {
            super(new LinkedList<>(Arguments.checkNotNull(collection, "collection")));
        }
        
        protected Builder(L source) {
            // Takes the elements from the source's inner immutable list, and the new LinkedList is
            // independent of the source.
            super(new LinkedList<>(Arguments.checkNotNull(source, "source").list));
        }
    }

    protected BaseLinkedList(ImmutableList<E> list) {
        super(list);
    }
    
}
