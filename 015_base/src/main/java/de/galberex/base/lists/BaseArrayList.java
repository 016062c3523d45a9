/*
 * Base for immutable lists that wrap a Guava ImmutableList and whose builders collect elements in
 * an ArrayList. The self-referencing type parameters let inherited methods return the concrete
 * list and builder types. The builder constructors differ only in how the ArrayList starts: empty,
 * presized, or filled from a collection or another list.
 */
package de.galberex.base.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.base.Arguments;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("javadoc")
public abstract class BaseArrayList<E, B extends BaseArrayList.Builder<E, ?, B>, L extends BaseArrayList<E, B, L>> extends BaseList<E, ImmutableList<E>, B, L> {

    public static abstract class Builder<E, L extends BaseArrayList<E, ?, L>, B extends BaseArrayList.Builder<E, L, B>> extends BaseList.Builder<E, ArrayList<E>, L, B> {

        protected Builder() {
            super(new ArrayList<>());
        }

        protected Builder(int initialCapacity) {
            super(new ArrayList<>(initialCapacity));
        }
        
        protected Builder(Collection<? extends E> collection) {
            super(new ArrayList<>(Arguments.checkNotNull(collection, "collection")));
        }
        
        protected Builder(L source) {
            // Copies the source's inner immutable list, so later edits to the builder never reach
            // the source.
            super(new ArrayList<>(Arguments.checkNotNull(source, "source").list));
        }
    }

    protected BaseArrayList(ImmutableList<E> list) {
        super(list);
    }

}
