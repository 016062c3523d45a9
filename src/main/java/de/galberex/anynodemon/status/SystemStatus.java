/*
 * Models one immutable snapshot of a node's version, runtime, licence, certificate and firewall
 * status, assembled through the nested Builder and converted to and from a PbStore. Data enters
 * either through Builder setters or through Builder.restore, which looks up each address named by
 * the Values and Stores enums, converts the raw entry and applies it only when conversion yields a
 * value. build copies the builder's field references into the final fields of a new SystemStatus,
 * and store walks the same fields in the same order and writes them back under the same addresses.
 * hashCode is computed once and cached in a mutable int, and equals compares field by field. The
 * builder's own equals, hashCode and toString go through build, and the instance's toString goes
 * through store.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This is an immutable snapshot of system, license and certificate status, created only through
 * Builder. Every field is non-null. "Not known" is an empty Optional for the optional fields, an
 * empty string for the two plain strings, and zero for counts. It serialises to and from Store
 * through store() and restore(). Adding a field means updating Values, both builder constructors,
 * the instance constructor, restore, store, hashCode and equals.
 */
public final class SystemStatus {

	
	/**
	 * These are the store keys for scalar values. The address strings are the on-store format, so
	 * renaming one breaks reading stores that were written before the rename. The constant name
	 * and its string need not match exactly.
	 */
	private static enum Values implements PbStoreField {

		// Standard values
		VERSION_ANYNODE("versionANYNODE"),
		/**
		 * The variant is one of two plain, always-written strings among the scalars, the other
		 * being the operating system, so restore applies it with getValue and get rather than
		 * through an Optional-typed setter.
		 */
		VARIANT_ANYNODE("variantANYNODE"),
		VERSION_ANYNODE_MONITOR("versionANYNODEMonitor"),
		/**
		 * The boolean addresses here and below (running, monitor connected, quality-of-service
		 * error, network running) are written with setValueBool and read with getValueBool, and
		 * store leaves them out entirely when the field is empty.
		 */
		RUNNING_ANYNODE("runningANYNODE"),
		/**
		 * The start time is stored as text. store writes the DateTime value, or an empty string
		 * when absent, and restore parses whatever text it finds with DateTime.fromString.
		 */
		START_TIME_ANYNODE("startTimeANYNODE"),
		MONITOR_CONNECTED("monitorConnected"),
		OPERATING_SYSTEM("operatingSystem"),
		/**
		 * The constant name says OPERATION while the stored address says operatingSystemVersion.
		 * Lookups go only through the constant, so renaming the constant is harmless, but changing
		 * the string changes the key in every store written from then on.
		 */
		OPERATION_SYSTEM_VERSION("operatingSystemVersion"),
		QUALITY_OF_SERVICE_ERROR("qualityOfServiceError"),
		VIRTUALIZATION("virtualization"),
		/**
		 * Nodes and routes are the first of the count addresses. Counts are written from intValue
		 * and read back with getValueInt, then converted with PbIntUnsigned.fromInt.
		 */
		NODES("nodes"),
		ROUTES("routes"),
		NETWORK_RUNNING("networkRunning"),

		// License status
		SESSIONS_ACTIVE("sessionsActive"),
		/**
		 * Each licensed count from here to the WebRTC entry has a matching in-use address further
		 * down. The two groups are stored, restored, hashed and compared as independent values,
		 * and no code here relates one to the other.
		 */
		SESSIONS_LICENSED("sessionsLicensed"),
		/**
		 * Codec licence counts come in decoder and encoder pairs per codec, each with its own
		 * address, field, setter pair and getter.
		 */
		G722_DECODER_LICENSED("g722DecoderLicensed"),
		G722_ENCODER_LICENSED("g722EncoderLicensed"),
		G729_DECODER_LICENSED("g729DecoderLicensed"),
		G729_ENCODER_LICENSED("g729EncoderLicensed"),
		OPUS_DECODER_LICENSED("opusDecoderLicensed"),
		OPUS_ENCODER_LICENSED("opusEncoderLicensed"),
		TAPI_USER_LICENSED("tapiUserLicensed"),
		REC_SESSIONS_LICENSED("recSessionsLicensed"),
		TELTEAMS_SITE_SESSIONS_LICENSED("telteamsSiteSessionsLicensed"),
		WEBRTC_CLIENTS_LICENSED("webrtcClientsLicensed"),

		/**
		 * The in-use group mirrors the licensed group entry for entry and in the same order, which
		 * is also the order used by restore, store, hashCode and equals.
		 */
		SESSIONS_IN_USE("sessionsInUse"),
		G722_DECODER_IN_USE("g722DecoderInUse"),
		G722_ENCODER_IN_USE("g722EncoderInUse"),
		G729_DECODER_IN_USE("g729DecoderInUse"),
		G729_ENCODER_IN_USE("g729EncoderInUse"),
		OPUS_DECODER_IN_USE("opusDecoderInUse"),
		OPUS_ENCODER_IN_USE("opusEncoderInUse"),
		TAPI_USER_IN_USE("tapiUserInUse"),
		REC_SESSIONS_IN_USE("recSessionsInUse"),
		TELTEAMS_SITE_SESSIONS_IN_USE("telteamsSiteSessionsInUse"),
		WEBRTC_CLIENTS_IN_USE("webrtcClientsInUse"),

		/**
		 * The licence summary counts follow. Like every other count, they default to zero when
		 * missing, so a restored zero may mean either a stored zero or an absent key.
		 */
		LICENSES_INSTALLED("licensesInstalled"),
		LICENSES_LIMITED("licensesLimited"),
		LICENSES_DEMO("licensesDemo"),
		LICENSES_INVALID("licensesInvalid"),
		/**
		 * Days until licence expiry are held as an unsigned count, the same type as the other
		 * counters, with zero as the default when unknown.
		 */
		LICENSE_EXPIRES_DAYS("licenseExpiresDays"),

		// Certificates status
		CERTIFICATES_INSTALLED("certficatesInstalled"),
		CERTIFICATES_EXPIRED("certificatesExpired"),
		CERTIFICATES_EXPIRES_DAYS("certificatesExpiresDays");

		/**
		 * This is built once per constant when the enum class initialises, so every getAddress
		 * call on the same constant returns the same PbStoreAddress object.
		 */
		private final PbStoreAddress address;


		/**
		 * A null address is rejected here, so a bad constant fails when the enum is first used,
		 * not when a store is later read.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			// PbStoreAddress.newInstance converts the key string into the address object that the
			// PbStore getters and setters take.
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * Implementing PbStoreField through this method lets both enums serve as store fields.
		 * restore and store always call it rather than building addresses from raw strings.
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}


	/**
	 * These are keys for nested child stores, kept apart from Values because they are read and
	 * written with getStore and setStore instead of scalar accessors.
	 */
	private static enum Stores implements PbStoreField {
		/**
		 * Firewalls are the only nested store. The whole SystemFirewallInfoList is serialised by
		 * its own store method and placed under this single address.
		 */
		FIREWALLS("firewalls");

		private final PbStoreAddress address;


		/**
		 * This mirrors the Values constructor: the address is checked for null and converted once,
		 * when the enum class is initialised.
		 */
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}


	
	/**
	 * This is a mutable builder and is not thread-safe. It starts from the same defaults as the
	 * default instance. Setters return this for chaining and reject null. Optional-typed setters
	 * accept Optional.empty() to clear a value again.
	 */
	public static final class Builder {

		/**
		 * Each call returns a separate builder holding all defaults, so two callers never share
		 * builder state unless they pass a builder around.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * This copies every field from source. The result is independent of source, and later
		 * setters do not affect it.
		 */
		public static Builder copyOf(SystemStatus source) {
			// The null check happens in the private copying constructor, so a null source is
			// rejected there before any field is read.
			return new Builder(source);
		}

