/*
 * Holds a snapshot of license figures and auto-update failure details as an immutable value whose
 * sixteen fields are each optional, and converts it to and from a PbStore. A Builder collects the
 * values, and build() copies its field references into a new instance, so later setter calls on
 * that builder do not change objects already built. store() writes only the present fields, each
 * under the address of the matching Values constant, and restore() reads the same addresses back
 * into a Builder. Equality compares all sixteen fields, and the hash is computed lazily and
 * cached.
 */
package de.galberex.anfe_ipcx.dashboard.licenses;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Instances are never changed after construction: every field is final and holds a PbOptional
 * reference, so an instance can be shared and its cached hash stays valid.
 */
public class AnfeIpcxDashboardLicenseStatus implements PbToStoreConvertible
{
	/**
	 * Built from a fresh Builder, so every field is PbOptional.empty(); storing it writes no
	 * entries. The static initialiser runs before any caller can reach getDefaultInstance().
	 */
	private static final AnfeIpcxDashboardLicenseStatus DEFAULT_INSTANCE = new AnfeIpcxDashboardLicenseStatus(Builder.newInstance());

	/**
	 * An absent value is an empty PbOptional and never null; the constructor copies these
	 * references from a Builder whose fields start empty and whose setters reject a null optional.
	 */
	private final PbOptional<String> 									name;
	private final PbOptional<AnfeIpcxLicensesState>						type;
	private final PbOptional<PbIntUnsigned>								sessions;
	private final PbOptional<PbIntUnsigned>								g722EncoderLicensed;
	private final PbOptional<PbIntUnsigned>								g722DecoderLicensed;
	private final PbOptional<PbIntUnsigned>								opusEncoderLicensed;
	private final PbOptional<PbIntUnsigned>								opusDecoderLicensed;
	private final PbOptional<PbIntUnsigned>								tapiUser;
	private final PbOptional<PbIntUnsigned>								recordingSessions;
	private final PbOptional<PbIntUnsigned>								webrtcClientRegistrations;
	private final PbOptional<PbIntUnsigned>								teamsLocalMediaOptimizationSessions;
	/**
	 * The two DateTime fields are the only ones that store() turns into text through a date/time
	 * format; all other non-string fields go out as ints or via toString().
	 */
	private final PbOptional<DateTime>								validFrom;
	private final PbOptional<PbIntUnsigned>								expiresInDays;
	private final PbOptional<PbIntUnsigned>								softwareUpgradeExpiresInDays;
	private final PbOptional<DateTime>								autoUpdaterFailedAt;
	private final PbOptional<String>									autoUpdateFailedReason;

	// Cached hash code, 0 until first computed
	private int hash;

	/**
	 * Returns the shared all-empty instance rather than allocating one, so repeated calls give the
	 * same reference.
	 */
	public static AnfeIpcxDashboardLicenseStatus getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Convenience for Builder.restore(store).build(); absent or unconvertible store entries leave
	 * the matching fields empty rather than failing here.
	 */
	public static AnfeIpcxDashboardLicenseStatus restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

    /**
     * Public but meant to be reached through Builder.build(); it rejects a null builder before
     * reading any of its fields.
     */
    public AnfeIpcxDashboardLicenseStatus(final Builder builder)
    {
        super();
        PbArguments.checkNotNull(builder, "builder");

        // Only references are copied, and the builder replaces its optionals on each set instead
        // of changing them, so later setter calls on that builder do not affect this instance.
        this.name 									= builder.name;
        this.type 									= builder.type;
        this.sessions 								= builder.sessions;
        this.g722EncoderLicensed 					= builder.g722EncoderLicensed;
        this.g722DecoderLicensed 					= builder.g722DecoderLicensed;
        this.opusEncoderLicensed 					= builder.opusEncoderLicensed;
        this.opusDecoderLicensed 					= builder.opusDecoderLicensed;
        this.tapiUser 								= builder.tapiUser;
        this.recordingSessions 						= builder.recordingSessions;
        this.webrtcClientRegistrations				= builder.webrtcClientRegistrations;
        this.teamsLocalMediaOptimizationSessions 	= builder.teamsLocalMediaOptimizationSessions;
        this.validFrom 								= builder.validFrom;
        this.expiresInDays							= builder.expiresInDays;
        this.softwareUpgradeExpiresInDays 			= builder.softwareUpgradeExpiresInDays;
        this.autoUpdaterFailedAt 					= builder.autoUpdaterFailedAt;
        this.autoUpdateFailedReason 				= builder.autoUpdateFailedReason;
    }

    /**
     * Each getter returns the stored PbOptional itself; callers check isPresent() before get(), as
     * store() does for every field.
     */
    public PbOptional<String> getName()
    {
    	return name;
    }

