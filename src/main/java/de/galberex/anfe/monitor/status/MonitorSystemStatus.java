/*
 * Holds one snapshot of a node's status: versions, run and connection flags, operating system
 * text, node and route counts, and licensed and in-use counters for sessions, codecs and licenses
 * and certificates. Values enter only through the nested Builder, which can be filled from a
 * SystemStatus, from a PbStore, from an existing instance or by hand; build() then hands the
 * Builder to a private constructor that copies each reference into final fields. store() writes
 * the properties into a PbStore under the keys in the Values enum, and Builder.restore reads them
 * back key by key. hashCode is computed once and cached, equals compares every property, and the
 * Builder's own equals, hashCode and toString each build a fresh instance and delegate to it.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.anynodemon.status.SystemVersion;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable snapshot of system and license status. Instances are created only through Builder, can
 * be persisted with store() and recreated with restore(). Equality and hashing cover every
 * property.
 */
public final class MonitorSystemStatus
{
	// Default instance
	private static final MonitorSystemStatus DEFAULT_INSTANCE = new MonitorSystemStatus(Builder.newInstance());

	// Storage keys for properties
	private enum Values implements PbStoreField
	{
		/**
		 * Each constant ties one property to the key string used in the store. restore() looks
		 * properties up only by these strings, so changing one makes data written under the old
		 * string invisible: that property falls back to the Builder's initial value. The
		 * constant's Java name plays no part in the stored form; only the string passed here does.
		 */
		VERSION_ANYNODE("versionANYNODE"), VARIANT_ANYNODE("variantANYNODE"), VERSION_ANYNODE_MONITOR("versionANYNODEMonitor"), RUNNING_ANYNODE("runningANYNODE"), START_TIME_ANYNODE("startTimeANYNODE"), MONITOR_CONNECTED("monitorConnected"), OPERATING_SYSTEM(
				"operatingSystem"), OPERATION_SYSTEM_VERSION("operatingSystemVersion"), NODES("nodes"), ROUTES("routes"), NETWORK_RUNNING("networkRunning"), SESSIONS_ACTIVE("sessionsActive"), SESSIONS_LICENSED("sessionsLicensed"), G722_DECODER_LICENSED(
				"g722DecoderLicensed"), G722_ENCODER_LICENSED("g722EncoderLicensed"), G729_DECODER_LICENSED("g729DecoderLicensed"), G729_ENCODER_LICENSED("g729EncoderLicensed"), OPUS_DECODER_LICENSED("opusDecoderLicensed"), OPUS_ENCODER_LICENSED(
						"opusEncoderLicensed"), TAPI_USER_LICENSED("tapiUserLicensed"), REC_SESSIONS_LICENSED("recSessionsLicensed"), TELTEAMS_SITE_SESSIONS_LICENSED(
								"telteamsSiteSessionsLicensed"), WEBRTC_CLIENTS_LICENSED(
										"webrtcClientsLicensed"), SESSIONS_IN_USE("sessionsInUse"), G722_DECODER_IN_USE("g722DecoderInUse"), G722_ENCODER_IN_USE("g722EncoderInUse"), G729_DECODER_IN_USE("g729DecoderInUse"), G729_ENCODER_IN_USE(
												"g729EncoderInUse"), OPUS_DECODER_IN_USE("opusDecoderInUse"), OPUS_ENCODER_IN_USE("opusEncoderInUse"), TAPI_USER_IN_USE("tapiUserInUse"), REC_SESSIONS_IN_USE("recSessionsInUse"), TELTEAMS_SITE_SESSIONS_IN_USE(
														"telteamsSiteSessionsInUse"), WEBRTC_CLIENTS_IN_USE(
																"webrtcClientsInUse"), LICENSES_INSTALLED("licensesInstalled"), LICENSES_LIMITED("licensesLimited"), LICENSES_DEMO("licensesDemo"), LICENSES_INVALID(
																		"licensesInvalid"), LICENSE_EXPIRES_DAYS("licenseExpiresDays"), CERTIFICATES_INSTALLED("certficatesInstalled"), CERTIFICATES_EXPIRED("certificatesExpired"), CERTIFICATES_EXPIRES_DAYS("certificatesExpiresDays");

		/**
		 * Created once per constant in the constructor, so store() and restore() reuse the same
		 * address object on every call instead of wrapping the key string each time.
		 */
		private final PbStoreAddress address;

		/**
		 * Keys are wrapped once at class load; a null key fails here and aborts initialisation of
		 * the whole enum.
		 */
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * Satisfies PbStoreField. Within this class the constants are used only through this
		 * method, once in store() and once in Builder.restore for each property.
		 */
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	// Property values
	private final PbOptional<SystemVersion> versionAnynode;
	/**
	 * A plain String rather than an optional. An unknown variant is the empty string from the
	 * Builder, and store() writes it in every case, so a stored empty variant and an unset one
	 * look the same.
	 */
	private final String variantAnynode;
	/**
	 * Empty when the Builder never received a value, or when restore() found no parsable version
	 * under its key.
	 */
	private final PbOptional<SystemVersion> versionAnynodeMonitor;
	/**
	 * Three states: empty when unknown, otherwise true or false. An empty value and false are
	 * different values for equals and hashCode.
	 */
	private final PbOptional<Boolean> runningAnynode;
	/**
	 * Optional like the versions. store() writes a key only when a time is present; restore()
	 * parses that text back with DateTime.fromString.
	 */
	private final PbOptional<DateTime> startTimeAnynode;
	private final PbOptional<Boolean> monitorConnected;
	/**
	 * Never null, because the Builder starts it at the empty string and its setter refuses null.
	 */
	private final String operatingSystem;
	/**
	 * Optional text, unlike operatingSystem. When it is empty no key is written, so a restored
	 * instance keeps it empty as well.
	 */
	private final PbOptional<String> operatingSystemVersion;
	/**
	 * Unsigned counters start at zero in the Builder. A zero count and a count that was never
	 * reported therefore look identical here and in the store.
	 */
	private final PbIntUnsigned nodes;
	private final PbIntUnsigned routes;
	/**
	 * Same three-state optional as runningAnynode: empty, true or false.
	 */
	private final PbOptional<Boolean> networkRunning;
	private final PbIntUnsigned sessionsActive;
	/**
	 * The licensed counters pair by name with the in-use counters further down. This class stores
	 * both as given; it never compares, sums or limits one against the other.
	 */
	private final PbIntUnsigned sessionsLicensed;
	private final PbIntUnsigned g722DecoderLicensed;
	private final PbIntUnsigned g722EncoderLicensed;
	private final PbIntUnsigned g729DecoderLicensed;
	private final PbIntUnsigned g729EncoderLicensed;
	private final PbIntUnsigned opusDecoderLicensed;
	private final PbIntUnsigned opusEncoderLicensed;
	private final PbIntUnsigned tapiUserLicensed;
	private final PbIntUnsigned recSessionsLicensed;
	private final PbIntUnsigned telteamsSiteSessionsLicensed;
	private final PbIntUnsigned webrtcClientsLicensed;
	/**
	 * The in-use counters, like the licensed ones, are written to the store on every call and
	 * default to zero.
	 */
	private final PbIntUnsigned sessionsInUse;
	private final PbIntUnsigned g722DecoderInUse;
	private final PbIntUnsigned g722EncoderInUse;
	private final PbIntUnsigned g729DecoderInUse;
	private final PbIntUnsigned g729EncoderInUse;
	private final PbIntUnsigned opusDecoderInUse;
	private final PbIntUnsigned opusEncoderInUse;
	private final PbIntUnsigned tapiUserInUse;
	private final PbIntUnsigned recSessionsInUse;
	private final PbIntUnsigned telteamsSiteSessionsInUse;
	private final PbIntUnsigned webrtcClientsInUse;
	/**
	 * The license counters are independent numbers; nothing here checks that limited, demo and
	 * invalid add up to the installed count.
	 */
	private final PbIntUnsigned licensesInstalled;
	private final PbIntUnsigned licensesLimited;
	private final PbIntUnsigned licensesDemo;
	private final PbIntUnsigned licensesInvalid;
	/**
	 * An unsigned day count, so the field's type cannot hold a negative number of days.
	 */
	private final PbIntUnsigned licenseExpiresDays;
	private final PbIntUnsigned certficatesInstalled;
	private final PbIntUnsigned certificatesExpired;
	private final PbIntUnsigned certificatesExpiresDays;

	// Calculated hash code
	private int hash;

