package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of eight Boolean flags. A fresh builder starts with ipAddress and dns true and the
 * other six false. Every field is non-null because the builder setters reject null and the
 * constructors only copy non-null values.
 */
public class NetworkControllerExpandedSections {

	/**
	 * constant containing default instance
	 */
	private static final NetworkControllerExpandedSections DEFAULT_INSTANCE = new NetworkControllerExpandedSections(Builder.newInstance());

	/**
	 * 
	 * @return default instance
	 */
	public static NetworkControllerExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * restore
	 * 
	 * @param store
	 * 
	 * @return restored instance
	 */
	public static NetworkControllerExpandedSections restore(final PbStore store) {
		// Keys missing from the store keep their builder defaults. An empty store restores an
		// instance equal to the default instance.
		return Builder.restore(store).build();
	}

	/**
	 * general
	 */
	private final Boolean general;

	/**
	 * object
	 */
	private final Boolean object;

	/**
	 * ipAddress
	 */
	private final Boolean ipAddress;

	/**
	 * dns
	 */
	private final Boolean dns;

	/**
	 * tcp
	 */
	private final Boolean tcp;

	/**
	 * udp
	 */
	private final Boolean udp;

	/**
	 * replication
	 */
	private final Boolean replication;

	/**
	 * unboundSettings
	 */
	private final Boolean unboundSettings;

	/**
	 * hash
	 */
	private int hash;

	/**
	 * private constructor
	 * 
	 * @param builder
	 *            must not be null
	 */
	private NetworkControllerExpandedSections(final Builder builder) {
		// Builder fields are copied once at this point. Later changes to the builder do not reach
		// the built instance.
		super();

		PbArguments.checkNotNull(builder, "builder");

		general = builder.general;
		object = builder.object;
		ipAddress = builder.ipAddress;
		dns = builder.dns;
		tcp = builder.tcp;
		udp = builder.udp;
		replication = builder.replication;
		unboundSettings = builder.unboundSettings;
	}

	/**
	 * getter for property general
	 * 
	 * @return value of property general
	 */
	public Boolean getGeneral() {
		return general;
	}

	/**
	 * getter for property object
	 * 
	 * @return value of property object
	 */
	public Boolean getObject() {
		return object;
	}

	/**
	 * getter for property ipAddress
	 * 
	 * @return value of property ipAddress
	 */
	public Boolean getIpAddress() {
		return ipAddress;
	}

	/**
	 * getter for property dns
	 * 
	 * @return value of property dns
	 */
	public Boolean getDns() {
		return dns;
	}

	/**
	 * getter for property tcp
	 * 
	 * @return value of property tcp
	 */
	public Boolean getTcp() {
		return tcp;
	}

	/**
	 * getter for property udp
	 * 
	 * @return value of property udp
	 */
	public Boolean getUdp() {
		return udp;
	}

	/**
	 * getter for property replication
	 * 
	 * @return value of property replication
	 */
	public Boolean getReplication() {
		return replication;
	}

	/**
	 * getter for property unboundSettings
	 * 
	 * @return value of property unboundSettings
	 */
	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * checks if is default of default instance
	 * 
	 * @return the specified property is set to its default value
	 */
	public boolean isDefault() {
		// Compares all eight flags with the default instance by value, not by reference.
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * method for generating store representation
	 * 
	 * @return a store object representing the data of this bean
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Seven flags use the generic setValue and unboundSettings uses setValueBool. restore
		// reads all eight with getValueBool, so every key must stay readable as a boolean.
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		// This is written under the key string of Values.IP_ADDRESS, and restore reads it from the
		// same key. Changing that string makes stored values under the old key unreadable.
		storeBuilder.setValue(Values.IP_ADDRESS.getAddress(), ipAddress);
		storeBuilder.setValue(Values.DNS.getAddress(), dns);
		storeBuilder.setValue(Values.TCP.getAddress(), tcp);
		storeBuilder.setValue(Values.UDP.getAddress(), udp);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		// Unboxing relies on the non-null rule for every field.
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings.booleanValue());