    public PbOptional<AnfeIpcxLicensesState> getType()
    {
    	return type;
    }

    public PbOptional<PbIntUnsigned> getSessions()
    {
    	return sessions;
    }

    public PbOptional<PbIntUnsigned> getG722EncoderLicensed()
    {
    	return g722EncoderLicensed;
    }

    public PbOptional<PbIntUnsigned> getG722DecoderLicensed()
    {
    	return g722DecoderLicensed;
    }

    public PbOptional<PbIntUnsigned> getOpusEncoderLicensed()
    {
    	return opusEncoderLicensed;
    }

    public PbOptional<PbIntUnsigned> getOpusDecoderLicensed()
    {
    	return opusDecoderLicensed;
    }

    public PbOptional<PbIntUnsigned> getTapiUser()
    {
    	return tapiUser;
    }

    public PbOptional<PbIntUnsigned> getRecordingSessions()
    {
    	return recordingSessions;
    }

    public PbOptional<PbIntUnsigned> getWebrtcClientRegistrations()
    {
    	return webrtcClientRegistrations;
    }

    public PbOptional<PbIntUnsigned> getTeamsLocalMediaOptimizationSessions()
    {
    	return teamsLocalMediaOptimizationSessions;
    }

    public PbOptional<DateTime> getValidFrom()
    {
    	return validFrom;
    }

    public PbOptional<PbIntUnsigned> getExpiresInDays()
    {
    	return expiresInDays;
    }

    public PbOptional<PbIntUnsigned> getSoftwareUpgradeExpiresInDays()
    {
    	return softwareUpgradeExpiresInDays;
    }

    public PbOptional<DateTime> getAutoUpdaterFailedAt()
    {
    	return autoUpdaterFailedAt;
    }

    public PbOptional<String> getAutoUpdateFailedReason()
    {
    	return autoUpdateFailedReason;
    }

	/**
	 * Uses the default date/time format, so the two DateTime fields are written as text in that
	 * format; toString() also goes through this overload.
	 */
	@Override
	public PbStore store(final PbStoreOptions options)
	{
		return store(options, AnfeIpcxDateTimeFormat.getDefault());
	}

	/**
	 * Adds one entry per present field and skips absent ones, so the output has between zero
	 * entries (default instance) and sixteen. For example, an instance with only sessions set
	 * yields a store holding a single int under the sessions address.
	 */
	public PbStore store(final PbStoreOptions options, final AnfeIpcxDateTimeFormat dateTimeFormat)
	{
		// A fresh store builder per call keeps each returned PbStore independent of earlier calls.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (name.isPresent())
			storeBuilder.setValue(Values.NAME.getAddress(), name.get());

		// The enum value is written as its toString() text, and restore() parses it back with
		// AnfeIpcxLicensesState.fromString, so those two must stay in step.
		if (type.isPresent())
			storeBuilder.setValue(Values.TYPE.getAddress(), type.get().toString());

		// The count fields are written with setValueInt from intValue(); restore() reads them with
		// getValueInt and PbIntUnsigned.fromInt, so both sides must keep the same int
		// representation.
		if (sessions.isPresent())
			storeBuilder.setValueInt(Values.SESSIONS.getAddress(), sessions.get().intValue());

		if (g722EncoderLicensed.isPresent())
			storeBuilder.setValueInt(Values.G722_ENCODER_LICENSED.getAddress(), g722EncoderLicensed.get().intValue());

		if (g722DecoderLicensed.isPresent())
			storeBuilder.setValueInt(Values.G722_DECODER_LICENSED.getAddress(), g722DecoderLicensed.get().intValue());

		if (opusEncoderLicensed.isPresent())
			storeBuilder.setValueInt(Values.OPUS_ENCODER_LICENSED.getAddress(), opusEncoderLicensed.get().intValue());

		if (opusDecoderLicensed.isPresent())
			storeBuilder.setValueInt(Values.OPUS_DECODER_LICENSED.getAddress(), opusDecoderLicensed.get().intValue());

		if (tapiUser.isPresent())
			storeBuilder.setValueInt(Values.TAPI_USER.getAddress(), tapiUser.get().intValue());

		if (recordingSessions.isPresent())
			storeBuilder.setValueInt(Values.RECORDING_SESSIONS.getAddress(), recordingSessions.get().intValue());

		if (webrtcClientRegistrations.isPresent())
			storeBuilder.setValueInt(Values.WEBRTC_CLIENT_REGISTRATIONS.getAddress(), webrtcClientRegistrations.get().intValue());

		if (teamsLocalMediaOptimizationSessions.isPresent())
			storeBuilder.setValueInt(Values.TEAMS_LOCAL_MEDIA_OPTIMIZATION_SESSIONS.getAddress(), teamsLocalMediaOptimizationSessions.get().intValue());

		// Formatted with the dateTimeFormat argument, while restore() parses with
		// DateTime.fromString, which takes no format; a round trip only gives back a value when
		// that parse accepts the text produced here.
		if (validFrom.isPresent())
			storeBuilder.setValue(Values.VALID_FROM.getAddress(), AnfeIpcxDateTimeFormat.dateToString(validFrom.get(), dateTimeFormat));

		if (expiresInDays.isPresent())
			storeBuilder.setValueInt(Values.EXPIRES_IN_DAYS.getAddress(), expiresInDays.get().intValue());

		if (softwareUpgradeExpiresInDays.isPresent())
			storeBuilder.setValueInt(Values.SOFTWARE_UPGRADE_EXPIRES_IN_DAYS.getAddress(), softwareUpgradeExpiresInDays.get().intValue());

		if (autoUpdaterFailedAt.isPresent())
			storeBuilder.setValue(Values.AUTO_UPDATER_FAILED_AT.getAddress(), AnfeIpcxDateTimeFormat.dateToString(autoUpdaterFailedAt.get(), dateTimeFormat));

		// The two String fields are the only ones written verbatim, with no conversion on either
		// side.
		if (autoUpdateFailedReason.isPresent())
			storeBuilder.setValue(Values.AUTO_UPDATE_FAILED_REASON.getAddress(), autoUpdateFailedReason.get());

		// Entries are added in the field order above, which matches the order restore() reads
		// them.
		return storeBuilder.build();
	}

