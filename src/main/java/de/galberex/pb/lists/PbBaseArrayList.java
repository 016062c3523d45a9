/*
 * Fixes the immutable side of PbBaseList to a Guava ImmutableList and the builder side to a
 * java.util.ArrayList, and adds ArrayList's capacity controls to the builder.
 */
package de.galberex.pb.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;

import java.util.ArrayList;
import java.util.Collection;

public abstract class PbBaseArrayList<E, B extends PbBaseArrayList.Builder<E, ?, B>, L extends PbBaseArrayList<E, B, L>> extends
		PbBaseList<E, ImmutableList<E>, B, L> {

	protected PbBaseArrayList(ImmutableList<E> list) {
		super(list);
	}

	public static abstract class Builder<E, L extends PbBaseArrayList<E, ?, L>, B extends Builder<E, L, B>>
			extends PbBaseList.Builder<E, ArrayList<E>, L, B> {

		protected Builder() {
			super(new ArrayList<E>());
		}

		protected Builder(int initialCapacity) {
			super(new ArrayList<E>(initialCapacity));
		}

		/**
		 * Copies the collection or the source's elements into a new ArrayList, so later edits to
		 * the builder leave the source unchanged.
		 */
		protected Builder(Collection<? extends E> collection) {
			super(new ArrayList<E>(PbArguments.checkNotNull(collection, "collection")));
		}

		protected Builder(L source) {
			super(new ArrayList<>(PbArguments.checkNotNull(source, "source").list));
		}

		/**
		 * Changes capacity only, never the contents, and returns this builder for chaining.
		 */
		public final B ensureCapacity(int minCapacity) {
			list.ensureCapacity(minCapacity);
			return instance();
		}

		public final B trimToSize() {
			list.trimToSize();
			return instance();
		}
	}
}
