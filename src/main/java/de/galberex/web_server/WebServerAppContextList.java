/*
 * Keeps an ordered list of WebServerAppContext values in a Guava ImmutableList, with a Builder
 * over an ArrayList that offers the usual list operations and rejects null arguments. store writes
 * an array-shaped PbStore with one nested store per context, in list order. restore walks
 * store.stores() and rebuilds each entry through WebServerAppContext.restore, so the order
 * survives the round trip. Every path to a new list goes through copyOf, so an empty result is
 * always the shared EMPTY_INSTANCE. The hash is cached after the first call, and Builder equality,
 * hashing and text all delegate to a freshly built list.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class WebServerAppContextList implements Iterable<WebServerAppContext> {
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<? extends WebServerAppContext> contexts) {
			return new Builder(contexts);
		}

		public static Builder copyOf(WebServerAppContextList source) {
			return new Builder(source);
		}

		/**
		 * store.length() only sizes the ArrayList up front; the entries actually added are the
		 * ones that store.stores() yields.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance(store.length());
			for (PbStore contextStore : store.stores()) {
				builder.add(WebServerAppContext.restore(contextStore));
			}

			return builder;
		}

		private final List<WebServerAppContext> contexts;

		private Builder() {
			contexts = new ArrayList<>();
		}

		private Builder(int initialCapacity) {
			contexts = new ArrayList<>(initialCapacity);
		}

		/**
		 * The ArrayList copy constructor detaches the builder from the passed collection, so later
		 * changes to that collection do not reach it.
		 */
		private Builder(Collection<? extends WebServerAppContext> contexts) {
			PbArguments.checkNotNull(contexts, "contexts");
			this.contexts = new ArrayList<>(contexts);
		}

		private Builder(WebServerAppContextList source) {
			PbArguments.checkNotNull(source, "source");
			contexts = new ArrayList<>(source.contexts);
		}

		public int size() {
			return contexts.size();
		}

		public boolean isEmpty() {
			return contexts.isEmpty();
		}

		public boolean contains(WebServerAppContext context) {
			PbArguments.checkNotNull(context, "context");
			return contexts.contains(context);
		}

		public boolean containsAll(WebServerAppContextList list) {
			PbArguments.checkNotNull(list, "list");
			return contexts.containsAll(list.contexts);
		}

		public boolean add(WebServerAppContext context) {
			PbArguments.checkNotNull(context, "context");
			return contexts.add(context);
		}

		public void add(int index, WebServerAppContext context) {
			PbArguments.checkNotNull(context, "context");
			contexts.add(index, context);
		}

		public boolean addAll(WebServerAppContextList list) {
			PbArguments.checkNotNull(list, "list");
			return contexts.addAll(list.contexts);
		}

		public boolean addAll(int index, WebServerAppContextList list) {
			PbArguments.checkNotNull(list, "list");
			return contexts.addAll(index, list.contexts);
		}

		public boolean remove(WebServerAppContext context) {
			PbArguments.checkNotNull(context, "context");
			return contexts.remove(context);
		}

		/**
		 * An index outside 0 to size() - 1 throws, as ArrayList.remove does; otherwise the removed
		 * element is returned wrapped.
		 */
		public PbOptional<WebServerAppContext> remove(int index) {
			return PbOptional.ofNullable(contexts.remove(index));
		}

		public boolean removeAll(WebServerAppContextList list) {
			PbArguments.checkNotNull(list, "list");
			return contexts.removeAll(list.contexts);
		}

		public boolean retainAll(WebServerAppContextList list) {
			PbArguments.checkNotNull(list, "list");
			return contexts.retainAll(list.contexts);
		}

		public void clear() {
			contexts.clear();
		}

		public WebServerAppContext get(int index) {
			return contexts.get(index);
		}

		public WebServerAppContext set(int index, WebServerAppContext context) {
			PbArguments.checkNotNull(context, "context");
			return contexts.set(index, context);
		}

		public int indexOf(WebServerAppContext context) {
			PbArguments.checkNotNull(context, "context");
			return contexts.indexOf(context);
		}

		public int lastIndexOf(WebServerAppContext context) {
			PbArguments.checkNotNull(context, "context");
			return contexts.lastIndexOf(context);
		}

		public Iterator<WebServerAppContext> iterator() {
			return contexts.iterator();
		}

		public ListIterator<WebServerAppContext> listIterator() {
			return contexts.listIterator();
		}

		public ListIterator<WebServerAppContext> listIterator(int index) {
			return contexts.listIterator(index);
		}

		/**
		 * Copies the range into a new, independent builder, so changes to the result do not write
		 * through to this builder. For example, indices 1 and 3 on [a, b, c, d] give a builder
		 * holding [b, c].
		 */
		public Builder subList(int fromIndex, int toIndex) {
			return new Builder(contexts.subList(fromIndex, toIndex));
		}

		public WebServerAppContext[] toArray() {
			// A pre-sized array lets toArray fill it directly instead of allocating a second one.
			return contexts.toArray(new WebServerAppContext[size()]);
		}

		/**
		 * Goes through copyOf, so an empty builder yields the shared empty instance.
		 * ImmutableList.copyOf throws NullPointerException if any element is null.
		 */
		public WebServerAppContextList build() {
			return WebServerAppContextList.copyOf(contexts);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	private static final WebServerAppContextList EMPTY_INSTANCE = new WebServerAppContextList(ImmutableList.of());

	public static WebServerAppContextList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns the shared instance for an empty input instead of allocating a new empty list.
	 */
	public static WebServerAppContextList copyOf(List<WebServerAppContext> contexts) {
		PbArguments.checkNotNull(contexts, "contexts");

		if (contexts.isEmpty()) {
			return getEmptyInstance();
		}

		return new WebServerAppContextList(ImmutableList.copyOf(contexts));
	}

	public static WebServerAppContextList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableList<WebServerAppContext> contexts;

	private int hash;

	private WebServerAppContextList(ImmutableList<WebServerAppContext> contexts) {
		PbArguments.checkNotNull(contexts, "contexts");
		this.contexts = contexts;
	}

	public boolean isEmpty() {
		return contexts.isEmpty();
	}

	public int size() {
		return contexts.size();
	}

	public boolean contains(WebServerAppContext context) {
		return contexts.contains(context);
	}

	public boolean containsAll(WebServerAppContextList list) {
		PbArguments.checkNotNull(list, "list");
		return contexts.containsAll(list.contexts);
	}

	public int indexOf(WebServerAppContext context) {
		PbArguments.checkNotNull(context, "context");
		return contexts.indexOf(context);
	}

	public int lastIndexOf(WebServerAppContext context) {
		PbArguments.checkNotNull(context, "context");
		return contexts.lastIndexOf(context);
	}

	public WebServerAppContext get(int index) {
		return contexts.get(index);
	}

	@Override
	public Iterator<WebServerAppContext> iterator() {
		return contexts.iterator();
	}

	public ListIterator<WebServerAppContext> listIterator() {
		return contexts.listIterator();
	}

	public ListIterator<WebServerAppContext> listIterator(int index) {
		return contexts.listIterator(index);
	}

	public WebServerAppContextList reverse() {
		// Element order is flipped, so [a, b, c] becomes [c, b, a]. An empty list stays the shared
		// empty instance.
		return copyOf(contexts.reverse());
	}

	/**
	 * Follows List.subList index rules, so fromIndex is inclusive and toIndex is exclusive, and
	 * out-of-range or reversed bounds throw. The range is copied into a new list.
	 */
	public WebServerAppContextList subList(int fromIndex, int toIndex) {
		return copyOf(contexts.subList(fromIndex, toIndex));
	}

	public WebServerAppContext[] toArray() {
		return contexts.toArray(new WebServerAppContext[size()]);
	}

	public PbStore store() {
		// The array-shaped store keeps insertion order, which Builder.restore relies on when it
		// reads the entries back through stores().
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (WebServerAppContext context : contexts) {
			storeBuilder.appendStore(context.store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			// Follows the List hash rule, starting at 1 and computing 31 * h + element hash for
			// each element. For example, one context with hash 7 gives 31 + 7 = 38.
			result = contexts.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof WebServerAppContextList)) {
			return false;
		}

		final WebServerAppContextList other = (WebServerAppContextList) obj;

		// This is a shortcut for lists that have both already been hashed; otherwise the
		// element-wise comparison decides.
		if (hash != 0) {
			if (other.hash != 0) {
				if (hash != other.hash) {
					return false;
				}
			}
		}

		if (!contexts.equals(other.contexts)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

}
