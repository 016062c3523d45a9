package de.galberex.web_server;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Immutable, ordered list of WebServerAppContext values, backed by a Guava ImmutableList.
 * Duplicates are kept.
 */
public final class WebServerAppContextList implements Iterable<WebServerAppContext> {
	
	/**
	 * The memoized empty instance.
	 */
	private static final WebServerAppContextList EMPTY_INSTANCE =
		new WebServerAppContextList(ImmutableList.of());
	
	/**
	 * Returns the memoized empty instance.
	 *
	 * @return The memoized empty instance. Never {@code null}.
	 */
	public static WebServerAppContextList getEmptyInstance() {
		// Every empty result of copyOf, including empty reverse() and subList() results, returns
		// this same instance.
		return EMPTY_INSTANCE;
	}													// getEmptyInstance()
	
	/**
	 * Creates a new instance from an existing {@code contexts} list.
	 *
	 * @param contexts
	 * 		The context list. Must not be {@code null}.
	 *
	 * @return The new instance or the {@link #getEmptyInstance() empty instance} if {@code contexts} is empty.
	 *
	 * @throws NullPointerException
	 * 		Thrown if {@code contexts} is {@code null}.
	 */
	public static WebServerAppContextList copyOf(List<WebServerAppContext> contexts) {
		
		PbArguments.checkNotNull(contexts, "contexts");
		
		// An empty input maps to the shared empty instance instead of allocating a new one. A
		// non-empty input is copied, so later changes to the caller's list do not show through.
		return contexts.isEmpty()
				? getEmptyInstance()
				: new WebServerAppContextList(ImmutableList.copyOf(contexts));
	}													// copyOf(List)
	
	/**
	 * Restores an instance from a persistent {@code store}.
	 *
	 * @param store
	 * 		The persistent store. Must not be {@code null}.
	 *
	 * @return The new instance. Never {@code null}.
	 *
	 * @throws NullPointerException
	 * 		Thrown if {@code store} is {@code null}.
	 */
	public static WebServerAppContextList restore(PbStore store) {
		// Element order comes from the order in which store.stores() returns the nested stores.
		return WebServerAppContextList.Builder.restore(store).build();
	}								// restore(PbStore)
	
	/**
	 * The list in an immutable implementation.
	 */
	private final ImmutableList<WebServerAppContext> contexts;
	
	/**
	 * Creates a new instance based on {@code contexts}.
	 *
	 * @param contexts
	 *        The immutable context list. Must not be {@code null}.
	 *
	 * @throws NullPointerException
	 *         Thrown if {@code contexts} is {@code null}.
	 */
	private WebServerAppContextList(ImmutableList<WebServerAppContext> contexts) {
		
		PbArguments.checkNotNull(contexts, "contexts");
		
		this.contexts = contexts;
		
	}												// WebServerAppContextList(ImmutableList)
	
	public boolean isEmpty() {
		return contexts.isEmpty();
	}												// isEmpty()
	
	public int size() {
		return contexts.size();
	}												// size()

	/**
	 * Returns {@code true} if the {@code context} is part of this list.
	 *
	 * @param context
	 *        The {@link WebServerAppContext}.
	 *
	 * @return {@code true} if the {@code context} is part of this list.
	 */
	public boolean contains(WebServerAppContext context) {
		// Unlike indexOf, this does not reject null. Since no stored element is null, null simply
		// gives false.
		return contexts.contains(context);
	}												// contains(WebServerAppContext)
	
	/**
	 * Returns {@code true} if all items of the {@code list} are part of this list.
	 *
	 * @param list
	 *        The item list. Must not be {@code null}.
	 *
	 * @return {@code true} if all items of the {@code list} are part of this list.
	 *
	 * @throws NullPointerException
	 *         Thrown if {@code list} is {@code null}.
	 */
	public boolean containsAll(WebServerAppContextList list) {
		
		PbArguments.checkNotNull(list, "list");
		
		// An empty argument list gives true.
		return contexts.containsAll(list.contexts);
	}								// containsAll(WebServerAppContextList)
	
	public int indexOf(WebServerAppContext context) {
		
		PbArguments.checkNotNull(context, "context");
		
		// Returns -1 when the context is absent. Elements are compared with equals, not identity.
		return contexts.indexOf(context);
	}								// indexOf(WebServerAppContext)
	
	public int lastIndexOf(WebServerAppContext context) {
		
		PbArguments.checkNotNull(context, "context");
		
		return contexts.lastIndexOf(context);
	}								// lastIndexOf(WebServerAppContext)
	
