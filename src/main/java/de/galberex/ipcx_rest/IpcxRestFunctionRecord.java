/*
 * Pairs an IpcxFunction with its REST mapping options as one immutable value, and rejects null for
 * either part. store nests each part's own store under the two addresses held by the Stores enum,
 * and toString prints that store with the to-string options. Equality compares both parts, while
 * the hash is computed on first use and then cached.
 */
package de.galberex.ipcx_rest;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class IpcxRestFunctionRecord {

	public static IpcxRestFunctionRecord newInstance(IpcxFunction function, IpcxRestMappingOptions mappingOptions) {
		return new IpcxRestFunctionRecord(function, mappingOptions);
	}

	/**
	 * Cached hashCode result, where 0 means not yet computed; a combined result of exactly 0 is
	 * therefore recomputed on each call.
	 */
	private int hash;

	private final IpcxFunction function;
	private final IpcxRestMappingOptions mappingOptions;

	private IpcxRestFunctionRecord(IpcxFunction function, IpcxRestMappingOptions mappingOptions) {
		PbArguments.checkNotNull(function, "function");
		PbArguments.checkNotNull(mappingOptions, "options");
		this.function = function;
		this.mappingOptions = mappingOptions;
	}

	public IpcxFunction getFunction() {
		return function;
	}

	public IpcxRestMappingOptions getMappingOptions() {
		return mappingOptions;
	}

	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.FUNCTION.getAddress(), function.store(options));
		storeBuilder.setStore(Stores.MAPPING_OPTIONS.getAddress(), mappingOptions.store(options));
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		// The field is read once into a local, so every path in this method works on one value;
		// concurrent first calls may each compute it, but they all get the same number.
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + function.hashCode();
			result = prime * result + mappingOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof IpcxRestFunctionRecord)) {
			return false;
		}
		final IpcxRestFunctionRecord other = (IpcxRestFunctionRecord)obj;
		// When both hashes are cached and differ, the parts cannot be equal under the
		// equals/hashCode contract, so the part comparisons are skipped.
		if(hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if(!function.equals(other.function)) {
			return false;
		}
		if(!mappingOptions.equals(other.mappingOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Addresses under which store places each part, as "function" and "mappingOptions".
	 */
	private enum Stores implements PbStoreField {

		FUNCTION("function"),
		MAPPING_OPTIONS("mappingOptions");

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

}
