/*
 * Immutable value holding three optional HTTP client settings (network controller name, network
 * security profile name, default header), plus a PbStore of entries this class does not recognise.
 * It converts in two directions: to and from a PbStore keyed by the Values addresses, and to and
 * from the xzwo HttpClientOptions type. restore moves every address not named in Values into
 * unknownOptions, and store writes them back, so entries it does not know survive a round trip.
 * Instances are created only through Builder, whose fields start empty. The Builder's hashCode,
 * equals and toString each build a fresh snapshot.
 */
package de.galberex.anfe.config.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class HttpClientOptions {
	/**
	 * All three optionals are empty and unknownOptions is the empty store.
	 */
	private static final HttpClientOptions DEFAULT_INSTANCE = new HttpClientOptions(Builder.newInstance());

	private final PbOptional<CsObjectRecordName> networkControllerName;
	private final PbOptional<CsObjectRecordName> networkSecurityProfileName;
	private final PbOptional<String> defaultHeader;
	private final PbStore unknownOptions;
	/**
	 * Zero means "not computed yet". All inputs are final, so threads that race here can only
	 * write the same value.
	 */
	private int hash; // not final by intention, see hashCode()

	/**
	 * Each constant names one known store key. Builder.restore removes every constant's address
	 * from the unknown options, so a new constant is excluded from unknownOptions automatically,
	 * but store and restore must also read and write it explicitly.
	 */
	public enum Values implements PbStoreField {
		NETWORK_CONTROLLER_NAME("networkControllerName"),
		NETWORK_SECURITY_PROFILE_NAME("networkSecurityProfileName"),
		DEFAULT_HEADER("defaultHeader");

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

	public static HttpClientOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static HttpClientOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static HttpClientOptions fromXzwo(de.galberex.xzwo.http.client.HttpClientOptions options) {
		return Builder.fromXzwo(options).build();
	}

	/**
	 * The constructor takes the builder's current references. Later setter calls reassign the
	 * builder's fields and do not touch an instance that is already built.
	 */
	private HttpClientOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		networkControllerName = builder.networkControllerName;
		networkSecurityProfileName = builder.networkSecurityProfileName;
		defaultHeader = builder.defaultHeader;
		unknownOptions = builder.unknownOptions;
	}

	public PbOptional<CsObjectRecordName> getNetworkControllerName() {
		return networkControllerName;
	}

	public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
		return networkSecurityProfileName;
	}

	public PbOptional<String> getDefaultHeader() {
		return defaultHeader;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Absent optionals are omitted rather than written as empty. Unknown options are merged last.
	 * Example: a store holding networkControllerName "a" and an extra key "x" restores to name "a"
	 * plus unknownOptions {x}, and storing that gives back both keys.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (networkControllerName.isPresent()) {
			storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get());
		}
		if (networkSecurityProfileName.isPresent()) {
			storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress(), networkSecurityProfileName.get());
		}
		if (defaultHeader.isPresent()) {
			storeBuilder.setValue(Values.DEFAULT_HEADER.getAddress(), defaultHeader.get());
		}
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * networkControllerName goes to setInStackName and networkSecurityProfileName to
	 * setInsStackName. Builder.fromXzwo reads the same pair back, so a round trip keeps each value
	 * in its own field, and empty optionals stay empty.
	 */
	public de.galberex.xzwo.http.client.HttpClientOptions.Builder toXzwoBuilder() {
		return de.galberex.xzwo.http.client.HttpClientOptions.Builder.newInstance()
				.setInStackName(networkControllerName)
				.setInsStackName(networkSecurityProfileName)
				.setDefaultHeader(defaultHeader)
				.setUnknownOptions(unknownOptions);
	}

	public de.galberex.xzwo.http.client.HttpClientOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	public Builder newBuilder() {
	  return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
	  // The method reads the field once into a local and returns that local, so a concurrent write
	  // to hash cannot change the value returned. If the combination happens to be 0, it is simply
	  // recomputed on every call.
	  int result = hash;
	  if (result == 0) {
	    final int prime = 31;
	    result = 1;
	    result = prime * result + networkControllerName.hashCode();
	    result = prime * result + networkSecurityProfileName.hashCode();
	    result = prime * result + defaultHeader.hashCode();
	    result = prime * result + unknownOptions.hashCode();
	    hash = result; // note: hash assignment located in final statement enables thread-safety
	  }
	  return result;
	}

	@Override
	public boolean equals(Object obj) {
	  if (this == obj) {
	    return true;
	  }
    if (!(obj instanceof HttpClientOptions)) {
      return false;
    }
    HttpClientOptions other = (HttpClientOptions)obj;
    // When both hashes are already cached and they differ, the objects cannot be equal, so the
    // field comparisons are skipped. If either hash is still 0, the comparison falls through to
    // the fields.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!networkControllerName.equals(other.networkControllerName)) {
      return false;
    }
    if (!networkSecurityProfileName.equals(other.networkSecurityProfileName)) {
      return false;
    }
    if (!defaultHeader.equals(other.defaultHeader)) {
      return false;
    }
    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
	}

	@Override
	public String toString() {
	  return store(false).toString();
	}

	public static final class Builder {
	  public static Builder newInstance() {
	    return new Builder();
	  }

	  public static Builder copyOf(HttpClientOptions source) {
	    return new Builder(source);
	  }

	  /**
	   * unknownOptions starts as a copy of the whole store with every known address deleted, while
	   * the known fields are read from the original store. A field is set only when its parsed
	   * value is present. If CsObjectRecordName.fromString yields empty for a stored string, that
	   * value ends up neither in the field nor in unknownOptions, because its address was deleted
	   * regardless.
	   */
	  public static Builder restore(PbStore store) {
	    PbArguments.checkNotNull(store, "store");
	    Builder builder = newInstance();
	    PbStore.Builder unknownOptionsBuilder = store.newBuilder();
	    for (PbStoreField field: Values.values()) {
	      unknownOptionsBuilder.delValue(field.getAddress());
	    }
	    PbOptional<CsObjectRecordName> networkControllerName =
	        CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
	    if (networkControllerName.isPresent()) {
	      builder.setNetworkControllerName(networkControllerName);
	    }
	    PbOptional<CsObjectRecordName> networkSecurityProfileName =
	        CsObjectRecordName.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress()));
	    if (networkSecurityProfileName.isPresent()) {
	      builder.setNetworkSecurityProfileName(networkSecurityProfileName);
	    }
	    PbOptional<String> defaultHeader = store.getValue(Values.DEFAULT_HEADER.getAddress());
	    if (defaultHeader.isPresent()) {
	      builder.setDefaultHeader(defaultHeader);
	    }
	    builder.setUnknownOptions(unknownOptionsBuilder.build());
	    return builder;
	  }

	  /**
	   * The PbOptional setters reject null, so each getter on options must return a non-null
	   * optional.
	   */
	  public static Builder fromXzwo(de.galberex.xzwo.http.client.HttpClientOptions options) {
	    return Builder.newInstance()
	        .setNetworkControllerName(options.getInStackName())
	        .setNetworkSecurityProfileName(options.getInsStackName())
	        .setDefaultHeader(options.getDefaultHeader())
	        .setUnknownOptions(options.getUnknownOptions());
	  }

	  private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
	  private PbOptional<CsObjectRecordName> networkSecurityProfileName = PbOptional.empty();
	  private PbOptional<String> defaultHeader = PbOptional.empty();
	  private PbStore unknownOptions = PbStore.getEmptyInstance();

	  private Builder() {
	    // nothing else to do
	  }

	  /**
	   * The copy shares the source's references, and setters replace them rather than changing
	   * them in place.
	   */
	  private Builder(HttpClientOptions source) {
	    PbArguments.checkNotNull(source, "source");
	    networkControllerName = source.networkControllerName;
	    networkSecurityProfileName = source.networkSecurityProfileName;
	    defaultHeader = source.defaultHeader;
	    unknownOptions = source.unknownOptions;
	  }

	  public PbOptional<CsObjectRecordName> getNetworkControllerName() {
	    return networkControllerName;
	  }

	  public Builder setNetworkControllerName(PbOptional<CsObjectRecordName> networkControllerName) {
	    PbArguments.checkNotNull(networkControllerName, "networkControllerName");
	    this.networkControllerName = networkControllerName;
	    return this;
	  }

	  public Builder setNetworkControllerName(CsObjectRecordName networkControllerName) {
	    return setNetworkControllerName(PbOptional.of(networkControllerName));
	  }

	  /**
	   * The string is first turned into a CsObjectRecordName via newInstance, then wrapped as a
	   * present optional.
	   */
	  public Builder setNetworkControllerName(String networkControllerName) {
	    return setNetworkControllerName(CsObjectRecordName.newInstance(networkControllerName));
	  }

	  public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
	    return networkSecurityProfileName;
	  }

	  public Builder setNetworkSecurityProfileName(PbOptional<CsObjectRecordName> networkSecurityProfileName) {
	    PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
	    this.networkSecurityProfileName = networkSecurityProfileName;
	    return this;
	  }

	  public Builder setNetworkSecurityProfileName(CsObjectRecordName networkSecurityProfileName) {
	    return setNetworkSecurityProfileName(PbOptional.of(networkSecurityProfileName));
	  }

	  public Builder setNetworkSecurityProfileName(String networkSecurityProfileName) {
	    return setNetworkSecurityProfileName(CsObjectRecordName.newInstance(networkSecurityProfileName));
	  }

	  public PbOptional<String> getDefaultHeader() {
	    return defaultHeader;
	  }

	  public Builder setDefaultHeader(PbOptional<String> defaultHeader) {
	    PbArguments.checkNotNull(defaultHeader, "defaultHeader");
	    this.defaultHeader = defaultHeader;
	    return this;
	  }

	  public Builder setDefaultHeader(String defaultHeader) {
	    return setDefaultHeader(PbOptional.of(defaultHeader));
	  }

	  public PbStore getUnknownOptions() {
	    return unknownOptions;
	  }

	  public Builder setUnknownOptions(PbStore unknownOptions) {
	    PbArguments.checkNotNull(unknownOptions, "unknownOptions");
	    this.unknownOptions = unknownOptions;
	    return this;
	  }

	  public HttpClientOptions build() {
	    return new HttpClientOptions(this);
	  }

	  /**
	   * This and the two conversion methods below build a snapshot on each call and delegate to
	   * it, so they reflect the builder's current values.
	   */
	  public PbStore store(boolean includeDefaults) {
	    return build().store(includeDefaults);
	  }

	  public de.galberex.xzwo.http.client.HttpClientOptions.Builder toXzwoBuilder() {
	    return build().toXzwoBuilder();
	  }

	  public de.galberex.xzwo.http.client.HttpClientOptions toXzwo() {
	    return build().toXzwo();
	  }

	  /**
	   * The value follows the current setter state, so a builder changed after being put in a
	   * hash-based collection will no longer be found there.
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
	    Builder other = (Builder)obj;
	    return build().equals(other.build());
	  }

	  @Override
	  public String toString() {
	    return build().toString();
	  }
	}
}