	public WebServerAppContext get(int index) {
		// Throws IndexOutOfBoundsException for index < 0 or index >= size().
		return contexts.get(index);
	}								// get(int)
	
	@Override
	public Iterator<WebServerAppContext> iterator() {
		// The iterator comes from the immutable list, so its remove() is unsupported.
		return contexts.iterator();
	}								// iterator()
	
	public ListIterator<WebServerAppContext> listIterator() {
		return contexts.listIterator();
	}								// listIterator()
	
	public ListIterator<WebServerAppContext> listIterator(int index) {
		return contexts.listIterator(index);
	}								// listIterator(int)
	
	public WebServerAppContextList reverse() {
		// Goes through copyOf, so reversing an empty list returns the shared empty instance.
		return copyOf(contexts.reverse());
	}
	
	public WebServerAppContextList subList(int fromIndex, int toIndex) {
		// fromIndex is inclusive and toIndex exclusive, for example subList(1, 3) of [a, b, c, d]
		// gives [b, c]. Bounds are checked as in List.subList, and an empty range gives the shared
		// empty instance.
		return copyOf(contexts.subList(fromIndex, toIndex));
	}
	
	/**
	 * Returns the items as an array of {@link WebServerAppContext}s.
	 *
	 * @return The items as an array of {@link WebServerAppContext}s. Never {@code null}.
	 */
	public WebServerAppContext[] toArray() {
		// The array is sized to the element count, so the list fills it exactly. Writing to the
		// array never affects this list.
		return contexts.toArray(new WebServerAppContext[size()]);
	}						// toArray()
	