	/**
	 * Starts a builder holding this instance's current values, so a changed copy can be made
	 * without touching this one; calling build() with no changes gives an object equal to this.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * Combines the sixteen field hashes in declaration order with the usual multiply-by-31 fold.
	 * With two fields h1 and h2 it would give (31 * 1 + h1) * 31 + h2; this version folds sixteen
	 * such steps.
	 */
	@Override
	public int hashCode()
	{
		// Reads the cache into a local so the check and the return use one value even if another
		// thread writes the field in between.
		int result = hash;
		// Zero marks "not yet computed", so a set of fields whose real hash is 0 is recomputed on
		// every call; the result is still correct, just not cached.
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + name.hashCode();
			result = prime * result + type.hashCode();
			result = prime * result + sessions.hashCode();
			result = prime * result + g722EncoderLicensed.hashCode();
			result = prime * result + g722DecoderLicensed.hashCode();
			result = prime * result + opusEncoderLicensed.hashCode();
			result = prime * result + opusDecoderLicensed.hashCode();
			result = prime * result + tapiUser.hashCode();
			result = prime * result + recordingSessions.hashCode();
			result = prime * result + webrtcClientRegistrations.hashCode();
			result = prime * result + teamsLocalMediaOptimizationSessions.hashCode();
			result = prime * result + validFrom.hashCode();
			result = prime * result + expiresInDays.hashCode();
			result = prime * result + softwareUpgradeExpiresInDays.hashCode();
			result = prime * result + autoUpdaterFailedAt.hashCode();
			result = prime * result + autoUpdateFailedReason.hashCode();
			// Writing an int is atomic, and threads that race here each compute the same value
			// from the same final fields, so the unsynchronised write does not corrupt the cache.
			hash = result;
		}
		// Returns the local, not the field, so this call's result is the one it just computed or
		// read.
		return result;
	}

	/**
	 * Equal only when the other object is this class (or a subclass) and all sixteen optionals are
	 * pairwise equal; it agrees with hashCode, which uses the same fields.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;

		// Also returns false for null, because instanceof is false for null, so no separate null
		// check is needed.
		if (!(obj instanceof AnfeIpcxDashboardLicenseStatus))
			return false;

		final AnfeIpcxDashboardLicenseStatus other = (AnfeIpcxDashboardLicenseStatus) obj;

		// Differing cached hashes mean the objects cannot be equal
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		// Fields are compared in the same order they are declared and hashed, and the method
		// returns on the first mismatch.
		if (!name.equals(other.name))
			return false;

		if (!type.equals(other.type))
			return false;

		if (!sessions.equals(other.sessions))
			return false;

		if (!g722EncoderLicensed.equals(other.g722EncoderLicensed))
			return false;

		if (!g722DecoderLicensed.equals(other.g722DecoderLicensed))
			return false;

		if (!opusEncoderLicensed.equals(other.opusEncoderLicensed))
			return false;

		if (!opusDecoderLicensed.equals(other.opusDecoderLicensed))
			return false;

		if (!tapiUser.equals(other.tapiUser))
			return false;

		if (!recordingSessions.equals(other.recordingSessions))
			return false;

		if (!webrtcClientRegistrations.equals(other.webrtcClientRegistrations))
			return false;

		if (!teamsLocalMediaOptimizationSessions.equals(other.teamsLocalMediaOptimizationSessions))
			return false;

		if (!validFrom.equals(other.validFrom))
			return false;

		if (!expiresInDays.equals(other.expiresInDays))
			return false;

		if (!softwareUpgradeExpiresInDays.equals(other.softwareUpgradeExpiresInDays))
			return false;

		if (!autoUpdaterFailedAt.equals(other.autoUpdaterFailedAt))
			return false;

		if (!autoUpdateFailedReason.equals(other.autoUpdateFailedReason))
			return false;

		return true;
	}

	/**
	 * Renders through store() with PbStoreOptions.TO_STRING_INSTANCE, so the text lists only
	 * present fields under their store addresses and uses the default date/time format.
	 */
	@Override
	public String toString()
	{
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable and not synchronised; one builder should not be shared between threads while it is
	 * being set.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * Gives a builder holding the same PbOptional references as the source; setters replace
		 * them rather than changing them, so editing the copy leaves the source instance
		 * unchanged.
		 */
		public static Builder copyOf(final AnfeIpcxDashboardLicenseStatus source)
		{
			return new Builder(source);
		}

		/**
		 * Rebuilds a builder from a store written by store(). Each field is read from its Values
		 * address and set only when the read and conversion give a present value, so unknown extra
		 * entries are ignored and missing ones stay empty.
		 */
		public static Builder restore(final PbStore store)
		{
			// Rejects a null store up front, before any address is read.
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// String fields are taken straight from getValue; the result is already a PbOptional,
			// so the isPresent() check decides whether the setter runs.
			final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
			if (name.isPresent())
				builder.setName(name.get());

			// store.getValue's optional is passed as is to fromString, which itself returns an
			// optional, so an absent entry or text it does not accept both leave type empty.
			final PbOptional<AnfeIpcxLicensesState> type = AnfeIpcxLicensesState.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent())
				builder.setType(type.get());

			// getValueInt's result goes through PbIntUnsigned.fromInt, and the field is set only
			// if that gives a present value; this is the inverse of the intValue() written by
			// store().
			final PbOptional<PbIntUnsigned> sessions = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS.getAddress()));
			if (sessions.isPresent())
				builder.setSessions(sessions.get());

			final PbOptional<PbIntUnsigned> g722EncoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_ENCODER_LICENSED.getAddress()));
			if (g722EncoderLicensed.isPresent())
				builder.setG722EncoderLicensed(g722EncoderLicensed.get());

			final PbOptional<PbIntUnsigned> g722DecoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_DECODER_LICENSED.getAddress()));
			if (g722DecoderLicensed.isPresent())
				builder.setG722DecoderLicensed(g722DecoderLicensed.get());

			final PbOptional<PbIntUnsigned> opusEncoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_ENCODER_LICENSED.getAddress()));
			if (opusEncoderLicensed.isPresent())
				builder.setOpusEncoderLicensed(opusEncoderLicensed.get());

			final PbOptional<PbIntUnsigned> opusDecoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_DECODER_LICENSED.getAddress()));
			if (opusDecoderLicensed.isPresent())
				builder.setOpusDecoderLicensed(opusDecoderLicensed.get());

			final PbOptional<PbIntUnsigned> tapiUser = PbIntUnsigned.fromInt(store.getValueInt(Values.TAPI_USER.getAddress()));
			if (tapiUser.isPresent())
				builder.setTapiUser(tapiUser.get());

			final PbOptional<PbIntUnsigned> recordingSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.RECORDING_SESSIONS.getAddress()));
			if (recordingSessions.isPresent())
				builder.setRecordingSessions(recordingSessions.get());

			final PbOptional<PbIntUnsigned> webrtcClientRegistrations = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_CLIENT_REGISTRATIONS.getAddress()));
			if (webrtcClientRegistrations.isPresent())
				builder.setWebrtcClientRegistrations(webrtcClientRegistrations.get());

			final PbOptional<PbIntUnsigned> teamsLocalMediaOptimizationSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.TEAMS_LOCAL_MEDIA_OPTIMIZATION_SESSIONS.getAddress()));
			if (teamsLocalMediaOptimizationSessions.isPresent())
				builder.setTeamsLocalMediaOptimizationSessions(teamsLocalMediaOptimizationSessions.get());

			// Parsed with DateTime.fromString only, with no AnfeIpcxDateTimeFormat, unlike
			// store(); an entry this parse rejects leaves validFrom empty.
			final PbOptional<DateTime> validFrom = DateTime.fromString(store.getValue(Values.VALID_FROM.getAddress()));
			if (validFrom.isPresent())
				builder.setValidFrom(validFrom.get());

			final PbOptional<PbIntUnsigned> expiresInDays = PbIntUnsigned.fromInt(store.getValueInt(Values.EXPIRES_IN_DAYS.getAddress()));
			if (expiresInDays.isPresent())
				builder.setExpiresInDays(expiresInDays.get());

			final PbOptional<PbIntUnsigned> softwareUpgradeExpiresInDays = PbIntUnsigned.fromInt(store.getValueInt(Values.SOFTWARE_UPGRADE_EXPIRES_IN_DAYS.getAddress()));
			if (softwareUpgradeExpiresInDays.isPresent())
				builder.setSoftwareUpgradeExpiresInDays(softwareUpgradeExpiresInDays.get());

			final PbOptional<DateTime> autoUpdaterFailedAt = DateTime.fromString(store.getValue(Values.AUTO_UPDATER_FAILED_AT.getAddress()));
			if (autoUpdaterFailedAt.isPresent())
				builder.setAutoUpdaterFailedAt(autoUpdaterFailedAt.get());

			// Last field read; the order of these blocks does not matter for the result, since
			// each one sets a separate builder field.
			final PbOptional<String> autoUpdateFailedReason = store.getValue(Values.AUTO_UPDATE_FAILED_REASON.getAddress());
			if (autoUpdateFailedReason.isPresent())
				builder.setAutoUpdateFailedReason(autoUpdateFailedReason.get());

			// Returns the builder rather than a built instance, so callers can adjust values
			// before build(); the static restore in the outer class builds it at once.
			return builder;
		}

	  	/**
	  	 * Same sixteen fields as the outer class but not final, so setters can swap them; each
	  	 * holds a non-null PbOptional from construction on.
	  	 */
	  	private PbOptional<String> 									name;
	  	private PbOptional<AnfeIpcxLicensesState>					type;
	  	private PbOptional<PbIntUnsigned>							sessions;
	  	private PbOptional<PbIntUnsigned>							g722EncoderLicensed;
	  	private PbOptional<PbIntUnsigned>							g722DecoderLicensed;
	  	private PbOptional<PbIntUnsigned>							opusEncoderLicensed;
	  	private PbOptional<PbIntUnsigned>							opusDecoderLicensed;
	  	private PbOptional<PbIntUnsigned>							tapiUser;
	  	private PbOptional<PbIntUnsigned>							recordingSessions;
	  	private PbOptional<PbIntUnsigned>							webrtcClientRegistrations;
	  	private PbOptional<PbIntUnsigned>							teamsLocalMediaOptimizationSessions;
	  	private PbOptional<DateTime>								validFrom;
	  	private PbOptional<PbIntUnsigned>							expiresInDays;
	  	private PbOptional<PbIntUnsigned>							softwareUpgradeExpiresInDays;
	  	private PbOptional<DateTime>								autoUpdaterFailedAt;
	  	private PbOptional<String>									autoUpdateFailedReason;

		/**
		 * Starts every field empty, so a new builder built at once equals the default instance.
		 */
		private Builder()
		{
			super();
			this.name 									= PbOptional.empty();
			this.type 									= PbOptional.empty();
			this.sessions 								= PbOptional.empty();
			this.g722EncoderLicensed 					= PbOptional.empty();
			this.g722DecoderLicensed 					= PbOptional.empty();
			this.opusEncoderLicensed 					= PbOptional.empty();
			this.opusDecoderLicensed 					= PbOptional.empty();
			this.tapiUser 								= PbOptional.empty();
			this.recordingSessions 						= PbOptional.empty();
			this.webrtcClientRegistrations 				= PbOptional.empty();
			this.teamsLocalMediaOptimizationSessions 	= PbOptional.empty();
			this.validFrom 								= PbOptional.empty();
			this.expiresInDays 							= PbOptional.empty();
			this.softwareUpgradeExpiresInDays 			= PbOptional.empty();
			this.autoUpdaterFailedAt					= PbOptional.empty();
			this.autoUpdateFailedReason 				= PbOptional.empty();
		}

		/**
		 * Copy source for copyOf and newBuilder; a null source is rejected before any field is
		 * read.
		 */
		private Builder(final AnfeIpcxDashboardLicenseStatus source)
		{
			super();
			PbArguments.checkNotNull(source, "source");

			// References are shared with the source instance; this is safe to rely on only because
			// setters reassign fields instead of changing the optional they hold.
			this.name 									= source.name;
			this.type 									= source.type;
			this.sessions 								= source.sessions;
			this.g722EncoderLicensed 					= source.g722EncoderLicensed;
			this.g722DecoderLicensed 					= source.g722DecoderLicensed;
			this.opusEncoderLicensed 					= source.opusEncoderLicensed;
			this.opusDecoderLicensed 					= source.opusDecoderLicensed;
			this.tapiUser 								= source.tapiUser;
			this.recordingSessions 						= source.recordingSessions;
			this.webrtcClientRegistrations 				= source.webrtcClientRegistrations;
			this.teamsLocalMediaOptimizationSessions 	= source.teamsLocalMediaOptimizationSessions;
			this.validFrom								= source.validFrom;
			this.expiresInDays 							= source.expiresInDays;
			this.softwareUpgradeExpiresInDays 			= source.softwareUpgradeExpiresInDays;
			this.autoUpdaterFailedAt 					= source.autoUpdaterFailedAt;
			this.autoUpdateFailedReason 				= source.autoUpdateFailedReason;
		}

	    public PbOptional<String> getName()
	    {
	    	return name;
	    }

	    /**
	     * The optional overload is the only way to clear a field: pass PbOptional.empty(); a null
	     * optional is rejected by checkNotNull. Each setter returns this so calls can be chained.
	     */
	    public Builder setName(final PbOptional<String> name)
	    {
	    	PbArguments.checkNotNull(name, "name");

	    	this.name = name;
	    	return this;
	    }

	    /**
	     * The plain-value overload wraps the value in PbOptional.of and goes through the optional
	     * setter, so both paths keep the same null check on the optional.
	     */
	    public Builder setName(final String name)
	    {
	    	return setName(PbOptional.of(name));
	    }

	    public PbOptional<AnfeIpcxLicensesState> getType()
	    {
	    	return type;
	    }

	    public Builder setType(final PbOptional<AnfeIpcxLicensesState> type)
	    {
	    	PbArguments.checkNotNull(type, "type");

	    	this.type = type;
	    	return this;
	    }

	    public Builder setType(final AnfeIpcxLicensesState type)
	    {
	    	return setType(PbOptional.of(type));
	    }

	    public PbOptional<PbIntUnsigned> getSessions()
	    {
	    	return sessions;
	    }

	    public Builder setSessions(final PbOptional<PbIntUnsigned> sessions)
	    {
	    	PbArguments.checkNotNull(sessions, "sessions");

	    	this.sessions = sessions;
	    	return this;
	    }

	    public Builder setSessions(final PbIntUnsigned sessions)
	    {
	    	return setSessions(PbOptional.of(sessions));
	    }

	    public PbOptional<PbIntUnsigned> getG722EncoderLicensed()
	    {
	    	return g722EncoderLicensed;
	    }

	    public Builder setG722EncoderLicensed(final PbOptional<PbIntUnsigned> g722EncoderLicensed)
	    {
	    	PbArguments.checkNotNull(g722EncoderLicensed, "g722EncoderLicensed");

	    	this.g722EncoderLicensed = g722EncoderLicensed;
	    	return this;
	    }

	    public Builder setG722EncoderLicensed(final PbIntUnsigned g722EncoderLicensed)
	    {
	    	return setG722EncoderLicensed(PbOptional.of(g722EncoderLicensed));
	    }

	    public PbOptional<PbIntUnsigned> getG722DecoderLicensed()
	    {
	    	return g722DecoderLicensed;
	    }

	    public Builder setG722DecoderLicensed(final PbOptional<PbIntUnsigned> g722DecoderLicensed)
	    {
	    	PbArguments.checkNotNull(g722DecoderLicensed, "g722DecoderLicensed");

	    	this.g722DecoderLicensed = g722DecoderLicensed;
	    	return this;
	    }

	    public Builder setG722DecoderLicensed(final PbIntUnsigned g722DecoderLicensed)
	    {
	    	return setG722DecoderLicensed(PbOptional.of(g722DecoderLicensed));
	    }

	    public PbOptional<PbIntUnsigned> getOpusEncoderLicensed()
	    {
	    	return opusEncoderLicensed;
	    }

	    public Builder setOpusEncoderLicensed(final PbOptional<PbIntUnsigned> opusEncoderLicensed)
	    {
	    	PbArguments.checkNotNull(opusEncoderLicensed, "opusEncoderLicensed");

	    	this.opusEncoderLicensed = opusEncoderLicensed;
	    	return this;
	    }

	    public Builder setOpusEncoderLicensed(final PbIntUnsigned opusEncoderLicensed)
	    {
	    	return setOpusEncoderLicensed(PbOptional.of(opusEncoderLicensed));
	    }

	    public PbOptional<PbIntUnsigned> getOpusDecoderLicensed()
	    {
	    	return opusDecoderLicensed;
	    }

	    public Builder setOpusDecoderLicensed(final PbOptional<PbIntUnsigned> opusDecoderLicensed)
	    {
	    	PbArguments.checkNotNull(opusDecoderLicensed, "opusDecoderLicensed");

	    	this.opusDecoderLicensed = opusDecoderLicensed;
	    	return this;
	    }

	    public Builder setOpusDecoderLicensed(final PbIntUnsigned opusDecoderLicensed)
	    {
	    	return setOpusDecoderLicensed(PbOptional.of(opusDecoderLicensed));
	    }

	    public PbOptional<PbIntUnsigned> getTapiUser()
	    {
	    	return tapiUser;
	    }

	    public Builder setTapiUser(final PbOptional<PbIntUnsigned> tapiUser)
	    {
	    	PbArguments.checkNotNull(tapiUser, "tapiUser");

	    	this.tapiUser = tapiUser;
	    	return this;
	    }

	    public Builder setTapiUser(final PbIntUnsigned tapiUser)
	    {
	    	return setTapiUser(PbOptional.of(tapiUser));
	    }

	    public PbOptional<PbIntUnsigned> getRecordingSessions()
	    {
	    	return recordingSessions;
	    }

	    public Builder setRecordingSessions(final PbOptional<PbIntUnsigned> recordingSessions)
	    {
	    	PbArguments.checkNotNull(recordingSessions, "recordingSessions");

	    	this.recordingSessions = recordingSessions;
	    	return this;
	    }

	    public Builder setRecordingSessions(final PbIntUnsigned recordingSessions)
	    {
	    	return setRecordingSessions(PbOptional.of(recordingSessions));
	    }

	    public PbOptional<PbIntUnsigned> getWebrtcClientRegistrations()
	    {
	    	return webrtcClientRegistrations;
	    }

	    public Builder setWebrtcClientRegistrations(final PbOptional<PbIntUnsigned> webrtcClientRegistrations)
	    {
	    	PbArguments.checkNotNull(webrtcClientRegistrations, "webrtcClientRegistrations");

	    	this.webrtcClientRegistrations = webrtcClientRegistrations;
	    	return this;
	    }

	    public Builder setWebrtcClientRegistrations(final PbIntUnsigned webrtcClientRegistrations)
	    {
	    	return setWebrtcClientRegistrations(PbOptional.of(webrtcClientRegistrations));
	    }

	    public PbOptional<PbIntUnsigned> getTeamsLocalMediaOptimizationSessions()
	    {
	    	return teamsLocalMediaOptimizationSessions;
	    }

	    public Builder setTeamsLocalMediaOptimizationSessions(final PbOptional<PbIntUnsigned> teamsLocalMediaOptimizationSessions)
	    {
	    	PbArguments.checkNotNull(teamsLocalMediaOptimizationSessions, "teamsLocalMediaOptimizationSessions");

	    	this.teamsLocalMediaOptimizationSessions = teamsLocalMediaOptimizationSessions;
	    	return this;
	    }

	    public Builder setTeamsLocalMediaOptimizationSessions(final PbIntUnsigned teamsLocalMediaOptimizationSessions)
	    {
	    	return setTeamsLocalMediaOptimizationSessions(PbOptional.of(teamsLocalMediaOptimizationSessions));
	    }

	    public PbOptional<DateTime> getValidFrom()
	    {
	    	return validFrom;
	    }

	    public Builder setValidFrom(final PbOptional<DateTime> validFrom)
	    {
	    	PbArguments.checkNotNull(validFrom, "validFrom");

	    	this.validFrom = validFrom;
	    	return this;
	    }

	    public Builder setValidFrom(final DateTime validFrom)
	    {
	    	return setValidFrom(PbOptional.of(validFrom));
	    }

	    public PbOptional<PbIntUnsigned> getExpiresInDays()
	    {
	    	return expiresInDays;
	    }

	    public Builder setExpiresInDays(final PbOptional<PbIntUnsigned> expiresInDays)
	    {
	    	PbArguments.checkNotNull(expiresInDays, "expiresInDays");

	    	this.expiresInDays = expiresInDays;
	    	return this;
	    }

	    public Builder setExpiresInDays(final PbIntUnsigned expiresInDays)
	    {
	    	return setExpiresInDays(PbOptional.of(expiresInDays));
	    }

	    public PbOptional<PbIntUnsigned> getSoftwareUpgradeExpiresInDays()
	    {
	    	return softwareUpgradeExpiresInDays;
	    }

	    public Builder setSoftwareUpgradeExpiresInDays(final PbOptional<PbIntUnsigned> softwareUpgradeExpiresInDays)
	    {
	    	PbArguments.checkNotNull(softwareUpgradeExpiresInDays, "softwareUpgradeExpiresInDays");

	    	this.softwareUpgradeExpiresInDays = softwareUpgradeExpiresInDays;
	    	return this;
	    }

	    public Builder setSoftwareUpgradeExpiresInDays(final PbIntUnsigned softwareUpgradeExpiresInDays)
	    {
	    	return setSoftwareUpgradeExpiresInDays(PbOptional.of(softwareUpgradeExpiresInDays));
	    }

	    public PbOptional<DateTime> getAutoUpdaterFailedAt()
	    {
	    	return autoUpdaterFailedAt;
	    }

	    public Builder setAutoUpdaterFailedAt(final PbOptional<DateTime> autoUpdaterFailedAt)
	    {
	    	PbArguments.checkNotNull(autoUpdaterFailedAt, "autoUpdaterFailedAt");

	    	this.autoUpdaterFailedAt = autoUpdaterFailedAt;
	    	return this;
	    }

	    public Builder setAutoUpdaterFailedAt(final DateTime autoUpdaterFailedAt)
	    {
	    	return setAutoUpdaterFailedAt(PbOptional.of(autoUpdaterFailedAt));
	    }

	    public PbOptional<String> getAutoUpdateFailedReason()
	    {
	    	return autoUpdateFailedReason;
	    }

	    public Builder setAutoUpdateFailedReason(final PbOptional<String> autoUpdateFailedReason)
	    {
	    	PbArguments.checkNotNull(autoUpdateFailedReason, "autoUpdateFailedReason");

	    	this.autoUpdateFailedReason = autoUpdateFailedReason;
	    	return this;
	    }

	    public Builder setAutoUpdateFailedReason(final String autoUpdateFailedReason)
	    {
	    	return setAutoUpdateFailedReason(PbOptional.of(autoUpdateFailedReason));
	    }

		/**
		 * Each call creates a new instance from the builder's current references; building twice
		 * without changes gives two distinct but equal objects.
		 */
		public AnfeIpcxDashboardLicenseStatus build()
		{
			return new AnfeIpcxDashboardLicenseStatus(this);
		}

		/**
		 * Shortcut that builds first and then stores with the default date/time format; the
		 * builder itself is not changed.
		 */
		public PbStore store(final PbStoreOptions options)
		{
			return build().store(options);
		}

	    /**
	     * Builds a new instance on every call and returns its hash, so the result changes whenever
	     * a setter changes a field; a builder kept in a hashed collection must not be changed
	     * while it is there.
	     */
	    @Override
		public int hashCode()
		{
			 return build().hashCode();
		}

		/**
		 * Builders are compared by the values they would build, so two separate builders with
		 * equal fields are equal even though they are different objects.
		 */
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
				return true;

			// A builder is never equal to a built instance, even with the same values, because
			// this check requires the other object to be a Builder.
			if (!(obj instanceof AnfeIpcxDashboardLicenseStatus.Builder))
				return false;

			final AnfeIpcxDashboardLicenseStatus.Builder other = (AnfeIpcxDashboardLicenseStatus.Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Builds and renders the same text the outer class's toString() would give for these
		 * values.
		 */
		@Override
		public String toString()
		{
			return build().toString();
		}

	}

	/**
	 * Maps each field to its key in the store; each key string equals the field name. Changing a
	 * key changes the stored format, and stores written with the old key no longer restore that
	 * field.
	 */
	private enum Values implements PbStoreField
	{
		NAME									("name"),
		TYPE									("type"),
		SESSIONS								("sessions"),
		G722_ENCODER_LICENSED					("g722EncoderLicensed"),
		G722_DECODER_LICENSED					("g722DecoderLicensed"),
		OPUS_ENCODER_LICENSED					("opusEncoderLicensed"),
		OPUS_DECODER_LICENSED					("opusDecoderLicensed"),
		TAPI_USER 								("tapiUser"),
		RECORDING_SESSIONS						("recordingSessions"),
		WEBRTC_CLIENT_REGISTRATIONS				("webrtcClientRegistrations"),
		TEAMS_LOCAL_MEDIA_OPTIMIZATION_SESSIONS	("teamsLocalMediaOptimizationSessions"),
		VALID_FROM								("validFrom"),
		EXPIRES_IN_DAYS							("expiresInDays"),
		SOFTWARE_UPGRADE_EXPIRES_IN_DAYS		("softwareUpgradeExpiresInDays"),
		AUTO_UPDATER_FAILED_AT 					("autoUpdaterFailedAt"),
		AUTO_UPDATE_FAILED_REASON 				("autoUpdateFailedReason")
		;

		/**
		 * Created once per constant when the enum is initialised and reused for every store and
		 * restore call.
		 */
		private final PbStoreAddress address;

		/**
		 * A null key is rejected before the address is created, which would stop the enum from
		 * initialising.
		 */
		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			// Converts the key string into the address type that PbStore getters and setters take.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
}