		/**
		 * This reads a Store produced by store(), or any Store using the same addresses. Each key
		 * is applied only when it yields a value. A missing or unparseable entry leaves the
		 * builder default in place (empty optional, empty string, zero count, empty firewall
		 * list), so a partial store still restores without failing. The order of the reads does
		 * not matter: each one sets a different field.
		 */
		public static Builder restore(PbStore store) {
			// This is checked first so a null store fails immediately, instead of on the first
			// getValue call.
			PbArguments.checkNotNull(store, "store");

			// Starting from a default builder is what makes missing keys harmless, because every
			// field already holds a non-null default before any entry is read.
			final Builder builder = newInstance();

			// Standard values
			PbOptional<SystemVersion> versionAnynode = SystemVersion.fromString(store.getValue(Values.VERSION_ANYNODE.getAddress()));
			// SystemVersion.fromString receives the optional text from getValue and yields a value
			// only when it can produce one. The resulting Optional is then passed as is to the
			// Optional-typed setter.
			if (versionAnynode.isPresent()) {
				builder.setVersionAnynode(versionAnynode);
			}

			// The variant uses the plain String setter, so a present value is unwrapped with get.
			// When the key is absent, the field stays the empty string.
			PbOptional<String> variantAnynode = store.getValue(Values.VARIANT_ANYNODE.getAddress());
			if (variantAnynode.isPresent()) {
				builder.setVariantAnynode(variantAnynode.get());
			}

			// This takes the same path as the version above, for the monitor's own version
			// address.
			PbOptional<SystemVersion> versionAnynodeMonitor = SystemVersion.fromString(store.getValue(Values.VERSION_ANYNODE_MONITOR.getAddress()));
			if (versionAnynodeMonitor.isPresent()) {
				builder.setVersionAnynodeMonitor(versionAnynodeMonitor);
			}

			// A missing boolean key stays Optional.empty. This keeps "unknown" apart from false
			// when reading a store written by store(), which leaves these keys out when they are
			// absent.
			PbOptional<Boolean> runningAnynode = store.getValueBool(Values.RUNNING_ANYNODE.getAddress());
			if (runningAnynode.isPresent()) {
				builder.setRunningAnynode(runningAnynode);
			}

			// Parsing follows the version pattern. DateTime.fromString works on the optional text,
			// so the start time is set only when that call yields a value.
			PbOptional<DateTime> startTimeAnynode = DateTime.fromString(store.getValue(Values.START_TIME_ANYNODE.getAddress()));
			if (startTimeAnynode.isPresent()) {
				builder.setStartTimeAnynode(startTimeAnynode);
			}

			// This follows the same rule as the running flag: only a stored boolean sets the
			// field, so an absent key keeps it empty rather than false.
			PbOptional<Boolean> monitorConnected = store.getValueBool(Values.MONITOR_CONNECTED.getAddress());
			if (monitorConnected.isPresent()) {
				builder.setMonitorConnected(monitorConnected);
			}

			// Like the variant, the operating system is a plain string and is unwrapped with get
			// before it reaches its setter.
			PbOptional<String> operatingSystem = store.getValue(Values.OPERATING_SYSTEM.getAddress());
			if (operatingSystem.isPresent()) {
				builder.setOperatingSystem(operatingSystem.get());
			}

			// Unlike the operating system name, the version stays an Optional and goes directly to
			// the Optional-typed setter, so present text is kept without any conversion.
			PbOptional<String> operatingSystemVersion = store.getValue(Values.OPERATION_SYSTEM_VERSION.getAddress());
			if (operatingSystemVersion.isPresent()) {
				builder.setOperatingSystemVersion(operatingSystemVersion);
			}

			PbOptional<Boolean> qualityOfServiceError = store.getValueBool(Values.QUALITY_OF_SERVICE_ERROR.getAddress());
			if (qualityOfServiceError.isPresent()) {
				builder.setQualityOfServiceError(qualityOfServiceError);
			}

			// Virtualization is handled the same way as the operating system version: the raw
			// optional string is applied unchanged.
			PbOptional<String> virtualization = store.getValue(Values.VIRTUALIZATION.getAddress());
			if (virtualization.isPresent()) {
				builder.setVirtualization(virtualization);
			}

			// A count is applied only when the int read succeeds and Count.fromInt accepts it.
			// Otherwise nodes stays at its default of zero.
			PbOptional<PbIntUnsigned> nodes = PbIntUnsigned.fromInt(store.getValueInt(Values.NODES.getAddress()));
			// The count path has two steps. getValueInt yields an optional int, and
			// PbIntUnsigned.fromInt turns it into an optional count. Only a present result reaches
			// setNodes, with the unwrapped value.
			if (nodes.isPresent()) {
				builder.setNodes(nodes.get());
			}

			// Routes follow the node count path exactly and keep their zero default when the read
			// or the conversion gives nothing.
			PbOptional<PbIntUnsigned> routes = PbIntUnsigned.fromInt(store.getValueInt(Values.ROUTES.getAddress()));
			if (routes.isPresent()) {
				builder.setRoutes(routes.get());
			}

			// Network state is the last boolean among the standard values. Like the others, it
			// stays empty when its key is absent.
			PbOptional<Boolean> networkRunning = store.getValueBool(Values.NETWORK_RUNNING.getAddress());
			if (networkRunning.isPresent()) {
				builder.setNetworkRunning(networkRunning);
			}

			// License status
			PbOptional<PbIntUnsigned> sessionsActive = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_ACTIVE.getAddress()));
			// Each licence and certificate count below repeats the node pattern: read an int,
			// convert it with fromInt, and apply it only when present. A key missing from a
			// hand-built store simply leaves zero in place.
			if (sessionsActive.isPresent()) {
				builder.setSessionsActive(sessionsActive.get());
			}

