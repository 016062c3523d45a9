/*
 * Holds an immutable snapshot of a standby reporter: a link status, a set of up-status flags and
 * an optional main up status, all set through the nested Builder. The snapshot is serialized by
 * turning each field into its string form in a CsStatus keyed by the Items names, and store() goes
 * through that same CsStatus. Restoring runs the other way and is lenient: an item that is
 * missing, not a string or not parseable leaves the builder default in place (DISABLED, empty
 * flags, empty main status). The hash is computed lazily and cached, and equals uses both cached
 * hashes as a quick reject. The Builder's equals, hashCode and toString build a fresh instance on
 * every call.
 */
package de.galberex.xzwo.an_standby.standby;

import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItem;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemString;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.an_standby.main.AnStandbyMainUpStatus;

/**
 * Standby Status Reporter status.
 */
public final class AnStandbyStandbyStatusReporterStatus {

	/**
	 * Standby link status.
	 */
	private final AnStandbyStandbyLinkStatus linkStatus;

	/**
	 * Standby up status flags.
	 */
	private final PbFlagSet<AnStandbyStandbyUpStatusFlag> upStatusFlags;

	/**
	 * Main up status.
	 */
	private final PbOptional<AnStandbyMainUpStatus> mainUpStatus;

	/**
	 * hashCode.
	 */
	private int hash;

	/**
	 * Built from an untouched builder, so it holds exactly the builder defaults: DISABLED, no
	 * flags, no main up status.
	 */
	private static final AnStandbyStandbyStatusReporterStatus DEFAULT_INSTANCE = new AnStandbyStandbyStatusReporterStatus(Builder.newInstance());

	public static AnStandbyStandbyStatusReporterStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnStandbyStandbyStatusReporterStatus restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static AnStandbyStandbyStatusReporterStatus restoreFromCsStatus(CsStatus status) {
		return Builder.restoreFromCsStatus(status).build();
	}

	/**
	 * Constructor.
	 * 
	 * @param builder
	 *            Builder.
	 */
	private AnStandbyStandbyStatusReporterStatus(Builder builder) {
        // The fields are copied without their own null checks; the Builder setters reject null, so
        // all three fields are non-null, and hashCode, equals and storeToCsStatus dereference them
        // on that basis.
        PbArguments.checkNotNull(builder, "builder");

		this.linkStatus = builder.linkStatus;
		this.upStatusFlags = builder.upStatusFlags;
		this.mainUpStatus = builder.mainUpStatus;
	}

	/**
	 * Get standby link status.
	 * 
	 * @return Standby link status.
	 */
	public AnStandbyStandbyLinkStatus getLinkStatus() {
		return linkStatus;
	}

	/**
	 * Get up status flags.
	 * 
	 * @return Standby up status flags.
	 */
	public PbFlagSet<AnStandbyStandbyUpStatusFlag> getUpStatusFlags() {
		return upStatusFlags;
	}

	/**
	 * Get main up status.
	 * 
	 * @return Main up status.
	 */
	public PbOptional<AnStandbyMainUpStatus> getMainUpStatus() {
		return mainUpStatus;
	}

	public PbStore store() {
		return storeToCsStatus().store();
	}

	public CsStatus storeToCsStatus() {
		final CsStatus.Builder statusBuilder = CsStatus.Builder.newInstance();

		// The link status and flags are always written as strings; restoreFromCsStatus reads them
		// back through AnStandbyStandbyLinkStatus.fromString and PbFlagSet.parse, so the string
		// forms and those parsers must stay in step.
		statusBuilder.put(Items.LINK_STATUS.getName(), CsStatusItemString.newInstance(linkStatus.toString()));
		statusBuilder.put(Items.UP_STATUS_FLAGS.getName(), CsStatusItemString.newInstance(upStatusFlags.toString()));
		// An empty main up status writes no item at all; on restore the absent item leaves the
		// builder's empty optional, so emptiness survives a round trip.
		if (mainUpStatus.isPresent()) {
			statusBuilder.put(Items.MAIN_UP_STATUS.getName(), CsStatusItemString.newInstance(mainUpStatus.get().toString()));
		}

		return statusBuilder.build();
	}

