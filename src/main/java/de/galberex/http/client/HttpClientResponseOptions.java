/*
 * Holds the immutable options for receiving an HTTP client response: a single receive buffer size
 * that is either set explicitly or left at its default of 8192. Instances come from the nested
 * Builder, which can be fresh, copied from an existing instance through newBuilder, or obtained
 * through restore. store writes the settings into a PbStore, and toString prints that store with
 * defaults left out.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class HttpClientResponseOptions {

	/**
	 * Names the store fields; each constant's address is the key under which store writes its
	 * value.
	 */
	private enum Values implements PbStoreField {

		RECEIVE_BUFFER_SIZE("receiveBufferSize");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Used by store only when the size is left at default and defaults are requested, so 8192 is
	 * what such a store then holds.
	 */
	private static final PbIntUnsigned RECEIVE_BUFFER_SIZE_DEFAULT = PbIntUnsigned.valueOf(8192);
	/**
	 * Shared instance whose field holds the default marker, built from a fresh Builder.
	 */
	private static final HttpClientResponseOptions DEFAULT_INSTANCE = new HttpClientResponseOptions(Builder.newInstance());

	public static HttpClientResponseOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static HttpClientResponseOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static PbIntUnsigned getReceiveBufferSizeDefault() {
		return RECEIVE_BUFFER_SIZE_DEFAULT;
	}

	/**
	 * Either an explicit size or the default marker; store, hashCode and equals work on this
	 * wrapper, not on the resolved number.
	 */
	private final PbDefaultable<PbIntUnsigned> receiveBufferSize;

	/**
	 * Lazily computed hash where zero means not yet computed, so a real hash of zero is recomputed
	 * on each call.
	 */
	private int hash;

	private HttpClientResponseOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.receiveBufferSize = builder.receiveBufferSize;
	}

	public PbDefaultable<PbIntUnsigned> getReceiveBufferSize() {
		return receiveBufferSize;
	}

	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Example: the default instance with includeDefaults false yields an empty store, while an
		// explicit 4096 is written either way.
		if(!receiveBufferSize.isDefault() || includeDefaults) {
			// orDefault resolves the default marker to 8192 only when includeDefaults forced the
			// write.
			storeBuilder.setValueInt(Values.RECEIVE_BUFFER_SIZE.getAddress(), receiveBufferSize.orDefault(getReceiveBufferSizeDefault()).intValue());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			// With one field the result is 31 + receiveBufferSize.hashCode().
			result = prime * result + receiveBufferSize.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof HttpClientResponseOptions)) {
			return false;
		}
		HttpClientResponseOptions other = (HttpClientResponseOptions)obj;
		// Cached hashes are compared only when both sides have computed one; differing values
		// prove inequality, and otherwise the field comparison decides.
		if(hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if(!receiveBufferSize.equals(other.receiveBufferSize)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The default instance prints as an empty store, since store(false) leaves out fields
		// still at default.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(HttpClientResponseOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			return newInstance();
		}

		/**
		 * A new builder starts with the default marker, so build() without any setter gives the
		 * same field state as getDefaultInstance.
		 */
		private PbDefaultable<PbIntUnsigned> receiveBufferSize = PbDefaultable.getDefault();

		private Builder() {
		}

		private Builder(HttpClientResponseOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.receiveBufferSize = source.receiveBufferSize;
		}

		public PbDefaultable<PbIntUnsigned> getReceiveBufferSize() {
			return receiveBufferSize;
		}

		/**
		 * The other two overloads wrap their argument and end here, where the null check and
		 * assignment happen.
		 */
		public Builder setReceiveBufferSize(PbDefaultable<PbIntUnsigned> receiveBufferSize) {
			PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
			this.receiveBufferSize = receiveBufferSize;
			return this;
		}

		public Builder setReceiveBufferSize(PbIntUnsigned receiveBufferSize) {
			return setReceiveBufferSize(PbDefaultable.of(receiveBufferSize));
		}

		public Builder setReceiveBufferSize(int receiveBufferSize) {
			// The int is converted through PbIntUnsigned.valueOf before being wrapped as an
			// explicit value.
			return setReceiveBufferSize(PbIntUnsigned.valueOf(receiveBufferSize));
		}

		public HttpClientResponseOptions build() {
			return new HttpClientResponseOptions(this);
		}

		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * hashCode, equals and toString build a fresh options object on each call, so they reflect
		 * the builder's current setting and match an options object built at that moment.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