			PbOptional<PbIntUnsigned> sessionsLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_LICENSED.getAddress()));
			if (sessionsLicensed.isPresent()) {
				builder.setSessionsLicensed(sessionsLicensed.get());
			}

			// The codec licence counts are read one after another with no dependency between them.
			// A missing G.722 entry leaves only that field at zero, and later keys are still read.
			PbOptional<PbIntUnsigned> g722DecoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_DECODER_LICENSED.getAddress()));
			if (g722DecoderLicensed.isPresent()) {
				builder.setG722DecoderLicensed(g722DecoderLicensed.get());
			}

			PbOptional<PbIntUnsigned> g722EncoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_ENCODER_LICENSED.getAddress()));
			if (g722EncoderLicensed.isPresent()) {
				builder.setG722EncoderLicensed(g722EncoderLicensed.get());
			}

			PbOptional<PbIntUnsigned> g729DecoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_DECODER_LICENSED.getAddress()));
			if (g729DecoderLicensed.isPresent()) {
				builder.setG729DecoderLicensed(g729DecoderLicensed.get());
			}

			PbOptional<PbIntUnsigned> g729EncoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_ENCODER_LICENSED.getAddress()));
			if (g729EncoderLicensed.isPresent()) {
				builder.setG729EncoderLicensed(g729EncoderLicensed.get());
			}

			PbOptional<PbIntUnsigned> opusDecoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_DECODER_LICENSED.getAddress()));
			if (opusDecoderLicensed.isPresent()) {
				builder.setOpusDecoderLicensed(opusDecoderLicensed.get());
			}

			PbOptional<PbIntUnsigned> opusEncoderLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_ENCODER_LICENSED.getAddress()));
			if (opusEncoderLicensed.isPresent()) {
				builder.setOpusEncoderLicensed(opusEncoderLicensed.get());
			}

			// The TAPI user count follows the codec counts with the same read, convert and apply
			// sequence.
			PbOptional<PbIntUnsigned> tapiUserLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.TAPI_USER_LICENSED.getAddress()));
			if (tapiUserLicensed.isPresent()) {
				builder.setTapiUserLicensed(tapiUserLicensed.get());
			}

			PbOptional<PbIntUnsigned> recSessionsLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.REC_SESSIONS_LICENSED.getAddress()));
			if (recSessionsLicensed.isPresent()) {
				builder.setRecSessionsLicensed(recSessionsLicensed.get());
			}

			PbOptional<PbIntUnsigned> telteamsSiteSessionsLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.TELTEAMS_SITE_SESSIONS_LICENSED.getAddress()));
			if (telteamsSiteSessionsLicensed.isPresent()) {
				builder.setTelteamsSiteSessionsLicensed(telteamsSiteSessionsLicensed.get());
			}

			PbOptional<PbIntUnsigned> webrtcClientsLicensed = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_CLIENTS_LICENSED.getAddress()));
			if (webrtcClientsLicensed.isPresent()) {
				builder.setWebrtcClientsLicensed(webrtcClientsLicensed.get());
			}

			// The in-use counts start here and are restored in the same order as their licensed
			// counterparts. Each read is independent, so reordering these blocks would change
			// nothing.
			PbOptional<PbIntUnsigned> sessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_IN_USE.getAddress()));
			if (sessionsInUse.isPresent()) {
				builder.setSessionsInUse(sessionsInUse.get());
			}

			PbOptional<PbIntUnsigned> g722DecoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_DECODER_IN_USE.getAddress()));
			if (g722DecoderInUse.isPresent()) {
				builder.setG722DecoderInUse(g722DecoderInUse.get());
			}

			PbOptional<PbIntUnsigned> g722EncoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_ENCODER_IN_USE.getAddress()));
			if (g722EncoderInUse.isPresent()) {
				builder.setG722EncoderInUse(g722EncoderInUse.get());
			}

			PbOptional<PbIntUnsigned> g729DecoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_DECODER_IN_USE.getAddress()));
			if (g729DecoderInUse.isPresent()) {
				builder.setG729DecoderInUse(g729DecoderInUse.get());
			}

			PbOptional<PbIntUnsigned> g729EncoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_ENCODER_IN_USE.getAddress()));
			if (g729EncoderInUse.isPresent()) {
				builder.setG729EncoderInUse(g729EncoderInUse.get());
			}

			PbOptional<PbIntUnsigned> opusDecoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_DECODER_IN_USE.getAddress()));
			if (opusDecoderInUse.isPresent()) {
				builder.setOpusDecoderInUse(opusDecoderInUse.get());
			}

			PbOptional<PbIntUnsigned> opusEncoderInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_ENCODER_IN_USE.getAddress()));
			if (opusEncoderInUse.isPresent()) {
				builder.setOpusEncoderInUse(opusEncoderInUse.get());
			}

			PbOptional<PbIntUnsigned> tapiUserInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.TAPI_USER_IN_USE.getAddress()));
			if (tapiUserInUse.isPresent()) {
				builder.setTapiUserInUse(tapiUserInUse.get());
			}

			PbOptional<PbIntUnsigned> recSessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.REC_SESSIONS_IN_USE.getAddress()));
			if (recSessionsInUse.isPresent()) {
				builder.setRecSessionsInUse(recSessionsInUse.get());
			}

			PbOptional<PbIntUnsigned> telteamsSiteSessionsInUse = PbIntUnsigned
					.fromInt(store.getValueInt(Values.TELTEAMS_SITE_SESSIONS_IN_USE.getAddress()));
			// The statement above is wrapped over two lines only for length. It follows the same
			// count path as its neighbours.
			if (telteamsSiteSessionsInUse.isPresent()) {
				builder.setTelteamsSiteSessionsInUse(telteamsSiteSessionsInUse.get());
			}

			PbOptional<PbIntUnsigned> webrtcClientsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_CLIENTS_IN_USE.getAddress()));
			if (webrtcClientsInUse.isPresent()) {
				builder.setWebrtcClientsInUse(webrtcClientsInUse.get());
			}

			// The licence summary counts follow the same path. A store written by store() contains
			// these keys, since counts are never skipped on writing.
			PbOptional<PbIntUnsigned> licensesInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_INSTALLED.getAddress()));
			if (licensesInstalled.isPresent()) {
				builder.setLicensesInstalled(licensesInstalled.get());
			}

			PbOptional<PbIntUnsigned> licensesLimited = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_LIMITED.getAddress()));
			if (licensesLimited.isPresent()) {
				builder.setLicensesLimited(licensesLimited.get());
			}

			PbOptional<PbIntUnsigned> licensesDemo = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_DEMO.getAddress()));
			if (licensesDemo.isPresent()) {
				builder.setLicensesDemo(licensesDemo.get());
			}

			PbOptional<PbIntUnsigned> licensesInvalid = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_INVALID.getAddress()));
			if (licensesInvalid.isPresent()) {
				builder.setLicensesInvalid(licensesInvalid.get());
			}

			// Expiry days are restored like any other count, so a missing value reads as zero days
			// rather than as unknown.
			PbOptional<PbIntUnsigned> licenseExpiresDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_DAYS.getAddress()));
			if (licenseExpiresDays.isPresent()) {
				builder.setLicenseExpiresDays(licenseExpiresDays.get());
			}

			// Certificates status
			PbOptional<PbIntUnsigned> certficatesInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATES_INSTALLED.getAddress()));
			// The local variable and the setter keep the certficates spelling, matching the stored
			// address string, while the enum constant is spelled CERTIFICATES_INSTALLED.
			if (certficatesInstalled.isPresent()) {
				builder.setCertficatesInstalled(certficatesInstalled.get());
			}

			PbOptional<PbIntUnsigned> certificatesExpired = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATES_EXPIRED.getAddress()));
			if (certificatesExpired.isPresent()) {
				builder.setCertificatesExpired(certificatesExpired.get());
			}

			PbOptional<PbIntUnsigned> certificatesExpiresDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATES_EXPIRES_DAYS.getAddress()));
			// Certificate expiry days, like licence expiry days, fall back to zero when absent.
			if (certificatesExpiresDays.isPresent()) {
				builder.setCertificatesExpiresDays(certificatesExpiresDays.get());
			}

			// Firewalls
			PbOptional<PbStore> firewallsStore = store.getStore(Stores.FIREWALLS.getAddress());
			// The firewall list is read only when a nested store exists at its address.
			// SystemFirewallInfoList.restore then parses that child store. Otherwise the builder
			// keeps the shared empty list.
			if (firewallsStore.isPresent()) {
				builder.setFirewalls(SystemFirewallInfoList.restore(firewallsStore.get()));
			}

			// The builder is returned unbuilt, so the caller can still adjust fields before
			// calling build. The static SystemStatus.restore builds it at once.
			return builder;
		}


		/**
		 * These defaults define what an unset field means across the class. restore relies on them
		 * for keys missing from the store.
		 */
		private PbOptional<SystemVersion> versionAnynode = PbOptional.empty();
		/**
		 * Plain strings use the empty string as their unset value. Unlike the Optional fields, an
		 * explicitly set empty string cannot be told apart from an unset one.
		 */
		private String variantAnynode = "";
		private PbOptional<SystemVersion> versionAnynodeMonitor = PbOptional.empty();
		/**
		 * Booleans start empty, so a fresh builder tells unknown apart from false. store keeps
		 * that distinction by leaving empty booleans out.
		 */
		private PbOptional<Boolean> runningAnynode = PbOptional.empty();
		private PbOptional<DateTime> startTimeAnynode = PbOptional.empty();
		private PbOptional<Boolean> monitorConnected = PbOptional.empty();
		private String operatingSystem = "";
		private PbOptional<String> operatingSystemVersion = PbOptional.empty();
		private PbOptional<Boolean> qualityOfServiceError = PbOptional.empty();
		private PbOptional<String> virtualization = PbOptional.empty();
		/**
		 * Counts start at PbIntUnsigned.valueOf(0). store writes this zero out, so on restore the
		 * default and a real zero look the same.
		 */
		private PbIntUnsigned nodes = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned routes = PbIntUnsigned.valueOf(0);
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
		 * The shared empty list is the starting value. setFirewalls replaces the reference rather
		 * than changing the list.
		 */
		private SystemFirewallInfoList firewalls = SystemFirewallInfoList.getEmptyInstance();

		/**
		 * This is private so builders come only from newInstance, copyOf or restore. Every field
		 * keeps its declared default.
		 */
		private Builder() {

		}

		/**
		 * This must list every field. A field left out here would silently revert to its default
		 * in newBuilder().
		 */
		private Builder(SystemStatus source) {
			PbArguments.checkNotNull(source, "source");

			// Only references are copied, not the objects. The builder and the source share the
			// same value objects until a setter replaces one.
			versionAnynode = source.versionAnynode;
			variantAnynode = source.variantAnynode;
			versionAnynodeMonitor = source.versionAnynodeMonitor;
			runningAnynode = source.runningAnynode;
			startTimeAnynode = source.startTimeAnynode;
			monitorConnected = source.monitorConnected;
			operatingSystem = source.operatingSystem;
			operatingSystemVersion = source.operatingSystemVersion;
			qualityOfServiceError = source.qualityOfServiceError;
			virtualization = source.virtualization;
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
			// The firewall list is shared with the source by reference, like every other field.
			firewalls = source.firewalls;
		}

		public PbOptional<SystemVersion> getVersionAnynode() {
			return versionAnynode;
		}

		/**
		 * Passing Optional.empty() clears the value. It is then left out of store() output or
		 * written as an empty string there.
		 */
		public Builder setVersionAnynode(PbOptional<SystemVersion> versionAnynode) {
			// Null is rejected so the field is never null. Emptiness must be expressed as
			// PbOptional.empty().
			PbArguments.checkNotNull(versionAnynode, "versionAnynode");

			this.versionAnynode = versionAnynode;

			// Returning this lets calls chain, for example
			// newInstance().setNodes(3).setRoutes(5).build().
			return this;
		}

		/**
		 * Optional.of wraps the value, so passing null here is not a way to clear the field. Use
		 * the Optional overload with Optional.empty() instead.
		 */
		public Builder setVersionAnynode(SystemVersion versionAnynode) {
			// This overload wraps the value and reuses the Optional setter, so the null check and
			// the assignment live in one place.
			return setVersionAnynode(PbOptional.of(versionAnynode));
		}

		public String getVariantAnynode() {
			return variantAnynode;
		}

		/**
		 * There is no Optional overload for the variant. Unknown is represented by the empty
		 * string, which store writes as is.
		 */
		public Builder setVariantAnynode(String variantAnynode) {
			PbArguments.checkNotNull(variantAnynode, "variantAnynode");

			this.variantAnynode = variantAnynode;

			return this;
		}

		public PbOptional<SystemVersion> getVersionAnynodeMonitor() {
			return versionAnynodeMonitor;
		}

		/**
		 * This has the same contract as setVersionAnynode: the Optional itself must be non-null,
		 * and an empty Optional means unknown.
		 */
		public Builder setVersionAnynodeMonitor(PbOptional<SystemVersion> versionAnynodeMonitor) {
			PbArguments.checkNotNull(versionAnynodeMonitor, "versionAnynodeMonitor");

			this.versionAnynodeMonitor = versionAnynodeMonitor;

			return this;
		}

		public Builder setVersionAnynodeMonitor(SystemVersion versionAnynodeMonitor) {
			return setVersionAnynodeMonitor(PbOptional.of(versionAnynodeMonitor));
		}

		public PbOptional<Boolean> getRunningAnynode() {
			return runningAnynode;
		}

		/**
		 * An empty Optional here makes store skip the running key altogether.
		 */
		public Builder setRunningAnynode(PbOptional<Boolean> runningAnynode) {
			PbArguments.checkNotNull(runningAnynode, "runningAnynode");

			this.runningAnynode = runningAnynode;

			return this;
		}

		/**
		 * The primitive is autoboxed to Boolean when handed to PbOptional.of, so this overload
		 * always sets a known value and cannot clear the field.
		 */
		public Builder setRunningAnynode(boolean runningAnynode) {
			return setRunningAnynode(PbOptional.of(runningAnynode));
		}

		public PbOptional<DateTime> getStartTimeAnynode() {
			return startTimeAnynode;
		}

		/**
		 * An empty start time is written by store as an empty string rather than left out.
		 */
		public Builder setStartTimeAnynode(PbOptional<DateTime> startTimeAnynode) {
			PbArguments.checkNotNull(startTimeAnynode, "startTimeAnynode");

			this.startTimeAnynode = startTimeAnynode;

			return this;
		}

		public Builder setStartTimeAnynode(DateTime startTimeAnynode) {
			return setStartTimeAnynode(PbOptional.of(startTimeAnynode));
		}

		public PbOptional<Boolean> getMonitorConnected() {
			return monitorConnected;
		}

		/**
		 * Clearing this with an empty Optional removes the monitor-connected key from the store
		 * output.
		 */
		public Builder setMonitorConnected(PbOptional<Boolean> monitorConnected) {
			PbArguments.checkNotNull(monitorConnected, "monitorConnected");

			this.monitorConnected = monitorConnected;

			return this;
		}

		public Builder setMonitorConnected(boolean monitorConnected) {
			return setMonitorConnected(PbOptional.of(monitorConnected));
		}

		public String getOperatingSystem() {
			return operatingSystem;
		}

		/**
		 * The operating system name has only this String setter. Pass an empty string for unknown,
		 * since null is rejected.
		 */
		public Builder setOperatingSystem(String operatingSystem) {
			PbArguments.checkNotNull(operatingSystem, "operatingSystem");

			this.operatingSystem = operatingSystem;

			return this;
		}

		public PbOptional<String> getOperatingSystemVersion() {
			return operatingSystemVersion;
		}

		/**
		 * An empty Optional here means store writes no operating-system-version key at all.
		 */
		public Builder setOperatingSystemVersion(PbOptional<String> operatingSystemVersion) {
			PbArguments.checkNotNull(operatingSystemVersion, "operatingSystemVersion");

			this.operatingSystemVersion = operatingSystemVersion;

			return this;
		}

		public Builder setOperatingSystemVersion(String operatingSystemVersion) {
			return setOperatingSystemVersion(PbOptional.of(operatingSystemVersion));
		}

		public PbOptional<Boolean> getQualityOfServiceError() {
			return qualityOfServiceError;
		}

		/**
		 * This is the target of both convenience overloads below, so the null check lives only
		 * here.
		 */
		public Builder setQualityOfServiceError(PbOptional<Boolean> qualityOfServiceError) {
			PbArguments.checkNotNull(qualityOfServiceError, "qualityOfServiceError");

			this.qualityOfServiceError = qualityOfServiceError;

			return this;
		}

		/**
		 * The boxed overload lets callers pass a Boolean without Optional. The primitive overload
		 * below boxes and delegates to it.
		 */
		public Builder setQualityOfServiceError(Boolean qualityOfServiceError) {
			return setQualityOfServiceError(PbOptional.of(qualityOfServiceError));
		}

		public Builder setQualityOfServiceError(boolean qualityOfServiceError) {
			// This takes three hops: boolean to Boolean via Boolean.valueOf, Boolean to Optional
			// in the boxed overload, then the null check and assignment in the Optional overload.
			return setQualityOfServiceError(Boolean.valueOf(qualityOfServiceError));
		}

		public PbOptional<String> getVirtualization() {
			return virtualization;
		}

		/**
		 * An empty Optional leaves the virtualization key out of the store output.
		 */
		public Builder setVirtualization(PbOptional<String> virtualization) {
			PbArguments.checkNotNull(virtualization, "virtualization");

			this.virtualization = virtualization;

			return this;
		}

		public Builder setVirtualization(String virtualization) {
			return setVirtualization(PbOptional.of(virtualization));
		}

		public PbIntUnsigned getNodes() {
			return nodes;
		}

		/**
		 * The count object is stored as given. The int overload below converts a plain int and
		 * then arrives here.
		 */
		public Builder setNodes(PbIntUnsigned nodes) {
			PbArguments.checkNotNull(nodes, "nodes");

			this.nodes = nodes;

			return this;
		}

		/**
		 * The raw int is converted through Count.valueOf. Any range check is left to Count.
		 */
		public Builder setNodes(int nodes) {
			// Conversion is done by PbIntUnsigned.valueOf, and the result then passes through the
			// same null check as a count supplied directly.
			return setNodes(PbIntUnsigned.valueOf(nodes));
		}

		public PbIntUnsigned getRoutes() {
			return routes;
		}

		public Builder setRoutes(PbIntUnsigned routes) {
			PbArguments.checkNotNull(routes, "routes");

			this.routes = routes;

			return this;
		}

		/**
		 * This is the same int-to-count conversion as for nodes.
		 */
		public Builder setRoutes(int routes) {
			return setRoutes(PbIntUnsigned.valueOf(routes));
		}

		public PbOptional<Boolean> getNetworkRunning() {
			return networkRunning;
		}

		/**
		 * An empty Optional leaves the network-running key out of the store output.
		 */
		public Builder setNetworkRunning(PbOptional<Boolean> networkRunning) {
			PbArguments.checkNotNull(networkRunning, "networkRunning");

			this.networkRunning = networkRunning;

			return this;
		}

		public Builder setNetworkRunning(boolean networkRunning) {
			return setNetworkRunning(PbOptional.of(networkRunning));
		}

		public PbIntUnsigned getSessionsActive() {
			return sessionsActive;
		}

		/**
		 * Active sessions, like every count, have no empty state. Zero is both the default and a
		 * valid value.
		 */
		public Builder setSessionsActive(PbIntUnsigned sessionsActive) {
			PbArguments.checkNotNull(sessionsActive, "sessionsActive");

			this.sessionsActive = sessionsActive;

			return this;
		}

		public Builder setSessionsActive(int sessionsActive) {
			return setSessionsActive(PbIntUnsigned.valueOf(sessionsActive));
		}

		public PbIntUnsigned getSessionsLicensed() {
			return sessionsLicensed;
		}

		/**
		 * Licensed sessions are held independently of active sessions and sessions in use, and no
		 * setter checks one against another.
		 */
		public Builder setSessionsLicensed(PbIntUnsigned sessionsLicensed) {
			PbArguments.checkNotNull(sessionsLicensed, "sessionsLicensed");

			this.sessionsLicensed = sessionsLicensed;

			return this;
		}

		public Builder setSessionsLicensed(int sessionsLicensed) {
			return setSessionsLicensed(PbIntUnsigned.valueOf(sessionsLicensed));
		}

		public PbIntUnsigned getG722DecoderLicensed() {
			return g722DecoderLicensed;
		}

		public Builder setG722DecoderLicensed(PbIntUnsigned g722DecoderLicensed) {
			PbArguments.checkNotNull(g722DecoderLicensed, "g722DecoderLicensed");

			this.g722DecoderLicensed = g722DecoderLicensed;

			return this;
		}

		public Builder setG722DecoderLicensed(int g722DecoderLicensed) {
			return setG722DecoderLicensed(PbIntUnsigned.valueOf(g722DecoderLicensed));
		}

		public PbIntUnsigned getG722EncoderLicensed() {
			return g722EncoderLicensed;
		}

		public Builder setG722EncoderLicensed(PbIntUnsigned g722EncoderLicensed) {
			PbArguments.checkNotNull(g722EncoderLicensed, "g722EncoderLicensed");

			this.g722EncoderLicensed = g722EncoderLicensed;

			return this;
		}

		public Builder setG722EncoderLicensed(int g722EncoderLicensed) {
			return setG722EncoderLicensed(PbIntUnsigned.valueOf(g722EncoderLicensed));
		}

		public PbIntUnsigned getG729DecoderLicensed() {
			return g729DecoderLicensed;
		}

		public Builder setG729DecoderLicensed(PbIntUnsigned g729DecoderLicensed) {
			PbArguments.checkNotNull(g729DecoderLicensed, "g729DecoderLicensed");

			this.g729DecoderLicensed = g729DecoderLicensed;

			return this;
		}

		public Builder setG729DecoderLicensed(int g729DecoderLicensed) {
			return setG729DecoderLicensed(PbIntUnsigned.valueOf(g729DecoderLicensed));
		}

		public PbIntUnsigned getG729EncoderLicensed() {
			return g729EncoderLicensed;
		}

		public Builder setG729EncoderLicensed(PbIntUnsigned g729EncoderLicensed) {
			PbArguments.checkNotNull(g729EncoderLicensed, "g729EncoderLicensed");

			this.g729EncoderLicensed = g729EncoderLicensed;

			return this;
		}

		public Builder setG729EncoderLicensed(int g729EncoderLicensed) {
			return setG729EncoderLicensed(PbIntUnsigned.valueOf(g729EncoderLicensed));
		}

		public PbIntUnsigned getOpusDecoderLicensed() {
			return opusDecoderLicensed;
		}

		public Builder setOpusDecoderLicensed(PbIntUnsigned opusDecoderLicensed) {
			PbArguments.checkNotNull(opusDecoderLicensed, "opusDecoderLicensed");

			this.opusDecoderLicensed = opusDecoderLicensed;

			return this;
		}

		public Builder setOpusDecoderLicensed(int opusDecoderLicensed) {
			return setOpusDecoderLicensed(PbIntUnsigned.valueOf(opusDecoderLicensed));
		}

		public PbIntUnsigned getOpusEncoderLicensed() {
			return opusEncoderLicensed;
		}

		public Builder setOpusEncoderLicensed(PbIntUnsigned opusEncoderLicensed) {
			PbArguments.checkNotNull(opusEncoderLicensed, "opusEncoderLicensed");

			this.opusEncoderLicensed = opusEncoderLicensed;

			return this;
		}

		public Builder setOpusEncoderLicensed(int opusEncoderLicensed) {
			return setOpusEncoderLicensed(PbIntUnsigned.valueOf(opusEncoderLicensed));
		}

		public PbIntUnsigned getTapiUserLicensed() {
			return tapiUserLicensed;
		}

		public Builder setTapiUserLicensed(PbIntUnsigned tapiUserLicensed) {
			PbArguments.checkNotNull(tapiUserLicensed, "tapiUserLicensed");

			this.tapiUserLicensed = tapiUserLicensed;

			return this;
		}

		public Builder setTapiUserLicensed(int tapiUserLicensed) {
			return setTapiUserLicensed(PbIntUnsigned.valueOf(tapiUserLicensed));
		}

		public PbIntUnsigned getRecSessionsLicensed() {
			return recSessionsLicensed;
		}

		public Builder setRecSessionsLicensed(PbIntUnsigned recSessionsLicensed) {
			PbArguments.checkNotNull(recSessionsLicensed, "recSessionsLicensed");

			this.recSessionsLicensed = recSessionsLicensed;

			return this;
		}

		public Builder setRecSessionsLicensed(int recSessionsLicensed) {
			return setRecSessionsLicensed(PbIntUnsigned.valueOf(recSessionsLicensed));
		}

		public PbIntUnsigned getTelteamsSiteSessionsLicensed() {
			return telteamsSiteSessionsLicensed;
		}

		public Builder setTelteamsSiteSessionsLicensed(PbIntUnsigned telteamsSiteSessionsLicensed) {
			PbArguments.checkNotNull(telteamsSiteSessionsLicensed, "telteamsSiteSessionsLicensed");

			this.telteamsSiteSessionsLicensed = telteamsSiteSessionsLicensed;

			return this;
		}

		public Builder setTelteamsSiteSessionsLicensed(int telteamsSiteSessionsLicensed) {
			return setTelteamsSiteSessionsLicensed(PbIntUnsigned.valueOf(telteamsSiteSessionsLicensed));
		}

		public PbIntUnsigned getWebrtcClientsLicensed() {
			return webrtcClientsLicensed;
		}

		public Builder setWebrtcClientsLicensed(PbIntUnsigned webrtcClientsLicensed) {
			PbArguments.checkNotNull(webrtcClientsLicensed, "webrtcClientsLicensed");

			this.webrtcClientsLicensed = webrtcClientsLicensed;

			return this;
		}

		public Builder setWebrtcClientsLicensed(int webrtcClientsLicensed) {
			return setWebrtcClientsLicensed(PbIntUnsigned.valueOf(webrtcClientsLicensed));
		}

		public PbIntUnsigned getSessionsInUse() {
			return sessionsInUse;
		}

		/**
		 * The in-use counts follow the same setter pair pattern: a PbIntUnsigned overload with the
		 * null check, and an int overload that converts and delegates.
		 */
		public Builder setSessionsInUse(PbIntUnsigned sessionsInUse) {
			PbArguments.checkNotNull(sessionsInUse, "sessionsInUse");

			this.sessionsInUse = sessionsInUse;

			return this;
		}

		public Builder setSessionsInUse(int sessionsInUse) {
			return setSessionsInUse(PbIntUnsigned.valueOf(sessionsInUse));
		}

		public PbIntUnsigned getG722DecoderInUse() {
			return g722DecoderInUse;
		}

		public Builder setG722DecoderInUse(PbIntUnsigned g722DecoderInUse) {
			PbArguments.checkNotNull(g722DecoderInUse, "g722DecoderInUse");

			this.g722DecoderInUse = g722DecoderInUse;

			return this;
		}

		public Builder setG722DecoderInUse(int g722DecoderInUse) {
			return setG722DecoderInUse(PbIntUnsigned.valueOf(g722DecoderInUse));
		}

		public PbIntUnsigned getG722EncoderInUse() {
			return g722EncoderInUse;
		}

		public Builder setG722EncoderInUse(PbIntUnsigned g722EncoderInUse) {
			PbArguments.checkNotNull(g722EncoderInUse, "g722EncoderInUse");

			this.g722EncoderInUse = g722EncoderInUse;

			return this;
		}

		public Builder setG722EncoderInUse(int g722EncoderInUse) {
			return setG722EncoderInUse(PbIntUnsigned.valueOf(g722EncoderInUse));
		}

		public PbIntUnsigned getG729DecoderInUse() {
			return g729DecoderInUse;
		}

		public Builder setG729DecoderInUse(PbIntUnsigned g729DecoderInUse) {
			PbArguments.checkNotNull(g729DecoderInUse, "g729DecoderInUse");

			this.g729DecoderInUse = g729DecoderInUse;

			return this;
		}

		public Builder setG729DecoderInUse(int g729DecoderInUse) {
			return setG729DecoderInUse(PbIntUnsigned.valueOf(g729DecoderInUse));
		}

		public PbIntUnsigned getG729EncoderInUse() {
			return g729EncoderInUse;
		}

		public Builder setG729EncoderInUse(PbIntUnsigned g729EncoderInUse) {
			PbArguments.checkNotNull(g729EncoderInUse, "g729EncoderInUse");

			this.g729EncoderInUse = g729EncoderInUse;

			return this;
		}

		public Builder setG729EncoderInUse(int g729EncoderInUse) {
			return setG729EncoderInUse(PbIntUnsigned.valueOf(g729EncoderInUse));
		}

		public PbIntUnsigned getOpusDecoderInUse() {
			return opusDecoderInUse;
		}

		public Builder setOpusDecoderInUse(PbIntUnsigned opusDecoderInUse) {
			PbArguments.checkNotNull(opusDecoderInUse, "opusDecoderInUse");

			this.opusDecoderInUse = opusDecoderInUse;

			return this;
		}

		public Builder setOpusDecoderInUse(int opusDecoderInUse) {
			return setOpusDecoderInUse(PbIntUnsigned.valueOf(opusDecoderInUse));
		}

		public PbIntUnsigned getOpusEncoderInUse() {
			return opusEncoderInUse;
		}

		public Builder setOpusEncoderInUse(PbIntUnsigned opusEncoderInUse) {
			PbArguments.checkNotNull(opusEncoderInUse, "opusEncoderInUse");

			this.opusEncoderInUse = opusEncoderInUse;

			return this;
		}

		public Builder setOpusEncoderInUse(int opusEncoderInUse) {
			return setOpusEncoderInUse(PbIntUnsigned.valueOf(opusEncoderInUse));
		}

		public PbIntUnsigned getTapiUserInUse() {
			return tapiUserInUse;
		}

		public Builder setTapiUserInUse(PbIntUnsigned tapiUserInUse) {
			PbArguments.checkNotNull(tapiUserInUse, "tapiUserInUse");

			this.tapiUserInUse = tapiUserInUse;

			return this;
		}

		public Builder setTapiUserInUse(int tapiUserInUse) {
			return setTapiUserInUse(PbIntUnsigned.valueOf(tapiUserInUse));
		}

		public PbIntUnsigned getRecSessionsInUse() {
			return recSessionsInUse;
		}

		public Builder setRecSessionsInUse(PbIntUnsigned recSessionsInUse) {
			PbArguments.checkNotNull(recSessionsInUse, "recSessionsInUse");

			this.recSessionsInUse = recSessionsInUse;

			return this;
		}

		public Builder setRecSessionsInUse(int recSessionsInUse) {
			return setRecSessionsInUse(PbIntUnsigned.valueOf(recSessionsInUse));
		}

		public PbIntUnsigned getTelteamsSiteSessionsInUse() {
			return telteamsSiteSessionsInUse;
		}

		public Builder setTelteamsSiteSessionsInUse(PbIntUnsigned telteamsSiteSessionsInUse) {
			PbArguments.checkNotNull(telteamsSiteSessionsInUse, "telteamsSiteSessionsInUse");

			this.telteamsSiteSessionsInUse = telteamsSiteSessionsInUse;

			return this;
		}

		public Builder setTelteamsSiteSessionsInUse(int telteamsSiteSessionsInUse) {
			return setTelteamsSiteSessionsInUse(PbIntUnsigned.valueOf(telteamsSiteSessionsInUse));
		}

		public PbIntUnsigned getWebrtcClientsInUse() {
			return webrtcClientsInUse;
		}

		public Builder setWebrtcClientsInUse(PbIntUnsigned webrtcClientsInUse) {
			PbArguments.checkNotNull(webrtcClientsInUse, "webrtcClientsInUse");

			this.webrtcClientsInUse = webrtcClientsInUse;

			return this;
		}

		public Builder setWebrtcClientsInUse(int webrtcClientsInUse) {
			return setWebrtcClientsInUse(PbIntUnsigned.valueOf(webrtcClientsInUse));
		}

		public PbIntUnsigned getLicensesInstalled() {
			return licensesInstalled;
		}

		public Builder setLicensesInstalled(PbIntUnsigned licensesInstalled) {
			PbArguments.checkNotNull(licensesInstalled, "licensesInstalled");

			this.licensesInstalled = licensesInstalled;

			return this;
		}

		public Builder setLicensesInstalled(int licensesInstalled) {
			return setLicensesInstalled(PbIntUnsigned.valueOf(licensesInstalled));
		}

		public PbIntUnsigned getLicensesLimited() {
			return licensesLimited;
		}

		public Builder setLicensesLimited(PbIntUnsigned licensesLimited) {
			PbArguments.checkNotNull(licensesLimited, "licensesLimited");

			this.licensesLimited = licensesLimited;

			return this;
		}

		public Builder setLicensesLimited(int licensesLimited) {
			return setLicensesLimited(PbIntUnsigned.valueOf(licensesLimited));
		}

		public PbIntUnsigned getLicensesDemo() {
			return licensesDemo;
		}

		public Builder setLicensesDemo(PbIntUnsigned licensesDemo) {
			PbArguments.checkNotNull(licensesDemo, "licensesDemo");

			this.licensesDemo = licensesDemo;

			return this;
		}

		public Builder setLicensesDemo(int licensesDemo) {
			return setLicensesDemo(PbIntUnsigned.valueOf(licensesDemo));
		}

		public PbIntUnsigned getLicensesInvalid() {
			return licensesInvalid;
		}

		public Builder setLicensesInvalid(PbIntUnsigned licensesInvalid) {
			PbArguments.checkNotNull(licensesInvalid, "licensesInvalid");

			this.licensesInvalid = licensesInvalid;

			return this;
		}

		public Builder setLicensesInvalid(int licensesInvalid) {
			return setLicensesInvalid(PbIntUnsigned.valueOf(licensesInvalid));
		}

		public PbIntUnsigned getLicenseExpiresDays() {
			return licenseExpiresDays;
		}

		/**
		 * Expiry days accept any count the caller supplies. Nothing here compares them with the
		 * certificate expiry days.
		 */
		public Builder setLicenseExpiresDays(PbIntUnsigned licenseExpiresDays) {
			PbArguments.checkNotNull(licenseExpiresDays, "licenseExpiresDays");

			this.licenseExpiresDays = licenseExpiresDays;

			return this;
		}

		public Builder setLicenseExpiresDays(int licenseExpiresDays) {
			return setLicenseExpiresDays(PbIntUnsigned.valueOf(licenseExpiresDays));
		}

		public PbIntUnsigned getCertficatesInstalled() {
			// Count getters here return zero when the field was never set or could not be
			// restored.
			return certficatesInstalled;
		}

		/**
		 * The setter name keeps the certficates spelling used by the field and by the stored
		 * address.
		 */
		public Builder setCertficatesInstalled(PbIntUnsigned certficatesInstalled) {
			PbArguments.checkNotNull(certficatesInstalled, "certficatesInstalled");

			this.certficatesInstalled = certficatesInstalled;

			return this;
		}

		public Builder setCertficatesInstalled(int certficatesInstalled) {
			return setCertficatesInstalled(PbIntUnsigned.valueOf(certficatesInstalled));
		}

		public PbIntUnsigned getCertificatesExpired() {
			return certificatesExpired;
		}

		public Builder setCertificatesExpired(PbIntUnsigned certificatesExpired) {
			PbArguments.checkNotNull(certificatesExpired, "certificatesExpired");

			this.certificatesExpired = certificatesExpired;

			return this;
		}

		public Builder setCertificatesExpired(int certificatesExpired) {
			return setCertificatesExpired(PbIntUnsigned.valueOf(certificatesExpired));
		}

		public PbIntUnsigned getCertificatesExpiresDays() {
			return certificatesExpiresDays;
		}

		public Builder setCertificatesExpiresDays(PbIntUnsigned certificatesExpiresDays) {
			PbArguments.checkNotNull(certificatesExpiresDays, "certificatesExpiresDays");

			this.certificatesExpiresDays = certificatesExpiresDays;

			return this;
		}

		/**
		 * The int overload converts through PbIntUnsigned.valueOf, like every other count setter.
		 */
		public Builder setCertificatesExpiresDays(int certificatesExpiresDays) {
			return setCertificatesExpiresDays(PbIntUnsigned.valueOf(certificatesExpiresDays));
		}

		/**
		 * This returns the list held by the builder, which starts as the shared empty instance.
		 */
		public SystemFirewallInfoList getFirewalls() {
			// Callers receive the same reference the builder holds, so the list passed to
			// setFirewalls comes back unchanged.
			return firewalls;
		}

		/**
		 * The list is stored by reference and shared with any status built from this builder.
		 */
		public Builder setFirewalls(SystemFirewallInfoList firewalls) {
			PbArguments.checkNotNull(firewalls, "firewalls");

			this.firewalls = firewalls;

			return this;
		}

		/**
		 * Each call creates a new immutable instance from the current field values. The builder
		 * stays usable and can be changed and built again.
		 */
		public SystemStatus build() {
			// Each call copies the builder's current references into a new instance, so calling
			// build twice gives two equal but distinct objects.
			return new SystemStatus(this);
		}

		/**
		 * This serialises the current values through a freshly built instance.
		 */
		public PbStore store() {
			// Building first means the output always matches what build would produce at this
			// moment. The cost is a full instance plus a full store on every call.
			return build().store();
		}

		/**
		 * Equality and hashing are defined by the status this builder would build. Two builders
		 * with the same field values are equal. Each call builds a throwaway instance, so putting
		 * builders in hashed collections and then changing them moves their hash.
		 */
		@Override
		public int hashCode() {
			// Delegating to the built instance keeps builder hashing consistent with builder
			// equals, since both compare built snapshots.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Builders are compared only with builders. A Builder never equals a SystemStatus with
			// the same values.
			if (this == obj) return true;

			// instanceof also rejects null, so a null argument returns false.
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Two temporary instances are built and compared with SystemStatus.equals. Their hash
			// caches are still zero, so the cached-hash shortcut there never applies and every
			// field is compared.
			return build().equals(other.build());
		}

		/**
		 * This prints the same store-based text as the built status, for the current values.
		 */
		@Override
		public String toString() {
			// Because this builds an instance and then a full store, it is costly when called
			// often, for example in logging inside loops.
			return build().toString();
		}
	}

	/**
	 * This is built from a builder that nobody else holds, so it carries exactly the builder
	 * defaults: empty optionals, empty strings, zero counts and an empty firewall list.
	 */
	private static final SystemStatus DEFAULT_INSTANCE = new SystemStatus(Builder.newInstance());



	/**
	 * This is one shared instance with all defaults. It is immutable, so handing it out is fine.
	 */
	public static SystemStatus getDefaultInstance() {
		// This returns the same object every time. Reference comparison against it detects only
		// this exact instance, not other all-default ones, so use equals for that.
		return DEFAULT_INSTANCE;
	}

	/**
	 * This is shorthand for restoring into a builder and building at once. A missing or
	 * unparseable key yields the default for that field.
	 */
	public static SystemStatus restore(PbStore store) {
		// A null store is rejected inside Builder.restore before any builder is made.
		return Builder.restore(store).build();
	}

	/**
	 * These fields hold the snapshot. Each is set once by the constructor from a builder whose
	 * setters reject null, so no getter returns null.
	 */
	private final PbOptional<SystemVersion> versionAnynode;
	/**
	 * variantAnynode and operatingSystem are the two plain strings. The other fields are
	 * Optionals, counts or the firewall list.
	 */
	private final String variantAnynode;
	private final PbOptional<SystemVersion> versionAnynodeMonitor;
	/**
	 * Empty means unknown. store writes nothing for it, so restoring that store gives an empty
	 * value again.
	 */
	private final PbOptional<Boolean> runningAnynode;
	private final PbOptional<DateTime> startTimeAnynode;
	private final PbOptional<Boolean> monitorConnected;
	private final String operatingSystem;
	/**
	 * An empty operating system version is left out of the store, unlike an empty version or start
	 * time, which are written as empty text.
	 */
	private final PbOptional<String> operatingSystemVersion;
	private final PbOptional<Boolean> qualityOfServiceError;
	private final PbOptional<String> virtualization;
	/**
	 * Counts are never empty. Zero is the fallback for both unset and unrestorable values.
	 */
	private final PbIntUnsigned nodes;
	private final PbIntUnsigned routes;
	private final PbOptional<Boolean> networkRunning;
	private final PbIntUnsigned sessionsActive;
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
	private final PbIntUnsigned licensesInstalled;
	private final PbIntUnsigned licensesLimited;
	private final PbIntUnsigned licensesDemo;
	private final PbIntUnsigned licensesInvalid;
	private final PbIntUnsigned licenseExpiresDays;
	private final PbIntUnsigned certficatesInstalled;
	private final PbIntUnsigned certificatesExpired;
	private final PbIntUnsigned certificatesExpiresDays;
	/**
	 * The firewall list is kept by reference and is the only field stored as a nested store.
	 */
	private final SystemFirewallInfoList firewalls;

	/**
	 * This is a cache for hashCode, not part of the value. It is left out of equals, store and the
	 * builders.
	 */
	private int hash;


	/**
	 * Fields are copied by reference from the builder. This is the only constructor, so every
	 * instance has non-null fields: the builder starts them non-null and every setter rejects
	 * null. The builder can be changed afterwards without affecting this instance.
	 */
	private SystemStatus(Builder builder) {
		// The constructor is reached only through build and the default-instance initialiser, and
		// both pass a real builder. The check still enforces that contract.
		PbArguments.checkNotNull(builder, "builder");

		// The field order here matches the builder's field order and the order in store, hashCode
		// and equals, which makes a missing line easy to spot when adding a field.
		versionAnynode = builder.versionAnynode;
		variantAnynode = builder.variantAnynode;
		versionAnynodeMonitor = builder.versionAnynodeMonitor;
		runningAnynode = builder.runningAnynode;
		startTimeAnynode = builder.startTimeAnynode;
		monitorConnected = builder.monitorConnected;
		operatingSystem = builder.operatingSystem;
		operatingSystemVersion = builder.operatingSystemVersion;
		qualityOfServiceError = builder.qualityOfServiceError;
		virtualization = builder.virtualization;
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
		// The hash field is not set here, so it starts at zero, the marker hashCode uses for "not
		// yet computed".
		firewalls = builder.firewalls;
	}

	/**
	 * Getters return the stored references directly. Optional fields are empty when unknown, not
	 * null.
	 */
	public PbOptional<SystemVersion> getVersionAnynode() {
		return versionAnynode;
	}

	/**
	 * This is an empty string, not an Optional, when never set.
	 */
	public String getVariantAnynode() {
		return variantAnynode;
	}

	public PbOptional<SystemVersion> getVersionAnynodeMonitor() {
		return versionAnynodeMonitor;
	}

	/**
	 * An empty result means the running state is unknown, which is different from false.
	 */
	public PbOptional<Boolean> getRunningAnynode() {
		return runningAnynode;
	}

	public PbOptional<DateTime> getStartTimeAnynode() {
		return startTimeAnynode;
	}

	public PbOptional<Boolean> getMonitorConnected() {
		return monitorConnected;
	}

	/**
	 * This returns the empty string when unknown, never null.
	 */
	public String getOperatingSystem() {
		return operatingSystem;
	}

	public PbOptional<String> getOperatingSystemVersion() {
		return operatingSystemVersion;
	}

	public PbOptional<Boolean> getQualityOfServiceError() {
		return qualityOfServiceError;
	}

	public PbOptional<String> getVirtualization() {
		return virtualization;
	}

	/**
	 * This is zero when never set or when the stored value was missing, so zero does not tell
	 * "none" apart from "unknown".
	 */
	public PbIntUnsigned getNodes() {
		return nodes;
	}

	/**
	 * The same zero-for-unknown rule applies as for the node count.
	 */
	public PbIntUnsigned getRoutes() {
		return routes;
	}

	public PbOptional<Boolean> getNetworkRunning() {
		return networkRunning;
	}

	public PbIntUnsigned getSessionsActive() {
		return sessionsActive;
	}

	public PbIntUnsigned getSessionsLicensed() {
		return sessionsLicensed;
	}

	public PbIntUnsigned getG722DecoderLicensed() {
		return g722DecoderLicensed;
	}

	public PbIntUnsigned getG722EncoderLicensed() {
		return g722EncoderLicensed;
	}

	public PbIntUnsigned getG729DecoderLicensed() {
		return g729DecoderLicensed;
	}

	public PbIntUnsigned getG729EncoderLicensed() {
		return g729EncoderLicensed;
	}

	public PbIntUnsigned getOpusDecoderLicensed() {
		return opusDecoderLicensed;
	}

	public PbIntUnsigned getOpusEncoderLicensed() {
		return opusEncoderLicensed;
	}

	public PbIntUnsigned getTapiUserLicensed() {
		return tapiUserLicensed;
	}

	public PbIntUnsigned getRecSessionsLicensed() {
		return recSessionsLicensed;
	}

	public PbIntUnsigned getTelteamsSiteSessionsLicensed() {
		return telteamsSiteSessionsLicensed;
	}

	public PbIntUnsigned getWebrtcClientsLicensed() {
		return webrtcClientsLicensed;
	}

	public PbIntUnsigned getSessionsInUse() {
		return sessionsInUse;
	}

	public PbIntUnsigned getG722DecoderInUse() {
		return g722DecoderInUse;
	}

	public PbIntUnsigned getG722EncoderInUse() {
		return g722EncoderInUse;
	}

	public PbIntUnsigned getG729DecoderInUse() {
		return g729DecoderInUse;
	}

	public PbIntUnsigned getG729EncoderInUse() {
		return g729EncoderInUse;
	}

	public PbIntUnsigned getOpusDecoderInUse() {
		return opusDecoderInUse;
	}

	public PbIntUnsigned getOpusEncoderInUse() {
		return opusEncoderInUse;
	}

	public PbIntUnsigned getTapiUserInUse() {
		return tapiUserInUse;
	}

	public PbIntUnsigned getRecSessionsInUse() {
		return recSessionsInUse;
	}

	public PbIntUnsigned getTelteamsSiteSessionsInUse() {
		return telteamsSiteSessionsInUse;
	}

	public PbIntUnsigned getWebrtcClientsInUse() {
		return webrtcClientsInUse;
	}

	public PbIntUnsigned getLicensesInstalled() {
		return licensesInstalled;
	}

	public PbIntUnsigned getLicensesLimited() {
		return licensesLimited;
	}

	public PbIntUnsigned getLicensesDemo() {
		return licensesDemo;
	}

	public PbIntUnsigned getLicensesInvalid() {
		return licensesInvalid;
	}

	/**
	 * A zero here may mean an expiry of zero days or no stored value, and the two cannot be told
	 * apart.
	 */
	public PbIntUnsigned getLicenseExpiresDays() {
		return licenseExpiresDays;
	}

	/**
	 * The getter keeps the certficates spelling of its field.
	 */
	public PbIntUnsigned getCertficatesInstalled() {
		return certficatesInstalled;
	}

	public PbIntUnsigned getCertificatesExpired() {
		return certificatesExpired;
	}

	public PbIntUnsigned getCertificatesExpiresDays() {
		return certificatesExpiresDays;
	}

	/**
	 * This is the empty list by default, never null.
	 */
	public SystemFirewallInfoList getFirewalls() {
		return firewalls;
	}

	/**
	 * This serialises every field into a new Store under the addresses from Values and Stores.
	 * Absent SystemVersion and DateTime values are written as an empty string, so the key always
	 * exists. Absent Boolean values and an absent virtualization are not written at all. A reader
	 * of the store must therefore handle both a missing key and an empty value. Count fields are
	 * always written, with zero for the default.
	 */
	public PbStore store() {
		// A new store builder is created on each call, so the returned store is independent of
		// earlier calls.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Standard values
		if (versionAnynode.isPresent()) {
			// An empty string stands in for "absent" so the key is always present in the output.
			storeBuilder.setValue(Values.VERSION_ANYNODE.getAddress(), versionAnynode.get());
		} else {
			// The empty text written here is what restore later hands to SystemVersion.fromString
			// for this key.
			storeBuilder.setValue(Values.VERSION_ANYNODE.getAddress(), "");
		}
		// The variant is written unconditionally, including the empty default, since it has no
		// Optional wrapper.
		storeBuilder.setValue(Values.VARIANT_ANYNODE.getAddress(), variantAnynode);
		if (versionAnynodeMonitor.isPresent()) {
			storeBuilder.setValue(Values.VERSION_ANYNODE_MONITOR.getAddress(), versionAnynodeMonitor.get());
		} else {
			storeBuilder.setValue(Values.VERSION_ANYNODE_MONITOR.getAddress(), "");
		}
		// No false is written for an absent value. The key is left out, so restore sees it as
		// missing and keeps the Optional empty rather than turning it into false.
		if (runningAnynode.isPresent()) {
			// get unwraps the Boolean, which setValueBool then stores as a boolean entry.
			storeBuilder.setValueBool(Values.RUNNING_ANYNODE.getAddress(), runningAnynode.get());
		}
		if (startTimeAnynode.isPresent()) {
			// The DateTime is passed to setValue, and restore reads this key back as text through
			// DateTime.fromString.
			storeBuilder.setValue(Values.START_TIME_ANYNODE.getAddress(), startTimeAnynode.get());
		} else {
			// This is the same empty-text placeholder as for the two version fields.
			storeBuilder.setValue(Values.START_TIME_ANYNODE.getAddress(), "");
		}
		if (monitorConnected.isPresent()) {
			storeBuilder.setValueBool(Values.MONITOR_CONNECTED.getAddress(), monitorConnected.get());
		}
		// This is always written, including the empty default.
		storeBuilder.setValue(Values.OPERATING_SYSTEM.getAddress(), operatingSystem);
		// Unlike the versions and the start time, an absent operating system version is not
		// replaced with an empty string, and the key is simply omitted.
		if (operatingSystemVersion.isPresent()) {
			storeBuilder.setValue(Values.OPERATION_SYSTEM_VERSION.getAddress(), operatingSystemVersion.get());
		}
		if (qualityOfServiceError.isPresent()) {
			storeBuilder.setValueBool(Values.QUALITY_OF_SERVICE_ERROR.getAddress(), qualityOfServiceError.get());
		}
		// Virtualization is also omitted when absent.
		if (virtualization.isPresent()) {
			storeBuilder.setValue(Values.VIRTUALIZATION.getAddress(), virtualization.get());
		}
		// Counts are stored as plain ints through intValue.
		storeBuilder.setValueInt(Values.NODES.getAddress(), nodes.intValue());
		// Routes are written like nodes, as a plain int from intValue.
		storeBuilder.setValueInt(Values.ROUTES.getAddress(), routes.intValue());
		// Network state follows the boolean rule and is omitted when unknown.
		if (networkRunning.isPresent()) {
			storeBuilder.setValueBool(Values.NETWORK_RUNNING.getAddress(), networkRunning.get());
		}

		// License status
		storeBuilder.setValueInt(Values.SESSIONS_ACTIVE.getAddress(), sessionsActive.intValue());
		// From here every count is written unconditionally, so a default status still produces a
		// zero entry for each count.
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
		storeBuilder.setValue(Values.WEBRTC_CLIENTS_IN_USE.getAddress(), webrtcClientsInUse.intValue());
		storeBuilder.setValueInt(Values.LICENSES_INSTALLED.getAddress(), licensesInstalled.intValue());
		storeBuilder.setValueInt(Values.LICENSES_LIMITED.getAddress(), licensesLimited.intValue());
		storeBuilder.setValueInt(Values.LICENSES_DEMO.getAddress(), licensesDemo.intValue());
		storeBuilder.setValueInt(Values.LICENSES_INVALID.getAddress(), licensesInvalid.intValue());
		storeBuilder.setValueInt(Values.LICENSE_EXPIRES_DAYS.getAddress(), licenseExpiresDays.intValue());

		// Certificates status
		storeBuilder.setValueInt(Values.CERTIFICATES_INSTALLED.getAddress(), certficatesInstalled.intValue());
		// Certificate counts are written the same way, as plain ints.
		storeBuilder.setValueInt(Values.CERTIFICATES_EXPIRED.getAddress(), certificatesExpired.intValue());
		storeBuilder.setValueInt(Values.CERTIFICATES_EXPIRES_DAYS.getAddress(), certificatesExpiresDays.intValue());

		// Firewalls
		storeBuilder.setStore(Stores.FIREWALLS.getAddress(), firewalls.store());

		// build turns the collected entries into the store returned to the caller.
		return storeBuilder.build();
	}

	/**
	 * This returns a builder pre-filled with this instance's values. Changing it never touches
	 * this instance, because the instance fields are final.
	 */
	public Builder newBuilder() {
		// This delegates to copyOf, so the builder starts with references to this instance's value
		// objects.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in a non-final field. Zero is the "not computed"
		// marker. A status whose fields really hash to zero is recomputed on every call, which
		// gives the same result. The race between threads is harmless: every field is final, so
		// each thread computes the same value and the plain int write cannot tear.
		int result = hash;

		// Zero means not cached yet. A cached nonzero value skips the whole computation.
		if (result == 0) {
			// 31 is the usual multiplier for combining field hashes. Java int multiplication wraps
			// on overflow, so large intermediate sums are still well defined.
			final int prime = 31;

			// Worked example with the first two fields: starting at 1, after the version hash h1
			// the result is 31 + h1, and after the variant hash h2 it is 31 * (31 + h1) + h2 = 961
			// + 31 * h1 + h2. Each later field multiplies the running total by 31 again, so field
			// order affects the result.
			result = 1;

			// Standard values
			result = prime * result + versionAnynode.hashCode();
			// String.hashCode depends only on content, so equal strings give equal contributions.
			result = prime * result + variantAnynode.hashCode();
			result = prime * result + versionAnynodeMonitor.hashCode();
			result = prime * result + runningAnynode.hashCode();
			result = prime * result + startTimeAnynode.hashCode();
			result = prime * result + monitorConnected.hashCode();
			result = prime * result + operatingSystem.hashCode();
			result = prime * result + operatingSystemVersion.hashCode();
			result = prime * result + qualityOfServiceError.hashCode();
			result = prime * result + virtualization.hashCode();
			// Counts contribute through PbIntUnsigned.hashCode, which has to agree with
			// PbIntUnsigned.equals for equals and hashCode here to stay consistent.
			result = prime * result + nodes.hashCode();
			result = prime * result + routes.hashCode();
			result = prime * result + networkRunning.hashCode();

			// License status
			result = prime * result + sessionsActive.hashCode();
			// The licence group is added in the same order in which equals compares it. Order does
			// not affect correctness, but changing it changes every hash value.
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

			// Certificates status
			result = prime * result + certficatesInstalled.hashCode();
			result = prime * result + certificatesExpired.hashCode();
			// Certificate fields come last among the scalars, and the firewall list hash follows
			// them.
			result = prime * result + certificatesExpiresDays.hashCode();

			// Firewalls
			result = prime * result + firewalls.hashCode();

			// Storing only after the full computation means another thread never sees a partial
			// sum. It sees either zero or the final value.
			hash = result;
		}

		// This returns the local copy rather than re-reading the field, so the value returned is
		// the one this call computed or read.
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// This is an identity shortcut: an instance equals itself without any field being touched.
		if (this == obj) return true;

		// instanceof already rejects null. The class is final, so there are no subclasses that
		// could break symmetry.
		if (!(obj instanceof SystemStatus)) {
			return false;
		}

		// The cast cannot fail after the instanceof check above.
		final SystemStatus other = (SystemStatus) obj;

		// Two hashes are compared only when both are already cached, since zero means "not yet
		// computed". When both are cached and differ, the objects cannot be equal, so the
		// field-by-field walk is skipped. It never computes a hash itself, so an equals call costs
		// no more than the comparisons below.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			// Example: if this hash is 5 and the other's is 7, the objects cannot be equal,
			// because equal objects produce equal hashes, so false is returned at once. If either
			// hash is 0, this check is passed and the fields decide.
			return false;
		}

		// Standard values
		if (!versionAnynode.equals(other.versionAnynode)) {
			return false;
		}
		// Plain strings compare by content, so an empty variant matches only another empty
		// variant.
		if (!variantAnynode.equals(other.variantAnynode)) {
			return false;
		}
		if (!versionAnynodeMonitor.equals(other.versionAnynodeMonitor)) {
			return false;
		}
		if (!runningAnynode.equals(other.runningAnynode)) {
			return false;
		}
		if (!startTimeAnynode.equals(other.startTimeAnynode)) {
			return false;
		}
		if (!monitorConnected.equals(other.monitorConnected)) {
			return false;
		}
		if (!operatingSystem.equals(other.operatingSystem)) {
			return false;
		}
		if (!operatingSystemVersion.equals(other.operatingSystemVersion)) {
			return false;
		}
		if (!qualityOfServiceError.equals(other.qualityOfServiceError)) {
			return false;
		}
		if (!virtualization.equals(other.virtualization)) {
			return false;
		}
		// Counts compare through PbIntUnsigned.equals, the same type whose hashCode feeds the hash
		// above.
		if (!nodes.equals(other.nodes)) {
			return false;
		}
		if (!routes.equals(other.routes)) {
			return false;
		}
		if (!networkRunning.equals(other.networkRunning)) {
			return false;
		}

		// License status
		if (!sessionsActive.equals(other.sessionsActive)) {
			// The licence and in-use checks run in declaration order and return at the first
			// difference, so the cost depends on how early two statuses diverge.
			return false;
		}
		if (!sessionsLicensed.equals(other.sessionsLicensed)) {
			return false;
		}
		if (!g722DecoderLicensed.equals(other.g722DecoderLicensed)) {
			return false;
		}
		if (!g722EncoderLicensed.equals(other.g722EncoderLicensed)) {
			return false;
		}
		if (!g729DecoderLicensed.equals(other.g729DecoderLicensed)) {
			return false;
		}
		if (!g729EncoderLicensed.equals(other.g729EncoderLicensed)) {
			return false;
		}
		if (!opusDecoderLicensed.equals(other.opusDecoderLicensed)) {
			return false;
		}
		if (!opusEncoderLicensed.equals(other.opusEncoderLicensed)) {
			return false;
		}
		if (!tapiUserLicensed.equals(other.tapiUserLicensed)) {
			return false;
		}
		if (!recSessionsLicensed.equals(other.recSessionsLicensed)) {
			return false;
		}
		if (!telteamsSiteSessionsLicensed.equals(other.telteamsSiteSessionsLicensed)) {
			return false;
		}
		if (!webrtcClientsLicensed.equals(other.webrtcClientsLicensed)) {
			return false;
		}
		if (!sessionsInUse.equals(other.sessionsInUse)) {
			return false;
		}
		if (!g722DecoderInUse.equals(other.g722DecoderInUse)) {
			return false;
		}
		if (!g722EncoderInUse.equals(other.g722EncoderInUse)) {
			return false;
		}
		if (!g729DecoderInUse.equals(other.g729DecoderInUse)) {
			return false;
		}
		if (!g729EncoderInUse.equals(other.g729EncoderInUse)) {
			return false;
		}
		if (!opusDecoderInUse.equals(other.opusDecoderInUse)) {
			return false;
		}
		if (!opusEncoderInUse.equals(other.opusEncoderInUse)) {
			return false;
		}
		if (!tapiUserInUse.equals(other.tapiUserInUse)) {
			return false;
		}
		if (!recSessionsInUse.equals(other.recSessionsInUse)) {
			return false;
		}
		if (!telteamsSiteSessionsInUse.equals(other.telteamsSiteSessionsInUse)) {
			return false;
		}
		if (!webrtcClientsInUse.equals(other.webrtcClientsInUse)) {
			return false;
		}
		if (!licensesInstalled.equals(other.licensesInstalled)) {
			return false;
		}
		if (!licensesLimited.equals(other.licensesLimited)) {
			return false;
		}
		if (!licensesDemo.equals(other.licensesDemo)) {
			return false;
		}
		if (!licensesInvalid.equals(other.licensesInvalid)) {
			return false;
		}
		if (!licenseExpiresDays.equals(other.licenseExpiresDays)) {
			return false;
		}

		// Certificates status
		if (!certficatesInstalled.equals(other.certficatesInstalled)) {
			// Certificate counts are compared after all licence counts.
			return false;
		}
		if (!certificatesExpired.equals(other.certificatesExpired)) {
			return false;
		}
		if (!certificatesExpiresDays.equals(other.certificatesExpiresDays)) {
			return false;
		}

		// Firewalls
		if (!firewalls.equals(other.firewalls)) {
			// The nested list is compared last, and its own equals decides whether the two lists
			// match.
			return false;
		}

		// All fields matched, including the nested firewall list.
		return true;
	}

	/**
	 * The text form is the serialised store, so two equal instances print the same way. Each call
	 * rebuilds the whole store.
	 */
	@Override
	public String toString() {
		// Since the text comes from store, fields that store omits, such as empty booleans, do not
		// appear in the output either.
		return store().toString();
	}
}
