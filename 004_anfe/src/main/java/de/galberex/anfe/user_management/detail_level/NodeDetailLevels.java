package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The detail levels of the Node.
 */
public class NodeDetailLevels {

	/** The default instance. */
	private static final NodeDetailLevels DEFAULT_INSTANCE = new NodeDetailLevels(Builder.newInstance());

	/**
	 * Gets the default instance.
	 *
	 * @return the default instance.
	 */
	public static NodeDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores the instance from the specified store.
	 *
	 * @param store
	 *            the source store
	 * @return the restored instance
	 */
	public static NodeDetailLevels restore(PbStore store) {
		// A missing field falls back to the builder default, so a store that holds only some
		// fields still restores into a full instance.
		return Builder.restore(store).build();
	}

	/** The detail level for all configurations of the Node. */
	private final DetailLevel general;

	/** The detail level for object configurations of the Node. */
	private final DetailLevel object;

	/** The detail level for limit configurations of the Node. */
	private final DetailLevel limits;

	/** The detail level for policy based session processing configurations of the Node. */
	private final DetailLevel policyBasedSessionProcessing;

	/** The detail level for tones and announcements configurations of the Node. */
	private final DetailLevel tonesAndAnnouncements;

	/** The detail level for ELIN configurations of the Node. */
	private final DetailLevel elin;

	/** The detail level for DTMF via SIP Info configurations of the Node. */
	private final DetailLevel dtmfViaSipInfo;

	/** The detail level for STIR configurations of the Node. */
	private final DetailLevel stir;

	/** The detail level for replication configurations of the Node. */
	private final DetailLevel replication;

	/** The hash code. */
	private int hash;

	/**
	 * Creates a new instance.
	 *
	 * @param builder
	 *            the source builder
	 */
	private NodeDetailLevels(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		limits = builder.limits;
		policyBasedSessionProcessing = builder.policyBasedSessionProcessing;
		tonesAndAnnouncements = builder.tonesAndAnnouncements;
		elin = builder.elin;
		dtmfViaSipInfo = builder.dtmfViaSipInfo;
		stir = builder.stir;
		replication = builder.replication;
	}

	/**
	 * Gets the detail level for all configurations of the Node.
	 *
	 * @return the detail level for all configurations of the Node
	 */
	public DetailLevel getGeneral() {
		return general;
	}

	/**
	 * Gets the detail level for object configurations of the Node.
	 *
	 * @return the detail level for object configurations of the Node
	 */
	public DetailLevel getObject() {
		return object;
	}

	/**
	 * Gets the detail level for limit configurations of the Node.
	 *
	 * @return the detail level for limit configurations of the Node
	 */
	public DetailLevel getLimits() {
		return limits;
	}

	/**
	 * Gets the detail level for policy based session processing configurations of the Node.
	 *
	 * @return the detail level for policy based session processing configurations of the Node
	 */
	public DetailLevel getPolicyBasedSessionProcessing() {
		return policyBasedSessionProcessing;
	}

	/**
	 * Gets the detail level for tones and announcements configurations of the Node.
	 *
	 * @return the detail level for tones and announcements configurations of the Node
	 */
	public DetailLevel getTonesAndAnnouncements() {
		return tonesAndAnnouncements;
	}

	/**
	 * Gets the detail level for ELIN configurations of the Node.
	 *
	 * @return the detail level for ELIN configurations of the Node
	 */
	public DetailLevel getElin() {
		return elin;
	}

	/**
	 * Gets the detail level for DTMF via SIP Info configurations of the Node.
	 *
	 * @return the detail level for DTMF via SIP Info configurations of the Node
	 */
	public DetailLevel getDtmfViaSipInfo() {
		return dtmfViaSipInfo;
	}

	/**
	 * Gets the detail level for STIR configurations of the Node.
	 *
	 * @return the detail level for STIR configurations of the Node
	 */
	public DetailLevel getStir() {
		return stir;
	}

	/**
	 * Gets the detail level for replication configurations of the Node.
	 *
	 * @return the detail level for replication configurations of the Node
	 */
	public DetailLevel getReplication() {
		return replication;
	}

