/*
 * Holds a request's headers, parameters and body as one immutable value, and converts it to and
 * from a PbStore under the addresses "headers", "parameters" and "body". newInstance hands back a
 * shared default instance whenever all three parts are empty. restore substitutes an empty part
 * for each missing sub-store and then calls newInstance, so an empty store also yields that shared
 * instance. Equality and hashing cover all three parts, and the hash is cached after its first
 * computation.
 */
package de.galberex.ipcx_rest;

import de.galberex.http.client.HttpHeaderList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringToStringListMap;

public final class IpcxRestRequestData
{
	/**
	 * Shared instance for the all-empty case, which newInstance and getDefaultInstance return
	 * instead of allocating a new object.
	 */
	private static final IpcxRestRequestData DEFAULT_INSTANCE =
		new IpcxRestRequestData(
			HttpHeaderList.getEmptyInstance(),
			PbStringToStringListMap.getEmptyInstance(),
			PbStore.getEmptyInstance());
	
	public static IpcxRestRequestData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static IpcxRestRequestData newInstance(final HttpHeaderList headers, final PbStringToStringListMap parameters, final PbStore body)
	{
		PbArguments.checkNotNull(headers, "headers");
		PbArguments.checkNotNull(parameters, "parameters");
		PbArguments.checkNotNull(body, "body");
		// All three parts must be empty to reuse DEFAULT_INSTANCE; for example, empty headers and
		// parameters with a non-empty body still build a new object.
		if (headers.isEmpty()
				&& parameters.isEmpty()
				&& body.isEmpty())
		{
			return DEFAULT_INSTANCE;
		}
		else
		{
			return new IpcxRestRequestData(headers, parameters, body);
		}
	}
	
	public static IpcxRestRequestData restore(final PbStore store, final PbRestoreOptions options)
	{
		PbArguments.checkNotNull(store, "store");
		
		// Each absent sub-store falls back to an empty value, so a store holding only a "body"
		// entry restores with empty headers and parameters.
		final PbOptional<PbStore> headersStore = store.getStore(Stores.HEADERS.getAddress());
		HttpHeaderList headers = HttpHeaderList.getEmptyInstance();
		if (headersStore.isPresent())
		{
			headers = HttpHeaderList.restore(headersStore.get());
		}
		
		final PbOptional<PbStore> parametersStore = store.getStore(Stores.PARAMETERS.getAddress());
		PbStringToStringListMap parameters = PbStringToStringListMap.getEmptyInstance();
		if (parametersStore.isPresent())
		{
			parameters = PbStringToStringListMap.restore(parametersStore.get());
		}
		
		final PbOptional<PbStore> body = store.getStore(Stores.BODY.getAddress());
		
		// Going through newInstance rather than the constructor lets a store with no usable parts
		// come back as DEFAULT_INSTANCE.
		return IpcxRestRequestData.newInstance(headers, parameters, body.orElse(PbStore.getEmptyInstance()));
	}
	
	private final HttpHeaderList headers;
	
	public HttpHeaderList getHeaders()
	{
		return headers;
	}
	
	private final PbStringToStringListMap parameters;
	
	public PbStringToStringListMap getParameters()
	{
		return parameters;
	}
	
	private final PbStore body;
	
	public PbStore getBody()
	{
		return body;
	}
	
	private IpcxRestRequestData(
		final HttpHeaderList headers,
		final PbStringToStringListMap parameters,
		final PbStore body)
	{
		this.headers = headers;
		this.parameters = parameters;
		this.body = body;
	}
	
	/**
	 * Writes all three sub-stores even when they are empty, so restore finds every address in
	 * output from this method; options must not be null but does not change the layout.
	 */
	public PbStore store(final PbStoreOptions options)
	{
		PbArguments.checkNotNull(options, "options");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.HEADERS.getAddress(), headers.store());
		storeBuilder.setStore(Stores.PARAMETERS.getAddress(), parameters.store());
		storeBuilder.setStore(Stores.BODY.getAddress(), body);
		return storeBuilder.build();
	}
	
	/**
	 * Cached hash, where 0 means not yet computed; a hash that really comes out as 0 is therefore
	 * recomputed on each call.
	 */
	private int hash;
	
	@Override
	public int hashCode()
	{
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.headers.hashCode();
			result = prime * result + this.parameters.hashCode();
			result = prime * result + this.body.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (!(obj instanceof IpcxRestRequestData))
		{
			return false;
		}
		final IpcxRestRequestData other = (IpcxRestRequestData)obj;
		// Hashes can decide the result only when both are already computed: differing cached
		// values prove inequality, and a 0 on either side means unknown, so the fields are
		// compared instead.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}
		if (!this.headers.equals(other.headers))
		{
			return false;
		}
		if (!this.parameters.equals(other.parameters))
		{
			return false;
		}
		if (!this.body.equals(other.body))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		// The text is the stored form, so it follows the same layout as store.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	/**
	 * Addresses shared by store and restore; renaming one changes the stored format, and stores
	 * written under the old name lose that part on restore.
	 */
	private enum Stores implements PbStoreField
	{
		HEADERS("headers"),
		PARAMETERS("parameters"),
		BODY("body"),;
		
		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		private final PbStoreAddress address;
		
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
