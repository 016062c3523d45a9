/*
 * Pairs a Guava ImmutableList with a builder backed by a java.util.LinkedList, which adds removal
 * from the head of the list.
 */
package de.galberex.pb.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;

import java.util.Collection;
import java.util.LinkedList;

public abstract class PbBaseLinkedList<E, B extends PbBaseLinkedList.Builder<E, ?, B>, L extends PbBaseLinkedList<E, B, L>> extends
		PbBaseList<E, ImmutableList<E>, B, L> {

	protected PbBaseLinkedList(ImmutableList<E> list) {
		super(list);
	}

	public static abstract class Builder<E, L extends PbBaseLinkedList<E, ?, L>, B extends Builder<E, L, B>>
			extends PbBaseList.Builder<E, LinkedList<E>, L, B> {

		protected Builder() {
			super(new LinkedList<E>());
		}

		/**
		 * Removes and returns the first element, or null when the builder is empty.
		 */
		public E poll() {
			return list.poll();
		}

		/**
		 * Copies the elements into a new LinkedList, so the builder shares no storage with the
		 * source.
		 */
		protected Builder(Collection<E> collection) {
			super(new LinkedList<E>(PbArguments.checkNotNull(collection, "collection")));
		}

		protected Builder(L source) {
			super(new LinkedList<>(PbArguments.checkNotNull(source, "source").list));
		}
	}
}
