/*
 * Wraps an immutable list of alternative names that is persisted as a PbStore array of "TYPE:name"
 * strings. store writes each element's toString, and Builder.restore parses each string back with
 * CertCertificateAlternativeName.fromString, so a stored list restores to an equal list. Builders
 * collect names into an ArrayList and hand it to copyOf on build, which maps empty input to one
 * shared instance.
 */
package de.galberex.cert;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CertCertificateAlternativeNameList extends PbBaseArrayList<
	CertCertificateAlternativeName, 
	CertCertificateAlternativeNameList.Builder, 
	CertCertificateAlternativeNameList> {
	
	/**
	 * Shared by every empty result of copyOf, including builds of empty builders through
	 * copyToListImpl.
	 */
	private static final CertCertificateAlternativeNameList EMPTY_INSTANCE = new CertCertificateAlternativeNameList(ImmutableList.of());
	
	public static CertCertificateAlternativeNameList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Copies into an ImmutableList, so later changes to the argument do not reach the result; an
	 * empty argument returns EMPTY_INSTANCE instead of a new object.
	 */
	public static CertCertificateAlternativeNameList copyOf(List<CertCertificateAlternativeName> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new CertCertificateAlternativeNameList(ImmutableList.copyOf(collection));
	}
	
	public static CertCertificateAlternativeNameList restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private CertCertificateAlternativeNameList(ImmutableList<CertCertificateAlternativeName> list) {
		super(list);
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		// Each element becomes one array entry of the form "TYPE:name", for example
		// "DNS:example.org", which is the text fromString parses.
		for (CertCertificateAlternativeName name : list) {
			storeBuilder.appendValue(name.toString());
		}
		return storeBuilder.build();
	}
	
	@Override
	public CertCertificateAlternativeName[] toArray() {
		// The array is presized to size(), so toArray fills it instead of allocating another.
		return list.toArray(new CertCertificateAlternativeName[size()]);
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	@Override
	protected CertCertificateAlternativeNameList copyOfImpl(List<CertCertificateAlternativeName> list) {
		return new CertCertificateAlternativeNameList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected CertCertificateAlternativeNameList.Builder copyToBuilderImpl(ImmutableList<CertCertificateAlternativeName> list) {
		return new CertCertificateAlternativeNameList.Builder(list);
	}
	
	public static final class Builder extends PbBaseArrayList.Builder<
		CertCertificateAlternativeName, 
		CertCertificateAlternativeNameList, 
		CertCertificateAlternativeNameList.Builder> {
		
		public static CertCertificateAlternativeNameList.Builder newInstance() {
			return new CertCertificateAlternativeNameList.Builder();
		}

		public static CertCertificateAlternativeNameList.Builder newInstance(int initialCapacity) {
			return new CertCertificateAlternativeNameList.Builder(initialCapacity);
		}

		public static CertCertificateAlternativeNameList.Builder copyOf(Collection<CertCertificateAlternativeName> collection) {
			return new CertCertificateAlternativeNameList.Builder(collection);
		}

		public static CertCertificateAlternativeNameList.Builder copyOf(CertCertificateAlternativeNameList source) {
			return new CertCertificateAlternativeNameList.Builder(source);
		}

		public static CertCertificateAlternativeNameList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Presizing with store.length() fits the case where every entry parses.
			CertCertificateAlternativeNameList.Builder builder = newInstance(store.length());
			for (String value : store.valueStrings()) {
				// Entries without a colon or with an unknown type prefix come back empty and are
				// skipped, so the builder may end up shorter than the store.
				PbOptional<CertCertificateAlternativeName> name = CertCertificateAlternativeName.fromString(value);
				if (name.isPresent()) {
					builder.add(name.get());
				}
			}
			return builder;
		}
		
		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<CertCertificateAlternativeName> collection) {
			super(collection);
		}

		private Builder(CertCertificateAlternativeNameList source) {
			super(source);
		}
		
		@Override
		public CertCertificateAlternativeName[] toArray() {
			return list.toArray(new CertCertificateAlternativeName[size()]);
		}
		
		@Override
		protected Builder copyOfImpl(List<CertCertificateAlternativeName> list) {
			return copyOf(list);
		}

		@Override
		protected CertCertificateAlternativeNameList copyToListImpl(ArrayList<CertCertificateAlternativeName> list) {
			return CertCertificateAlternativeNameList.copyOf(list);
		}
	}
}