	/**
	 * The builder starts with this instance's field references, and setting new values on it does
	 * not change this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A hash of 0 means not yet computed. If the real hash happens to be 0, it is recomputed
		// on every call, which is slower but still correct. Because the fields are final, a race
		// between threads can only store the same value.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.linkStatus.hashCode();
			result = prime * result + this.upStatusFlags.hashCode();
			result = prime * result + this.mainUpStatus.hashCode();

			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnStandbyStandbyStatusReporterStatus)) {
			return false;
		}

		AnStandbyStandbyStatusReporterStatus other = (AnStandbyStandbyStatusReporterStatus) obj;
		// Equal objects always produce equal hashes, so this check rejects only when both hashes
		// are cached and differ. It never rejects a truly equal object.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.linkStatus.equals(other.linkStatus)) {
			return false;
		}
		if (!this.upStatusFlags.equals(other.upStatusFlags)) {
			return false;
		}
		if (!this.mainUpStatus.equals(other.mainUpStatus)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Goes through the full CsStatus and PbStore conversion, so the text shows the stored
		// layout, and each call pays for that conversion.
		return store().toString();
	}

	/**
	 * These names are the keys in the CsStatus. Renaming one means statuses stored under the old
	 * name restore with that field at its default.
	 */
	public static enum Items {
		LINK_STATUS("anStandbyStandbyLinkStatus"),
		UP_STATUS_FLAGS("anStandbyStandbyUpStatusFlags"),
		MAIN_UP_STATUS("anStandbyStandbyMainUpStatus"),
		;

		private final CsStatusItemName name;

		Items(String name) {
            PbArguments.checkNotNull(name, "name");
			this.name = CsStatusItemName.newInstance(name);
		}

		public CsStatusItemName getName() {
			return this.name;
		}
	}

	/**
	 * Builder for Standby Status Reporter status.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnStandbyStandbyStatusReporterStatus source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return restoreFromCsStatus(CsStatus.restore(store));
		}

		/**
		 * Each item is handled on its own, and a bad or absent one is skipped without an error.
		 * For example, a status holding only a valid link status item yields that link status, an
		 * empty flag set and an empty main up status.
		 */
		public static Builder restoreFromCsStatus(CsStatus status) {
            PbArguments.checkNotNull(status, "status");

			Builder builder = Builder.newInstance();
			{
				PbOptional<CsStatusItem> linkStatusItem = status.get(Items.LINK_STATUS.getName());
				if (linkStatusItem.isPresent() && linkStatusItem.get().isItemString()) {
					PbOptional<AnStandbyStandbyLinkStatus> linkStatus = AnStandbyStandbyLinkStatus.fromString(linkStatusItem.get().asItemString().getValue());
					if (linkStatus.isPresent()) {
						builder.setLinkStatus(linkStatus.get());
					}
				}
			}
			{
				PbOptional<CsStatusItem> upStatusFlagsItem = status.get(Items.UP_STATUS_FLAGS.getName());
				if (upStatusFlagsItem.isPresent() && upStatusFlagsItem.get().isItemString()) {
					// This item has no optional check, so whatever PbFlagSet.parse returns for the
					// stored text becomes the flags.
					builder.setUpStatusFlags(PbFlagSet.parse(upStatusFlagsItem.get().asItemString().getValue(), AnStandbyStandbyUpStatusFlag.values(), AnStandbyStandbyUpStatusFlag.class));
				}
			}
			{
				PbOptional<CsStatusItem> mainUpStatusItem = status.get(Items.MAIN_UP_STATUS.getName());
				if (mainUpStatusItem.isPresent() && mainUpStatusItem.get().isItemString()) {
					PbOptional<AnStandbyMainUpStatus> masterUpStatus = AnStandbyMainUpStatus.fromString(mainUpStatusItem.get().asItemString().getValue());
					if (masterUpStatus.isPresent()) {
						// The value is passed on still wrapped, which selects the PbOptional
						// overload of setMainUpStatus.
						builder.setMainUpStatus(masterUpStatus);
					}
				}
			}

			return builder;
		}

