package de.galberex.xzwo.an_standby.slave;

import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItem;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemString;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterUpStatus;

/**
 * Slave Status Reporter status.
 */
public final class AnStandbySlaveStatusReporterStatus {

	/**
	 * Slave link status.
	 */
	private final AnStandbySlaveLinkStatus linkStatus;

	/**
	 * Slave up status flags.
	 */
	private final PbFlagSet<AnStandbySlaveUpStatusFlag> upStatusFlags;

	/**
	 * Master up status.
	 */
	private final PbOptional<AnStandbyMasterUpStatus> masterUpStatus;

	/**
	 * hashCode.
	 */
	private int hash;

	/**
	 * Built from an empty builder: link status DISABLED, no up status flags and no main up status.
	 */
	private static final AnStandbySlaveStatusReporterStatus DEFAULT_INSTANCE = new AnStandbySlaveStatusReporterStatus(Builder.newInstance());

	/**
	 * Shared immutable instance, so callers can compare against it or reuse it without building a
	 * new one.
	 */
	public static AnStandbySlaveStatusReporterStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Lenient: an item that is missing, not a string, or not recognised keeps its builder default
	 * and does not raise an error.
	 */
	public static AnStandbySlaveStatusReporterStatus restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * A null status is rejected by the builder's argument check. Unreadable items restore as their
	 * defaults, as in restore.
	 */
	public static AnStandbySlaveStatusReporterStatus restoreFromCsStatus(CsStatus status) {
		return Builder.restoreFromCsStatus(status).build();
	}

	/**
	 * Constructor.
	 * 
	 * @param builder
	 *            Builder.
	 */
	private AnStandbySlaveStatusReporterStatus(Builder builder) {
        // The fields are not checked here. The builder's defaults are non-null and its setters
        // reject null, so every field is non-null and hashCode and equals call methods on them
        // directly.
        PbArguments.checkNotNull(builder, "builder");

		this.linkStatus = builder.linkStatus;
		this.upStatusFlags = builder.upStatusFlags;
		this.masterUpStatus = builder.masterUpStatus;
	}

	/**
	 * Get standby link status.
	 * 
	 * @return Slave link status.
	 */
	public AnStandbySlaveLinkStatus getLinkStatus() {
		return linkStatus;
	}

	/**
	 * Get up status flags.
	 * 
	 * @return Slave up status flags.
	 */
	public PbFlagSet<AnStandbySlaveUpStatusFlag> getUpStatusFlags() {
		return upStatusFlags;
	}

	/**
	 * Get main up status.
	 * 
	 * @return Master up status.
	 */
	public PbOptional<AnStandbyMasterUpStatus> getMasterUpStatus() {
		return masterUpStatus;
	}

	/**
	 * The store is produced through the CsStatus form, so both forms use the same item names and
	 * texts.
	 */
	public PbStore store() {
		return storeToCsStatus().store();
	}

	/**
	 * Every item is written as its toString text, so restoreFromCsStatus only round-trips while
	 * those texts stay readable by fromString and PbFlagSet.parse. MASTER_UP_STATUS is left out when
	 * empty, and restoring then yields an empty optional again.
	 */
	public CsStatus storeToCsStatus() {
		final CsStatus.Builder statusBuilder = CsStatus.Builder.newInstance();

		statusBuilder.put(Items.LINK_STATUS.getName(), CsStatusItemString.newInstance(linkStatus.toString()));
		statusBuilder.put(Items.UP_STATUS_FLAGS.getName(), CsStatusItemString.newInstance(upStatusFlags.toString()));
		if (masterUpStatus.isPresent()) {
			statusBuilder.put(Items.MASTER_UP_STATUS.getName(), CsStatusItemString.newInstance(masterUpStatus.get().toString()));
		}

		return statusBuilder.build();
	}

