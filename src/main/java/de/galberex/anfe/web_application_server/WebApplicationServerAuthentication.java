/*
 * Value type recording whether web application server authentication is enabled, and converting it
 * to and from a PbStore under the single key "enabled". Instances come from the shared default,
 * from restore, or from a Builder, which starts with enabled set to true. A Builder can copy an
 * existing instance through newBuilder, and each build call produces a new instance. The Builder's
 * store, hashCode, equals and toString all delegate to a freshly built instance, so two builders
 * holding the same flag compare equal.
 */
package de.galberex.anfe.web_application_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebApplicationServerAuthentication {
	/**
	 * Built from a fresh builder, so the default has enabled set to true, and restoring an empty
	 * store yields an equal instance.
	 */
	private static final WebApplicationServerAuthentication DEFAULT_INSTANCE = new WebApplicationServerAuthentication(
			Builder.newInstance());

	public static WebApplicationServerAuthentication getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static WebApplicationServerAuthentication restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean enabled;
	/**
	 * Cached hash code, filled lazily by hashCode; 0 means it has not been computed yet.
	 */
	private int hash;

	private WebApplicationServerAuthentication(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.enabled = builder.enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computes 31 * 1 + Booleans.hashCode(enabled) once and stores it in hash; later calls
		// reuse the cached value.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(enabled);
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WebApplicationServerAuthentication)) {
			return false;
		}
		WebApplicationServerAuthentication other = (WebApplicationServerAuthentication) obj;
		// Early rejection: only when both hashes are already cached and differ is the result known
		// without comparing the flag.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (enabled != other.enabled) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(WebApplicationServerAuthentication source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// A missing key leaves the builder default of true, so a store without "enabled"
			// restores as enabled.
			PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			if (enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}

			return builder;
		}

		private boolean enabled;

		private Builder() {
			// Default is enabled, which is what both getDefaultInstance and restore fall back to.
			this.enabled = true;
		}

		private Builder(WebApplicationServerAuthentication source) {
			PbArguments.checkNotNull(source, "source");

			this.enabled = source.enabled;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public Builder setEnabled(boolean enabled) {
			this.enabled = enabled;

			return this;
		}

		public WebApplicationServerAuthentication build() {
			return new WebApplicationServerAuthentication(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a throwaway instance on every call, so the hash tracks the builder's current
			// flag and changes after setEnabled.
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
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Maps each stored field to its PbStoreAddress; store and restore both read the address from
	 * here, so the key string is defined only once.
	 */
	private enum Values implements PbStoreField {
		ENABLED("enabled");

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
}
