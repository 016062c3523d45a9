/*
 * Holds an optional WAR path and an optional set of request domains as a value object whose fields
 * are set once from a mutable Builder. Data enters either through the Builder setters or through
 * restore, which reads each field from a PbStore only when it is present, and leaves through
 * store, which writes only the present fields. So an empty field makes no store entry and comes
 * back empty on restore. The Builder's equals, hashCode and toString build a fresh context on each
 * call and delegate to it, and the context caches its hash after the first computation.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebServerAppContext {
	/**
	 * Addresses of plain string values in the store; each constant turns its name into a
	 * PbStoreAddress once, when the enum is initialised.
	 */
	private static enum Values implements PbStoreField {
		WAR_PATH("warPath");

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
	 * Addresses of nested stores, kept apart from Values because they are read with getStore and
	 * written with setStore rather than getValue and setValue.
	 */
	private static enum Stores implements PbStoreField {
		REQUEST_DOMAINS("requestDomains");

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

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(WebServerAppContext source) {
			return new Builder(source);
		}

		/**
		 * Sets only the fields found in the store and leaves the others empty, so an empty store
		 * gives a builder equal to newInstance().
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();
			final PbOptional<String> warPath = store.getValue(Values.WAR_PATH.getAddress());
			if (warPath.isPresent()) {
				// Passes the PbOptional itself, which picks the PbOptional<String> overload rather
				// than the plain String one.
				builder.setWarPath(warPath);
			}

			final PbOptional<PbStore> requestDomainsStore = store.getStore(Stores.REQUEST_DOMAINS.getAddress());
			if (requestDomainsStore.isPresent()) {
				builder.setRequestDomains(WebServerRequestDomainSet.restore(requestDomainsStore.get()));
			}

			return builder;
		}

		private PbOptional<String> warPath = PbOptional.empty();
		private PbOptional<WebServerRequestDomainSet> requestDomains = PbOptional.empty();

		private Builder() {
			// Intentionally do nothing.
		}

		/**
		 * Shares the source's PbOptional references, so the builder starts equal to the source
		 * context.
		 */
		private Builder(WebServerAppContext source) {
			PbArguments.checkNotNull(source, "source");
			warPath = source.warPath;
			requestDomains = source.requestDomains;
		}

		public PbOptional<String> getWarPath() {
			return warPath;
		}

		public Builder setWarPath(PbOptional<String> warPath) {
			PbArguments.checkNotNull(warPath, "warPath");
			this.warPath = warPath;
			return this;
		}

		public Builder setWarPath(String warPath) {
			return setWarPath(PbOptional.of(warPath));
		}

		public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
			return requestDomains;
		}

		public Builder setRequestDomains(PbOptional<WebServerRequestDomainSet> requestDomains) {
			PbArguments.checkNotNull(requestDomains, "requestDomains");
			this.requestDomains = requestDomains;
			return this;
		}

		public Builder setRequestDomains(WebServerRequestDomainSet requestDomains) {
			return setRequestDomains(PbOptional.of(requestDomains));
		}

		/**
		 * Always yields a present optional, even with no arguments, because the varargs are first
		 * wrapped in a new WebServerRequestDomainSet.
		 */
		public Builder setRequestDomains(WebServerRequestDomain... requestDomains) {
			return setRequestDomains(WebServerRequestDomainSet.newInstance(requestDomains));
		}

		public WebServerAppContext build() {
			return new WebServerAppContext(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * The builder is mutable, so nothing is cached here and each call builds a new context to
		 * hash.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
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
	 * Built from an untouched builder, so both fields are empty and its store() is an empty store.
	 */
	private static final WebServerAppContext DEFAULT_INSTANCE = new WebServerAppContext(Builder.newInstance());

	public static WebServerAppContext getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static WebServerAppContext restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<String> warPath;
	private final PbOptional<WebServerRequestDomainSet> requestDomains;

	/**
	 * Zero means not yet computed; a real hash of zero is simply recomputed on every call.
	 */
	private int hash;

	private WebServerAppContext(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		warPath = builder.warPath;
		requestDomains = builder.requestDomains;
	}

	public PbOptional<String> getWarPath() {
		return warPath;
	}

	public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
		return requestDomains;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (warPath.isPresent()) {
			storeBuilder.setValue(Values.WAR_PATH.getAddress(), warPath.get());
		}
		if (requestDomains.isPresent()) {
			storeBuilder.setStore(Stores.REQUEST_DOMAINS.getAddress(), requestDomains.get().store());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			// The result is 961 + 31 * hash(warPath) + hash(requestDomains); for example, field
			// hashes 2 and 5 give 961 + 62 + 5 = 1028.
			final int prime = 31;

			result = 1;
			result = prime * result + warPath.hashCode();
			result = prime * result + requestDomains.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof WebServerAppContext)) {
			return false;
		}

		final WebServerAppContext other = (WebServerAppContext) obj;

		// Cached hashes are compared only when both sides have computed one; otherwise the fields
		// decide.
		if (hash != 0) {
			if (other.hash != 0) {
				if (hash != other.hash) {
					return false;
				}
			}
		}

		if (!warPath.equals(other.warPath)) {
			return false;
		}

		if (!requestDomains.equals(other.requestDomains)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the same content that store() would write.
		return store().toString();
	}

}
