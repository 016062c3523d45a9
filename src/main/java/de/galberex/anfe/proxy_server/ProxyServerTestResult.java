/*
 * Immutable result of a proxy server test, holding an optional HTTP status line and an optional
 * error message, each of which may be set or empty independently. Instances come only from the
 * nested Builder, which can start empty, copy an instance through newBuilder, or be restored from
 * a PbStore. store() writes the set fields back under the addresses in the private Values and
 * Stores enums, so storing and restoring use the same keys. Equality, hashing and toString all
 * derive from the two fields, and toString prints the stored form.
 */
package de.galberex.anfe.proxy_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.http.client.HttpStatusLine;

public class ProxyServerTestResult {
	/**
	 * Shared instance with both fields empty, built from a fresh Builder.
	 */
	private static final ProxyServerTestResult DEFAULT_INSTANCE = new ProxyServerTestResult(Builder.newInstance());

	public static ProxyServerTestResult getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/*
	 * static factory: restore
	 */

	public static ProxyServerTestResult restore(PbStore store) {
		// Parsing is left to Builder.restore, so a status line that cannot be restored is dropped
		// instead of failing the whole restore.
		return Builder.restore(store).build();
	}

	/*
	 * members
	 */

	private final PbOptional<HttpStatusLine> statusLine;
	private final PbOptional<String> errorMessage;

	/*
	 * constructor
	 */

	private ProxyServerTestResult(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// The builder's optionals are taken as they are, and later setter calls on that builder
		// replace only its own fields, so this instance keeps the values it was built with.
		this.statusLine = builder.statusLine;
		this.errorMessage = builder.errorMessage;
	}

	/*
	 * access
	 */

	public PbOptional<HttpStatusLine> getStatusLine() {
		return statusLine;
	}

	public PbOptional<String> getErrorMessage() {
		return errorMessage;
	}

	/*
	 * Converter
	 */

	public PbStore store() {
		// Absent fields are left out of the store, so an all-empty result produces a store with
		// neither address set.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (statusLine.isPresent()) {
			// The status line is nested as its own sub-store, while the error message is stored as
			// a plain value.
			storeBuilder.setStore(Stores.STATUS_LINE.getAddress(), statusLine.get().store());
		}
		if (errorMessage.isPresent()) {
			storeBuilder.setValue(Values.ERROR_MESSAGE.getAddress(), errorMessage.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return ProxyServerTestResult.Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in hash, with zero meaning not yet computed, so a
		// combined hash that really is zero is recomputed on every call.
		int h = hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;
			// Combines the fields as h = 31 * (31 * 1 + statusLineHash) + errorMessageHash.
			h = prime * h + statusLine.hashCode();
			h = prime * h + errorMessage.hashCode();
			hash = h;
		}

		return h;
	}

	/**
	 * Cache for hashCode. An int write is atomic in Java, and every thread computes the same
	 * value, so racing writes all store the same result.
	 */
	private int hash;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (false == (obj instanceof ProxyServerTestResult)) {
			return false;
		}

		final ProxyServerTestResult other = (ProxyServerTestResult) obj;
		// Cached hashes are compared only when both sides have computed theirs; different hashes
		// prove inequality, while equal ones still need the field checks below.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!statusLine.equals(other.statusLine)) {
			return false;
		}
		if (!errorMessage.equals(other.errorMessage)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mutable builder without synchronization. Its hashCode, equals and toString build a throwaway
	 * instance on each call, so they reflect the current field values.
	 */
	public static final class Builder {
		/*
		 * static factory
		 */

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ProxyServerTestResult source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// A status line sub-store that HttpStatusLine.restore rejects is skipped, leaving
			// statusLine empty while the error message is still read.
			PbOptional<PbStore> optStore = null;
			optStore = store.getStore(Stores.STATUS_LINE.getAddress());
			if (optStore.isPresent()) {
				try {
					builder.setStatusLine(HttpStatusLine.restore(optStore.get()));
				} catch (PbRestorationException ignored) {
				}
			}
			final PbOptional<String> errorMessage = store.getValue(Values.ERROR_MESSAGE.getAddress());
			if (errorMessage.isPresent()) {
				builder.setErrorMessage(errorMessage);
			}

			return builder;
		}

		/*
		 * members
		 */

		private PbOptional<HttpStatusLine> statusLine;
		private PbOptional<String> errorMessage;

		/*
		 * constructor
		 */

		/**
		 * Constructor for new instance.
		 */
		private Builder() {
			// New builders start with both fields empty, matching the default instance.
			this.statusLine = PbOptional.empty();
			this.errorMessage = PbOptional.empty();
		}

		/**
		 * Constructor for copy.
		 */
		private Builder(ProxyServerTestResult source) {
			PbArguments.checkNotNull(source, "source");

			this.statusLine = source.statusLine;
			this.errorMessage = source.errorMessage;
		}

		/*
		 * access
		 */

		public PbOptional<HttpStatusLine> getStatusLine() {
			return statusLine;
		}

		/**
		 * @return this
		 */
		public Builder setStatusLine(PbOptional<HttpStatusLine> statusLine) {
			// Null is rejected here; to clear the field, pass PbOptional.empty().
			PbArguments.checkNotNull(statusLine, "statusLine");
			this.statusLine = statusLine;
			return this;
		}

		/**
		 * @return this
		 */
		public Builder setStatusLine(HttpStatusLine statusLine) {
			return setStatusLine(PbOptional.of(statusLine));
		}

		public PbOptional<String> getErrorMessage() {
			return errorMessage;
		}

		/**
		 * @return this
		 */
		public Builder setErrorMessage(PbOptional<String> errorMessage) {
			PbArguments.checkNotNull(errorMessage, "errorMessage");
			this.errorMessage = errorMessage;
			return this;
		}

		/**
		 * @return this
		 */
		public Builder setErrorMessage(String errorMessage) {
			return setErrorMessage(PbOptional.of(errorMessage));
		}

		/*
		 * Converter
		 */

		public ProxyServerTestResult build() {
			return new ProxyServerTestResult(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// A new instance is built each time, so the cached hash of ProxyServerTestResult is
			// never reused here.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (false == (obj instanceof Builder)) {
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

	/**
	 * Addresses for fields stored as plain values, while Stores holds the addresses for nested
	 * sub-stores. The address strings are the keys restore looks up, so renaming one stops earlier
	 * stores from restoring that field.
	 */
	private static enum Values implements PbStoreField {
		ERROR_MESSAGE("errorMessage");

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

	private static enum Stores implements PbStoreField {
		STATUS_LINE("statusLine");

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
