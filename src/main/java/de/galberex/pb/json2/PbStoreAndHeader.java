/*
 * Pairs a PbStore with an optional PbStoreHeader and converts the pair to and from a single
 * PbStore. That store nests the two under the sub-store addresses "store" and "header". restore
 * reads those sub-stores and store writes them back. newInstance maps the empty-store, no-header
 * case to one shared default instance. Hash codes are cached and reused in equals.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreHeader;
import de.galberex.pb.PbStoreOptions;

public final class PbStoreAndHeader {
	
	/**
	 * Shared instance for an empty store with no header, returned by newInstance for exactly that
	 * case.
	 */
	private static final PbStoreAndHeader DEFAULT_INSTANCE = new PbStoreAndHeader(PbStore.getEmptyInstance(),
			PbOptional.<PbStoreHeader> empty());
	
	public static PbStoreAndHeader getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static PbStoreAndHeader newInstance(PbStore store, PbOptional<PbStoreHeader> header) {
		// store must be non-null here, because isEmpty is called on it before the constructor's
		// null checks run.
		if (store.isEmpty() && !header.isPresent()) {
			return getDefaultInstance();
		}
		
		return new PbStoreAndHeader(store, header);
	}
	
	public static PbStoreAndHeader restore(PbStore store, PbRestoreOptions options) {
		PbArguments.checkNotNull(store, "store");
		
		// A missing "store" sub-store becomes the empty store below rather than an error.
		PbOptional<PbStore> storeStore = store.getStore(Stores.STORE.getAddress());
		
		PbOptional<PbStoreHeader> header = PbOptional.<PbStoreHeader> empty();
		
		PbOptional<PbStore> headerStore = store.getStore(Stores.HEADER.getAddress());
		// An absent header and one whose restore throws PbRestorationException both leave the
		// header empty. The exception is swallowed, so the store part is still returned.
		if (headerStore.isPresent()) {
			try {
				header = PbOptional.of(PbStoreHeader.restore(headerStore.get(), options));
			} catch (PbRestorationException e) {
				// ignore exception
			}
		}
		
		return newInstance(storeStore.orElse(PbStore.getEmptyInstance()), header);
	}
	
	/**
	 * Sub-store addresses shared by restore and store. Renaming one means stores written under the
	 * old name are no longer found.
	 */
	private enum Stores implements PbStoreField {
		STORE("store"), HEADER("header");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private final PbStore store;
	private final PbOptional<PbStoreHeader> header;
	/**
	 * Cached hash where 0 means not yet computed.
	 */
	private int hash;
	
	private PbStoreAndHeader(PbStore store, PbOptional<PbStoreHeader> header) {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(header, "header");
		
		this.store = store;
		this.header = header;
	}
	
	public PbStore getStore() {
		return store;
	}
	
	public PbOptional<PbStoreHeader> getHeader() {
		return header;
	}
	
	/**
	 * The store is always written under "store", even when empty. The header is written under
	 * "header" only when present, with the same options.
	 */
	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setStore(Stores.STORE.getAddress(), store);
		
		if (header.isPresent()) {
			storeBuilder.setStore(Stores.HEADER.getAddress(), header.get().store(options));
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			result = prime * result + store.hashCode();
			result = prime * result + header.hashCode();
			
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbStoreAndHeader)) {
			return false;
		}
		PbStoreAndHeader other = (PbStoreAndHeader) obj;
		// The cached hashes only short-circuit when both were computed and they differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		
		if (!store.equals(other.store)) {
			return false;
		}
		if (!header.equals(other.header)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Uses the text form of the nested store built with the to-string options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
}