	/**
	 * The new builder starts with this instance's field references. Its setters replace fields
	 * rather than changing them, so this instance stays as it is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Zero means "not computed yet". A value whose hash really is 0 is recomputed on every
		// call. Because all fields are final, concurrent callers compute the same number, so the
		// unsynchronised cache write is harmless.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.linkStatus.hashCode();
			result = prime * result + this.upStatusFlags.hashCode();
			result = prime * result + this.masterUpStatus.hashCode();

			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnStandbySlaveStatusReporterStatus)) {
			return false;
		}

		AnStandbySlaveStatusReporterStatus other = (AnStandbySlaveStatusReporterStatus) obj;
		// Shortcut only when both hashes are already cached and differ. Equal or uncomputed hashes
		// still fall through to the field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.linkStatus.equals(other.linkStatus)) {
			return false;
		}
		if (!this.upStatusFlags.equals(other.upStatusFlags)) {
			return false;
		}
		if (!this.masterUpStatus.equals(other.masterUpStatus)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Each call serialises the whole status into a store first.
		return store().toString();
	}

	/**
	 * These names are the keys in the stored CsStatus. Renaming one makes earlier stored statuses
	 * restore that item as its default.
	 */
	public static enum Items {
		LINK_STATUS("anStandbySlaveLinkStatus"),
		UP_STATUS_FLAGS("anStandbySlaveUpStatusFlags"),
		/**
		 * The stored key reads "Main", not "Master". It has to stay as written to match statuses
		 * stored earlier.
		 */
		MASTER_UP_STATUS("anStandbySlaveMainUpStatus"),
		;

		private final CsStatusItemName name;

		Items(String name) {
            PbArguments.checkNotNull(name, "name");
			// The name is wrapped once when the enum is initialised and shared by every lookup.
			this.name = CsStatusItemName.newInstance(name);
		}

		public CsStatusItemName getName() {
			return this.name;
		}
	}

	/**
	 * Builder for Slave Status Reporter status.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnStandbySlaveStatusReporterStatus source) {
			return new Builder(source);
		}

		/**
		 * The store is converted to a CsStatus first, so both restore paths apply the same lenient
		 * item rules.
		 */
		public static Builder restore(PbStore store) {
			return restoreFromCsStatus(CsStatus.restore(store));
		}

		public static Builder restoreFromCsStatus(CsStatus status) {
            PbArguments.checkNotNull(status, "status");

			Builder builder = Builder.newInstance();
			{
				PbOptional<CsStatusItem> linkStatusItem = status.get(Items.LINK_STATUS.getName());
				// A present item of another item type is ignored just like a missing one.
				if (linkStatusItem.isPresent() && linkStatusItem.get().isItemString()) {
					// Text that fromString does not recognise leaves the link status at DISABLED.
					PbOptional<AnStandbySlaveLinkStatus> linkStatus = AnStandbySlaveLinkStatus.fromString(linkStatusItem.get().asItemString().getValue());
					if (linkStatus.isPresent()) {
						builder.setLinkStatus(linkStatus.get());
					}
				}
			}
			{
				PbOptional<CsStatusItem> upStatusFlagsItem = status.get(Items.UP_STATUS_FLAGS.getName());
				if (upStatusFlagsItem.isPresent() && upStatusFlagsItem.get().isItemString()) {
					// The parsed set replaces the empty default as is, without normalize being
					// applied.
					builder.setUpStatusFlags(PbFlagSet.parse(upStatusFlagsItem.get().asItemString().getValue(), AnStandbySlaveUpStatusFlag.values(), AnStandbySlaveUpStatusFlag.class));
				}
			}
			{
				PbOptional<CsStatusItem> masterUpStatusItem = status.get(Items.MASTER_UP_STATUS.getName());
				if (masterUpStatusItem.isPresent() && masterUpStatusItem.get().isItemString()) {
					// An unrecognised text leaves the main up status empty.
					PbOptional<AnStandbyMasterUpStatus> masterUpStatus = AnStandbyMasterUpStatus.fromString(masterUpStatusItem.get().asItemString().getValue());
					if (masterUpStatus.isPresent()) {
						// The optional overload is used because fromString already returned one.
						builder.setMasterUpStatus(masterUpStatus);
					}
				}
			}

			return builder;
		}

		/**
		 * Slave link status.
		 */
		private AnStandbySlaveLinkStatus linkStatus;

		/**
		 * Slave up status flags.
		 */
		private PbFlagSet<AnStandbySlaveUpStatusFlag> upStatusFlags;

		/**
		 * Master up status.
		 */
		private PbOptional<AnStandbyMasterUpStatus> masterUpStatus;

