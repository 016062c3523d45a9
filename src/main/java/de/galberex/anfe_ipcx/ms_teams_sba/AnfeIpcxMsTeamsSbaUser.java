package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * An MS Teams SBA user.
 *
 */
public class AnfeIpcxMsTeamsSbaUser implements
		PbToStoreConvertible {
	// .K...........................................................................................................K.

	/**
	 * The default instance.
	 */
	private static final AnfeIpcxMsTeamsSbaUser DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaUser(
			Builder.newInstance());

	// .F...........................................................................................................F.

	/**
	 * The user id.
	 */
	private final PbOptional<String> userId;

	/**
	 * The sip uri.
	 */
	private final PbOptional<String> sipUri;

	/**
	 * The last active time.
	 */
	private final PbOptional<DateTime> lastActiveTime;

	/**
	 * The last sync time.
	 */
	private final PbOptional<DateTime> lastSyncTime;

	// .H...........................................................................................................H.

	/**
	 * The hash code.
	 */
	private int hash;

	// .MSb.........................................................................................................MSb.

	/**
	 * Returns the default instance.
	 * 
	 * @return The default instance.
	 */
	public static AnfeIpcxMsTeamsSbaUser getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores an instance from the specified {@link PbStore}.
	 * 
	 * @param store The {@link PbStore}.
	 * @return The restored instance.
	 */
	public static AnfeIpcxMsTeamsSbaUser restore(PbStore store) {
		Builder builder = Builder.restore(store);

		return builder.build();
	}

	// .C...........................................................................................................C.

	/**
	 * Creates a new instance from the specified {@link Builder}.
	 * 
	 * @param builder The {@link Builder}.
	 */
	public AnfeIpcxMsTeamsSbaUser(Builder builder) {
		super();

		// The fields are copied straight from the builder. Later changes to that builder replace
		// its optionals and do not affect this instance.
		PbArguments.checkNotNull(builder, "builder");

		userId = builder.getUserId();
		sipUri = builder.getSipUri();
		lastActiveTime = builder.getLastActiveTime();
		lastSyncTime = builder.getLastSyncTime();
	}

	// .P...........................................................................................................P.

	/**
	 * Returns the {@link #userId}.
	 * 
	 * @return The {@link #userId} (maybe absent).
	 */
	public PbOptional<String> getUserId() {
		return userId;
	}

	/**
	 * Returns the {@link #sipUri}.
	 * 
	 * @return The {@link #sipUri} (maybe absent).
	 */
	public PbOptional<String> getSipUri() {
		return sipUri;
	}

	/**
	 * Returns the {@link #lastActiveTime}.
	 * 
	 * @return The {@link #lastActiveTime} (maybe absent).
	 */
	public PbOptional<DateTime> getLastActiveTime() {
		return lastActiveTime;
	}

	/**
	 * Returns the {@link #lastSyncTime}.
	 * 
	 * @return The {@link #lastSyncTime} (maybe absent).
	 */
	public PbOptional<DateTime> getLastSyncTime() {
		return lastSyncTime;
	}

	// .SB..........................................................................................................SB.

	@Override
	public PbStore store(PbStoreOptions options) {
		return store(options, AnfeIpcxDateTimeFormat.getDefault());
	}
	
	/**
	 * Generate a {@link PbStore} representation.
	 * 
	 * @param options the store options
	 * @param dateTimeFormat what kind of {@link AnfeIpcxDateTimeFormat} to use for the last active time
	 * @return store
	 */
	public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat dateTimeFormat) {
		PbStore.Builder builder = PbStore.Builder.newInstance();

		// Absent optionals produce no entry at all. A store built from the default instance is
		// therefore empty, and restoring it gives back a user with all four fields absent.
		if (userId.isPresent()) {
			builder.setValue(Values.USER_ID.getAddress(), userId.get());
		}

		if (sipUri.isPresent()) {
			builder.setValue(Values.SIP_URI.getAddress(), sipUri.get());
		}

		if (lastActiveTime.isPresent()) {
			// The last active time is written in the caller's chosen format. The last sync time
			// below always uses PbDateTime.toString, whatever format is passed in.
			builder.setValue(Values.LAST_ACTIVE_TIME.getAddress(), AnfeIpcxDateTimeFormat.dateToString(lastActiveTime.get(), dateTimeFormat));
		}

		if (lastSyncTime.isPresent()) {
			builder.setValue(Values.LAST_SYNC_TIME.getAddress(), lastSyncTime.get().toString());
		}

		return builder.build();
	}

	// .N...........................................................................................................N.

	/**
	 * Creates a new instance of {@link Builder} with the current
	 * property values.
	 * <p>
	 * Note: This creates a independent copy and does not keep a link
	 * from the returned {@link Builder} to this instance.
	 * 
	 * @return The new instance of {@link Builder} with the current
	 *         property values.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	// .XBOPSF......................................................................................................XBOPSF.

	@Override
	public int hashCode() {
		// A hash of 0 means "not yet computed", so the value is worked out on first use and cached
		// in the field. The fields are final, so the cached value stays valid. If the sum happens
		// to come out as 0, it is simply recomputed on each call, which gives the same result.
		int result = hash;

		if (result == 0) {
			final int prime = 31;

			result = 1;

			result = prime * result + userId.hashCode();
			result = prime * result + sipUri.hashCode();
			result = prime * result + lastActiveTime.hashCode();
			result = prime * result + lastSyncTime.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxMsTeamsSbaUser)) {
			return false;
		}

		AnfeIpcxMsTeamsSbaUser other = (AnfeIpcxMsTeamsSbaUser) obj;

		// This is only a shortcut: two cached, non-zero hashes that differ prove the objects are
		// unequal. An uncached side (hash 0) skips the test and falls through to the
		// field-by-field comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!userId.equals(other.userId)) {
			return false;
		}

		if (!sipUri.equals(other.sipUri)) {
			return false;
		}

		if (!lastActiveTime.equals(other.lastActiveTime)) {
			return false;
		}

		if (!lastSyncTime.equals(other.lastSyncTime)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the store representation with the to-string options, so it shows only
		// the present fields.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// .C...........................................................................................................C.

	/**
	 * Builder for {@link AnfeIpcxMsTeamsSbaUser}.
	 */
	public static final class Builder {
		// .MSb.......................................................................................................MSb.

		/**
		 * Creates and returns a new instance of {@link Builder}.
		 * 
		 * @return The new instance of {@link Builder}.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates and returns a new instance of {@link Builder}
		 * from the specified {@link AnfeIpcxMsTeamsSbaUser}.
		 * 
		 * @param source The {@link AnfeIpcxMsTeamsSbaUser}.
		 * @return The new instance of {@link Builder}.
		 */
		public static Builder copyOf(AnfeIpcxMsTeamsSbaUser source) {
			return new Builder(source);
		}

		/**
		 * Restores an instance from the specified {@link PbStore}.
		 * 
		 * @param store The {@link PbStore}.
		 * @return The restored instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// Each field is set only when its address is present in the store, so a partial store
			// restores as a partial user without failing.
			PbOptional<String> userIdOpt = store.getValue(Values.USER_ID.getAddress());
			if (userIdOpt.isPresent()) {
				builder.setUserId(userIdOpt.get());
			}

			PbOptional<String> sipUriOpt = store.getValue(Values.SIP_URI.getAddress());
			if (sipUriOpt.isPresent()) {
				builder.setSipUri(sipUriOpt.get());
			}

			// Both time fields are read back with PbDateTime.fromString. A missing or unparsable
			// value yields an absent optional, and the builder keeps its empty default for that
			// field.
			PbOptional<DateTime> lastActiveTimeOpt = DateTime.fromString(store.getValue(Values.LAST_ACTIVE_TIME.getAddress()));
			if (lastActiveTimeOpt.isPresent()) {
				builder.setLastActiveTime(lastActiveTimeOpt.get());
			}

			PbOptional<DateTime> lastSyncTimeOpt = DateTime.fromString(store.getValue(Values.LAST_SYNC_TIME.getAddress()));
			if (lastSyncTimeOpt.isPresent()) {
				builder.setLastSyncTime(lastSyncTimeOpt.get());
			}

			return builder;
		}

		// .F.........................................................................................................F.

		/**
		 * The user id.
		 */
		private PbOptional<String> userId;

		/**
		 * The sip uri.
		 */
		private PbOptional<String> sipUri;

		/**
		 * The last active time.
		 */
		private PbOptional<DateTime> lastActiveTime;

		/**
		 * The last sync time.
		 */
		private PbOptional<DateTime> lastSyncTime;

		// .C.........................................................................................................C.

		/**
		 * Creates a new instance of {@link Builder}.
		 */
		private Builder() {
			super();

			// Every field starts as an empty optional rather than null. The getters and store()
			// rely on this and never check for null.
			userId = PbOptional.empty();
			sipUri = PbOptional.empty();
			lastActiveTime = PbOptional.empty();
			lastSyncTime = PbOptional.empty();
		}

		/**
		 * Creates a new instance of {@link Builder} from the
		 * specified {@link AnfeIpcxMsTeamsSbaUser}.
		 * 
		 * @param source The {@link AnfeIpcxMsTeamsSbaUser}.
		 */
		private Builder(AnfeIpcxMsTeamsSbaUser source) {
			super();

			PbArguments.checkNotNull(source, "source");

			// The optionals are shared with the source instance. A setter replaces a whole
			// optional, so editing this builder never changes the source.
			userId = source.getUserId();
			sipUri = source.getSipUri();
			lastActiveTime = source.getLastActiveTime();
			lastSyncTime = source.getLastSyncTime();
		}

		// .P.........................................................................................................P.

		/**
		 * Returns the {@link #userId}.
		 * 
		 * @return The {@link #userId} (maybe absent).
		 */
		public PbOptional<String> getUserId() {
			return userId;
		}

		/**
		 * Sets the {@link #userId}.
		 * 
		 * @param userId The {@link #userId}.
		 * @return This builder.
		 */
		public Builder setUserId(PbOptional<String> userId) {
			// Null is rejected here. To clear a field, pass an empty optional instead.
			PbArguments.checkNotNull(userId, "userId");

			this.userId = userId;

			return this;
		}

		/**
		 * This wraps the value with PbOptional.of, so the field becomes present. Use the
		 * PbOptional overload to make it absent.
		 */
		public Builder setUserId(String userId) {
			return setUserId(PbOptional.of(userId));
		}

		/**
		 * Returns the {@link #sipUri}.
		 * 
		 * @return The {@link #sipUri} (maybe absent).
		 */
		public PbOptional<String> getSipUri() {
			return sipUri;
		}

		/**
		 * Sets the {@link #sipUri}.
		 * 
		 * @param sipUri The {@link #sipUri}.
		 * @return This builder.
		 */
		public Builder setSipUri(PbOptional<String> sipUri) {
			PbArguments.checkNotNull(sipUri, "sipUri");

			this.sipUri = sipUri;

			return this;
		}

		public Builder setSipUri(String sipUri) {
			return setSipUri(PbOptional.of(sipUri));
		}

		/**
		 * Returns the {@link #lastActiveTime}.
		 * 
		 * @return The {@link #lastActiveTime} (maybe absent).
		 */
		public PbOptional<DateTime> getLastActiveTime() {
			return lastActiveTime;
		}

		/**
		 * Sets the {@link #lastActiveTime}.
		 * 
		 * @param lastActiveTime The {@link #lastActiveTime}.
		 * @return This builder.
		 */
		public Builder setLastActiveTime(PbOptional<DateTime> lastActiveTime) {
			PbArguments.checkNotNull(lastActiveTime, "lastActiveTime");

			this.lastActiveTime = lastActiveTime;

			return this;
		}

		public Builder setLastActiveTime(DateTime lastActiveTime) {
			return setLastActiveTime(PbOptional.of(lastActiveTime));
		}

		/**
		 * Returns the {@link #lastSyncTime}.
		 * 
		 * @return The {@link #lastSyncTime} (maybe absent).
		 */
		public PbOptional<DateTime> getLastSyncTime() {
			return lastSyncTime;
		}

		/**
		 * Sets the {@link #lastSyncTime}.
		 * 
		 * @param lastSyncTime The {@link #lastSyncTime}.
		 * @return This builder.
		 */
		public Builder setLastSyncTime(PbOptional<DateTime> lastSyncTime) {
			PbArguments.checkNotNull(lastSyncTime, "lastSyncTime");

			this.lastSyncTime = lastSyncTime;

			return this;
		}

		public Builder setLastSyncTime(DateTime lastSyncTime) {
			return setLastSyncTime(PbOptional.of(lastSyncTime));
		}

		// .B.........................................................................................................B.

		/**
		 * Creates and returns a new instance of
		 * {@link AnfeIpcxMsTeamsSbaUser} from the current property values.
		 * 
		 * @return The new instance of {@link AnfeIpcxMsTeamsSbaUser}.
		 */
		public AnfeIpcxMsTeamsSbaUser build() {
			return new AnfeIpcxMsTeamsSbaUser(this);
		}

		/**
		 * This goes through build(), so the last active time uses
		 * AnfeIpcxDateTimeFormat.getDefault(), the same as the one-argument store of the built
		 * instance.
		 */
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		// .XBOPSF......................................................................................................XBOPSF.

		@Override
		public int hashCode() {
			// Builder equality and hashing follow the built value at the moment of the call.
			// Because builders are mutable, a builder kept in a hash set or used as a map key can
			// become unfindable after a setter is called.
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

	// .IR..........................................................................................................IR.

	private static enum Values implements PbStoreField {
		// .KV........................................................................................................KV.

		USER_ID("userId"),

		SIP_URI("sipUri"),

		LAST_ACTIVE_TIME("lastActiveTime"),

		LAST_SYNC_TIME("lastSyncTime");

		// .F.........................................................................................................F.

		private final PbStoreAddress address;

		// .C.........................................................................................................C.

		private Values(String address) {

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		// .P.........................................................................................................P.

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