	/**
	 * Shared instance; because the class is immutable it is handed out without copying.
	 */
	public static MonitorSystemStatus getDefaultInstance()
	{
		// Built once at class initialisation from an untouched Builder: every optional empty, both
		// strings empty and every counter zero.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Copies every property from the given status; a null status is rejected in
	 * Builder.newInstance.
	 */
	public static MonitorSystemStatus newInstance(SystemStatus status)
	{
		// Goes through the Builder, so values from the status pass the same null checks as values
		// set by hand. The built instance keeps the values returned by the status getters, not the
		// status itself.
		return Builder.newInstance(status).build();
	}

	/**
	 * Keys missing from the store keep the Builder's initial values, so a partial or empty store
	 * still yields a complete instance.
	 */
	public static MonitorSystemStatus restore(PbStore store)
	{
		// A null store fails in Builder.restore before any key is read.
		return Builder.restore(store).build();
	}

	/**
	 * Fields are taken over by reference. The Builder's fields are already non-null because every
	 * setter checks for null, so no further checks are needed here.
	 */
	private MonitorSystemStatus(Builder builder)
	{
		// Both callers in this class pass a non-null Builder; the check makes any other caller
		// fail at once instead of at the first field read.
		PbArguments.checkNotNull(builder, "builder");

		// Every final field has to be assigned in this constructor or the class will not compile,
		// so a new property needs a line here as well as in the Builder.
		versionAnynode = builder.versionAnynode;
		variantAnynode = builder.variantAnynode;
		versionAnynodeMonitor = builder.versionAnynodeMonitor;

		runningAnynode = builder.runningAnynode;
		startTimeAnynode = builder.startTimeAnynode;
		monitorConnected = builder.monitorConnected;

		operatingSystem = builder.operatingSystem;
		operatingSystemVersion = builder.operatingSystemVersion;

		nodes = builder.nodes;
		routes = builder.routes;

		networkRunning = builder.networkRunning;

		sessionsActive = builder.sessionsActive;
		sessionsLicensed = builder.sessionsLicensed;
		g722DecoderLicensed = builder.g722DecoderLicensed;
		g722EncoderLicensed = builder.g722EncoderLicensed;
		g729DecoderLicensed = builder.g729DecoderLicensed;
		g729EncoderLicensed = builder.g729EncoderLicensed;
		opusDecoderLicensed = builder.opusDecoderLicensed;
		opusEncoderLicensed = builder.opusEncoderLicensed;
		tapiUserLicensed = builder.tapiUserLicensed;
		recSessionsLicensed = builder.recSessionsLicensed;
		telteamsSiteSessionsLicensed = builder.telteamsSiteSessionsLicensed;
		webrtcClientsLicensed = builder.webrtcClientsLicensed;

		sessionsInUse = builder.sessionsInUse;
		g722DecoderInUse = builder.g722DecoderInUse;
		g722EncoderInUse = builder.g722EncoderInUse;
		g729DecoderInUse = builder.g729DecoderInUse;
		g729EncoderInUse = builder.g729EncoderInUse;
		opusDecoderInUse = builder.opusDecoderInUse;
		opusEncoderInUse = builder.opusEncoderInUse;
		tapiUserInUse = builder.tapiUserInUse;
		recSessionsInUse = builder.recSessionsInUse;
		telteamsSiteSessionsInUse = builder.telteamsSiteSessionsInUse;
		webrtcClientsInUse = builder.webrtcClientsInUse;

		licensesInstalled = builder.licensesInstalled;
		licensesLimited = builder.licensesLimited;
		licensesDemo = builder.licensesDemo;
		licensesInvalid = builder.licensesInvalid;
		licenseExpiresDays = builder.licenseExpiresDays;

		certficatesInstalled = builder.certficatesInstalled;
		certificatesExpired = builder.certificatesExpired;
		certificatesExpiresDays = builder.certificatesExpiresDays;
	}

	/**
	 * Returns the optional as held; callers must test isPresent() before get().
	 */
	public PbOptional<SystemVersion> getVersionAnynode()
	{
		return versionAnynode;
	}

	public String getVariantAnynode()
	{
		return variantAnynode;
	}

	public PbOptional<SystemVersion> getVersionAnynodeMonitor()
	{
		return versionAnynodeMonitor;
	}

	/**
	 * An empty result means the running state is unknown, which the value false does not express.
	 */
	public PbOptional<Boolean> getRunningAnynode()
	{
		return runningAnynode;
	}

	public PbOptional<DateTime> getStartTimeAnynode()
	{
		return startTimeAnynode;
	}

	public PbOptional<Boolean> getMonitorConnected()
	{
		return monitorConnected;
	}

	/**
	 * Never null; the empty string when no operating system was set.
	 */
	public String getOperatingSystem()
	{
		return operatingSystem;
	}

	public PbOptional<String> getOperatingSystemVersion()
	{
		return operatingSystemVersion;
	}

	/**
	 * Returns the PbIntUnsigned object itself; use intValue() for the plain int that store()
	 * writes.
	 */
	public PbIntUnsigned getNodes()
	{
		return nodes;
	}

	public PbIntUnsigned getRoutes()
	{
		return routes;
	}

	public PbOptional<Boolean> getNetworkRunning()
	{
		return networkRunning;
	}

	public PbIntUnsigned getSessionsActive()
	{
		return sessionsActive;
	}

	/**
	 * Read together with getSessionsInUse() to see usage against the licensed amount; this class
	 * does not compute that difference.
	 */
	public PbIntUnsigned getSessionsLicensed()
	{
		return sessionsLicensed;
	}

	public PbIntUnsigned getG722DecoderLicensed()
	{
		return g722DecoderLicensed;
	}

	public PbIntUnsigned getG722EncoderLicensed()
	{
		return g722EncoderLicensed;
	}

	public PbIntUnsigned getG729DecoderLicensed()
	{
		return g729DecoderLicensed;
	}

	public PbIntUnsigned getG729EncoderLicensed()
	{
		return g729EncoderLicensed;
	}

	public PbIntUnsigned getOpusDecoderLicensed()
	{
		return opusDecoderLicensed;
	}

	public PbIntUnsigned getOpusEncoderLicensed()
	{
		return opusEncoderLicensed;
	}

	public PbIntUnsigned getTapiUserLicensed()
	{
		return tapiUserLicensed;
	}

	public PbIntUnsigned getRecSessionsLicensed()
	{
		return recSessionsLicensed;
	}

	public PbIntUnsigned getTelteamsSiteSessionsLicensed()
	{
		return telteamsSiteSessionsLicensed;
	}

	public PbIntUnsigned getWebrtcClientsLicensed()
	{
		return webrtcClientsLicensed;
	}

	public PbIntUnsigned getSessionsInUse()
	{
		return sessionsInUse;
	}

	public PbIntUnsigned getG722DecoderInUse()
	{
		return g722DecoderInUse;
	}

	public PbIntUnsigned getG722EncoderInUse()
	{
		return g722EncoderInUse;
	}

	public PbIntUnsigned getG729DecoderInUse()
	{
		return g729DecoderInUse;
	}

	public PbIntUnsigned getG729EncoderInUse()
	{
		return g729EncoderInUse;
	}

	public PbIntUnsigned getOpusDecoderInUse()
	{
		return opusDecoderInUse;
	}

	public PbIntUnsigned getOpusEncoderInUse()
	{
		return opusEncoderInUse;
	}

	public PbIntUnsigned getTapiUserInUse()
	{
		return tapiUserInUse;
	}

	public PbIntUnsigned getRecSessionsInUse()
	{
		return recSessionsInUse;
	}

	public PbIntUnsigned getTelteamsSiteSessionsInUse()
	{
		return telteamsSiteSessionsInUse;
	}

	public PbIntUnsigned getWebrtcClientsInUse()
	{
		return webrtcClientsInUse;
	}

	public PbIntUnsigned getLicensesInstalled()
	{
		return licensesInstalled;
	}

	public PbIntUnsigned getLicensesLimited()
	{
		return licensesLimited;
	}

	public PbIntUnsigned getLicensesDemo()
	{
		return licensesDemo;
	}

	public PbIntUnsigned getLicensesInvalid()
	{
		return licensesInvalid;
	}

	/**
	 * Zero both when no expiry was reported and when the reported value is zero.
	 */
	public PbIntUnsigned getLicenseExpiresDays()
	{
		return licenseExpiresDays;
	}

	public PbIntUnsigned getCertficatesInstalled()
	{
		return certficatesInstalled;
	}

	public PbIntUnsigned getCertificatesExpired()
	{
		return certificatesExpired;
	}

	public PbIntUnsigned getCertificatesExpiresDays()
	{
		return certificatesExpiresDays;
	}

	/**
	 * Optional properties are written only when present, so restore() sees a missing key and keeps
	 * the property empty. Strings and counters are always written.
	 */
	public PbStore store()
	{
		// A new store builder on each call, so every result of store() is independent of earlier
		// ones and of this instance.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An empty optional must not be written; restore() treats any present key as a value to
		// parse.
		if (versionAnynode.isPresent())
		{
			storeBuilder.setValue(Values.VERSION_ANYNODE.getAddress(), versionAnynode.get());
		}

		// Always written; the Builder never holds null here, so an empty string is stored rather
		// than omitted.
		storeBuilder.setValue(Values.VARIANT_ANYNODE.getAddress(), variantAnynode);

		// Same rule as the node version: an empty optional writes no key at all.
		if (versionAnynodeMonitor.isPresent())
		{
			storeBuilder.setValue(Values.VERSION_ANYNODE_MONITOR.getAddress(), versionAnynodeMonitor.get());
		}

		if (runningAnynode.isPresent())
		{
			// Booleans go through setValueBool, matching the getValueBool read in restore();
			// writing them as text instead would not be read back by that call.
			storeBuilder.setValueBool(Values.RUNNING_ANYNODE.getAddress(), runningAnynode.get());
		}

		if (startTimeAnynode.isPresent())
		{
			// restore() reads this key as text and parses it with DateTime.fromString, so the form
			// written here and that parser have to agree for the start time to survive a round
			// trip.
			storeBuilder.setValue(Values.START_TIME_ANYNODE.getAddress(), startTimeAnynode.get());
		}

		if (monitorConnected.isPresent())
		{
			storeBuilder.setValueBool(Values.MONITOR_CONNECTED.getAddress(), monitorConnected.get());
		}

		// Written even when empty, so a store produced by this method always contains the
		// operating system key.
		storeBuilder.setValue(Values.OPERATING_SYSTEM.getAddress(), operatingSystem);

		if (operatingSystemVersion.isPresent())
		{
			// The version text is written under the key read back by restore() for this property.
			storeBuilder.setValue(Values.OPERATION_SYSTEM_VERSION.getAddress(), operatingSystemVersion.get()
					.toString());
		}

		// Counters are written as plain ints via intValue(); restore() turns them back into
		// unsigned values with PbIntUnsigned.fromInt.
		storeBuilder.setValueInt(Values.NODES.getAddress(), nodes.intValue());
		// Routes follow the same write path as nodes: the unsigned value is reduced to an int here
		// and rebuilt with PbIntUnsigned.fromInt on restore.
		storeBuilder.setValueInt(Values.ROUTES.getAddress(), routes.intValue());

		// The third optional boolean; skipped when unknown, so restore() leaves it empty.
		if (networkRunning.isPresent())
		{
			storeBuilder.setValueBool(Values.NETWORK_RUNNING.getAddress(), networkRunning.get());
		}

		// From here on every counter is written unconditionally, including zeros, so a store from
		// this method always carries all counter keys.
		storeBuilder.setValueInt(Values.SESSIONS_ACTIVE.getAddress(), sessionsActive.intValue());
		storeBuilder.setValueInt(Values.SESSIONS_LICENSED.getAddress(), sessionsLicensed.intValue());
		storeBuilder.setValueInt(Values.G722_DECODER_LICENSED.getAddress(), g722DecoderLicensed.intValue());
		storeBuilder.setValueInt(Values.G722_ENCODER_LICENSED.getAddress(), g722EncoderLicensed.intValue());
		storeBuilder.setValueInt(Values.G729_DECODER_LICENSED.getAddress(), g729DecoderLicensed.intValue());
		storeBuilder.setValueInt(Values.G729_ENCODER_LICENSED.getAddress(), g729EncoderLicensed.intValue());
		storeBuilder.setValueInt(Values.OPUS_DECODER_LICENSED.getAddress(), opusDecoderLicensed.intValue());
		storeBuilder.setValueInt(Values.OPUS_ENCODER_LICENSED.getAddress(), opusEncoderLicensed.intValue());
		storeBuilder.setValueInt(Values.TAPI_USER_LICENSED.getAddress(), tapiUserLicensed.intValue());
		storeBuilder.setValueInt(Values.REC_SESSIONS_LICENSED.getAddress(), recSessionsLicensed.intValue());
		storeBuilder.setValueInt(Values.TELTEAMS_SITE_SESSIONS_LICENSED.getAddress(), telteamsSiteSessionsLicensed.intValue());
		storeBuilder.setValueInt(Values.WEBRTC_CLIENTS_LICENSED.getAddress(), webrtcClientsLicensed.intValue());

		// The in-use counters use the same keys that Builder.restore reads with getValueInt, one
		// key per counter.
		storeBuilder.setValueInt(Values.SESSIONS_IN_USE.getAddress(), sessionsInUse.intValue());
		storeBuilder.setValueInt(Values.G722_DECODER_IN_USE.getAddress(), g722DecoderInUse.intValue());
		storeBuilder.setValueInt(Values.G722_ENCODER_IN_USE.getAddress(), g722EncoderInUse.intValue());
		storeBuilder.setValueInt(Values.G729_DECODER_IN_USE.getAddress(), g729DecoderInUse.intValue());
		storeBuilder.setValueInt(Values.G729_ENCODER_IN_USE.getAddress(), g729EncoderInUse.intValue());
		storeBuilder.setValueInt(Values.OPUS_DECODER_IN_USE.getAddress(), opusDecoderInUse.intValue());
		storeBuilder.setValueInt(Values.OPUS_ENCODER_IN_USE.getAddress(), opusEncoderInUse.intValue());
		storeBuilder.setValueInt(Values.TAPI_USER_IN_USE.getAddress(), tapiUserInUse.intValue());
		storeBuilder.setValueInt(Values.REC_SESSIONS_IN_USE.getAddress(), recSessionsInUse.intValue());
		storeBuilder.setValueInt(Values.TELTEAMS_SITE_SESSIONS_IN_USE.getAddress(), telteamsSiteSessionsInUse.intValue());
		// Boxed before storing; restore() reads this key with getValueInt, like the other
		// counters.
		storeBuilder.setValue(Values.WEBRTC_CLIENTS_IN_USE.getAddress(), Integer.valueOf(webrtcClientsInUse.intValue()));

		// License counters are written like the others; restore() looks each key up by address, so
		// the order of these writes does not affect the round trip.
		storeBuilder.setValueInt(Values.LICENSES_INSTALLED.getAddress(), licensesInstalled.intValue());
		storeBuilder.setValueInt(Values.LICENSES_LIMITED.getAddress(), licensesLimited.intValue());
		storeBuilder.setValueInt(Values.LICENSES_DEMO.getAddress(), licensesDemo.intValue());
		storeBuilder.setValueInt(Values.LICENSES_INVALID.getAddress(), licensesInvalid.intValue());
		storeBuilder.setValueInt(Values.LICENSE_EXPIRES_DAYS.getAddress(), licenseExpiresDays.intValue());

		// The certificate counters complete the store; every property of the class has now been
		// visited once.
		storeBuilder.setValueInt(Values.CERTIFICATES_INSTALLED.getAddress(), certficatesInstalled.intValue());
		storeBuilder.setValueInt(Values.CERTIFICATES_EXPIRED.getAddress(), certificatesExpired.intValue());
		storeBuilder.setValueInt(Values.CERTIFICATES_EXPIRES_DAYS.getAddress(), certificatesExpiresDays.intValue());

		// The resulting store contains only data, so it can be passed to restore() to obtain an
		// equal instance.
		return storeBuilder.build();
	}

	/**
	 * Returns a Builder preloaded with this instance's values; changing the Builder does not
	 * affect this instance.
	 */
	public Builder newBuilder()
	{
		// Typical use is copy, change, build: status.newBuilder().setNodes(4).build() gives a new
		// instance that differs from status only in nodes, while status itself stays as it was.
		return Builder.copyOf(this);
	}

	/**
	 * The hash is cached lazily in a non-volatile field; a racing thread at worst recomputes the
	 * same value, because every field is final and immutable. A result of exactly 0 is never
	 * cached, so such an instance recomputes on every call.
	 */
	@Override
	public int hashCode()
	{
		// Reads the cached field once into a local, so the value tested is the value returned even
		// if another thread stores the hash in between.
		int result = hash;

		// Zero doubles as the not-computed marker, so no separate flag field is needed.
		if (result == 0)
		{
			// Calculate hash
			final int prime = 31;
			// Standard 31-multiplier fold. With only two fields valued 5 and 7, for example, the
			// result would be 31 * (31 * 1 + 5) + 7 = 1123. Overflow simply wraps.
			result = 1;
			// Fields are folded in the same order as in equals; any field added to the class must
			// be added here, in equals, in store, in restore and in both Builder copy paths, or
			// equal instances could hash differently.
			result = prime * result + versionAnynode.hashCode();
			// Strings are never null here, so their hashCode() is called without a null guard; the
			// same holds for every optional and counter below.
			result = prime * result + variantAnynode.hashCode();
			result = prime * result + versionAnynodeMonitor.hashCode();
			result = prime * result + runningAnynode.hashCode();
			result = prime * result + startTimeAnynode.hashCode();
			result = prime * result + monitorConnected.hashCode();
			result = prime * result + operatingSystem.hashCode();
			result = prime * result + operatingSystemVersion.hashCode();
			// Counters contribute through PbIntUnsigned.hashCode, so two instances holding equal
			// counter values hash alike even when the counter objects are distinct.
			result = prime * result + nodes.hashCode();
			result = prime * result + routes.hashCode();
			result = prime * result + networkRunning.hashCode();
			result = prime * result + sessionsActive.hashCode();
			result = prime * result + sessionsLicensed.hashCode();
			result = prime * result + g722DecoderLicensed.hashCode();
			result = prime * result + g722EncoderLicensed.hashCode();
			result = prime * result + g729DecoderLicensed.hashCode();
			result = prime * result + g729EncoderLicensed.hashCode();
			result = prime * result + opusDecoderLicensed.hashCode();
			result = prime * result + opusEncoderLicensed.hashCode();
			result = prime * result + tapiUserLicensed.hashCode();
			result = prime * result + recSessionsLicensed.hashCode();
			result = prime * result + telteamsSiteSessionsLicensed.hashCode();
			result = prime * result + webrtcClientsLicensed.hashCode();
			result = prime * result + sessionsInUse.hashCode();
			result = prime * result + g722DecoderInUse.hashCode();
			result = prime * result + g722EncoderInUse.hashCode();
			result = prime * result + g729DecoderInUse.hashCode();
			result = prime * result + g729EncoderInUse.hashCode();
			result = prime * result + opusDecoderInUse.hashCode();
			result = prime * result + opusEncoderInUse.hashCode();
			result = prime * result + tapiUserInUse.hashCode();
			result = prime * result + recSessionsInUse.hashCode();
			result = prime * result + telteamsSiteSessionsInUse.hashCode();
			result = prime * result + webrtcClientsInUse.hashCode();
			result = prime * result + licensesInstalled.hashCode();
			result = prime * result + licensesLimited.hashCode();
			result = prime * result + licensesDemo.hashCode();
			result = prime * result + licensesInvalid.hashCode();
			result = prime * result + licenseExpiresDays.hashCode();
			result = prime * result + certficatesInstalled.hashCode();
			result = prime * result + certificatesExpired.hashCode();
			result = prime * result + certificatesExpiresDays.hashCode();

			// Stored only after the full fold, so a reader of hash sees either 0 or the finished
			// value, never a partial one.
			hash = result;
		}

		// Return hash
		return result;
	}

	/**
	 * Compares every property one by one, after the cheap identity, type and cached-hash checks.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Check instance
		if (this == obj)
		{
			return true;
		}
		// The class is final, so instanceof is enough to keep equals symmetric.
		if (!(obj instanceof MonitorSystemStatus))
		{
			return false;
		}

		// Cast object
		MonitorSystemStatus other = (MonitorSystemStatus) obj;

		// Shortcut
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			// Equal instances always hash alike, so differing cached hashes prove inequality:
			// cached 1123 against 1124 returns false without comparing any field. If either side
			// is still 0, nothing is known and the full comparison below runs.
			return false;
		}

		// Compare properties
		if (!versionAnynode.equals(other.versionAnynode))
		{
			// The first differing property returns false at once; the properties after it are not
			// looked at.
			return false;
		}
		// String.equals is case sensitive, so variants that differ only in letter case make two
		// instances unequal.
		if (!variantAnynode.equals(other.variantAnynode))
		{
			return false;
		}
		if (!versionAnynodeMonitor.equals(other.versionAnynodeMonitor))
		{
			return false;
		}
		// An empty optional and a present false compare unequal, matching the three states kept in
		// the field.
		if (!runningAnynode.equals(other.runningAnynode))
		{
			return false;
		}
		if (!startTimeAnynode.equals(other.startTimeAnynode))
		{
			return false;
		}
		if (!monitorConnected.equals(other.monitorConnected))
		{
			return false;
		}
		if (!operatingSystem.equals(other.operatingSystem))
		{
			return false;
		}
		if (!operatingSystemVersion.equals(other.operatingSystemVersion))
		{
			return false;
		}
		// Counters compare by value through PbIntUnsigned.equals, not by object identity.
		if (!nodes.equals(other.nodes))
		{
			return false;
		}
		if (!routes.equals(other.routes))
		{
			return false;
		}
		if (!networkRunning.equals(other.networkRunning))
		{
			return false;
		}
		if (!sessionsActive.equals(other.sessionsActive))
		{
			return false;
		}
		if (!sessionsLicensed.equals(other.sessionsLicensed))
		{
			return false;
		}
		if (!g722DecoderLicensed.equals(other.g722DecoderLicensed))
		{
			return false;
		}
		if (!g722EncoderLicensed.equals(other.g722EncoderLicensed))
		{
			return false;
		}
		if (!g729DecoderLicensed.equals(other.g729DecoderLicensed))
		{
			return false;
		}
		if (!g729EncoderLicensed.equals(other.g729EncoderLicensed))
		{
			return false;
		}
		if (!opusDecoderLicensed.equals(other.opusDecoderLicensed))
		{
			return false;
		}
		if (!opusEncoderLicensed.equals(other.opusEncoderLicensed))
		{
			return false;
		}
		if (!tapiUserLicensed.equals(other.tapiUserLicensed))
		{
			return false;
		}
		if (!recSessionsLicensed.equals(other.recSessionsLicensed))
		{
			return false;
		}
		if (!telteamsSiteSessionsLicensed.equals(other.telteamsSiteSessionsLicensed))
		{
			return false;
		}
		if (!webrtcClientsLicensed.equals(other.webrtcClientsLicensed))
		{
			return false;
		}
		// The in-use counters are compared after all licensed counters, in the same order in which
		// hashCode folds them.
		if (!sessionsInUse.equals(other.sessionsInUse))
		{
			return false;
		}
		if (!g722DecoderInUse.equals(other.g722DecoderInUse))
		{
			return false;
		}
		if (!g722EncoderInUse.equals(other.g722EncoderInUse))
		{
			return false;
		}
		if (!g729DecoderInUse.equals(other.g729DecoderInUse))
		{
			return false;
		}
		if (!g729EncoderInUse.equals(other.g729EncoderInUse))
		{
			return false;
		}
		if (!opusDecoderInUse.equals(other.opusDecoderInUse))
		{
			return false;
		}
		if (!opusEncoderInUse.equals(other.opusEncoderInUse))
		{
			return false;
		}
		if (!tapiUserInUse.equals(other.tapiUserInUse))
		{
			return false;
		}
		if (!recSessionsInUse.equals(other.recSessionsInUse))
		{
			return false;
		}
		if (!telteamsSiteSessionsInUse.equals(other.telteamsSiteSessionsInUse))
		{
			return false;
		}
		if (!webrtcClientsInUse.equals(other.webrtcClientsInUse))
		{
			return false;
		}
		// License counters compare one by one; there is no tolerance, so two snapshots differing
		// by one license are unequal.
		if (!licensesInstalled.equals(other.licensesInstalled))
		{
			return false;
		}
		if (!licensesLimited.equals(other.licensesLimited))
		{
			return false;
		}
		if (!licensesDemo.equals(other.licensesDemo))
		{
			return false;
		}
		if (!licensesInvalid.equals(other.licensesInvalid))
		{
			return false;
		}
		if (!licenseExpiresDays.equals(other.licenseExpiresDays))
		{
			return false;
		}
		if (!certficatesInstalled.equals(other.certficatesInstalled))
		{
			return false;
		}
		if (!certificatesExpired.equals(other.certificatesExpired))
		{
			return false;
		}
		// The last property checked; reaching the return below means every property matched.
		if (!certificatesExpiresDays.equals(other.certificatesExpiresDays))
		{
			return false;
		}

		// Finish up
		return true;
	}

	/**
	 * Delegates to store(), so the text shows exactly the properties that would be persisted, with
	 * empty optionals left out.
	 */
	@Override
	public String toString()
	{
		// Builds a whole store on every call, so toString costs as much as store(); in frequently
		// run code, log selected getters instead.
		return store().toString();
	}

	// Builder
	public static final class Builder
	{
		/**
		 * Starts from the initial values declared below.
		 */
		public static Builder newInstance()
		{
			// Each call returns a fresh Builder. Builders share no state, so several can be filled
			// at the same time.
			return new Builder();
		}

		/**
		 * Every property is taken from the status in one chain; any null value returned by the
		 * status is rejected by the matching setter.
		 */
		public static Builder newInstance(SystemStatus status)
		{
			// A null status fails here before any getter is called. After that, a getter returning
			// null stops the chain below at the matching setter, and the half-filled Builder is
			// discarded along with the exception.
			PbArguments.checkNotNull(status, "status");

			// Create return value
			Builder builder = newInstance();

			// Copy properties
			builder.setVersionAnynode(status.getVersionAnynode()).setVariantAnynode(status.getVariantAnynode())
					.setVersionAnynodeMonitor(status.getVersionAnynodeMonitor()).setRunningAnynode(status.getRunningAnynode()).setStartTimeAnynode(status.getStartTimeAnynode()).setMonitorConnected(status.getMonitorConnected())
					.setOperatingSystem(status.getOperatingSystem()).setOperatingSystemVersion(status.getOperatingSystemVersion()).setNodes(status.getNodes()).setRoutes(status.getRoutes()).setNetworkRunning(status.getNetworkRunning())
					.setSessionsActive(status.getSessionsActive()).setSessionsLicensed(status.getSessionsLicensed()).setG722DecoderLicensed(status.getG722DecoderLicensed())
					.setG722EncoderLicensed(status.getG722EncoderLicensed()).setG729DecoderLicensed(status.getG729DecoderLicensed()).setG729EncoderLicensed(status.getG729EncoderLicensed())
					.setOpusDecoderLicensed(status.getOpusDecoderLicensed()).setOpusEncoderLicensed(status.getOpusEncoderLicensed()).setTapiUserLicensed(status.getTapiUserLicensed())
					.setRecSessionsLicensed(status.getRecSessionsLicensed()).setTelteamsSiteSessionsLicensed(status.getTelteamsSiteSessionsLicensed()).setWebrtcClientsLicensed(status.getWebrtcClientsLicensed())
					.setSessionsInUse(status.getSessionsInUse()).setG722DecoderInUse(status.getG722DecoderInUse()).setG722EncoderInUse(status.getG722EncoderInUse()).setG729DecoderInUse(status.getG729DecoderInUse())
					.setG729EncoderInUse(status.getG729EncoderInUse()).setOpusDecoderInUse(status.getOpusDecoderInUse()).setOpusEncoderInUse(status.getOpusEncoderInUse()).setTapiUserInUse(status.getTapiUserInUse())
					.setRecSessionsInUse(status.getRecSessionsInUse()).setTelteamsSiteSessionsInUse(status.getTelteamsSiteSessionsInUse()).setWebrtcClientsInUse(status.getWebrtcClientsInUse())
					.setLicensesInstalled(status.getLicensesInstalled()).setLicensesLimited(status.getLicensesLimited()).setLicensesDemo(status.getLicensesDemo()).setLicensesInvalid(status.getLicensesInvalid())
					.setLicenseExpiresDays(status.getLicenseExpiresDays()).setCertficatesInstalled(status.getCertficatesInstalled()).setCertificatesExpired(status.getCertificatesExpired())
					.setCertificatesExpiresDays(status.getCertificatesExpiresDays());

			// Finish up
			return builder;
		}

		/**
		 * Wraps the private copy constructor; a null source is rejected there.
		 */
		public static Builder copyOf(MonitorSystemStatus source)
		{
			// Used by newBuilder(). The resulting Builder starts with every property of source, so
			// build() on it without changes yields an instance equal to source.
			return new Builder(source);
		}

		/**
		 * Every property is read independently; a key that is missing or cannot be parsed leaves
		 * that property at its initial value instead of failing the whole restore.
		 */
		public static Builder restore(PbStore store)
		{
			// A null store fails here before any key is read, so no Builder is created for it.
			PbArguments.checkNotNull(store, "store");

			// Create return value
			Builder builder = newInstance();

			// Restore optional anynode version
			PbOptional<SystemVersion> versionAnynode = SystemVersion.fromString(store.getValue(Values.VERSION_ANYNODE.getAddress()));

			// Only a present parse result is applied; otherwise the Builder keeps its empty
			// initial value for the version.
			if (versionAnynode.isPresent())
			{
				builder.setVersionAnynode(versionAnynode);
			}

			// Restore text
			PbOptional<String> variantAnynode = store.getValue(Values.VARIANT_ANYNODE.getAddress());

			// Stores written by store() always contain this key; the check covers partial stores,
			// where the variant then stays at the empty string.
			if (variantAnynode.isPresent())
			{
				builder.setVariantAnynode(variantAnynode.get());
			}

			// Restore optional monitor version
			PbOptional<SystemVersion> versionAnynodeMonitor = SystemVersion.fromString(store.getValue(Values.VERSION_ANYNODE_MONITOR.getAddress()));

			// Same handling as the node version, under the monitor version key.
			if (versionAnynodeMonitor.isPresent())
			{
				builder.setVersionAnynodeMonitor(versionAnynodeMonitor);
			}

			// Restore optional boolean running
			PbOptional<Boolean> runningAnynode = store.getValueBool(Values.RUNNING_ANYNODE.getAddress());

			// The optional from getValueBool is passed on whole, so a stored false is restored as
			// a present false, not as empty.
			if (runningAnynode.isPresent())
			{
				builder.setRunningAnynode(runningAnynode);
			}

			// Restore optional start time
			PbOptional<DateTime> startTimeAnynode = DateTime.fromString(store.getValue(Values.START_TIME_ANYNODE.getAddress()));

			// A start time text that DateTime.fromString does not turn into a present value leaves
			// the property empty.
			if (startTimeAnynode.isPresent())
			{
				builder.setStartTimeAnynode(startTimeAnynode);
			}

			// Restore optional boolean connected
			PbOptional<Boolean> monitorConnected = store.getValueBool(Values.MONITOR_CONNECTED.getAddress());

			// Handled exactly like the running flag, under the connection key.
			if (monitorConnected.isPresent())
			{
				builder.setMonitorConnected(monitorConnected);
			}

			// Restore text
			PbOptional<String> operatingSystem = store.getValue(Values.OPERATING_SYSTEM.getAddress());

			// Stores written by store() always hold this key; a missing key keeps the empty string
			// default.
			if (operatingSystem.isPresent())
			{
				builder.setOperatingSystem(operatingSystem.get());
			}

			// Restore optional text operating system version
			PbOptional<String> operatingSystemVersion = store.getValue(Values.OPERATION_SYSTEM_VERSION.getAddress());

			// Passed as an optional to the PbOptional overload; the text is taken as stored,
			// without trimming or parsing.
			if (operatingSystemVersion.isPresent())
			{
				builder.setOperatingSystemVersion(operatingSystemVersion);
			}

			// Restore optional nodes
			PbOptional<PbIntUnsigned> nodes = PbIntUnsigned.fromInt(store.getValueInt(Values.NODES.getAddress()));

			// PbIntUnsigned.fromInt wraps the int read by getValueInt, and only a present result
			// replaces the zero default. Worked case: a store holding nodes = 3 and nothing else
			// restores nodes 3 and leaves every other counter at 0.
			if (nodes.isPresent())
			{
				builder.setNodes(nodes.get());
			}

			// Restore optional routes
			PbOptional<PbIntUnsigned> routes = PbIntUnsigned.fromInt(store.getValueInt(Values.ROUTES.getAddress()));

			// Routes repeat the nodes pattern; a missing routes key keeps zero even when nodes was
			// restored.
			if (routes.isPresent())
			{
				builder.setRoutes(routes.get());
			}

			// Restore optional boolean network running
			PbOptional<Boolean> networkRunning = store.getValueBool(Values.NETWORK_RUNNING.getAddress());

			// The third optional boolean, restored like the other two.
			if (networkRunning.isPresent())
			{
				builder.setNetworkRunning(networkRunning);
			}

			// Restore optional sessions active
			PbOptional<PbIntUnsigned> sessionsActive = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_ACTIVE.getAddress()));

			// From here on every counter uses the same three steps: read an int, convert it to
			// unsigned, apply it only when present.
			if (sessionsActive.isPresent())
			{
				builder.setSessionsActive(sessionsActive.get());
			}

			// Restore optional sessions licensed
			PbOptional<PbIntUnsigned> sessionsLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_LICENSED.getAddress()));

