package de.galberex.anfe.certificate_server;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Immutable list of CertificateInfo. All empty lists share a single instance.
 */
public final class CertificateInfoList implements Iterable<CertificateInfo> {

	private static final CertificateInfoList EMPTY_INSTANCE = new CertificateInfoList(ImmutableList
			.<CertificateInfo> of());

	/**
	 * Returns an empty {@code CertificateInfoList} instance. The function does not allocate a new instance since immutable objects may be cached.
	 *
	 * @return An empty {@code CertificateInfoList} instance.
	 */
	public static CertificateInfoList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Copies all certificate info objects from the specified list into a new {@code CertificateInfoList} instance. The function does not allocate a
	 * new instance if the list is empty since immutable objects may be cached.
	 *
	 * @param certificateInfos
	 *            A list to be copied into a {@code CertificateInfoList} instance.
	 * @return A {@code CertificateInfoList} instance containing all certificate info objects.
	 */
	public static CertificateInfoList copyOf(List<CertificateInfo> certificateInfos) {
		PbArguments.checkNotNull(certificateInfos, "certificateInfos");
		// Returning the shared empty instance keeps empty lists from allocating new objects.
		if (certificateInfos.isEmpty()) {
			return getEmptyInstance();
		}
		return new CertificateInfoList(ImmutableList.copyOf(certificateInfos));
	}

	/**
	 * Entries that fail to restore are skipped, so the result can be shorter than the store
	 * without any error being reported.
	 */
	public static CertificateInfoList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableList<CertificateInfo> certificateInfos;
	/**
	 * Lazily cached list hash. Zero means not computed; an empty list also hashes to a value that
	 * is recomputed cheaply.
	 */
	private int hash;

	private CertificateInfoList(ImmutableList<CertificateInfo> certificateInfos) {
		PbArguments.checkNotNull(certificateInfos, "certificateInfos");
		this.certificateInfos = certificateInfos;
	}

	/**
	 * Checks whether this certificate info list is empty.
	 *
	 * @return <code>true</code> if and only if this certificate info list is empty; otherwise <code>false</code>.
	 */
	public boolean isEmpty() {
		return certificateInfos.isEmpty();
	}

	/**
	 * Returns the number of certificate info objects in this certificate info list.
	 *
	 * @return The number of certificate info objects in this certificate info list.
	 */
	public int size() {
		return certificateInfos.size();
	}

	/**
	 * Returns this certificate info list as a list.
	 *
	 * @return This certificate info list as a list.
	 */
	public ImmutableList<CertificateInfo> asList() {
		return certificateInfos;
	}

	/**
	 * Check for containment of a certificate info object.
	 *
	 * @param certificateInfo
	 *            A certificate info.
	 * @return <code>true</code> if the certificate info list contains the specified certificate info; otherwise <code>false</code>.
	 */
	public boolean contains(CertificateInfo certificateInfo) {
		// A null argument is passed to ImmutableList.contains, which returns false, unlike the
		// builder, which rejects null.
		return certificateInfos.contains(certificateInfo);
	}

	/**
	 * Check for containment of a certificate info list.
	 *
	 * @param list
	 *            A certificate info list.
	 * @return <code>true</code> if this certificate info list contains all certificate info objects of the specified certificate info list;
	 *         otherwise <code>false</code>.
	 */
	public boolean containsAll(CertificateInfoList list) {
		PbArguments.checkNotNull(list, "list");
		return certificateInfos.containsAll(list.certificateInfos);
	}

	/**
	 * Returns the index of the specified certificate info in this certificate info list.
	 *
	 * @param certificateInfo
	 *            A certificate info.
	 * @return The index of the specified certificate info in this certificate info list, or -1 if this certificate info list does not contain the
	 *         specified certificate info.
	 */
	public int indexOf(CertificateInfo certificateInfo) {
		PbArguments.checkNotNull(certificateInfo, "certificateInfo");
		return certificateInfos.indexOf(certificateInfo);
	}

