package de.galberex.crypt.certificate;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An unmodifiable list of {@link X509Certificate} instances.
 */
public final class X509CertificateList implements Iterable<X509Certificate> {

	private static final X509CertificateList EMPTY_INSTANCE =
		new X509CertificateList(ImmutableList.<X509Certificate>of());

	/**
	 * Returns an empty list of X.509 certificates.
	 *
	 * @return an empty list of X.509 certificates
	 */
	public static X509CertificateList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates an unmodifiable list with the specified certificates. Certificates
	 * that cannot be converted are skipped.
	 *
	 * @param certificates
	 *            the certificates to put into the unmodifiable list
	 *
	 * @return an unmodifiable list with the X.509 certificates specified
	 * @throws NullPointerException
	 *             if {@code certificates} is {@code null}
	 */
	public static X509CertificateList copyOf(
		Iterable<CryX509Certificate> certificates) {
		return Builder.copyOf(certificates).build();
	}

	/**
	 * ImmutableList.of rejects a null certificate.
	 */
	public static X509CertificateList of(X509Certificate certificate) {
		return new X509CertificateList(ImmutableList.<X509Certificate>of(certificate));
	}

	public static X509CertificateList of(PbOptional<X509Certificate> certificate) {
		PbArguments.checkNotNull(certificate, "certificate");

		// An empty optional maps to the shared empty instance.
		if (!certificate.isPresent()) return getEmptyInstance();

		return new X509CertificateList(ImmutableList.<X509Certificate>of(certificate.get()));
	}

	public static X509CertificateList copyOf(List<X509Certificate> certificates) {
		PbArguments.checkNotNull(certificates, "certificates");

		// An empty input always yields the shared instance, so no empty list is ever allocated
		// twice.
		if (certificates.isEmpty()) return getEmptyInstance();

		return new X509CertificateList(ImmutableList.copyOf(certificates));
	}

	private final ImmutableList<X509Certificate> certificates;
	private int hash;

	private X509CertificateList(ImmutableList<X509Certificate> certificates) {
		PbArguments.checkNotNull(certificates, "certificates");

		this.certificates = certificates;
	}

	public boolean isEmpty() {
		return certificates.isEmpty();
	}

	public int size() {
		return certificates.size();
	}

	/**
	 * Returns an unmodifiable {@code List} containing all X.509 certificates in
	 * this list.
	 *
	 * @return an unmodifiable list containing all the X.509 certificates of this
	 *         list
	 */
	public ImmutableList<X509Certificate> asList() {
		return certificates;
	}

	/**
	 * Check, if the X.509 certificate is a member of this {@code
	 * X509CertificateList}.
	 *
	 * @param certificate
	 *            the certificate to test
	 *
	 * @return {@code true} if and only if this X.509 certificate list contains the
	 *         given X.509 certificate
	 */
	public boolean contains(X509Certificate certificate) {
		return certificates.contains(certificate);
	}

	/**
	 * Check, if the specified {@code X509CertificateList} is a subset/slice of
	 * this {@code X509CertificateList}, i.e. all X.509 certificates of the
	 * specified X.509 certificate list are members of this X.509 certificate
	 * list.
	 *
	 * @param list
	 *            the certificates list to test
	 *
	 * @return {@code true} if and only if this X.509 certificate list contains all
	 *         X.509 certificates of the specified X.509 certificate list
	 * @throws NullPointerException
	 *             if {@code list} is {@code null}
	 */
	public boolean containsAll(X509CertificateList list) {
		PbArguments.checkNotNull(list, "list");

		return certificates.containsAll(list.certificates);
	}

	/**
	 * Returns the index of the first occurence of the specified {@code X.509
	 * certificate} within the this X.509 certificate list, i.e. the lowest index
	 * of all matching indices within this X.509 certificate list.
	 *
	 * @param certificate
	 *            the X.509 certificate to search for
	 *
	 * @return the index of the first occurence of the X.509 certificate within
	 *         this X.509 certificate list, or {@code -1} if the X.509 certificate
	 *         could not be found
	 * @throws NullPointerException
	 *             if {@code certificate} is {@code null}
	 */
	public int indexOf(X509Certificate certificate) {
		PbArguments.checkNotNull(certificate, "certificate");

		return certificates.indexOf(certificate);
	}

