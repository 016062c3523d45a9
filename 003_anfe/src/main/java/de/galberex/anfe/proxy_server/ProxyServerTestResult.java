package de.galberex.anfe.proxy_server;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.http.client.HttpStatusLine;

/**
 * Immutable result of a proxy test, holding an optional HTTP status line and an optional error
 * message. Either, both or neither may be present.
 */
public class ProxyServerTestResult {
	/**
	 * Shared instance with both fields empty. Restoring an empty store yields a value equal to it.
	 */
	private static final ProxyServerTestResult DEFAULT_INSTANCE = new ProxyServerTestResult(Builder.newInstance());

	public static ProxyServerTestResult getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/*
	 * static factory: restore
	 */

	public static ProxyServerTestResult restore(Store store) {
		// Fields absent from the store stay empty. A status line that fails to restore is dropped
		// and does not fail the whole restore.
		return Builder.restore(store).build();
	}

	/*
	 * members
	 */

	private final Optional<HttpStatusLine> statusLine;
	private final Optional<String> errorMessage;

	/*
	 * constructor
	 */

	private ProxyServerTestResult(Builder builder) {
		Arguments.checkNotNull(builder, "builder");

		this.statusLine = builder.statusLine;
		this.errorMessage = builder.errorMessage;
	}

	/*
	 * access
	 */

	public Optional<HttpStatusLine> getStatusLine() {
		return statusLine;
	}

	public Optional<String> getErrorMessage() {
		return errorMessage;
	}

	/*
	 * Converter
	 */

	public Store store() {
		// Only present fields are written, so an absent field comes back empty through restore.
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		if (statusLine.isPresent()) {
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
		// The hash is computed lazily and cached. Zero means "not yet computed", so a value whose
		// real hash is zero is recomputed on every call. Concurrent callers can only ever store
		// the same number.
		int h = hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;
			h = prime * h + statusLine.hashCode();
			h = prime * h + errorMessage.hashCode();
			hash = h;
		}

		return h;
	}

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
		// Cached hashes are compared only when both are computed. Different hashes prove
		// inequality, but equal hashes still need the field comparison below.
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
		// Uses the store form, so absent fields do not appear in the text.
		return store().toString();
	}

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

		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			Optional<Store> optStore = null;
			optStore = store.getStore(Stores.STATUS_LINE.getAddress());
			if (optStore.isPresent()) {
				// If the nested status line cannot be restored, the exception is swallowed and the
				// builder keeps its empty status line.
				try {
					builder.setStatusLine(HttpStatusLine.restore(optStore.get()));
				} catch (PbRestorationException ignored) {
				}
			}
			final Optional<String> errorMessage = store.getValue(Values.ERROR_MESSAGE.getAddress());
			if (errorMessage.isPresent()) {
				// Passes the Optional itself, so the restored value is kept unchanged.
				builder.setErrorMessage(errorMessage);
			}

			return builder;
		}

		/*
		 * members
		 */

		private Optional<HttpStatusLine> statusLine;
		private Optional<String> errorMessage;

		/*
		 * constructor
		 */

		/**
		 * Constructor for new instance.
		 */
		private Builder() {
			this.statusLine = Optional.empty();
			this.errorMessage = Optional.empty();
		}

		/**
		 * Constructor for copy.
		 */
		private Builder(ProxyServerTestResult source) {
			Arguments.checkNotNull(source, "source");

			this.statusLine = source.statusLine;
			this.errorMessage = source.errorMessage;
		}

		/*
		 * access
		 */

		public Optional<HttpStatusLine> getStatusLine() {
			return statusLine;
		}

		/**
		 * @return this
		 */
		public Builder setStatusLine(Optional<HttpStatusLine> statusLine) {
			Arguments.checkNotNull(statusLine, "statusLine");
			this.statusLine = statusLine;
			return this;
		}

		/**
		 * @return this
		 */
		public Builder setStatusLine(HttpStatusLine statusLine) {
			return setStatusLine(Optional.of(statusLine));
		}

		public Optional<String> getErrorMessage() {
			return errorMessage;
		}

		/**
		 * @return this
		 */
		public Builder setErrorMessage(Optional<String> errorMessage) {
			Arguments.checkNotNull(errorMessage, "errorMessage");
			this.errorMessage = errorMessage;
			return this;
		}

		/**
		 * @return this
		 */
		public Builder setErrorMessage(String errorMessage) {
			return setErrorMessage(Optional.of(errorMessage));
		}

		/*
		 * Converter
		 */

		public ProxyServerTestResult build() {
			return new ProxyServerTestResult(this);
		}

		public Store store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builder hashing and equality go by the value it would build right now, so they
			// change whenever a setter is called. Do not mutate a builder while it sits in a
			// hash-based collection.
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
	 * Address names of the stored fields. Changing one of these strings stops earlier stores from
	 * restoring that field.
	 */
	private static enum Values implements StoreField {
		ERROR_MESSAGE("errorMessage");

		private final StoreAddress address;

		private Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements StoreField {
		STATUS_LINE("statusLine");

		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