		/**
		 * Standby link status.
		 */
		private AnStandbyStandbyLinkStatus linkStatus;

		/**
		 * Standby up status flags.
		 */
		private PbFlagSet<AnStandbyStandbyUpStatusFlag> upStatusFlags;

		/**
		 * Main up status.
		 */
		private PbOptional<AnStandbyMainUpStatus> mainUpStatus;

		/**
		 * Constructor.
		 */
		private Builder() {
			// These defaults are also the values of DEFAULT_INSTANCE and the fallbacks used by
			// restoreFromCsStatus.
			this.linkStatus = AnStandbyStandbyLinkStatus.DISABLED;
			this.upStatusFlags = PbFlagSet.getEmptyInstance();
			this.mainUpStatus = PbOptional.empty();
		}

		/**
		 * Constructor.
		 * 
		 * @param source
		 *            Source AnStandbyStandbyStatusReporterStatus.
		 */
		private Builder(AnStandbyStandbyStatusReporterStatus source) {
            PbArguments.checkNotNull(source, "source");

			this.linkStatus = source.linkStatus;
			this.upStatusFlags = source.upStatusFlags;
			this.mainUpStatus = source.mainUpStatus;
		}

		/**
		 * Get standby link status.
		 * 
		 * @return Standby link status.
		 */
		public AnStandbyStandbyLinkStatus getLinkStatus() {
			return linkStatus;
		}

		/**
		 * Set standby link status.
		 * 
		 * @param linkStatus
		 *            Standby link status.
		 * @return This.
		 */
		public Builder setLinkStatus(AnStandbyStandbyLinkStatus linkStatus) {
            PbArguments.checkNotNull(linkStatus, "linkStatus");

			this.linkStatus = linkStatus;
			return this;
		}

		/**
		 * Get up status flags.
		 * 
		 * @return Standby up status flags.
		 */
		public PbFlagSet<AnStandbyStandbyUpStatusFlag> getUpStatusFlags() {
			return upStatusFlags;
		}

		/**
		 * Set up status flags.
		 * 
		 * @param upStatusFlags
		 *            Standby up status flags.
		 * @return This.
		 */
		public Builder setUpStatusFlags(PbFlagSet<AnStandbyStandbyUpStatusFlag> upStatusFlags) {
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
		 *            Standby up status flags.
		 * @return This builder.
		 */
		public Builder setUpStatusFlags(AnStandbyStandbyUpStatusFlag upStatusFlag, AnStandbyStandbyUpStatusFlag... upStatusFlags) {
			// The first flag is a separate parameter, so this overload needs at least one flag; to
			// clear the flags, pass an empty PbFlagSet to the other overload.
			return setUpStatusFlags(PbFlagSet.of(upStatusFlag, upStatusFlags));
		}

		/**
		 * Get main up status.
		 * 
		 * @return Main up status.
		 */
		public PbOptional<AnStandbyMainUpStatus> getMainUpStatus() {
			return mainUpStatus;
		}

		/**
		 * Set main up status.
		 * 
		 * @param masterUpStatus
		 *            Main up status.
		 * @return This.
		 */
		public Builder setMainUpStatus(PbOptional<AnStandbyMainUpStatus> masterUpStatus) {
            PbArguments.checkNotNull(masterUpStatus, "masterUpStatus");

			this.mainUpStatus = masterUpStatus;
			return this;
		}

		/**
		 * Set main up status.
		 * 
		 * @param mainUpStatus
		 *            Main up status.
		 * @return This.
		 */
		public Builder setMainUpStatus(AnStandbyMainUpStatus mainUpStatus) {
			return setMainUpStatus(PbOptional.of(mainUpStatus));
		}

		/**
		 * Build.
		 * 
		 * @return AnStandbyStandbyStatusReporterStatus.
		 */
		public AnStandbyStandbyStatusReporterStatus build() {
			// Each call creates a new instance from the current fields, so the builder stays
			// usable and later changes do not affect instances already built.
			return new AnStandbyStandbyStatusReporterStatus(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// The result follows the builder's current fields, so a builder changed after being
			// put in a hash-based collection can no longer be found there.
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

			// Two different builders are equal when they would build equal statuses.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

}