	/**
	 * Returns the index of the last occurrence of the specified certificate info in this certificate info list.
	 *
	 * @param certificateInfo
	 *            A certificate info.
	 * @return The index of the last occurrence of the specified certificate info in this certificate info list, or -1 if this certificate info list
	 *         does not contain the specified certificate info.
	 */
	public int lastIndexOf(CertificateInfo certificateInfo) {
		PbArguments.checkNotNull(certificateInfo, "certificateInfo");
		return certificateInfos.lastIndexOf(certificateInfo);
	}

	/**
	 * Returns the certificate info at the specified index position in this certificate info list.
	 *
	 * @param index
	 *            The index of the certificate info.
	 * @return The certificate info at the specified index position in this certificate info list.
	 */
	public CertificateInfo get(int index) {
		return certificateInfos.get(index);
	}

	/**
	 * Returns an iterator over the certificate info objects of this certificate info list.
	 *
	 * @return An iterator over the certificate info objects of this certificate info list.
	 */
	@Override
	public Iterator<CertificateInfo> iterator() {
		return certificateInfos.iterator();
	}

	/**
	 * Returns a list iterator of the certificate info objects in this certificate info list. The iterator points to the first certificate info object.
	 * The list iterator does not support the mutation methods.
	 *
	 * @return A list iterator of the certificate info objects in this certificate info list.
	 */
	public ListIterator<CertificateInfo> listIterator() {
		return certificateInfos.listIterator();
	}

	/**
	 * Returns a list iterator of the certificate info objects in this certificate info list. The iterator points to the specified index. The list
	 * iterator does not support the mutation methods.
	 *
	 * @param index
	 *            The index at which the iterator starts.
	 * @return A list iterator of the certificate info objects in this certificate info list.
	 */
	public ListIterator<CertificateInfo> listIterator(int index) {
		return certificateInfos.listIterator(index);
	}

	/**
	 * Creates a new certificate info list with all certificate info objects in reversed order.
	 *
	 * @return A new certificate info list with all certificate info objects in reversed order.
	 */
	public CertificateInfoList reverse() {
		// Goes through copyOf, so reversing an empty list returns the shared empty instance.
		return copyOf(certificateInfos.reverse());
	}

	/**
	 * Creates a new certificate info list containing the certificate info objects in the range specified by <code>[fromIndex, toIndex)</code>.
	 *
	 * @param fromIndex
	 *            The start index.
	 * @param toIndex
	 *            The end index.
	 * @return A new certificate info list containing the certificate info objects in the range specified by
	 *         <code>[fromIndex, toIndex)</code>.
	 */
	public CertificateInfoList subList(int fromIndex, int toIndex) {
		// Bounds follow List.subList. The range is copied, so the result does not keep a view into
		// this list.
		return copyOf(certificateInfos.subList(fromIndex, toIndex));
	}

	/**
	 * Returns an array containing all certificate info objects in this certificate info list.
	 *
	 * <p>
	 * The returned array is a "safe" (no references are maintained to it by this certificate info list) and may therefore be modified.
	 *
	 * @return An array containing all certificate info objects in this certificate info list.
	 */
	public CertificateInfo[] toArray() {
		// Size is taken from the same immutable list, so the array is always filled exactly.
		return certificateInfos.toArray(new CertificateInfo[size()]);
	}

	public PbStore store() {
		de.galberex.pb.PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (CertificateInfo certificateInfo : certificateInfos) {
			// Each element is keyed by its position. The total size is passed along, so keys
			// depend on the list length, for example indices zero to two for three elements. Order
			// is preserved on restore.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), certificateInfo.store());
		}
		return storeBuilder.build();
	}