	/**
	 * Returns the index of the last occurence of the specified {@code X.509
	 * certificate} within the this X.509 certificate list, i.e. the highest index
	 * of all matching indices within this X.509 certificate list.
	 *
	 * @param certificate
	 *            the X.509 certificate to search for
	 *
	 * @return the index of the last occurence of the X.509 certificate within this
	 *         X.509 certificate list, or {@code -1} if the X.509 certificate could
	 *         not be found
	 * @throws NullPointerException
	 *             if {@code certificate} is {@code null}
	 */
	public int lastIndexOf(X509Certificate certificate) {
		PbArguments.checkNotNull(certificate, "certificate");

		return certificates.lastIndexOf(certificate);
	}

	/**
	 * Returns the first X.509 certificate of the list, if the list is not empty.
	 *
	 * @return the first X.509 certificate of the list, or an empty optional if
	 *         the list is empty
	 */
	public PbOptional<X509Certificate> getFirst() {
		if (certificates.size() > 0) {
			return PbOptional.of(certificates.get(0));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Returns the last X.509 certificate of the list, if the list is not empty.
	 *
	 * @return the last X.509 certificate of the list, or an empty optional if the
	 *         list is empty
	 */
	public PbOptional<X509Certificate> getLast() {
		if (certificates.size() > 0) {
			return PbOptional.of(certificates.get(certificates.size() - 1));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Returns the X.509 certificate at the specified position within this list.
	 *
	 * @param index
	 *            the index of the X.509 certificate to return
	 *
	 * @return the certificate at the specified position within this list
	 * @throws IndexOutOfBoundsException
	 *             index is out of range (index < 0 || index >= size()).
	 */
	public X509Certificate get(int index) {
		return certificates.get(index);
	}

	/**
	 * Returns an iterator over the X.509 certificates in this list. The passed
	 * iterator is an unmodifiable iterator, i.e. a {@code
	 * remove()} operation will fail with an {@code
	 * UnsupportedOperationException}.
	 */
	@Override
	public Iterator<X509Certificate> iterator() {
		return certificates.iterator();
	}

	/**
	 * Returns a list iterator over the X.509 certificates in this list, beginning
	 * at index {@code 0} of this list. The passed iterator is an unmodifiable
	 * iterator, i.e. a {@code remove()} operation will fail with an {@code
	 * UnsupportedOperationException}.
	 */
	public ListIterator<X509Certificate> listIterator() {
		return certificates.listIterator();
	}

	/**
	 * Returns a list iterator over the X.509 certificates in this list, beginning
	 * at the specified position within this list. The passed iterator is an
	 * unmodifiable iterator, i.e. a {@code remove()} operation will fail with an
	 * {@code UnsupportedOperationException}.
	 *
	 * @param index
	 *            the start index (inklusive) of the list iterator
	 *
	 * @return a list iterator over the X.509 certificates within this list,
	 *         beginning with the specified index of this list upto its end
	 * @throws IndexOutOfBoundsException
	 *             index is out of range (index < 0 || index > size()).
	 */
	public ListIterator<X509Certificate> listIterator(int index) {
		return certificates.listIterator(index);
	}

	/**
	 * Returns an X.509 certificate list in reverse order.
	 *
	 * @return an X.509 certificate list in reverse order
	 */
	public X509CertificateList reverse() {
		// reverse() on an ImmutableList is a view; copyOf turns it into a list of its own.
		return copyOf(certificates.reverse());
	}

	/**
	 * Returns a slice (subset) of this list as its own X.509 certificate list,
	 * from the specified start index (inclusive) to the specified end
	 * index (exclusive) within this list.
	 *
	 * @param fromIndex
	 *            the start index (inclusive) of the range
	 * @param toIndex
	 *            the end index (exclusive) of the range
	 *
	 * @return a slice (subset) of this X.509 certificate list
	 * @throws IndexOutOfBoundsException
	 *             start index is out of range (fromIndex < 0 ||
	 *             fromIndex > size()).
	 * @throws IndexOutOfBoundsException
	 *             end index is out of range (toIndex < 0 ||
	 *             toIndex > size()).
	 */
	public X509CertificateList subList(int fromIndex, int toIndex) {
		// The sublist view is copied, so the slice keeps no link to the range of this list.
		return copyOf(certificates.subList(fromIndex, toIndex));
	}

	/**
	 * Returns an array of all X.509 certificates in this list. The length of the
	 * array will be the size of this list.
	 *
	 * @return an array of all X.509 certificates within this list
	 */
	public X509Certificate[] toArray() {
		return certificates.toArray(new X509Certificate[size()]);
	}

	/**
	 * Transforms this X.509 certificate list to a {@code PbStore} representation.
	 * Thereby, each X.509 certificate will be transformed to an index entry within
	 * the {@code PbStore}, in the order of this list.
	 *
	 * @return the generated {@code PbStore} representation of this X.509
	 *         certificate list
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;

		for (X509Certificate certificate : certificates) {
			// Each index address takes the total size, and entries are written in list order.
			storeBuilder.setValue(
				PbStoreAddress.fromIndex(index++, size()), certificate);
		}

		return storeBuilder.build();
	}

	/**
	 * Transforms this X.509 certificate list to a {@code CryX509CertificateList}
	 * builder. Certificates that cannot be encoded are skipped.
	 *
	 * @return the generated {@code CryX509CertificateList} representation of
	 *         this X.509 certificate list
	 */
	public CryX509CertificateList.Builder toCryX509CertificateListBuilder() {
		CryX509CertificateList.Builder builder =
			CryX509CertificateList.Builder.newInstance(certificates.size());

		for (X509Certificate x509Certificate : certificates) {
			CryX509Certificate certificate;

			try {
				certificate = CryX509Certificate.newInstance(x509Certificate);
			} catch (CertificateEncodingException exc) {
				// A certificate that cannot be encoded is left out, so the builder can hold fewer
				// entries than this list.
				continue;
			}

			builder.add(certificate);
		}

		return builder;
	}

	/**
	 * Transforms this X.509 certificate list to a {@code CryX509CertificateList}.
	 *
	 * @return the generated {@code CryX509CertificateList} representation of
	 *         this X.509 certificate list
	 */
	public CryX509CertificateList toCryX509CertificateList() {
		return toCryX509CertificateListBuilder().build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Lazily cached hash. A list whose hash really is 0 is recomputed on every call, which
		// gives the same value. The race on this field is harmless because the list cannot change.
		int result = hash;

		if (result == 0) {
			result = certificates.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof X509CertificateList)) return false;

		X509CertificateList other = (X509CertificateList) obj;

		// differing cached hashes mean differing lists
		if (hash != 0 && other.hash != 0 && hash != other.hash) return false;

		// Element comparison decides equality; the cached-hash shortcut above only rejects, never
		// accepts.
		if (!certificates.equals(other.certificates)) return false;

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * A builder for lists of {@link X509Certificate} instances.
	 * <p>
	 * This builder is not thread-safe, but (just as immutable lists) instances of
	 * a built list will be.
	 */
	public static final class Builder implements Iterable<X509Certificate> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(
			Collection<? extends X509Certificate> certificates) {
			return new Builder(certificates);
		}

		public static Builder copyOf(X509CertificateList source) {
			return new Builder(source);
		}

		public static Builder copyOf(
			Iterable<CryX509Certificate> certificates) {
			PbArguments.checkNotNull(certificates, "certificates");

			Builder builder;

			// Presize the builder when the source size can be read without iterating; other
			// iterables start with the default capacity.
			if (certificates instanceof CryX509CertificateList) {
				builder = newInstance(((CryX509CertificateList) certificates).size());
			} else if ((Object) certificates instanceof CryX509CertificateList.Builder) {
				builder = newInstance(((CryX509CertificateList.Builder) (Object) certificates).size());
			} else {
				builder = newInstance();
			}

			for (CryX509Certificate certificate : certificates) {
				X509Certificate x509Certificate;

				try {
					x509Certificate = certificate.toCertificate();
				} catch (CryInvalidX509CertificateException exc) {
					// Certificates that cannot be converted are skipped, so the result can hold
					// fewer entries than the source.
					continue;
				}

				builder.add(x509Certificate);
			}

			return builder;
		}

		private final List<X509Certificate> certificates;

		private Builder() {
			this.certificates = new ArrayList<X509Certificate>();
		}

		private Builder(int initialCapacity) {
			this.certificates = new ArrayList<X509Certificate>(initialCapacity);
		}

		private Builder(
			Collection<? extends X509Certificate> certificates) {
			PbArguments.checkNotNull(certificates, "certificates");
			this.certificates = new ArrayList<X509Certificate>(certificates);
		}

		private Builder(X509CertificateList source) {
			PbArguments.checkNotNull(source, "source");
			this.certificates = new ArrayList<X509Certificate>(source.certificates);
		}

		/**
		 * Returns the number of X509 certificates within this builder.
		 *
		 * @return the number of X509 certificates within this builder
		 */
		public int size() {
			return certificates.size();
		}

		/**
		 * Returns {@code true} if this builder contains no X509 certificates.
		 *
		 * @return {@code true} if this builder contains no X509 certificates
		 */
		public boolean isEmpty() {
			return certificates.isEmpty();
		}

		/**
		 * Check, if the {@code X509Certificate} is contained in this {@code
		 * X509CertificateList.Builder} too.
		 *
		 * @param certificate
		 *            the certificate to test
		 *
		 * @return {@code true} if and only if this X.509 certificate list contains
		 *         the given certificate
		 * @throws NullPointerException
		 *             if {@code certificate} is {@code null}
		 */
		public boolean contains(X509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			return certificates.contains(certificate);
		}

		/**
		 * Check, if the specified {@code X509CertificateList} is a subset/slice of
		 * this {@code X509CertificateList.Builder} too, i.e. all X509 certificates
		 * of the specified X509 certificate list are also members of this builder.
		 *
		 * @param list
		 *            the certificates list to test
		 *
		 * @return {@code true} if and only if this X.509 certificate list builder
		 *         contains all X.509 certificates of the specified X.509
		 *         certificate list
		 * @throws NullPointerException
		 *             if {@code list} is {@code null}
		 */
		public boolean containsAll(X509CertificateList list) {
			PbArguments.checkNotNull(list, "list");

			return certificates.containsAll(list.certificates);
		}

		/**
		 * Adds the specified certificate to the end of the list of certificates.
		 *
		 * @param certificate
		 *            the X509 certificate to add to the list of X509 certificates
		 *
		 * @return {@code true} (as specified by Collection.add(E))
		 * @throws NullPointerException
		 *             if {@code certificate} is {@code null}
		 */
		public boolean add(X509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			return certificates.add(certificate);
		}

		/**
		 * Adds the specified certificate value at the specified position within the
		 * list of certificates.
		 *
		 * @param index
		 *            the index where the certificate shall be added
		 * @param certificate
		 *            the X509 certificate to add to the list of X509 certificates
		 *
		 * @throws IndexOutOfBoundsException
		 *             index is out of range (index < 0 || index > size()).
		 * @throws NullPointerException
		 *             if {@code certificate} is {@code null}
		 */
		public void add(int index, X509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			certificates.add(index, certificate);
		}

		/**
		 * Adds all of the elements of the specified X509 certificate list to the
		 * end of the list of X509 certificates.
		 *
		 * @param list
		 *            the X509 certificate list to add to the list of X509
		 *            certificates
		 *
		 * @return {@code true} if at least one X509 certificate was added
		 * @throws NullPointerException
		 *             if {@code list} is {@code null}
		 */
		public boolean addAll(X509CertificateList list) {
			PbArguments.checkNotNull(list, "list");

			return certificates.addAll(list.certificates);
		}

		/**
		 * Adds all of the elements of the specified X509 certificate builder to the
		 * end of the list of X509 certificates.
		 *
		 * @param builder
		 *            the X509 certificate builder to add to the list of X509
		 *            certificates
		 *
		 * @return {@code true} if at least one X509 certificate was added
		 * @throws NullPointerException
		 *             if {@code builder} is {@code null}
		 */
		public boolean addAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return certificates.addAll(builder.certificates);
		}

		/**
		 * Adds all of the elements of the specified X509 certificate collection to
		 * the end of the list of X509 certificates.
		 *
		 * @param newCertificates
		 *            the X509 certificate collection to add to the list of X509
		 *            certificates
		 *
		 * @return {@code true} if at least one X509 certificate was added
		 * @throws NullPointerException
		 *             if {@code newCertificates} is {@code null}
		 */
		public boolean addAll(Collection<X509Certificate> newCertificates) {
			PbArguments.checkNotNull(newCertificates, "certificates");

			return certificates.addAll(newCertificates);
		}

		/**
		 * Inserts all of the elements of the specified X509 certificate list at the
		 * specified position of the list of X509 certificates.
		 *
		 * @param index
		 *            the index where to add from
		 * @param list
		 *            the X509 certificate list to add to the list of X509
		 *            certificates
		 *
		 * @return {@code true} if at least one X509 certificate was added
		 */
		public boolean addAll(int index, X509CertificateList list) {
			PbArguments.checkNotNull(list, "list");

			return certificates.addAll(index, list.certificates);
		}

		/**
		 * Inserts all of the elements of the specified X509 certificate builder at
		 * the specified position of the list of X509 certificates.
		 *
		 * @param index
		 *            the index where to add from
		 * @param builder
		 *            the X509 certificate builder to add to the list of X509
		 *            certificates
		 *
		 * @return {@code true} if at least one X509 certificate was added
		 */
		public boolean addAll(int index, Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return certificates.addAll(index, builder.certificates);
		}

		/**
		 * Inserts all of the elements of the specified X509 certificate collection
		 * at the specified position of the list of X509 certificates.
		 *
		 * @param index
		 *            the index where to add from
		 * @param newCertificates
		 *            the X509 certificate collection to add to the list of X509
		 *            certificates
		 *
		 * @return {@code true} if at least one X509 certificate was added
		 */
		public boolean addAll(
			int index, Collection<X509Certificate> newCertificates) {
			PbArguments.checkNotNull(newCertificates, "certificates");

			return certificates.addAll(index, newCertificates);
		}

		/**
		 * Removes the specified certificate from the list of certificates.
		 *
		 * @param certificate
		 *            the X509 certificate to remove from the list of X509
		 *            certificates
		 *
		 * @return {@code true} if the certificate was removed
		 * @throws NullPointerException
		 *             if {@code certificate} is {@code null}
		 */
		public boolean remove(X509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			return certificates.remove(certificate);
		}

		/**
		 * Removes the certificate at the specified position from the list of
		 * certificates.
		 *
		 * @param index
		 *            the index of the certificate to remove from the list of X509
		 *            certificates
		 *
		 * @return the certificate previously at the specified position
		 * @throws IndexOutOfBoundsException
		 *             index is out of range (index < 0 || index >= size()).
		 */
		public X509Certificate remove(int index) {
			return certificates.remove(index);
		}

		/**
		 * Removes all of the elements of the specified X509 certificate list from
		 * the list of X509 certificates.
		 *
		 * @param list
		 *            the X509 certificate list to remove from the list of X509
		 *            certificates
		 *
		 * @return {@code true} if at least one X509 certificate was removed
		 * @throws NullPointerException
		 *             if {@code list} is {@code null}
		 */
		public boolean removeAll(X509CertificateList list) {
			PbArguments.checkNotNull(list, "list");

			return certificates.removeAll(list.certificates);
		}

		/**
		 * Removes all of the elements of the specified X509 certificate builder
		 * from the list of X509 certificates.
		 *
		 * @param builder
		 *            the X509 certificate builder to remove from the list of X509
		 *            certificates
		 *
		 * @return {@code true} if at least one X509 certificate was removed
		 * @throws NullPointerException
		 *             if {@code builder} is {@code null}
		 */
		public boolean removeAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return certificates.removeAll(builder.certificates);
		}

		/**
		 * Removes all of the elements of the specified X509 certificate collection
		 * from the list of X509 certificates.
		 *
		 * @param newCertificates
		 *            the X509 certificate collection to remove from the list of
		 *            X509 certificates
		 *
		 * @return {@code true} if at least one X509 certificate was removed
		 * @throws NullPointerException
		 *             if {@code newCertificates} is {@code null}
		 */
		public boolean removeAll(Collection<X509Certificate> newCertificates) {
			PbArguments.checkNotNull(newCertificates, "certificates");

			return certificates.removeAll(newCertificates);
		}

		/**
		 * Retains only the elements of the specified X509 certificate list in the
		 * list of X509 certificates.
		 *
		 * @param list
		 *            the X509 certificate list to retain elements in the list of
		 *            X509 certificates
		 *
		 * @return {@code true} if the list of X509 certificates changed
		 * @throws NullPointerException
		 *             if {@code list} is {@code null}
		 */
		public boolean retainAll(X509CertificateList list) {
			PbArguments.checkNotNull(list, "list");

			return certificates.retainAll(list.certificates);
		}

		/**
		 * Retains only the elements of the specified X509 certificate builder in the
		 * list of X509 certificates.
		 *
		 * @param builder
		 *            the X509 certificate builder to retain elements in the list of
		 *            X509 certificates
		 *
		 * @return {@code true} if the list of X509 certificates changed
		 * @throws NullPointerException
		 *             if {@code builder} is {@code null}
		 */
		public boolean retainAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return certificates.retainAll(builder.certificates);
		}

		/**
		 * Retains only the elements of the specified X509 certificate collection in
		 * the list of X509 certificates.
		 *
		 * @param newCertificates
		 *            the X509 certificate collection to retain elements in the list
		 *            of X509 certificates
		 *
		 * @return {@code true} if the list of X509 certificates changed
		 * @throws NullPointerException
		 *             if {@code newCertificates} is {@code null}
		 */
		public boolean retainAll(Collection<X509Certificate> newCertificates) {
			PbArguments.checkNotNull(newCertificates, "certificates");

			return certificates.retainAll(newCertificates);
		}

		/**
		 * Removes all of the X509 certificates of this list builder.
		 */
		public void clear() {
			certificates.clear();
		}

		/**
		 * Returns the X509 certificate at the specified position within this list
		 * builder.
		 *
		 * @param index
		 *            the index of the X509 certificate to return
		 *
		 * @return the X509 certificate at the specified position within this list
		 *         builder
		 * @throws IndexOutOfBoundsException
		 *             index is out of range (index < 0 || index >= size()).
		 */
		public X509Certificate get(int index) {
			return certificates.get(index);
		}

		/**
		 * Sets the X509 certificate for the specified index value of the list of
		 * X509 certificates within this list builder and returns the previously set
		 * X509 certificate.
		 *
		 * @param index
		 *            the index of the X509 certificate to set
		 * @param certificate
		 *            the X509 certificate to put into the list of X509 certificates
		 *            at the specified position ({@code index})
		 *
		 * @return the previously set X509 certificate value
		 * @throws IndexOutOfBoundsException
		 *             index is out of range (index < 0 || index >= size()).
		 * @throws NullPointerException
		 *             if {@code certificate} is {@code null}
		 */
		public X509Certificate set(int index, X509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			return certificates.set(index, certificate);
		}

		/**
		 * Returns the index of the first occurence of the specified {@code X509
		 * certificate} within the list of X509 certificates, i.e. the lowest index
		 * of all matching indices.
		 *
		 * @param certificate
		 *            the certificate value to search for
		 *
		 * @return the index of the first occurence of the certificate value, or
		 *         {@code -1} if the certificate value could not be found
		 * @throws NullPointerException
		 *             if {@code certificate} is {@code null}
		 */
		public int indexOf(X509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			return certificates.indexOf(certificate);
		}

		/**
		 * Returns the index of the last occurence of the specified {@code
		 * certificate} within the list of certificates, i.e. the highest index of
		 * all matching indices.
		 *
		 * @param certificate
		 *            the certificate value to search for
		 *
		 * @return the index of the last occurence of the certificate value, or
		 *         {@code -1} if the certificate value could not be found
		 * @throws NullPointerException
		 *             if {@code certificate} is {@code null}
		 */
		public int lastIndexOf(X509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			return certificates.lastIndexOf(certificate);
		}

		/**
		 * Returns an iterator over the X509certificates within this list builder.
		 */
		@Override
		public Iterator<X509Certificate> iterator() {
			return certificates.iterator();
		}

		/**
		 * Returns a list iterator over the certificates within this list builder,
		 * beginning at index {@code 0} of the list of certificates.
		 */
		public ListIterator<X509Certificate> listIterator() {
			return certificates.listIterator();
		}

		/**
		 * Returns a list iterator over the certificates within this list builder,
		 * beginning at the specified position within the list of certificates.
		 *
		 * @param index
		 *            the start index (inklusive) of the list iterator
		 *
		 * @return a list iterator over the certificates within this list builder,
		 *         beginning with the specified index of the list of certificates
		 *         upto its end
		 * @throws IndexOutOfBoundsException
		 *             index is out of range (index < 0 || index > size()).
		 */
		public ListIterator<X509Certificate> listIterator(int index) {
			return certificates.listIterator(index);
		}

		/**
		 * Returns a sublist of this list as a new X509 certificate list builder,
		 * from the specified start index (inclusive) to the specified end
		 * index (exclusive) within this list.
		 *
		 * @param fromIndex
		 *            the start index (inclusive) of the sublist range
		 * @param toIndex
		 *            the end index (exclusive) of the sublist range
		 *
		 * @return a sublist of this list as a new X509 certificate list builder
		 * @throws IndexOutOfBoundsException
		 *             start index is out of range (fromIndex < 0 ||
		 *             fromIndex > size()).
		 * @throws IndexOutOfBoundsException
		 *             end index is out of range (toIndex < 0 ||
		 *             toIndex > size()).
		 */
		public Builder subList(int fromIndex, int toIndex) {
			// The sublist view is copied into a new ArrayList, so changes to the new builder leave
			// this builder untouched.
			return new Builder(certificates.subList(fromIndex, toIndex));
		}

		/**
		 * Returns an array of all X509 certificates within this list builder. The
		 * length of the array will be the size of this list builder.
		 *
		 * @return an array of all X509 certificates within this list builder
		 */
		public X509Certificate[] toArray() {
			return certificates.toArray(new X509Certificate[size()]);
		}

		/**
		 * Sorts a list of X.509 certificates, so that they form a valid chain.
		 * 
		 * @param startCertificate
		 *            the X.509 certificate the list shall start with
		 *
		 * @throws NullPointerException
		 *             if {@code startCertificate} is {@code null}
		 */
		public void sortAsChain(PbOptional<X509Certificate> startCertificate) {
			PbArguments.checkNotNull(startCertificate, "startCertificate");

			// An empty optional becomes null here, which sends the first pass straight to the
			// fallback search.
			X509Certificate prevCertificate = startCertificate.orElse(null);

			// Each pass fixes position i: first the issuer of the previous certificate if one
			// verifies it, otherwise the first remaining certificate that no other remaining
			// certificate verifies. Example: with [root, leaf, mid] and an empty start, pass 0 picks leaf,
			// pass 1 finds mid as its issuer, pass 2 finds root.
			OUTER: for (int i = 0; i < certificates.size(); i++) {
				if (prevCertificate != null) {
					for (int j = i; j < certificates.size(); j++) {
						X509Certificate certificate = certificates.get(j);

						// Here the previous certificate is the target and the candidate is the
						// issuer; verify also checks that the issuer and subject names match.
						if (CertificateUtils.verify(prevCertificate, certificate)) {
							// Move the matching issuer to position i so that it directly follows
							// its subject; elements before i are already placed and are never
							// searched again.
							if (i != j) certificates.add(i, certificates.remove(j));

							prevCertificate = certificate;
							continue OUTER;
						}
					}
				}

				// Fallback when no issuer of the previous certificate remains, or when no start
				// certificate was given: look for a certificate that none of the other remaining
				// certificates verify.
				for (int j = i; j < certificates.size(); j++) {
					X509Certificate candidateCertificate = certificates.get(j);
					boolean success = true;

					// All remaining certificates from index i on are checked, except the
					// candidate itself.
					for (int k = i; k < certificates.size(); k++) {
						if (k == j) continue;

						X509Certificate certificate = certificates.get(k);

						if (CertificateUtils.verify(certificate, candidateCertificate)) {
							success = false;
							break;
						}
					}

					// Some other remaining certificate verifies this candidate, so it is not taken
					// here; the search moves on to the next j.
					if (!success) continue;

					// If every candidate fails, nothing moves and the certificate already at i
					// stays there.
					if (i != j) certificates.add(i, certificates.remove(j));

					break;
				}

				// The certificate now at i becomes the subject whose issuer the next pass looks
				// for.
				prevCertificate = certificates.get(i);
			}
		}

		/**
		 * Creates a new unmodifiable list containing all entries originally added
		 * to this builder in the order they were added.
		 *
		 * @return a new unmodifiable list containing all entries originally added
		 */
		public X509CertificateList build() {
			// The result is a snapshot; later edits to this builder do not affect it.
			return X509CertificateList.copyOf(certificates);
		}

		public PbStore store() {
			return build().store();
		}

		public CryX509CertificateList.Builder toCryX509CertificateListBuilder() {
			return build().toCryX509CertificateListBuilder();
		}

		public CryX509CertificateList toCryX509CertificateList() {
			return build().toCryX509CertificateList();
		}

		@Override
		public int hashCode() {
			// hashCode and equals rebuild an immutable copy on every call, so each call costs
			// O(n), and the results change as the builder changes.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;

			Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