	/**
	 * Returns the list as {@link PbStore}.
	 *
	 * @return The store. Never {@code null}.
	 */
	public PbStore store() {
		
		// Each element is stored under an address derived from its position and the total size, in
		// list order. Restore depends on that order.
		int index = 0;
		
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (WebServerAppContext context : contexts)
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), context.store());
		
		return storeBuilder.build();
	}					// store()
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}													// newBuilder()
	
	//---Object methods----------------------------------------------------------------------------
	
	/**
	 * Caches the hash code.
	 */
	private int hash;
	
	@Override
	public int hashCode() {
		
		int result = hash;
		if (result == 0) {
			
			// The list hash depends on element order, so [a, b] and [b, a] differ. As in
			// WebServerAppContext, a hash of 0 is recomputed on every call.
			result = contexts.hashCode();
			
			hash = result;
			
		}
		
		return result;
	}										// hashCode()
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
			return true;
		
		if (!(obj instanceof WebServerAppContextList))
			return false;
		
		final WebServerAppContextList other = (WebServerAppContextList) obj;
		
		// Unequal cached hashes prove inequality without comparing the elements. 0 means "not
		// cached".
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		
		if (!contexts.equals(other.contexts))
			return false;
		
		return true;
	}										// equals(Object)
	
	@Override
	public String toString() {
		return store().toString();
	}										// toString()
	
	// END Object methods
	
	public static final class Builder {
		
		/**
		 * Creates a new empty builder.
		 *
		 * @return The new instance. Never {@code null}.
		 */
		public static Builder newInstance() {
			return new Builder();
		}									// newInstance()
		
		/**
		 * Creates a new empty builder with initial capacity of {@code intialCapacity}.
		 *
		 * @return The new instance. Never {@code null}.
		 */
		public static Builder newInstance(int intialCapacity) {
			return new Builder(intialCapacity);
		}									// newInstance(int)
		
		/**
		 * Creates a new builder from a {@code list} of {@link WebServerAppContext}.
		 *
		 * @param list
		 *        The item list. Must not be {@code null}.
		 *
		 * @return The new instance. Never {@code null}.
		 *
		 * @throws NullPointerException
		 *         Thrown if {@code list} is {@code null}.
		 */
		public static Builder copyOf(Collection<? extends WebServerAppContext> list) {
			return new Builder(list);
		}									// copyOf(Collection)
		
		/**
		 * Creates a new builder from an existing {@code list}.
		 *
		 * @param contexts
		 *        The item list. Must not be {@code null}.
		 *
		 * @return The new instance. Never {@code null}.
		 *
		 * @throws NullPointerException
		 *         Thrown if {@code contexts} is {@code null}.
		 */
		public static Builder copyOf(WebServerAppContextList contexts) {
			return new Builder(contexts);
		}								// copyOf(WebServerAppContextList)
		
		/**
		 * Restores an instance from a persistent {@code store}.
		 *
		 * @param store
		 *        The persistent store. Must not be {@code null}.
		 *
		 * @return The new instance.
		 *
		 * @throws NullPointerException
		 *         Thrown if {@code store} is {@code null}.
		 */
		public static Builder restore(PbStore store) {
			
			PbArguments.checkNotNull(store, "store");
			
			// Presized to the number of nested stores, so adding does not resize. Each nested
			// store becomes one restored element, in iteration order.
			final Builder builder = newInstance(store.stores().size());
			for (PbStore contextStore : store.stores())
				builder.add(WebServerAppContext.restore(contextStore));
			
			return builder;
		}											// restore(PbStore)
		
		/**
		 * Creates a new builder for creating a {@link WebServerAppContextList} with an empty list.
		 */
		private Builder() {
			
			contexts = new ArrayList<>();
			
		}												// Builder()
		
		/**
		 * Creates a new builder for creating a {@link WebServerAppContextList} with an empty list.
		 * 
		 * @param intialCapacity
		 * 		The intial capacity.
		 */
		private Builder(int intialCapacity) {
			
			// Capacity is only a sizing hint. A negative value makes ArrayList throw
			// IllegalArgumentException.
			contexts = new ArrayList<>(intialCapacity);
			
		}												// Builder(int)
		
		/**
		 * Creates a new builder for creating a {@link WebServerAppContextList} with a list of items.
		 *
		 * @param list
		 *        The item list. Must not be {@code null}.
		 *
		 * @throws NullPointerException
		 *         Thrown if {@code list} is {@code null}.
		 */
		private Builder(Collection<? extends WebServerAppContext> list) {
			
			// Only the collection itself is checked here; its elements are copied as they are.
			PbArguments.checkNotNull(list, "contexts");
			
			this.contexts = new ArrayList<>(list);
			
		}												// Builder(Collection)
		
		/**
		 * Creates a new builder for creating a {@link WebServerAppContextList} with a list of items.
		 *
		 * @param source
		 *        The item list. Must not be {@code null}.
		 *
		 * @throws NullPointerException
		 *         Thrown if {@code source} is {@code null}.
		 */
		private Builder(WebServerAppContextList source) {
			
			PbArguments.checkNotNull(source, "source");
			
			// The builder gets its own ArrayList copy, so editing it never touches the immutable
			// source.
			contexts = new ArrayList<>(source.contexts);
		}										// Builder(WebServerAppContextList)
		
		/**
		 * The list being used for building.
		 */
		private final List<WebServerAppContext> contexts;
		
		/**
		 * Returns the number of {@link WebServerAppContext}s.
		 *
		 * @return The number of {@link WebServerAppContext}s.
		 */
		public int size() {
			return contexts.size();
		}											// size()
		
		/**
		 * Returns {@code true} if the list is empty otherwise {@code false}.
		 *
		 * @return {@code true} if the list is empty otherwise {@code false}.
		 */
		public boolean isEmpty() {
			return contexts.isEmpty();
		}											// isEmpty()
		
		/**
		 * Returns {@code true} if the {@code context} is part of this list.
		 *
		 * @param context
		 *        The {@link WebServerAppContext}. Must not be {@code null}.
		 *
		 * @return {@code true} if the {@code context} is part of this list.
		 *
		 * @throws NullPointerException Thrown if {@code context} is {@code null}.
		 */
		public boolean contains(WebServerAppContext context) {
			
			// Unlike WebServerAppContextList.contains, the builder rejects a null argument.
			PbArguments.checkNotNull(context, "context");
			
			return contexts.contains(context);
		}											// contains(WebServerAppContext)
		
		/**
		 * Returns {@code true} if all items in {@code list} are part of this list. If the {@code list} is empty, {@code true}
		 * is returned.
		 *
		 * @param list
		 *        The item list. Must not be {@code null}.
		 *
		 * @return {@code true} if all items in {@code list} are part of this list.
		 *
		 * @throws NullPointerException Thrown if {@code list} is {@code null}.
		 */
		public boolean containsAll(WebServerAppContextList list) {
			
			PbArguments.checkNotNull(list, "list");
			
			return contexts.containsAll(list.contexts);
		}											// containsAll(WebServerAppContextList)
		
		public boolean add(WebServerAppContext context) {
			
			PbArguments.checkNotNull(context, "context");
			
			// Always returns true, since ArrayList.add does.
			return contexts.add(context);
			
		}											// add(WebServerAppContext)
		
		public void add(int index, WebServerAppContext context) {
			
			PbArguments.checkNotNull(context, "context");
			
			// index may equal size() to append. Beyond that, or below 0, it throws
			// IndexOutOfBoundsException.
			contexts.add(index, context);
			
		}											// add(int, WebServerAppContext)
		
		public boolean addAll(WebServerAppContextList list) {
			
			PbArguments.checkNotNull(list, "list");
			
			// Returns false only when the added list is empty.
			return contexts.addAll(list.contexts);
			
		}											// addAll(WebServerAppContextList)
		
		public boolean addAll(int index, WebServerAppContextList list) {
			
			PbArguments.checkNotNull(list, "list");
			
			// Elements are inserted starting at index, keeping their order. The same bounds apply
			// as in add(int, WebServerAppContext).
			return contexts.addAll(index, list.contexts);
			
		}											// addAll(int, WebServerAppContextList)
		
		public boolean remove(WebServerAppContext context) {
			
			PbArguments.checkNotNull(context, "context");
			
			// Removes only the first equal element. Any later duplicates stay.
			return contexts.remove(context);
		}											// remove(WebServerAppContext)
		
		public PbOptional<WebServerAppContext> remove(int index) {
			// An out-of-range index throws IndexOutOfBoundsException rather than returning empty.
			return PbOptional.ofNullable(contexts.remove(index));
		}											// remove(int)
		
		public boolean removeAll(WebServerAppContextList list) {
			
			PbArguments.checkNotNull(list, "list");
			
			// Removes every occurrence of each element in list, including duplicates.
			return contexts.removeAll(list.contexts);
		}											// removeAll(WebServerAppContextList)
		
		public boolean retainAll(WebServerAppContextList list) {
			
			PbArguments.checkNotNull(list, "list");
			
			// Keeps only elements that are equal to some element of list. An empty list clears the
			// builder.
			return contexts.retainAll(list.contexts);
		}											// retainAll(WebServerAppContextList)
		
		public void clear() {
			contexts.clear();
		}											// clear()
		
		public WebServerAppContext get(int index) {
			return contexts.get(index);
		}											// get(int)
		
		public WebServerAppContext set(int index, WebServerAppContext context) {
			
			PbArguments.checkNotNull(context, "context");
			
			// Returns the element that was previously at index.
			return contexts.set(index, context);
		}											// set(int, WebServerAppContext)
		
		public int indexOf(WebServerAppContext context) {
			
			PbArguments.checkNotNull(context, "context");
			
			return contexts.indexOf(context);
		}											// indexOf(WebServerAppContext)
		
		public int lastIndexOf(WebServerAppContext context) {
			
			PbArguments.checkNotNull(context, "context");
			
			return contexts.lastIndexOf(context);
		}											// lastIndexOf(WebServerAppContext)
		
		public Iterator<WebServerAppContext> iterator() {
			// Unlike the built list's iterator, this one can remove elements directly from the
			// builder's list.
			return contexts.iterator();
		}								// iterator()
		
		public ListIterator<WebServerAppContext> listIterator() {
			return contexts.listIterator();
		}								// listIterator()
		
		public ListIterator<WebServerAppContext> listIterator(int index) {
			return contexts.listIterator(index);
		}								// listIterator(int)
		
		public Builder subList(int fromIndex, int toIndex) {
			// The range is copied into a new, independent builder. Editing it does not change this
			// builder.
			return new Builder(contexts.subList(fromIndex, toIndex));
		}
		
		/**
		 * Returns the items as an array of {@link WebServerAppContext}s.
		 *
		 * @return The items as an array of {@link WebServerAppContext}s. Never {@code null}.
		 */
		public WebServerAppContext[] toArray() {
			return contexts.toArray(new WebServerAppContext[size()]);
		}						// toArray()
		
		/**
		 * Creates a new {@link WebServerAppContextList}.
		 * 
		 * @return The {@link WebServerAppContextList}. Never {@code null}.
		 */
		public WebServerAppContextList build() {
			// Copies the current contents, so later builder edits do not change instances that
			// were already built. An empty builder yields the shared empty instance.
			return WebServerAppContextList.copyOf(contexts);
		}											// build()
		
		/**
		 * Returns the store of the built instance.
		 *
		 * @return The store. Never {@code null}.
		 */
		public PbStore store() {
			return build().store();
		}											// store()
		
		//---Object-----------------------------------------------------------
		
		@Override
		public int hashCode() {
			// Builds a list on every call and follows the current contents, so a builder must not
			// be used as a hash key while it is still being modified.
			return build().hashCode();
		}											// hashCode()
		
		@Override
		public boolean equals(Object obj) {
			
			if (this == obj)
				return true;
			
			if (!(obj instanceof Builder))
				return false;
			
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}											// equals(Object)
		
		@Override
		public String toString() {
			return build().toString();
		}											// toString()
		
		// END Object
		
	}												// Builder
	
}													// WebServerAppContextList