	/**
	 * Return a {@code CertificateInfoList.Builder} instance from this certificate info list.
	 *
	 * <p><i>Note that the builder initializes the builder list to a copy of the list, so both instances can be changed independently.</i>
	 *
	 * @return A {@code CertificateInfoList.Builder} instance from this certificate info list.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int h = hash;
		if (h == 0) {
			h = certificateInfos.hashCode();
			hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		// Test object identity.
		if (this == obj) {
			return true;
		}
		// Test the type of the other object.
		if (!(obj instanceof CertificateInfoList)) {
			return false;
		}
		CertificateInfoList other = (CertificateInfoList) obj;
		// Test the hash code for equality if both hash codes are nonzero.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		// Test the certificateInfos attribute for equality.
		if (!certificateInfos.equals(other.certificateInfos)) {
			return false;
		}
		// The objects are equal if and only if all attributes are equal.
		return true;
	}

	/**
	 * Returns a string representation of this {@code CertificateInfoList} instance.
	 *
	 * @return A string representation of this {@code CertificateInfoList} instance.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mutable counterpart of CertificateInfoList. It rejects null elements on every add and set.
	 */
	public static final class Builder implements Iterable<CertificateInfo> {

		/**
		 * Returns a new uninitialized {@code CertificateInfoList} builder instance.
		 *
		 * @return A new uninitialized {@code CertificateInfoList} builder instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Returns a new uninitialized {@code CertificateInfoList} builder instance with the specified initial capacity.
		 *
		 * @param initialCapacity
		 *            The initial capacity of the internal array list.
		 * @return A new uninitialized {@code CertificateInfoList} builder instance.
		 * @throws IllegalArgumentException
		 *             if {@code initialCapacity} is negative.
		 */
		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Returns a new initialized {@code CertificateInfoList} builder instance containing all elements of the specified collection of certificate
		 * info objects.
		 *
		 * @param certificateInfos
		 *            The collection containing the certificate info objects to initialize the new builder with.
		 * @return A new initialized {@code CertificateInfoList} builder instance containing all elements of the specified collection of certificate
		 *         info objects.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfos} is <code>null</code>.
		 */
		public static Builder copyOf(Collection<? extends CertificateInfo> certificateInfos) {
			return new Builder(certificateInfos);
		}

		/**
		 * Returns a new initialized {@code CertificateInfoList} builder instance containing all elements of the specified
		 * {@code CertificateInfoList} instance.
		 *
		 * @param source
		 *            The certificate info list to initialize the new builder with.
		 * @return A new initialized {@code CertificateInfoList} builder instance containing all elements of the specified
		 *         {@code CertificateInfoList} instance.
		 * @throws IllegalArgumentException
		 *             if {@code source} is <code>null</code>.
		 */
		public static Builder copyOf(CertificateInfoList source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// The capacity is sized for all entries even though failed entries are later dropped.
			Builder builder = newInstance(store.stores().size());
			for (PbStore certificateInfoStore : store.stores()) {
				try {
					builder.add(CertificateInfo.restore(certificateInfoStore));
				}
				catch (PbRestorationException e) {
					continue;
				}
			}
			return builder;
		}

		private final List<CertificateInfo> certificateInfos;

		private Builder() {
			certificateInfos = new ArrayList<CertificateInfo>();
		}

		private Builder(int initialCapacity) {
			certificateInfos = new ArrayList<CertificateInfo>(initialCapacity);
		}

		private Builder(Collection<? extends CertificateInfo> certificateInfos) {
			PbArguments.checkNotNull(certificateInfos, "certificateInfos");
			// A defensive copy, so later changes to the given collection do not affect this
			// builder.
			this.certificateInfos = new ArrayList<CertificateInfo>(certificateInfos);
		}

		private Builder(CertificateInfoList source) {
			PbArguments.checkNotNull(source, "source");
			certificateInfos = new ArrayList<CertificateInfo>(source.certificateInfos);
		}

		/**
		 * Returns the number of certificate info objects in this certificate info list.
		 *
		 * @return The number of certificate info objects in this certificate info list.
		 */
		public int size() {
			return certificateInfos.size();
		}