			// A missing licensed-sessions key leaves zero, the same value a store would carry for
			// an instance with no licensed sessions.
			if (sessionsLicensed.isPresent())
			{
				builder.setSessionsLicensed(sessionsLicensed.get());
			}

			// Restore optional g722 decoder licensed
			PbOptional<PbIntUnsigned> g722DecoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_DECODER_LICENSED.getAddress()));

			if (g722DecoderLicensed.isPresent())
			{
				builder.setG722DecoderLicensed(g722DecoderLicensed.get());
			}

			// Restore optional g722 encoder licensed
			PbOptional<PbIntUnsigned> g722EncoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_ENCODER_LICENSED.getAddress()));

			if (g722EncoderLicensed.isPresent())
			{
				builder.setG722EncoderLicensed(g722EncoderLicensed.get());
			}

			// Restore optional g729 decoder licensed
			PbOptional<PbIntUnsigned> g729DecoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_DECODER_LICENSED.getAddress()));

			if (g729DecoderLicensed.isPresent())
			{
				builder.setG729DecoderLicensed(g729DecoderLicensed.get());
			}

			// Restore optional g729 encoder licensed
			PbOptional<PbIntUnsigned> g729EncoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_ENCODER_LICENSED.getAddress()));

			if (g729EncoderLicensed.isPresent())
			{
				builder.setG729EncoderLicensed(g729EncoderLicensed.get());
			}

			// Restore optional opus decoder licensed
			PbOptional<PbIntUnsigned> opusDecoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_DECODER_LICENSED.getAddress()));

			if (opusDecoderLicensed.isPresent())
			{
				builder.setOpusDecoderLicensed(opusDecoderLicensed.get());
			}

			// Restore optional opus encoder licensed
			PbOptional<PbIntUnsigned> opusEncoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_ENCODER_LICENSED.getAddress()));

			if (opusEncoderLicensed.isPresent())
			{
				builder.setOpusEncoderLicensed(opusEncoderLicensed.get());
			}

			// Restore optional tapi user licensed
			PbOptional<PbIntUnsigned> tapiUserLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.TAPI_USER_LICENSED.getAddress()));

			if (tapiUserLicensed.isPresent())
			{
				builder.setTapiUserLicensed(tapiUserLicensed.get());
			}

			// Restore optional rec sessions licensed
			PbOptional<PbIntUnsigned> recSessionsLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.REC_SESSIONS_LICENSED.getAddress()));

			if (recSessionsLicensed.isPresent())
			{
				builder.setRecSessionsLicensed(recSessionsLicensed.get());
			}

			// Restore optional telteams site sessions licensed
			PbOptional<PbIntUnsigned> telteamsSiteSessionsLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.TELTEAMS_SITE_SESSIONS_LICENSED.getAddress()));

			if (telteamsSiteSessionsLicensed.isPresent())
			{
				builder.setTelteamsSiteSessionsLicensed(telteamsSiteSessionsLicensed.get());
			}

			// Restore optional webrtc clients licensed
			PbOptional<PbIntUnsigned> webrtcClientsLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_CLIENTS_LICENSED.getAddress()));

			if (webrtcClientsLicensed.isPresent())
			{
				builder.setWebrtcClientsLicensed(webrtcClientsLicensed.get());
			}

			// Restore optional sessions in use
			PbOptional<PbIntUnsigned> sessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_IN_USE.getAddress()));

			// The in-use counters follow the licensed ones; a partial store can restore some and
			// leave the rest at zero.
			if (sessionsInUse.isPresent())
			{
				builder.setSessionsInUse(sessionsInUse.get());
			}

			// Restore optional g722 decoder in use
			PbOptional<PbIntUnsigned> g722DecoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_DECODER_IN_USE.getAddress()));

			if (g722DecoderInUse.isPresent())
			{
				builder.setG722DecoderInUse(g722DecoderInUse.get());
			}

			// Restore optional g722 encoder in use
			PbOptional<PbIntUnsigned> g722EncoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_ENCODER_IN_USE.getAddress()));

			if (g722EncoderInUse.isPresent())
			{
				builder.setG722EncoderInUse(g722EncoderInUse.get());
			}

			// Restore optional g729 decoder in use
			PbOptional<PbIntUnsigned> g729DecoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_DECODER_IN_USE.getAddress()));

			if (g729DecoderInUse.isPresent())
			{
				builder.setG729DecoderInUse(g729DecoderInUse.get());
			}

			// Restore optional g729 encoder in use
			PbOptional<PbIntUnsigned> g729EncoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_ENCODER_IN_USE.getAddress()));

			if (g729EncoderInUse.isPresent())
			{
				builder.setG729EncoderInUse(g729EncoderInUse.get());
			}

			// Restore optional opus decoder in use
			PbOptional<PbIntUnsigned> opusDecoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_DECODER_IN_USE.getAddress()));

			if (opusDecoderInUse.isPresent())
			{
				builder.setOpusDecoderInUse(opusDecoderInUse.get());
			}

			// Restore optional opus encoder in use
			PbOptional<PbIntUnsigned> opusEncoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_ENCODER_IN_USE.getAddress()));

			if (opusEncoderInUse.isPresent())
			{
				builder.setOpusEncoderInUse(opusEncoderInUse.get());
			}

			// Restore optional tapi user in use
			PbOptional<PbIntUnsigned> tapiUserInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.TAPI_USER_IN_USE.getAddress()));

			if (tapiUserInUse.isPresent())
			{
				builder.setTapiUserInUse(tapiUserInUse.get());
			}

			// Restore optional rec sessions in use
			PbOptional<PbIntUnsigned> recSessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.REC_SESSIONS_IN_USE.getAddress()));

			if (recSessionsInUse.isPresent())
			{
				builder.setRecSessionsInUse(recSessionsInUse.get());
			}

			// Restore optional telteams site sessions in use
			PbOptional<PbIntUnsigned> telteamsSiteSessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.TELTEAMS_SITE_SESSIONS_IN_USE.getAddress()));

			if (telteamsSiteSessionsInUse.isPresent())
			{
				builder.setTelteamsSiteSessionsInUse(telteamsSiteSessionsInUse.get());
			}

			// Restore optional webrtc clients in use
			PbOptional<PbIntUnsigned> webrtcClientsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_CLIENTS_IN_USE.getAddress()));

			// Read with getValueInt like every other counter; when no present value comes back,
			// the in-use count stays zero.
			if (webrtcClientsInUse.isPresent())
			{
				builder.setWebrtcClientsInUse(webrtcClientsInUse.get());
			}

			// Restore optional licenses installed
			PbOptional<PbIntUnsigned> licensesInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_INSTALLED.getAddress()));

			// License counters are restored independently, so a store may supply, for example,
			// only the installed count.
			if (licensesInstalled.isPresent())
			{
				builder.setLicensesInstalled(licensesInstalled.get());
			}

			// Restore optional licenses limited
			PbOptional<PbIntUnsigned> licensesLimited = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_LIMITED.getAddress()));

			if (licensesLimited.isPresent())
			{
				builder.setLicensesLimited(licensesLimited.get());
			}

			// Restore optional licenses demo
			PbOptional<PbIntUnsigned> licensesDemo = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_DEMO.getAddress()));

			if (licensesDemo.isPresent())
			{
				builder.setLicensesDemo(licensesDemo.get());
			}

			// Restore optional licenses invalid
			PbOptional<PbIntUnsigned> licensesInvalid = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_INVALID.getAddress()));

			if (licensesInvalid.isPresent())
			{
				builder.setLicensesInvalid(licensesInvalid.get());
			}

			// Restore optional license expires in days
			PbOptional<PbIntUnsigned> licenseExpiresDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_DAYS.getAddress()));

			// A missing or unreadable expiry key leaves zero days.
			if (licenseExpiresDays.isPresent())
			{
				builder.setLicenseExpiresDays(licenseExpiresDays.get());
			}

			// Restore optional certificates installed
			PbOptional<PbIntUnsigned> certficatesInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATES_INSTALLED.getAddress()));

			// Read from the key held by CERTIFICATES_INSTALLED, the same constant store() writes
			// under.
			if (certficatesInstalled.isPresent())
			{
				builder.setCertficatesInstalled(certficatesInstalled.get());
			}

			// Restore optional certificates expired
			PbOptional<PbIntUnsigned> certificatesExpired = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATES_EXPIRED.getAddress()));

			if (certificatesExpired.isPresent())
			{
				builder.setCertificatesExpired(certificatesExpired.get());
			}

			// Restore optional certificates expires in days
			PbOptional<PbIntUnsigned> certificatesExpiresDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATES_EXPIRES_DAYS.getAddress()));

			if (certificatesExpiresDays.isPresent())
			{
				// The last property; the Builder returned now holds stored values where present
				// and initial values everywhere else.
				builder.setCertificatesExpiresDays(certificatesExpiresDays.get());
			}

			// Finish up
			return builder;
		}

		// Property initial values
		private PbOptional<SystemVersion> versionAnynode = PbOptional.empty();
		/**
		 * The empty string rather than null, so the built instance can call equals and hashCode on
		 * it without guards.
		 */
		private String variantAnynode = "";
		/**
		 * Optionals start empty, which store() turns into an absent key.
		 */
		private PbOptional<SystemVersion> versionAnynodeMonitor = PbOptional.empty();
		private PbOptional<Boolean> runningAnynode = PbOptional.empty();
		private PbOptional<DateTime> startTimeAnynode = PbOptional.empty();
		private PbOptional<Boolean> monitorConnected = PbOptional.empty();
		private String operatingSystem = "";
		/**
		 * Starts empty, so store() leaves the operating system version key out until a value is
		 * set.
		 */
		private PbOptional<String> operatingSystemVersion = PbOptional.empty();
		/**
		 * Counters start at zero, so a partly filled Builder still builds an instance with every
		 * counter defined.
		 */
		private PbIntUnsigned nodes = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned routes = PbIntUnsigned.valueOf(0);
		/**
		 * Empty by default, like the other two flags, so an unset flag stays distinguishable from
		 * false.
		 */
		private PbOptional<Boolean> networkRunning = PbOptional.empty();
		private PbIntUnsigned sessionsActive = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned sessionsLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned g722DecoderLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned g722EncoderLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned g729DecoderLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned g729EncoderLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned opusDecoderLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned opusEncoderLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned tapiUserLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned recSessionsLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned telteamsSiteSessionsLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned webrtcClientsLicensed = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned sessionsInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned g722DecoderInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned g722EncoderInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned g729DecoderInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned g729EncoderInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned opusDecoderInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned opusEncoderInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned tapiUserInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned recSessionsInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned telteamsSiteSessionsInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned webrtcClientsInUse = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned licensesInstalled = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned licensesLimited = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned licensesDemo = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned licensesInvalid = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned licenseExpiresDays = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned certficatesInstalled = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned certificatesExpired = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned certificatesExpiresDays = PbIntUnsigned.valueOf(0);

		/**
		 * Private so Builders come only from newInstance, copyOf or restore, which start either
		 * from these initial values or from a full copy.
		 */
		private Builder()
		{
		}

		/**
		 * Copies references only; the values are immutable, so sharing them with the source is
		 * sufficient.
		 */
		private Builder(MonitorSystemStatus source)
		{
			// A null source fails here, before any field of this Builder is changed.
			PbArguments.checkNotNull(source, "source");

			// Copy properties
			versionAnynode = source.versionAnynode;
			// Every property has to be copied in this constructor; one left out would keep its
			// initial value, and the copy would no longer equal its source.
			variantAnynode = source.variantAnynode;
			versionAnynodeMonitor = source.versionAnynodeMonitor;
			runningAnynode = source.runningAnynode;
			startTimeAnynode = source.startTimeAnynode;
			monitorConnected = source.monitorConnected;
			operatingSystem = source.operatingSystem;
			operatingSystemVersion = source.operatingSystemVersion;
			nodes = source.nodes;
			routes = source.routes;
			networkRunning = source.networkRunning;
			sessionsActive = source.sessionsActive;
			sessionsLicensed = source.sessionsLicensed;
			g722DecoderLicensed = source.g722DecoderLicensed;
			g722EncoderLicensed = source.g722EncoderLicensed;
			g729DecoderLicensed = source.g729DecoderLicensed;
			g729EncoderLicensed = source.g729EncoderLicensed;
			opusDecoderLicensed = source.opusDecoderLicensed;
			opusEncoderLicensed = source.opusEncoderLicensed;
			tapiUserLicensed = source.tapiUserLicensed;
			recSessionsLicensed = source.recSessionsLicensed;
			telteamsSiteSessionsLicensed = source.telteamsSiteSessionsLicensed;
			webrtcClientsLicensed = source.webrtcClientsLicensed;
			sessionsInUse = source.sessionsInUse;
			g722DecoderInUse = source.g722DecoderInUse;
			g722EncoderInUse = source.g722EncoderInUse;
			g729DecoderInUse = source.g729DecoderInUse;
			g729EncoderInUse = source.g729EncoderInUse;
			opusDecoderInUse = source.opusDecoderInUse;
			opusEncoderInUse = source.opusEncoderInUse;
			tapiUserInUse = source.tapiUserInUse;
			recSessionsInUse = source.recSessionsInUse;
			telteamsSiteSessionsInUse = source.telteamsSiteSessionsInUse;
			webrtcClientsInUse = source.webrtcClientsInUse;
			licensesInstalled = source.licensesInstalled;
			licensesLimited = source.licensesLimited;
			licensesDemo = source.licensesDemo;
			licensesInvalid = source.licensesInvalid;
			licenseExpiresDays = source.licenseExpiresDays;
			certficatesInstalled = source.certficatesInstalled;
			certificatesExpired = source.certificatesExpired;
			certificatesExpiresDays = source.certificatesExpiresDays;
		}

		public PbOptional<SystemVersion> getVersionAnynode()
		{
			// Returns the optional currently held, empty until a setter or restore supplies a
			// version.
			return versionAnynode;
		}

		/**
		 * Accepts an empty optional to clear the version; only a null reference is rejected.
		 */
		public Builder setVersionAnynode(PbOptional<SystemVersion> versionAnynode)
		{
			PbArguments.checkNotNull(versionAnynode, "versionAnynode");
			this.versionAnynode = versionAnynode;
			// Returning this lets calls chain, as newInstance(SystemStatus) does across every
			// property.
			return this;
		}

		/**
		 * Wraps the value as present; clearing it again needs the PbOptional overload with an
		 * empty value.
		 */
		public Builder setVersionAnynode(SystemVersion versionAnynode)
		{
			return setVersionAnynode(PbOptional.of(versionAnynode));
		}

		public String getVariantAnynode()
		{
			return variantAnynode;
		}

		public Builder setVariantAnynode(String variantAnynode)
		{
			// An empty string is accepted and later written to the store as is; only null is
			// refused.
			PbArguments.checkNotNull(variantAnynode, "variantAnynode");
			this.variantAnynode = variantAnynode;
			return this;
		}

		public PbOptional<SystemVersion> getVersionAnynodeMonitor()
		{
			return versionAnynodeMonitor;
		}

		public Builder setVersionAnynodeMonitor(PbOptional<SystemVersion> versionAnynodeMonitor)
		{
			PbArguments.checkNotNull(versionAnynodeMonitor, "versionAnynodeMonitor");
			this.versionAnynodeMonitor = versionAnynodeMonitor;
			return this;
		}

		public Builder setVersionAnynodeMonitor(SystemVersion versionAnynodeMonitor)
		{
			// Marks the monitor version present, in the same way as the node version overload.
			return setVersionAnynodeMonitor(PbOptional.of(versionAnynodeMonitor));
		}

		public PbOptional<Boolean> getRunningAnynode()
		{
			return runningAnynode;
		}

		public Builder setRunningAnynode(PbOptional<Boolean> runningAnynode)
		{
			// Passing PbOptional.empty() here returns the flag to unknown; only a null reference
			// is refused.
			PbArguments.checkNotNull(runningAnynode, "runningAnynode");
			this.runningAnynode = runningAnynode;
			return this;
		}

		/**
		 * The primitive overload always sets a present value; use the PbOptional overload to reset
		 * it to empty.
		 */
		public Builder setRunningAnynode(boolean runningAnynode)
		{
			return setRunningAnynode(PbOptional.of(runningAnynode));
		}

		public PbOptional<DateTime> getStartTimeAnynode()
		{
			return startTimeAnynode;
		}

		public Builder setStartTimeAnynode(PbOptional<DateTime> startTimeAnynode)
		{
			PbArguments.checkNotNull(startTimeAnynode, "startTimeAnynode");
			this.startTimeAnynode = startTimeAnynode;
			return this;
		}

		public Builder setStartTimeAnynode(DateTime startTimeAnynode)
		{
			// Always sets a present time; clearing the start time needs an empty optional through
			// the other overload.
			return setStartTimeAnynode(PbOptional.of(startTimeAnynode));
		}

		public PbOptional<Boolean> getMonitorConnected()
		{
			return monitorConnected;
		}

		public Builder setMonitorConnected(PbOptional<Boolean> monitorConnected)
		{
			PbArguments.checkNotNull(monitorConnected, "monitorConnected");
			this.monitorConnected = monitorConnected;
			return this;
		}

		public Builder setMonitorConnected(boolean monitorConnected)
		{
			// Wraps the primitive, so the connection flag can only become present through this
			// overload.
			return setMonitorConnected(PbOptional.of(monitorConnected));
		}

		public String getOperatingSystem()
		{
			return operatingSystem;
		}

		/**
		 * Null is rejected; use an empty string for an unknown operating system, matching the
		 * initial value.
		 */
		public Builder setOperatingSystem(String operatingSystem)
		{
			PbArguments.checkNotNull(operatingSystem, "operatingSystem");
			this.operatingSystem = operatingSystem;
			return this;
		}

		public PbOptional<String> getOperatingSystemVersion()
		{
			return operatingSystemVersion;
		}

		public Builder setOperatingSystemVersion(PbOptional<String> operatingSystemVersion)
		{
			PbArguments.checkNotNull(operatingSystemVersion, "operatingSystemVersion");
			this.operatingSystemVersion = operatingSystemVersion;
			return this;
		}

		public Builder setOperatingSystemVersion(String operatingSystemVersion)
		{
			// Marks the text present even when it is empty; store() then writes the key with an
			// empty value.
			return setOperatingSystemVersion(PbOptional.of(operatingSystemVersion));
		}

		public PbIntUnsigned getNodes()
		{
			return nodes;
		}

		public Builder setNodes(PbIntUnsigned nodes)
		{
			// Keeps the value object by reference; PbIntUnsigned is passed around as a value, so
			// the built instance may share it with this Builder.
			PbArguments.checkNotNull(nodes, "nodes");
			this.nodes = nodes;
			return this;
		}

		/**
		 * The int is converted by PbIntUnsigned.valueOf, which decides how values outside the
		 * unsigned range are handled.
		 */
		public Builder setNodes(int nodes)
		{
			return setNodes(PbIntUnsigned.valueOf(nodes));
		}

		public PbIntUnsigned getRoutes()
		{
			return routes;
		}

		public Builder setRoutes(PbIntUnsigned routes)
		{
			PbArguments.checkNotNull(routes, "routes");
			this.routes = routes;
			return this;
		}

		public Builder setRoutes(int routes)
		{
			// Converts through PbIntUnsigned.valueOf, the same path as the int overload for nodes.
			return setRoutes(PbIntUnsigned.valueOf(routes));
		}

		public PbOptional<Boolean> getNetworkRunning()
		{
			return networkRunning;
		}

		public Builder setNetworkRunning(PbOptional<Boolean> networkRunning)
		{
			PbArguments.checkNotNull(networkRunning, "networkRunning");
			this.networkRunning = networkRunning;
			return this;
		}

		public Builder setNetworkRunning(boolean networkRunning)
		{
			// Sets a present flag; the network state can only be reset to unknown through the
			// PbOptional overload.
			return setNetworkRunning(PbOptional.of(networkRunning));
		}

		public PbIntUnsigned getSessionsActive()
		{
			return sessionsActive;
		}

		public Builder setSessionsActive(PbIntUnsigned sessionsActive)
		{
			PbArguments.checkNotNull(sessionsActive, "sessionsActive");
			this.sessionsActive = sessionsActive;
			return this;
		}

		public Builder setSessionsActive(int sessionsActive)
		{
			// Like every int overload here, this is a thin conversion wrapper around the object
			// setter, which does the null check.
			return setSessionsActive(PbIntUnsigned.valueOf(sessionsActive));
		}

		public PbIntUnsigned getSessionsLicensed()
		{
			return sessionsLicensed;
		}

		public Builder setSessionsLicensed(PbIntUnsigned sessionsLicensed)
		{
			PbArguments.checkNotNull(sessionsLicensed, "sessionsLicensed");
			this.sessionsLicensed = sessionsLicensed;
			return this;
		}

		public Builder setSessionsLicensed(int sessionsLicensed)
		{
			// The licensed-sessions count is stored as given; nothing compares it with the in-use
			// count.
			return setSessionsLicensed(PbIntUnsigned.valueOf(sessionsLicensed));
		}

		public PbIntUnsigned getG722DecoderLicensed()
		{
			return g722DecoderLicensed;
		}

		public Builder setG722DecoderLicensed(PbIntUnsigned g722DecoderLicensed)
		{
			PbArguments.checkNotNull(g722DecoderLicensed, "g722DecoderLicensed");
			this.g722DecoderLicensed = g722DecoderLicensed;
			return this;
		}

		public Builder setG722DecoderLicensed(int g722DecoderLicensed)
		{
			return setG722DecoderLicensed(PbIntUnsigned.valueOf(g722DecoderLicensed));
		}

		public PbIntUnsigned getG722EncoderLicensed()
		{
			return g722EncoderLicensed;
		}

		public Builder setG722EncoderLicensed(PbIntUnsigned g722EncoderLicensed)
		{
			PbArguments.checkNotNull(g722EncoderLicensed, "g722EncoderLicensed");
			this.g722EncoderLicensed = g722EncoderLicensed;
			return this;
		}

		public Builder setG722EncoderLicensed(int g722EncoderLicensed)
		{
			return setG722EncoderLicensed(PbIntUnsigned.valueOf(g722EncoderLicensed));
		}

		public PbIntUnsigned getG729DecoderLicensed()
		{
			return g729DecoderLicensed;
		}

		public Builder setG729DecoderLicensed(PbIntUnsigned g729DecoderLicensed)
		{
			PbArguments.checkNotNull(g729DecoderLicensed, "g729DecoderLicensed");
			this.g729DecoderLicensed = g729DecoderLicensed;
			return this;
		}

		public Builder setG729DecoderLicensed(int g729DecoderLicensed)
		{
			return setG729DecoderLicensed(PbIntUnsigned.valueOf(g729DecoderLicensed));
		}

		public PbIntUnsigned getG729EncoderLicensed()
		{
			return g729EncoderLicensed;
		}

		public Builder setG729EncoderLicensed(PbIntUnsigned g729EncoderLicensed)
		{
			PbArguments.checkNotNull(g729EncoderLicensed, "g729EncoderLicensed");
			this.g729EncoderLicensed = g729EncoderLicensed;
			return this;
		}

		public Builder setG729EncoderLicensed(int g729EncoderLicensed)
		{
			return setG729EncoderLicensed(PbIntUnsigned.valueOf(g729EncoderLicensed));
		}

		public PbIntUnsigned getOpusDecoderLicensed()
		{
			return opusDecoderLicensed;
		}

		public Builder setOpusDecoderLicensed(PbIntUnsigned opusDecoderLicensed)
		{
			PbArguments.checkNotNull(opusDecoderLicensed, "opusDecoderLicensed");
			this.opusDecoderLicensed = opusDecoderLicensed;
			return this;
		}

		public Builder setOpusDecoderLicensed(int opusDecoderLicensed)
		{
			// Codec counters each have their own setter pair; setting a decoder count leaves the
			// matching encoder count unchanged.
			return setOpusDecoderLicensed(PbIntUnsigned.valueOf(opusDecoderLicensed));
		}

		public PbIntUnsigned getOpusEncoderLicensed()
		{
			return opusEncoderLicensed;
		}

		public Builder setOpusEncoderLicensed(PbIntUnsigned opusEncoderLicensed)
		{
			PbArguments.checkNotNull(opusEncoderLicensed, "opusEncoderLicensed");
			this.opusEncoderLicensed = opusEncoderLicensed;
			return this;
		}

		public Builder setOpusEncoderLicensed(int opusEncoderLicensed)
		{
			return setOpusEncoderLicensed(PbIntUnsigned.valueOf(opusEncoderLicensed));
		}

		public PbIntUnsigned getTapiUserLicensed()
		{
			return tapiUserLicensed;
		}

		public Builder setTapiUserLicensed(PbIntUnsigned tapiUserLicensed)
		{
			PbArguments.checkNotNull(tapiUserLicensed, "tapiUserLicensed");
			this.tapiUserLicensed = tapiUserLicensed;
			return this;
		}

		public Builder setTapiUserLicensed(int tapiUserLicensed)
		{
			return setTapiUserLicensed(PbIntUnsigned.valueOf(tapiUserLicensed));
		}

		public PbIntUnsigned getRecSessionsLicensed()
		{
			return recSessionsLicensed;
		}

		public Builder setRecSessionsLicensed(PbIntUnsigned recSessionsLicensed)
		{
			PbArguments.checkNotNull(recSessionsLicensed, "recSessionsLicensed");
			this.recSessionsLicensed = recSessionsLicensed;
			return this;
		}

		public Builder setRecSessionsLicensed(int recSessionsLicensed)
		{
			return setRecSessionsLicensed(PbIntUnsigned.valueOf(recSessionsLicensed));
		}

		public PbIntUnsigned getTelteamsSiteSessionsLicensed()
		{
			return telteamsSiteSessionsLicensed;
		}

		public Builder setTelteamsSiteSessionsLicensed(PbIntUnsigned telteamsSiteSessionsLicensed)
		{
			PbArguments.checkNotNull(telteamsSiteSessionsLicensed, "telteamsSiteSessionsLicensed");
			this.telteamsSiteSessionsLicensed = telteamsSiteSessionsLicensed;
			return this;
		}

		public Builder setTelteamsSiteSessionsLicensed(int telteamsSiteSessionsLicensed)
		{
			return setTelteamsSiteSessionsLicensed(PbIntUnsigned.valueOf(telteamsSiteSessionsLicensed));
		}

		public PbIntUnsigned getSessionsInUse()
		{
			return sessionsInUse;
		}

		public Builder setSessionsInUse(PbIntUnsigned sessionsInUse)
		{
			PbArguments.checkNotNull(sessionsInUse, "sessionsInUse");
			this.sessionsInUse = sessionsInUse;
			return this;
		}

		public Builder setSessionsInUse(int sessionsInUse)
		{
			// In-use counters accept any value that PbIntUnsigned.valueOf accepts, with no upper
			// bound taken from the licensed counters.
			return setSessionsInUse(PbIntUnsigned.valueOf(sessionsInUse));
		}

		public PbIntUnsigned getWebrtcClientsLicensed()
		{
			return webrtcClientsLicensed;
		}

		public Builder setWebrtcClientsLicensed(PbIntUnsigned webrtcClientsLicensed)
		{
			PbArguments.checkNotNull(webrtcClientsLicensed, "webrtcClientsLicensed");
			this.webrtcClientsLicensed = webrtcClientsLicensed;
			return this;
		}

		public Builder setWebrtcClientsLicensed(int webrtcClientsLicensed)
		{
			// The position of this member among the setters has no effect; store and restore match
			// properties by key, not by declaration order.
			return setWebrtcClientsLicensed(PbIntUnsigned.valueOf(webrtcClientsLicensed));
		}

		public PbIntUnsigned getG722DecoderInUse()
		{
			return g722DecoderInUse;
		}

		public Builder setG722DecoderInUse(PbIntUnsigned g722DecoderInUse)
		{
			PbArguments.checkNotNull(g722DecoderInUse, "g722DecoderInUse");
			this.g722DecoderInUse = g722DecoderInUse;
			return this;
		}

		public Builder setG722DecoderInUse(int g722DecoderInUse)
		{
			return setG722DecoderInUse(PbIntUnsigned.valueOf(g722DecoderInUse));
		}

		public PbIntUnsigned getG722EncoderInUse()
		{
			return g722EncoderInUse;
		}

		public Builder setG722EncoderInUse(PbIntUnsigned g722EncoderInUse)
		{
			PbArguments.checkNotNull(g722EncoderInUse, "g722EncoderInUse");
			this.g722EncoderInUse = g722EncoderInUse;
			return this;
		}

		public Builder setG722EncoderInUse(int g722EncoderInUse)
		{
			return setG722EncoderInUse(PbIntUnsigned.valueOf(g722EncoderInUse));
		}

		public PbIntUnsigned getG729DecoderInUse()
		{
			return g729DecoderInUse;
		}

		public Builder setG729DecoderInUse(PbIntUnsigned g729DecoderInUse)
		{
			PbArguments.checkNotNull(g729DecoderInUse, "g729DecoderInUse");
			this.g729DecoderInUse = g729DecoderInUse;
			return this;
		}

		public Builder setG729DecoderInUse(int g729DecoderInUse)
		{
			// Another int overload routed through PbIntUnsigned.valueOf before the null-checked
			// setter.
			return setG729DecoderInUse(PbIntUnsigned.valueOf(g729DecoderInUse));
		}

		public PbIntUnsigned getG729EncoderInUse()
		{
			return g729EncoderInUse;
		}

		public Builder setG729EncoderInUse(PbIntUnsigned g729EncoderInUse)
		{
			PbArguments.checkNotNull(g729EncoderInUse, "g729EncoderInUse");
			this.g729EncoderInUse = g729EncoderInUse;
			return this;
		}

		public Builder setG729EncoderInUse(int g729EncoderInUse)
		{
			return setG729EncoderInUse(PbIntUnsigned.valueOf(g729EncoderInUse));
		}

		public PbIntUnsigned getOpusDecoderInUse()
		{
			return opusDecoderInUse;
		}

		public Builder setOpusDecoderInUse(PbIntUnsigned opusDecoderInUse)
		{
			PbArguments.checkNotNull(opusDecoderInUse, "opusDecoderInUse");
			this.opusDecoderInUse = opusDecoderInUse;
			return this;
		}

		public Builder setOpusDecoderInUse(int opusDecoderInUse)
		{
			return setOpusDecoderInUse(PbIntUnsigned.valueOf(opusDecoderInUse));
		}

		public PbIntUnsigned getOpusEncoderInUse()
		{
			return opusEncoderInUse;
		}

		public Builder setOpusEncoderInUse(PbIntUnsigned opusEncoderInUse)
		{
			PbArguments.checkNotNull(opusEncoderInUse, "opusEncoderInUse");
			this.opusEncoderInUse = opusEncoderInUse;
			return this;
		}

		public Builder setOpusEncoderInUse(int opusEncoderInUse)
		{
			return setOpusEncoderInUse(PbIntUnsigned.valueOf(opusEncoderInUse));
		}

		public PbIntUnsigned getTapiUserInUse()
		{
			return tapiUserInUse;
		}

		public Builder setTapiUserInUse(PbIntUnsigned tapiUserInUse)
		{
			PbArguments.checkNotNull(tapiUserInUse, "tapiUserInUse");
			this.tapiUserInUse = tapiUserInUse;
			return this;
		}

		public Builder setTapiUserInUse(int tapiUserInUse)
		{
			return setTapiUserInUse(PbIntUnsigned.valueOf(tapiUserInUse));
		}

		public PbIntUnsigned getRecSessionsInUse()
		{
			return recSessionsInUse;
		}

		public Builder setRecSessionsInUse(PbIntUnsigned recSessionsInUse)
		{
			PbArguments.checkNotNull(recSessionsInUse, "recSessionsInUse");
			this.recSessionsInUse = recSessionsInUse;
			return this;
		}

		public Builder setRecSessionsInUse(int recSessionsInUse)
		{
			return setRecSessionsInUse(PbIntUnsigned.valueOf(recSessionsInUse));
		}

		public PbIntUnsigned getTelteamsSiteSessionsInUse()
		{
			return telteamsSiteSessionsInUse;
		}

		public Builder setTelteamsSiteSessionsInUse(PbIntUnsigned telteamsSiteSessionsInUse)
		{
			PbArguments.checkNotNull(telteamsSiteSessionsInUse, "telteamsSiteSessionsInUse");
			this.telteamsSiteSessionsInUse = telteamsSiteSessionsInUse;
			return this;
		}

		public Builder setTelteamsSiteSessionsInUse(int telteamsSiteSessionsInUse)
		{
			return setTelteamsSiteSessionsInUse(PbIntUnsigned.valueOf(telteamsSiteSessionsInUse));
		}

		public PbIntUnsigned getWebrtcClientsInUse()
		{
			return webrtcClientsInUse;
		}

		public Builder setWebrtcClientsInUse(PbIntUnsigned webrtcClientsInUse)
		{
			PbArguments.checkNotNull(webrtcClientsInUse, "webrtcClientsInUse");
			this.webrtcClientsInUse = webrtcClientsInUse;
			return this;
		}

		public Builder setWebrtcClientsInUse(int webrtcClientsInUse)
		{
			// Sets the in-use count that store() later writes under the WEBRTC_CLIENTS_IN_USE key.
			return setWebrtcClientsInUse(PbIntUnsigned.valueOf(webrtcClientsInUse));
		}

		public PbIntUnsigned getLicensesInstalled()
		{
			return licensesInstalled;
		}

		public Builder setLicensesInstalled(PbIntUnsigned licensesInstalled)
		{
			PbArguments.checkNotNull(licensesInstalled, "licensesInstalled");
			this.licensesInstalled = licensesInstalled;
			return this;
		}

		public Builder setLicensesInstalled(int licensesInstalled)
		{
			// Sets the installed-license count; the limited, demo and invalid counts are set
			// separately and not derived from it.
			return setLicensesInstalled(PbIntUnsigned.valueOf(licensesInstalled));
		}

		public PbIntUnsigned getLicensesLimited()
		{
			return licensesLimited;
		}

		public Builder setLicensesLimited(PbIntUnsigned licensesLimited)
		{
			PbArguments.checkNotNull(licensesLimited, "licensesLimited");
			this.licensesLimited = licensesLimited;
			return this;
		}

		public Builder setLicensesLimited(int licensesLimited)
		{
			return setLicensesLimited(PbIntUnsigned.valueOf(licensesLimited));
		}

		public PbIntUnsigned getLicensesDemo()
		{
			return licensesDemo;
		}

		public Builder setLicensesDemo(PbIntUnsigned licensesDemo)
		{
			PbArguments.checkNotNull(licensesDemo, "licensesDemo");
			this.licensesDemo = licensesDemo;
			return this;
		}

		public Builder setLicensesDemo(int licensesDemo)
		{
			return setLicensesDemo(PbIntUnsigned.valueOf(licensesDemo));
		}

		public PbIntUnsigned getLicensesInvalid()
		{
			return licensesInvalid;
		}

		public Builder setLicensesInvalid(PbIntUnsigned licensesInvalid)
		{
			PbArguments.checkNotNull(licensesInvalid, "licensesInvalid");
			this.licensesInvalid = licensesInvalid;
			return this;
		}

		public Builder setLicensesInvalid(int licensesInvalid)
		{
			return setLicensesInvalid(PbIntUnsigned.valueOf(licensesInvalid));
		}

		public PbIntUnsigned getLicenseExpiresDays()
		{
			return licenseExpiresDays;
		}

		public Builder setLicenseExpiresDays(PbIntUnsigned licenseExpiresDays)
		{
			PbArguments.checkNotNull(licenseExpiresDays, "licenseExpiresDays");
			this.licenseExpiresDays = licenseExpiresDays;
			return this;
		}

		public Builder setLicenseExpiresDays(int licenseExpiresDays)
		{
			// The day count passes through PbIntUnsigned.valueOf like every other counter.
			return setLicenseExpiresDays(PbIntUnsigned.valueOf(licenseExpiresDays));
		}

		public PbIntUnsigned getCertficatesInstalled()
		{
			return certficatesInstalled;
		}

		public Builder setCertficatesInstalled(PbIntUnsigned certficatesInstalled)
		{
			PbArguments.checkNotNull(certficatesInstalled, "certficatesInstalled");
			this.certficatesInstalled = certficatesInstalled;
			return this;
		}

		public Builder setCertficatesInstalled(int certficatesInstalled)
		{
			return setCertficatesInstalled(PbIntUnsigned.valueOf(certficatesInstalled));
		}

		public PbIntUnsigned getCertificatesExpired()
		{
			return certificatesExpired;
		}

		public Builder setCertificatesExpired(PbIntUnsigned certificatesExpired)
		{
			PbArguments.checkNotNull(certificatesExpired, "certificatesExpired");
			this.certificatesExpired = certificatesExpired;
			return this;
		}

		public Builder setCertificatesExpired(int certificatesExpired)
		{
			return setCertificatesExpired(PbIntUnsigned.valueOf(certificatesExpired));
		}

		public PbIntUnsigned getCertificatesExpiresDays()
		{
			return certificatesExpiresDays;
		}

		public Builder setCertificatesExpiresDays(PbIntUnsigned certificatesExpiresDays)
		{
			PbArguments.checkNotNull(certificatesExpiresDays, "certificatesExpiresDays");
			this.certificatesExpiresDays = certificatesExpiresDays;
			return this;
		}

		public Builder setCertificatesExpiresDays(int certificatesExpiresDays)
		{
			// Last setter pair; build() takes whatever value was set here last.
			return setCertificatesExpiresDays(PbIntUnsigned.valueOf(certificatesExpiresDays));
		}

		/**
		 * Each call creates a new immutable instance from the current values; later setter calls
		 * do not affect instances already built.
		 */
		public MonitorSystemStatus build()
		{
			// Passes this Builder itself; the constructor reads its fields directly rather than
			// through the getters.
			return new MonitorSystemStatus(this);
		}

		/**
		 * Builds a temporary instance so the stored form is identical to that of the built object.
		 */
		public PbStore store()
		{
			// A full instance is built and then dropped on each call.
			return build().store();
		}

		/**
		 * Builds an instance on each call, so the hash follows the current values and changes
		 * whenever a setter is called. A Builder used as a hash key must not be modified
		 * afterwards.
		 */
		@Override
		public int hashCode()
		{
			// The instance built here is fresh each time, so its cached hash is thrown away and
			// the fold over every field runs on every call.
			return build().hashCode();
		}

		/**
		 * Two Builders are equal when the instances they would currently build are equal,
		 * regardless of how the values were set.
		 */
		@Override
		public boolean equals(Object obj)
		{
			// Check instance
			if (this == obj)
			{
				return true;
			}
			// Only Builders compare equal to Builders; a Builder is never equal to the instance it
			// builds.
			if (!(obj instanceof Builder))
			{
				return false;
			}

			// Cast object
			Builder other = (Builder) obj;

			// Compare built instances
			return build().equals(other.build());
		}

		/**
		 * Shows the store text of the instance the Builder would currently build.
		 */
		@Override
		public String toString()
		{
			// Builds an instance and then its whole store on every call, so this costs as much as
			// store().
			return build().toString();
		}
	}
}