		/**
		 * Constructor.
		 */
		private Builder() {
			// These defaults are what every missing or unreadable item restores to.
			this.linkStatus = AnStandbySlaveLinkStatus.DISABLED;
			// No up status flags and no main up status. Stored statuses that lack these items
			// restore to exactly these values.
			this.upStatusFlags = PbFlagSet.getEmptyInstance();
			this.masterUpStatus = PbOptional.empty();
		}

		/**
		 * Constructor.
		 * 
		 * @param source
		 *            Source AnStandbySlaveStatusReporterStatus.
		 */
		private Builder(AnStandbySlaveStatusReporterStatus source) {
            PbArguments.checkNotNull(source, "source");

			// Field references are shared with the source. No copy of the flag set or optional is
			// made here.
			this.linkStatus = source.linkStatus;
			this.upStatusFlags = source.upStatusFlags;
			this.masterUpStatus = source.masterUpStatus;
		}

		/**
		 * Get standby link status.
		 * 
		 * @return Slave link status.
		 */
		public AnStandbySlaveLinkStatus getLinkStatus() {
			return linkStatus;
		}

		/**
		 * Set standby link status.
		 * 
		 * @param linkStatus
		 *            Slave link status.
		 * @return This.
		 */
		public Builder setLinkStatus(AnStandbySlaveLinkStatus linkStatus) {
            // A null is rejected here, which keeps the built instance's fields non-null.
            PbArguments.checkNotNull(linkStatus, "linkStatus");

			this.linkStatus = linkStatus;
			return this;
		}

		/**
		 * Get up status flags.
		 * 
		 * @return Slave up status flags.
		 */
		public PbFlagSet<AnStandbySlaveUpStatusFlag> getUpStatusFlags() {
			return upStatusFlags;
		}

		/**
		 * Set up status flags.
		 * 
		 * @param upStatusFlags
		 *            Slave up status flags.
		 * @return This.
		 */
		public Builder setUpStatusFlags(PbFlagSet<AnStandbySlaveUpStatusFlag> upStatusFlags) {
            PbArguments.checkNotNull(upStatusFlags, "upStatusFlags");

			this.upStatusFlags = upStatusFlags;
			return this;
		}

		/**
		 * Set up status flags.
		 * 
		 * @param upStatusFlag
		 *            Initial standby up status flag.
		 * @param upStatusFlags
		 *            Slave up status flags.
		 * @return This builder.
		 */
		public Builder setUpStatusFlags(AnStandbySlaveUpStatusFlag upStatusFlag, AnStandbySlaveUpStatusFlag... upStatusFlags) {
			// The signature forces at least one flag. Use the PbFlagSet overload to set an empty
			// set.
			return setUpStatusFlags(PbFlagSet.of(upStatusFlag, upStatusFlags));
		}

		/**
		 * Get main up status.
		 * 
		 * @return Master up status.
		 */
		public PbOptional<AnStandbyMasterUpStatus> getMasterUpStatus() {
			return masterUpStatus;
		}

		/**
		 * Set main up status.
		 * 
		 * @param masterUpStatus
		 *            Master up status.
		 * @return This.
		 */
		public Builder setMasterUpStatus(PbOptional<AnStandbyMasterUpStatus> masterUpStatus) {
            PbArguments.checkNotNull(masterUpStatus, "masterUpStatus");

			this.masterUpStatus = masterUpStatus;
			return this;
		}

		/**
		 * Set main up status.
		 * 
		 * @param masterUpStatus
		 *            Master up status.
		 * @return This.
		 */
		public Builder setMasterUpStatus(AnStandbyMasterUpStatus masterUpStatus) {
			// Wraps a single value. Use the optional overload to clear the main up status.
			return setMasterUpStatus(PbOptional.of(masterUpStatus));
		}

		/**
		 * Build.
		 * 
		 * @return AnStandbySlaveStatusReporterStatus.
		 */
		public AnStandbySlaveStatusReporterStatus build() {
			// The instance takes the builder's current references. Later setter calls on the
			// builder do not change instances built earlier.
			return new AnStandbySlaveStatusReporterStatus(this);
		}

		/**
		 * Builds a throwaway instance on every call.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh instance on every call, so the result follows the builder's current
		 * fields. Changing a builder used as a hash key changes its hash.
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

			// Two distinct builders are equal when they hold equal fields, because the built
			// instances are compared.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

}