		/**
		 * Checks whether this certificate info list is empty.
		 *
		 * @return <code>true</code> if and only if this certificate info list is empty; otherwise <code>false</code>.
		 */
		public boolean isEmpty() {
			return certificateInfos.isEmpty();
		}

		/**
		 * Check for containment of a certificate info object.
		 *
		 * @param certificateInfo
		 *            A certificate info.
		 * @return <code>true</code> if the certificate info list contains the specified certificate info; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfo} is <code>null</code>.
		 */
		public boolean contains(CertificateInfo certificateInfo) {
			PbArguments.checkNotNull(certificateInfo, "certificateInfo");
			return certificateInfos.contains(certificateInfo);
		}

		/**
		 * Check for containment of a certificate info list.
		 *
		 * @param list
		 *            A certificate info list.
		 * @return <code>true</code> if this certificate info list contains all certificate info objects of the specified certificate info list;
		 *         otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code list} is <code>null</code>.
		 */
		public boolean containsAll(CertificateInfoList list) {
			PbArguments.checkNotNull(list, "list");
			return certificateInfos.containsAll(list.certificateInfos);
		}

		/**
		 * Appends the specified certificate info to the end of this certificate info list.
		 *
		 * @param certificateInfo
		 *            The certificate info to be appended to this certificate info list.
		 * @return <code>true</code>
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfo} is <code>null</code>.
		 */
		public boolean add(CertificateInfo certificateInfo) {
			PbArguments.checkNotNull(certificateInfo, "certificateInfo");
			return certificateInfos.add(certificateInfo);
		}

		/**
		 * Inserts the specified certificate info at the specified position in this certificate info list.
		 *
		 * @param index
		 *            The index at which the specified certificate info is to be inserted.
		 * @param certificateInfo
		 *            The certificate info to be inserted into this certificate info list.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfo} is <code>null</code>.
		 */
		public void add(int index, CertificateInfo certificateInfo) {
			PbArguments.checkNotNull(certificateInfo, "certificateInfo");
			certificateInfos.add(index, certificateInfo);
		}

		/**
		 * Appends all certificate info objects from the specified certificate info list to the end of this certificate info list.
		 *
		 * @param list
		 *            The certificate info list whose certificate info objects are to be appended to this certificate info list.
		 * @return <cod>true</code> if this certificate info list has been modified; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code list} is <code>null</code>.
		 */
		public boolean addAll(CertificateInfoList list) {
			PbArguments.checkNotNull(list, "list");
			return certificateInfos.addAll(list.certificateInfos);
		}