	/**
	 * Gets a value indicating whether this instance is the default instance.
	 *
	 * @return <code>true</code>, if this instance is the default instance; otherwise- <code>false</code>
	 */
	public boolean isDefault() {
		// The default instance has every level at LOW, the builder's initial value. So this holds
		// only when all nine fields are LOW.
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Stores this instance in a new store.
	 *
	 * @return the new store
	 */
	public PbStore store() {
		// Every field is written, including those equal to general. Otherwise restore, which
		// applies general first, would spread general over fields that held a different value.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.LIMITS.getAddress(), limits);
		storeBuilder.setValue(Values.POLICY_BASED_SESSION_PROCESSING.getAddress(), policyBasedSessionProcessing);
		storeBuilder.setValue(Values.TONES_AND_ANNOUNCEMENTS.getAddress(), tonesAndAnnouncements);
		storeBuilder.setValue(Values.ELIN.getAddress(), elin);
		storeBuilder.setValue(Values.DTMF_VIA_SIP_INFO.getAddress(), dtmfViaSipInfo);
		storeBuilder.setValue(Values.STIR.getAddress(), stir);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		return storeBuilder.build();
	}

	/**
	 * Creates a new builder from this instance.
	 *
	 * @return the new builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A cached value of 0 means "not yet computed". A set whose real hash is 0 is recomputed
		// on every call, which gives the same result each time. The fields are final, so two
		// threads racing here both store the same number.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + limits.hashCode();
			result = prime * result + policyBasedSessionProcessing.hashCode();
			result = prime * result + tonesAndAnnouncements.hashCode();
			result = prime * result + elin.hashCode();
			result = prime * result + dtmfViaSipInfo.hashCode();
			result = prime * result + stir.hashCode();
			result = prime * result + replication.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeDetailLevels)) {
			return false;
		}
		final NodeDetailLevels other = (NodeDetailLevels)obj;
		// The cached hashes are compared only when both are already computed. Unequal hashes then
		// prove inequality without checking the fields. A zero hash means "unknown" and skips the
		// shortcut.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!limits.equals(other.limits)) {
			return false;
		}
		if (!policyBasedSessionProcessing.equals(other.policyBasedSessionProcessing)) {
			return false;
		}
		if (!tonesAndAnnouncements.equals(other.tonesAndAnnouncements)) {
			return false;
		}
		if (!elin.equals(other.elin)) {
			return false;
		}
		if (!dtmfViaSipInfo.equals(other.dtmfViaSipInfo)) {
			return false;
		}
		if (!stir.equals(other.stir)) {
			return false;
		}
		if (!replication.equals(other.replication)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text form is the stored form, so it lists all nine fields under their store
		// addresses.
		return store().toString();
	}

	/**
	 * The builder of the detail levels of the Node.
	 */
	public static final class Builder {

		/**
		 * Creates a new builder.
		 *
		 * @return the new builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new builder from the specified source.
		 *
		 * @param source
		 *            the source instance
		 * @return the new builder
		 */
		public static Builder copyOf(NodeDetailLevels source) {
			return new Builder(source);
		}

		/**
		 * Restores the builder from the specified store.
		 *
		 * @param store
		 *            the source store
		 * @return the restored builder
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// General must be applied before the other fields, because setGeneral overwrites all
			// of them. Moving it later would discard every specific value just read.
			final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
			// When no level is obtained for general, all fields keep LOW until their own entries
			// are read.
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}
			// Each specific field read from here on overrides the value that general spread into
			// it. A field with no readable entry keeps general's level, or LOW if general had
			// none.
			final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
			if (object.isPresent()) {
				builder.setObject(object.get());
			}
			final PbOptional<DetailLevel> limits = DetailLevel.fromString(store.getValue(Values.LIMITS.getAddress()));
			if (limits.isPresent()) {
				builder.setLimits(limits.get());
			}
			final PbOptional<DetailLevel> policyBasedSessionProcessing = DetailLevel.fromString(store.getValue(Values.POLICY_BASED_SESSION_PROCESSING.getAddress()));
			if (policyBasedSessionProcessing.isPresent()) {
				builder.setPolicyBasedSessionProcessing(policyBasedSessionProcessing.get());
			}
			final PbOptional<DetailLevel> tonesAndAnnouncements = DetailLevel.fromString(store.getValue(Values.TONES_AND_ANNOUNCEMENTS.getAddress()));
			if (tonesAndAnnouncements.isPresent()) {
				builder.setTonesAndAnnouncements(tonesAndAnnouncements.get());
			}
			final PbOptional<DetailLevel> elin = DetailLevel.fromString(store.getValue(Values.ELIN.getAddress()));
			if (elin.isPresent()) {
				builder.setElin(elin.get());
			}
			final PbOptional<DetailLevel> dtmfViaSipInfo = DetailLevel.fromString(store.getValue(Values.DTMF_VIA_SIP_INFO.getAddress()));
			if (dtmfViaSipInfo.isPresent()) {
				builder.setDtmfViaSipInfo(dtmfViaSipInfo.get());
			}
			final PbOptional<DetailLevel> stir = DetailLevel.fromString(store.getValue(Values.STIR.getAddress()));
			if (stir.isPresent()) {
				builder.setStir(stir.get());
			}
			final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}
			return builder;
		}

		/** The detail level for all configurations of the Node. */
		private DetailLevel general = DetailLevel.LOW;

		/** The detail level for object configurations of the Node. */
		private DetailLevel object = DetailLevel.LOW;

		/** The detail level for limit configurations of the Node. */
		private DetailLevel limits = DetailLevel.LOW;

		/** The detail level for policy based session processing configurations of the Node. */
		private DetailLevel policyBasedSessionProcessing = DetailLevel.LOW;

		/** The detail level for tones and announcements configurations of the Node. */
		private DetailLevel tonesAndAnnouncements = DetailLevel.LOW;

		/** The detail level for ELIN configurations of the Node. */
		private DetailLevel elin = DetailLevel.LOW;

		/** The detail level for DTMF via SIP Info configurations of the Node. */
		private DetailLevel dtmfViaSipInfo = DetailLevel.LOW;

		/** The detail level for STIR configurations of the Node. */
		private DetailLevel stir = DetailLevel.LOW;

		/** The detail level for replication configurations of the Node. */
		private DetailLevel replication = DetailLevel.LOW;

		/**
		 * Creates a new builder.
		 */
		private Builder() {
		}

		/**
		 * Creates a new builder from the specified source.
		 *
		 * @param source
		 *            the source instance
		 */
		private Builder(NodeDetailLevels source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			limits = source.limits;
			policyBasedSessionProcessing = source.policyBasedSessionProcessing;
			tonesAndAnnouncements = source.tonesAndAnnouncements;
			elin = source.elin;
			dtmfViaSipInfo = source.dtmfViaSipInfo;
			stir = source.stir;
			replication = source.replication;
		}

		/**
		 * Gets the detail level for all configurations of the Node.
		 *
		 * @return the detail level for all configurations of the Node
		 */
		public DetailLevel getGeneral() {
			return general;
		}

		/**
		 * Sets the detail level for all configurations of the Node.
		 *
		 * @param general
		 *            the detail level for all configurations of the Node
		 * @return this instance
		 */
		public Builder setGeneral(DetailLevel general) {
			// Setting general resets every other field to the same level. Any specific level set
			// earlier is lost, so call this first and the specific setters afterwards.
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			object = general;
			limits = general;
			policyBasedSessionProcessing = general;
			tonesAndAnnouncements = general;
			elin = general;
			dtmfViaSipInfo = general;
			stir = general;
			replication = general;
			return this;
		}

		/**
		 * Gets the detail level for object configurations of the Node.
		 *
		 * @return the detail level for object configurations of the Node
		 */
		public DetailLevel getObject() {
			return object;
		}

		/**
		 * Sets the detail level for object configurations of the Node.
		 *
		 * @param object
		 *            the detail level for object configurations of the Node
		 * @return this instance
		 */
		public Builder setObject(DetailLevel object) {
			PbArguments.checkNotNull(object, "object");
			this.object = object;
			return this;
		}

		/**
		 * Gets the detail level for limit configurations of the Node.
		 *
		 * @return the detail level for limit configurations of the Node
		 */
		public DetailLevel getLimits() {
			return limits;
		}

		/**
		 * Sets the detail level for limit configurations of the Node.
		 *
		 * @param limits
		 *            the detail level for limit configurations of the Node
		 * @return this instance
		 */
		public Builder setLimits(DetailLevel limits) {
			PbArguments.checkNotNull(limits, "limits");
			this.limits = limits;
			return this;
		}

		/**
		 * Gets the detail level for policy based session processing configurations of the Node.
		 *
		 * @return the detail level for policy based session processing configurations of the Node
		 */
		public DetailLevel getPolicyBasedSessionProcessing() {
			return policyBasedSessionProcessing;
		}

		/**
		 * Sets the detail level for policy based session processing configurations of the Node.
		 *
		 * @param policyBasedSessionProcessing
		 *            the detail level for policy based session processing configurations of the Node
		 * @return this instance
		 */
		public Builder setPolicyBasedSessionProcessing(DetailLevel policyBasedSessionProcessing) {
			PbArguments.checkNotNull(policyBasedSessionProcessing, "policyBasedSessionProcessing");
			this.policyBasedSessionProcessing = policyBasedSessionProcessing;
			return this;
		}

		/**
		 * Gets the detail level for tones and announcements configurations of the Node.
		 *
		 * @return the detail level for tones and announcements configurations of the Node
		 */
		public DetailLevel getTonesAndAnnouncements() {
			return tonesAndAnnouncements;
		}

		/**
		 * Sets the detail level for tones and announcements configurations of the Node.
		 *
		 * @param tonesAndAnnouncements
		 *            the detail level for tones and announcements configurations of the Node
		 * @return this instance
		 */
		public Builder setTonesAndAnnouncements(DetailLevel tonesAndAnnouncements) {
			PbArguments.checkNotNull(tonesAndAnnouncements, "tonesAndAnnouncements");
			this.tonesAndAnnouncements = tonesAndAnnouncements;
			return this;
		}

		/**
		 * Gets the detail level for ELIN configurations of the Node.
		 *
		 * @return the detail level for ELIN configurations of the Node
		 */
		public DetailLevel getElin() {
			return elin;
		}

		/**
		 * Sets the detail level for ELIN configurations of the Node.
		 *
		 * @param elin
		 *            the detail level for ELIN configurations of the Node
		 * @return this instance
		 */
		public Builder setElin(DetailLevel elin) {
			PbArguments.checkNotNull(elin, "elin");
			this.elin = elin;
			return this;
		}

		/**
		 * Gets the detail level for DTMF via SIP Info configurations of the Node.
		 *
		 * @return the detail level for DTMF via SIP Info configurations of the Node
		 */
		public DetailLevel getDtmfViaSipInfo() {
			return dtmfViaSipInfo;
		}

		/**
		 * Sets the detail level for DTMF via SIP Info configurations of the Node.
		 *
		 * @param dtmfViaSipInfo
		 *            the detail level for DTMF via SIP Info configurations of the Node
		 * @return this instance
		 */
		public Builder setDtmfViaSipInfo(DetailLevel dtmfViaSipInfo) {
			PbArguments.checkNotNull(dtmfViaSipInfo, "dtmfViaSipInfo");
			this.dtmfViaSipInfo = dtmfViaSipInfo;
			return this;
		}

		/**
		 * Gets the detail level for STIR configurations of the Node.
		 *
		 * @return the detail level for STIR configurations of the Node
		 */
		public DetailLevel getStir() {
			return stir;
		}

		/**
		 * Sets the detail level for STIR configurations of the Node.
		 *
		 * @param stir
		 *            the detail level for STIR configurations of the Node
		 * @return this instance
		 */
		public Builder setStir(DetailLevel stir) {
			PbArguments.checkNotNull(stir, "stir");
			this.stir = stir;
			return this;
		}

		/**
		 * Gets the detail level for replication configurations of the Node.
		 *
		 * @return the detail level for replication configurations of the Node
		 */
		public DetailLevel getReplication() {
			return replication;
		}

		/**
		 * Sets the detail level for replication configurations of the Node.
		 *
		 * @param replication
		 *            the detail level for replication configurations of the Node
		 * @return this instance
		 */
		public Builder setReplication(DetailLevel replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;
			return this;
		}

		/**
		 * Creates a new immutable instance from this instance.
		 *
		 * @return the new instance
		 */
		public NodeDetailLevels build() {
			// The builder can keep being changed after this call. Later changes do not affect
			// instances already built, whose fields are final.
			return new NodeDetailLevels(this);
		}

		/**
		 * Stores this instance in a new store.
		 *
		 * @return the new store
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// The hash reflects the builder's current contents. Changing a builder that sits in a
			// hash-based collection makes it unreachable there.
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
			final Builder other = (Builder)obj;
			// Two builders are equal when the instances they would build are equal. Each call
			// builds two throwaway instances.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * The values of the store fields.
	 */
	private static enum Values implements PbStoreField {

		/** The detail level for all configurations of the Node. */
		GENERAL("general"),

		/** The detail level for object configurations of the Node. */
		OBJECT("object"),

		/** The detail level for limit configurations of the Node. */
		LIMITS("limits"),

		/** The detail level for policy based session processing configurations of the Node. */
		POLICY_BASED_SESSION_PROCESSING("policyBasedSessionProcessing"),

		/** The detail level for tones and announcements configurations of the Node. */
		TONES_AND_ANNOUNCEMENTS("tonesAndAnnouncements"),

		/** The detail level for ELIN configurations of the Node. */
		ELIN("elin"),

		/** The detail level for DTMF via SIP Info configurations of the Node. */
		DTMF_VIA_SIP_INFO("dtmfViaSipInfo"),

		/** The detail level for STIR configurations of the Node. */
		STIR("stir"),

		/** The detail level for replication configurations of the Node. */
		REPLICATION("replication");

		/** The address. */
		private final PbStoreAddress address;

		/**
		 * Creates a new instance.
		 *
		 * @param address
		 *            the address
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// These strings are the keys of persisted stores. Renaming one makes restore ignore
			// existing entries, and those fields fall back to LOW or general's level.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
