/*
 * Holds a response's headers and body, with no parameters, as an immutable value, and converts it
 * to and from a PbStore under "headers" and "body". newInstance returns the shared default
 * instance whenever both parts are empty. restore fills each missing sub-store with an empty value
 * and goes through newInstance, so an empty store yields that instance too. The hash is cached
 * after its first computation, and equality compares both parts.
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

public final class IpcxRestResponseData
{
	/**
	 * Shared instance reused for every response whose headers and body are both empty.
	 */
	private static final IpcxRestResponseData DEFAULT_INSTANCE =
		new IpcxRestResponseData(HttpHeaderList.getEmptyInstance(), PbStore.getEmptyInstance());
	
	public static IpcxRestResponseData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static IpcxRestResponseData newInstance(final HttpHeaderList headers, final PbStore body)
	{
		PbArguments.checkNotNull(headers, "headers");
		PbArguments.checkNotNull(body, "body");
		// Both parts must be empty to reuse DEFAULT_INSTANCE; for example, non-empty headers with
		// an empty body still build a new object.
		if (headers.isEmpty()
				&& body.isEmpty())
		{
			return DEFAULT_INSTANCE;
		}
		else
		{
			return new IpcxRestResponseData(headers, body);
		}
	}
	
	public static IpcxRestResponseData restore(final PbStore store, final PbRestoreOptions options)
	{
		PbArguments.checkNotNull(store, "store");
		
		// A missing headers sub-store leaves the empty header list in place.
		final PbOptional<PbStore> headersStore = store.getStore(Stores.HEADERS.getAddress());
		HttpHeaderList headers = HttpHeaderList.getEmptyInstance();
		if (headersStore.isPresent())
		{
			headers = HttpHeaderList.restore(headersStore.get());
		}
		
		final PbOptional<PbStore> body = store.getStore(Stores.BODY.getAddress());
		
		// A missing body becomes the empty store, after which newInstance may return
		// DEFAULT_INSTANCE.
		return IpcxRestResponseData.newInstance(headers, body.orElse(PbStore.getEmptyInstance()));
	}
	
	private final HttpHeaderList headers;
	
	public HttpHeaderList getHeaders()
	{
		return headers;
	}
	
	private final PbStore body;
	
	public PbStore getBody()
	{
		return body;
	}
	
	private IpcxRestResponseData(final HttpHeaderList headers, final PbStore body)
	{
		this.headers = headers;
		this.body = body;
	}
	
	/**
	 * Both sub-stores are always written, even when empty; options must not be null but does not
	 * change the layout.
	 */
	public PbStore store(final PbStoreOptions options)
	{
		PbArguments.checkNotNull(options, "options");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.HEADERS.getAddress(), headers.store());
		storeBuilder.setStore(Stores.BODY.getAddress(), body);
		return storeBuilder.build();
	}
	
	/**
	 * Cached hash, where 0 means not yet computed, so a true hash of 0 is recomputed on each call.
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
		else if (!(obj instanceof IpcxRestResponseData))
		{
			return false;
		}
		final IpcxRestResponseData other = (IpcxRestResponseData)obj;
		// Only two already-cached hashes that differ settle the answer early; otherwise both
		// fields are compared.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}
		if (!this.headers.equals(other.headers))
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
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	/**
	 * Addresses shared by store and restore; renaming one changes the stored format.
	 */
	private enum Stores implements PbStoreField
	{
		HEADERS("headers"),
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