		/**
		 * Appends all certificate info objects from the specified certificate info list to the end of this certificate info list.
		 *
		 * @param builder
		 *            The certificate info list whose certificate info objects are to be appended to this certificate info list.
		 * @return <cod>true</code> if this certificate info list has been modified; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code builder} is <code>null</code>.
		 */
		public boolean addAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return certificateInfos.addAll(builder.certificateInfos);
		}

		/**
		 * Appends all certificate info objects from the specified collection to the end of this certificate info list.
		 *
		 * @param certificateInfos
		 *            The certificate info collection whose certificate info objects are to be appended to this certificate info list.
		 * @return <cod>true</code> if this certificate info list has been modified; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfos} is <code>null</code>.
		 */
		public boolean addAll(Collection<CertificateInfo> certificateInfos) {
			PbArguments.checkNotNull(certificateInfos, "certificateInfos");
			return this.certificateInfos.addAll(certificateInfos);
		}

		/**
		 * Inserts all certificate info objects from the specified certificate info list into this certificate info list at the specified position.
		 *
		 * @param list
		 *            The certificate info list whose certificate info objects are to be inserted into this certificate info list.
		 * @return <cod>true</code> if this certificate info list has been modified; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code list} is <code>null</code>.
		 */
		public boolean addAll(int index, CertificateInfoList list) {
			PbArguments.checkNotNull(list, "list");
			return certificateInfos.addAll(index, list.certificateInfos);
		}

		/**
		 * Inserts all certificate info objects from the specified certificate info list into this certificate info list at the specified position.
		 *
		 * @param builder
		 *            The certificate info list whose certificate info objects are to be inserted into this certificate info list.
		 * @return <cod>true</code> if this certificate info list has been modified; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code builder} is <code>null</code>.
		 */
		public boolean addAll(int index, Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return certificateInfos.addAll(index, builder.certificateInfos);
		}

		/**
		 * Inserts all certificate info objects from the specified certificate info collection into this certificate info list at the specified position.
		 *
		 * @param certificateInfos
		 *            The certificate info collection whose certificate info objects are to be inserted into this certificate info list.
		 * @return <cod>true</code> if this certificate info list has been modified; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfos} is <code>null</code>.
		 */
		public boolean addAll(int index, Collection<CertificateInfo> certificateInfos) {
			PbArguments.checkNotNull(certificateInfos, "certificateInfos");
			return this.certificateInfos.addAll(index, certificateInfos);
		}

		/**
		 * Moves a certificate info from the specified origin index to the specified destination index in this certificate info list.
		 *
		 * @param fromIndex
		 *            The index of the certificate info to be moved.
		 * @param toIndex
		 *            The index to where the certificate info shall be moved.
		 * @throws IndexOutOfBoundsException
		 *             if {@code fromIndex} is not in <code>[0, size() - 1]</code> or if {@code toIndex} is not in <code>[0, size()]</code>.
		 */
		public void move(int fromIndex, int toIndex) {
			PbIndices.checkIndexOutOfBounds(fromIndex, "fromIndex", certificateInfos.size(), "certificateInfos.size()");
			// toIndex may equal size, meaning move to the end. Whether the index check allows that
			// bound depends on Indices.
			PbIndices.checkIndexOutOfBounds(toIndex, "toIndex", certificateInfos.size(), "certificateInfos.size()");
			if (fromIndex == toIndex) {
				return;
			}
			// Removing the element first shifts every later index down by one. Decrementing
			// toIndex makes the destination refer to the position before the move. Example: with
			// five elements, move(1, 4) removes index 1, then inserts at 3, so the element ends up
			// just before the element that was at index 4.
			if (toIndex > fromIndex) {
				toIndex--;
			}
			// The remove call runs as the argument, before add, which is why the adjusted index is
			// needed.
			certificateInfos.add(toIndex, certificateInfos.remove(fromIndex));
		}

		/**
		 * Removes the first occurrence of the specified certificate info from this certificate info list.
		 *
		 * @param certificateInfo
		 *            The certificate info to be removed from this certificate info list.
		 * @return <code>true</code> if this operation changed the certificate info list; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfo} is <code>null</code>.
		 */
		public boolean remove(CertificateInfo certificateInfo) {
			PbArguments.checkNotNull(certificateInfo, "certificateInfo");
			return certificateInfos.remove(certificateInfo);
		}

		/**
		 * Removes the certificate info at the specified index from this certificate info list.
		 *
		 * @param index
		 *            The index of the certificate info to be removed from this certificate info list.
		 * @return The removed certificate info.
		 */
		public CertificateInfo remove(int index) {
			return certificateInfos.remove(index);
		}

		/**
		 * Removes all certificate info objects from the specified certificate info list from this certificate info list.
		 *
		 * @param list
		 *            The certificate info list whose certificate info objects are to be removed from this certificate info list.
		 * @return <code>true</code> if this operation changed the certificate info list; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code list} is <code>null</code>.
		 */
		public boolean removeAll(CertificateInfoList list) {
			PbArguments.checkNotNull(list, "list");
			return certificateInfos.removeAll(list.certificateInfos);
		}

		/**
		 * Removes all certificate info objects from the specified certificate info list from this certificate info list.
		 *
		 * @param builder
		 *            The certificate info list whose certificate info objects are to be removed from this certificate info list.
		 * @return <code>true</code> if this operation changed the certificate info list; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code builder} is <code>null</code>.
		 */
		public boolean removeAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return certificateInfos.removeAll(builder.certificateInfos);
		}

		/**
		 * Removes all certificate info objects from the specified certificate info collection from this certificate info list.
		 *
		 * @param certificateInfos
		 *            The certificate info collection whose certificate info objects are to be removed from this certificate info list.
		 * @return <code>true</code> if this operation changed the certificate info list; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfos} is <code>null</code>.
		 */
		public boolean removeAll(Collection<CertificateInfo> certificateInfos) {
			PbArguments.checkNotNull(certificateInfos, "certificateInfos");
			return this.certificateInfos.removeAll(certificateInfos);
		}

		/**
		 * Retains only certificate info objects in this certificate info list that are contained in the specified certificate info list.
		 *
		 * @param list
		 *            The certificate info list whose certificate info objects shall be retained in this certificate info list.
		 * @return <code>true</code> if this operation changed the certificate info list; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code list} is <code>null</code>.
		 */
		public boolean retainAll(CertificateInfoList list) {
			PbArguments.checkNotNull(list, "list");
			return certificateInfos.retainAll(list.certificateInfos);
		}

		/**
		 * Retains only certificate info objects in this certificate info list that are contained in the specified certificate info list.
		 *
		 * @param builder
		 *            The certificate info list whose certificate info objects shall be retained in this certificate info list.
		 * @return <code>true</code> if this operation changed the certificate info list; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code builder} is <code>null</code>.
		 */
		public boolean retainAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return certificateInfos.retainAll(builder.certificateInfos);
		}

		/**
		 * Retains only certificate info objects in this certificate info list that are contained in the specified certificate info collection.
		 *
		 * @param certificateInfos
		 *            The certificate info collection whose certificate info objects shall be retained in this certificate info list.
		 * @return <code>true</code> if this operation changed the certificate info list; otherwise <code>false</code>.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfos} is <code>null</code>.
		 */
		public boolean retainAll(Collection<CertificateInfo> certificateInfos) {
			PbArguments.checkNotNull(certificateInfos, "certificateInfos");
			return this.certificateInfos.retainAll(certificateInfos);
		}

		/**
		 * Clears the certificate info list.
		 */
		public void clear() {
			certificateInfos.clear();
		}

		/**
		 * Returns the certificate info at the specified index position in this certificate info list.
		 *
		 * @param index
		 *            The index of the certificate info.
		 * @return The certificate info at the specified index position in this certificate info list.
		 */
		public CertificateInfo get(int index) {
			return certificateInfos.get(index);
		}

		/**
		 * Replaces the certificate info at the specified index in this certificate info list.
		 *
		 * @param index
		 *            The index of the certificate info to be replaced.
		 * @param certificateInfo
		 *            The certificate info to be stored at the specified index.
		 * @return The previous certificate info at the specified index.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfo} is <code>null</code>.
		 */
		public CertificateInfo set(int index, CertificateInfo certificateInfo) {
			PbArguments.checkNotNull(certificateInfo, "certificateInfo");
			return certificateInfos.set(index, certificateInfo);
		}

		/**
		 * Returns the index of the specified certificate info in this certificate info list.
		 *
		 * @param certificateInfo
		 *            A certificate info.
		 * @return The index of the specified certificate info in this certificate info list, or -1 if this certificate info list does not contain the
		 *         specified certificate info.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfo} is <code>null</code>.
		 */
		public int indexOf(CertificateInfo certificateInfo) {
			PbArguments.checkNotNull(certificateInfo, "certificateInfo");
			return certificateInfos.indexOf(certificateInfo);
		}

		/**
		 * Returns the index of the last occurrence of the specified certificate info in this certificate info list.
		 *
		 * @param certificateInfo
		 *            A certificate info.
		 * @return The index of the last occurrence of the specified certificate info in this certificate info list, or -1 if this certificate info list
		 *         does not contain the specified certificate info.
		 * @throws IllegalArgumentException
		 *             if {@code certificateInfo} is <code>null</code>.
		 */
		public int lastIndexOf(CertificateInfo certificateInfo) {
			PbArguments.checkNotNull(certificateInfo, "certificateInfo");
			return certificateInfos.lastIndexOf(certificateInfo);
		}

		/**
		 * Returns an iterator over the certificate info objects of this certificate info list.
		 *
		 * @return An iterator over the certificate info objects of this certificate info list.
		 */
		@Override
		public Iterator<CertificateInfo> iterator() {
			return certificateInfos.iterator();
		}

		/**
		 * Returns a list iterator of the certificate info objects in this certificate info list. The iterator points to the first certificate info object.
		 *
		 * @return A list iterator of the certificate info objects in this certificate info list.
		 */
		public ListIterator<CertificateInfo> listIterator() {
			return certificateInfos.listIterator();
		}

		/**
		 * Returns a list iterator of the certificate info objects in this certificate info list. The iterator points to the specified index.
		 *
		 * @param index
		 *            The index at which the iterator starts.
		 * @return A list iterator of the certificate info objects in this certificate info list.
		 */
		public ListIterator<CertificateInfo> listIterator(int index) {
			return certificateInfos.listIterator(index);
		}

		/**
		 * Creates a new certificate info list builder containing the certificate info objects in the range specified by <code>[fromIndex, toIndex)</code>.
		 *
		 * @param fromIndex
		 *            The start index.
		 * @param toIndex
		 *            The end index.
		 * @return A new certificate info list builder containing the certificate info objects in the range specified by <code>[fromIndex, toIndex)</code>.
		 */
		public Builder subList(int fromIndex, int toIndex) {
			// The sublist view is copied by the constructor, so the new builder is independent of
			// this one.
			return new Builder(certificateInfos.subList(fromIndex, toIndex));
		}

		/**
		 * Returns an array containing all certificate info objects in this certificate info list.
		 *
		 * <p>
		 * The returned array is a "safe" (no references are maintained to it by this certificate info list builder) and may therefore be modified.
		 *
		 * @return An array containing all certificate info objects in this certificate info list.
		 */
		public CertificateInfo[] toArray() {
			return certificateInfos.toArray(new CertificateInfo[size()]);
		}

		/**
		 * Builds and returns the {@code CertificateInfoList} instance.
		 *
		 * @return The {@code CertificateInfoList} instance that was built.
		 */
		public CertificateInfoList build() {
			// Each build returns a fresh immutable copy, or the shared empty instance, so later
			// builder changes never affect lists already built.
			return CertificateInfoList.copyOf(certificateInfos);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Returns the hash code of the {@code CertificateInfoList} instance that is built with this builder.
		 *
		 * @return The hash code of the {@code CertificateInfoList} instance that is built with this builder.
		 */
		@Override
		public int hashCode() {
			// Computed from a freshly built list on each call, so the value changes as the builder
			// is mutated.
			return build().hashCode();
		}

		/**
		 * Checks whether the {@code CertificateInfoList} instance that is built with this builder is equal to another object.
		 *
		 * @return <code>true</code> if the {@code CertificateInfoList} instance that is built with this builder is equal to another object;
		 *         otherwise <code>false</code>.
		 */
		@Override
		public boolean equals(Object obj) {
			// Test object identity.
			if (this == obj) {
				return true;
			}
			// Test the type of the other object.
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Returns a string representation of the {@code CertificateInfoList} instance that is built with this builder.
		 *
		 * @return A string representation of the {@code CertificateInfoList} instance that is built with this builder.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

}