		return storeBuilder.build();
	}

	/**
	 * method for generating a builder from the immutable object
	 * 
	 * @return builder for constructing objects based on this object
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash is cached lazily, with 0 meaning "not yet computed". A real hash of 0 is simply
		// recomputed each call, and concurrent computation is harmless because every caller stores
		// the same value.
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Each Boolean contributes 1231 (true) or 1237 (false), combined as result = 31 *
			// result + flag over eight steps. The field order fixes the resulting number.
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + ipAddress.hashCode();
			result = prime * result + dns.hashCode();
			result = prime * result + tcp.hashCode();
			result = prime * result + udp.hashCode();
			result = prime * result + replication.hashCode();
			result = prime * result + unboundSettings.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;

		if (this == obj) {
			result = true;
		} else if (obj instanceof NetworkControllerExpandedSections) {
			final NetworkControllerExpandedSections other = (NetworkControllerExpandedSections) obj;
			// When both hashes are cached and differ, the result is false without comparing
			// fields. Otherwise the field-by-field comparison decides.
			result = hash != 0 && other.hash != 0 ? hash == other.hash : true;
			result = result && general.equals(other.general);
			result = result && object.equals(other.object);
			result = result && ipAddress.equals(other.ipAddress);
			result = result && dns.equals(other.dns);
			result = result && tcp.equals(other.tcp);
			result = result && udp.equals(other.udp);
			result = result && replication.equals(other.replication);
			result = result && unboundSettings.equals(other.unboundSettings);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mutable builder for the instance. Setters reject null and return this for chaining.
	 */
	public static final class Builder {

		/**
		 * creates new builder instance
		 * 
		 * @return builder instance, used for instance generation
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * creates new builder for the specified bean
		 * 
		 * @param source
		 *            used for initializing the builder, must not be null
		 * @return builder instance, used for instance generation
		 */
		public static Builder copyOf(final NetworkControllerExpandedSections source) {
			return new Builder(source);
		}

		/**
		 * restore
		 * 
		 * @param store
		 * 
		 * @return a new builder matching the store representation
		 */
		public static Builder restore(final PbStore store) {
			// general is restored first because its setter overwrites all seven other flags. The
			// later keys then restore their own stored values on top of it. Moving general after
			// them would discard those values.
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			{
				final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
				if (general.isPresent()) builder.setGeneral(general.get());
			}
			{
				final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
				if (object.isPresent()) builder.setObject(object.get());
			}
			{
				final PbOptional<Boolean> ipAddress = store.getValueBool(Values.IP_ADDRESS.getAddress());
				if (ipAddress.isPresent()) builder.setIpAddress(ipAddress.get());
			}
			{
				final PbOptional<Boolean> dns = store.getValueBool(Values.DNS.getAddress());
				if (dns.isPresent()) builder.setDns(dns.get());
			}
			{
				final PbOptional<Boolean> tcp = store.getValueBool(Values.TCP.getAddress());
				if (tcp.isPresent()) builder.setTcp(tcp.get());
			}
			{
				final PbOptional<Boolean> udp = store.getValueBool(Values.UDP.getAddress());
				if (udp.isPresent()) builder.setUdp(udp.get());
			}
			{
				final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
				if (replication.isPresent()) builder.setReplication(replication.get());
			}
			{
				final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
				if (unboundSettings.isPresent()) builder.setUnboundSettings(unboundSettings.get());
			}

			return builder;
		}

		/**
		 * general
		 */
		private Boolean general;

		/**
		 * object
		 */
		private Boolean object;

		/**
		 * ipAddress
		 */
		private Boolean ipAddress;

		/**
		 * dns
		 */
		private Boolean dns;

		/**
		 * tcp
		 */
		private Boolean tcp;

		/**
		 * udp
		 */
		private Boolean udp;

		/**
		 * replication
		 */
		private Boolean replication;

		/**
		 * unboundSettings
		 */
		private Boolean unboundSettings;

		/**
		 * private constructor
		 */
		private Builder() {
			super();

			// These defaults apply to any key missing on restore. ipAddress and dns are the only
			// flags that start true.
			general = false;
			object = false;
			ipAddress = true;
			dns = true;
			tcp = false;
			udp = false;
			replication = false;
			unboundSettings = false;
		}

		/**
		 * private constructor
		 * 
		 * @param source
		 *            the bean from which the values are copied, must not be null
		 */
		private Builder(final NetworkControllerExpandedSections source) {
			super();

			PbArguments.checkNotNull(source, "source");

			// Shares the immutable Boolean references from the source.
			general = source.general;
			object = source.object;
			ipAddress = source.ipAddress;
			dns = source.dns;
			tcp = source.tcp;
			udp = source.udp;
			replication = source.replication;
			unboundSettings = source.unboundSettings;
		}

		/**
		 * getter for property general
		 * 
		 * @return value of property general
		 */
		public Boolean getGeneral() {
			return general;
		}

		/**
		 * setter for property general
		 * 
		 * @param general
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setGeneral(Boolean general) {
			// This is a cascading setter: general and all seven other flags take this value. Any
			// per-flag setting made earlier is overwritten, so call this first. For example,
			// setDns(false) followed by setGeneral(true) leaves dns true.
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
			this.ipAddress = general;
			this.dns = general;
			this.tcp = general;
			this.udp = general;
			this.replication = general;
			this.unboundSettings = general;

			return this;
		}

		/**
		 * getter for property object
		 * 
		 * @return value of property object
		 */
		public Boolean getObject() {
			return object;
		}

		/**
		 * setter for property object
		 * 
		 * @param object
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setObject(Boolean object) {
			PbArguments.checkNotNull(object, "object");

			this.object = object;

			return this;
		}

		/**
		 * getter for property ipAddress
		 * 
		 * @return value of property ipAddress
		 */
		public Boolean getIpAddress() {
			return ipAddress;
		}

		/**
		 * setter for property ipAddress
		 * 
		 * @param ipAddress
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setIpAddress(Boolean ipAddress) {
			PbArguments.checkNotNull(ipAddress, "ipAddress");

			this.ipAddress = ipAddress;

			return this;
		}

		/**
		 * getter for property dns
		 * 
		 * @return value of property dns
		 */
		public Boolean getDns() {
			return dns;
		}

		/**
		 * setter for property dns
		 * 
		 * @param dns
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setDns(Boolean dns) {
			PbArguments.checkNotNull(dns, "dns");

			this.dns = dns;

			return this;
		}

		/**
		 * getter for property tcp
		 * 
		 * @return value of property tcp
		 */
		public Boolean getTcp() {
			return tcp;
		}

		/**
		 * setter for property tcp
		 * 
		 * @param tcp
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setTcp(Boolean tcp) {
			PbArguments.checkNotNull(tcp, "tcp");

			this.tcp = tcp;

			return this;
		}

		/**
		 * getter for property udp
		 * 
		 * @return value of property udp
		 */
		public Boolean getUdp() {
			return udp;
		}

		/**
		 * setter for property udp
		 * 
		 * @param udp
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setUdp(Boolean udp) {
			PbArguments.checkNotNull(udp, "udp");

			this.udp = udp;

			return this;
		}

		/**
		 * getter for property replication
		 * 
		 * @return value of property replication
		 */
		public Boolean getReplication() {
			return replication;
		}

		/**
		 * setter for property replication
		 * 
		 * @param replication
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setReplication(Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");

			this.replication = replication;

			return this;
		}

		/**
		 * getter for property unboundSettings
		 * 
		 * @return value of property unboundSettings
		 */
		public Boolean getUnboundSettings() {
			return unboundSettings;
		}

		/**
		 * setter for property unboundSettings
		 * 
		 * @param unboundSettings
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setUnboundSettings(Boolean unboundSettings) {
			PbArguments.checkNotNull(unboundSettings, "unboundSettings");

			this.unboundSettings = unboundSettings;

			return this;
		}

		/**
		 * method for building the immutable object
		 * <p>
		 * intermediate or final invalid property values are allowed for this method
		 * 
		 * @return a new immutable object with property values from this builder
		 */
		public NetworkControllerExpandedSections build() {
			// Returns a new instance on every call, each with its own uncached hash.
			return new NetworkControllerExpandedSections(this);
		}

		/**
		 * method for generating store representation of this builder
		 * 
		 * @return a store object representing the data of this builder
		 */
		public PbStore store() {
			return build().store();
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Builders hash and compare through a freshly built instance. This keeps hashCode
			// consistent with equals, at the cost of an allocation per call.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			boolean result = false;

			if (this == obj) {
				result = true;
			} else if (obj instanceof Builder) {
				final Builder other = (Builder) obj;
				result = build().equals(other.build());
			}

			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Store keys for each flag. These strings are the persisted format, so renaming one leaves
	 * that flag at its default when older stores are restored.
	 */
	private static enum Values implements PbStoreField {

		GENERAL("general"),

		OBJECT("object"),

		IP_ADDRESS("idAddress"),

		DNS("dns"),

		TCP("tcp"),

		UDP("udp"),

		REPLICATION("replication"),

		UNBOUND_SETTINGS("unboundSettings");

		/** address */
		private final PbStoreAddress address;

		/**
		 * private constructor
		 * 
		 * @param address
		 *            address, must not be null
		 */
		private Values(final String address) {

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * storeAddress getter
		 * 
		 * @return address
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
