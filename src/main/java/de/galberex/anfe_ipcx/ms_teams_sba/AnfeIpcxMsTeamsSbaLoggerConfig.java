/*
 * Immutable logger settings made of three optional values: a directory text, an
 * AnfeIpcxMsTeamsSbaLogLevel and a PbIntPositive day count. Instances are created through the
 * nested Builder and converted to and from a PbStore. Builder.restore reads each Values address
 * and sets a field only when its conversion yields a value. build copies the builder's optionals
 * into a new instance, and store writes back only the present fields. Equality compares the three
 * optionals, with the hash computed once and cached in the instance.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxMsTeamsSbaLoggerConfig {
	
	/**
	 * All three fields are empty, so its store has no entries.
	 */
	private static final AnfeIpcxMsTeamsSbaLoggerConfig DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaLoggerConfig(Builder.newInstance());
	
	public static AnfeIpcxMsTeamsSbaLoggerConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Declares no checked exception: a field whose conversion yields an empty optional is simply
	 * left unset.
	 */
	public static AnfeIpcxMsTeamsSbaLoggerConfig restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final PbOptional<String> directory;
	private final PbOptional<AnfeIpcxMsTeamsSbaLogLevel> level;
	private final PbOptional<PbIntPositive> maxArchiveDays;
	
	public AnfeIpcxMsTeamsSbaLoggerConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.directory = builder.directory;
		this.level = builder.level;
		this.maxArchiveDays = builder.maxArchiveDays;
	}
	
	public PbOptional<String> getDirectory() {
		return directory;
	}
	
	public PbOptional<AnfeIpcxMsTeamsSbaLogLevel> getLevel() {
		return level;
	}
	
	public PbOptional<PbIntPositive> getMaxArchiveDays() {
		return maxArchiveDays;
	}

	/**
	 * The level is written as its toString text and the day count as a plain int. Restore reverses
	 * these through AnfeIpcxMsTeamsSbaLogLevel.fromString and PbIntPositive.fromInt, so each
	 * written form has to be one those converters accept.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.directory.isPresent()) {
			storeBuilder.setValue(Values.DIRECTORY.getAddress(), this.directory.get());
		}
		if (this.level.isPresent()) {
			storeBuilder.setValue(Values.LEVEL.getAddress(), this.level.get().toString());
		}
		if (this.maxArchiveDays.isPresent()) {
			storeBuilder.setValueInt(Values.MAX_ARCHIVE_DAYS.getAddress(), this.maxArchiveDays.get().intValue());
		}
		return storeBuilder.build();
	}

	/**
	 * Cached hash, where 0 means not computed yet; a real hash of 0 is just recomputed on every
	 * call.
	 */
	private int hash;
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.directory.hashCode();
			result = prime * result + this.level.hashCode();
			result = prime * result + this.maxArchiveDays.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof AnfeIpcxMsTeamsSbaLoggerConfig)) {
			return false;
		} else {
			final AnfeIpcxMsTeamsSbaLoggerConfig other = (AnfeIpcxMsTeamsSbaLoggerConfig) obj;
			// When both sides hold a cached hash and the two differ, the objects cannot be equal;
			// otherwise the fields decide.
			if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
				return false;
			}
			if (!this.directory.equals(other.directory)) {
				return false;
			}
			if (!this.level.equals(other.level)) {
				return false;
			}
			if (!this.maxArchiveDays.equals(other.maxArchiveDays)) {
				return false;
			}
			return true;
		}
	}
	
	@Override
	public String toString() {
		return this.store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final AnfeIpcxMsTeamsSbaLoggerConfig source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			{
				final PbOptional<String> value = store.getValue(Values.DIRECTORY.getAddress());
				if (value.isPresent()) {
					builder.setDirectory(value.get());
				}
			}
			{
				// The optional text read from the store goes directly to fromString, and the level
				// is set only when a value comes back.
				final PbOptional<AnfeIpcxMsTeamsSbaLogLevel> value = AnfeIpcxMsTeamsSbaLogLevel.fromString(store.getValue(Values.LEVEL.getAddress()));
				if (value.isPresent()) {
					builder.setLevel(value.get());
				}
			}
			{
				// getValueInt yields an optional int, which PbIntPositive.fromInt turns into an
				// optional positive value; the field is set only when that result is present.
				final PbOptional<PbIntPositive> value = PbIntPositive.fromInt(store.getValueInt(Values.MAX_ARCHIVE_DAYS.getAddress()));
				if (value.isPresent()) {
					builder.setMaxArchiveDays(value.get());
				}
			}
			return builder;
		}
		
		private PbOptional<String> directory;
		private PbOptional<AnfeIpcxMsTeamsSbaLogLevel> level;
		private PbOptional<PbIntPositive> maxArchiveDays;
		
		private Builder() {
			this.directory = PbOptional.empty();
			this.level = PbOptional.empty();
			this.maxArchiveDays = PbOptional.empty();
		}
		
		/**
		 * Copies the source's optional references; setters replace rather than mutate them, so
		 * later builder edits leave the source untouched.
		 */
		private Builder(final AnfeIpcxMsTeamsSbaLoggerConfig source) {
			PbArguments.checkNotNull(source, "source");
			this.directory = source.directory;
			this.level = source.level;
			this.maxArchiveDays = source.maxArchiveDays;
		}
		
		public PbOptional<String> getDirectory() {
			return this.directory;
		}
		
		/**
		 * An empty optional clears the directory; only a null optional is rejected.
		 */
		public Builder setDirectory(final PbOptional<String> directory) {
			PbArguments.checkNotNull(directory, "directory");
			this.directory = directory;
			return this;
		}
		
		public Builder setDirectory(final String directory) {
			return this.setDirectory(PbOptional.of(directory));
		}
		
		public PbOptional<AnfeIpcxMsTeamsSbaLogLevel> getLevel() {
			return this.level;
		}
		
		public Builder setLevel(final PbOptional<AnfeIpcxMsTeamsSbaLogLevel> level) {
			PbArguments.checkNotNull(level, "level");
			this.level = level;
			return this;
		}
		
		public Builder setLevel(final AnfeIpcxMsTeamsSbaLogLevel level) {
			return this.setLevel(PbOptional.of(level));
		}
		
		public PbOptional<PbIntPositive> getMaxArchiveDays() {
			return this.maxArchiveDays;
		}
		
		/**
		 * Only a PbIntPositive can be stored here, so any rule on the allowed day count comes from
		 * that type, not from this builder.
		 */
		public Builder setMaxArchiveDays(final PbOptional<PbIntPositive> maxArchiveDays) {
			PbArguments.checkNotNull(maxArchiveDays, "maxArchiveDays");
			this.maxArchiveDays = maxArchiveDays;
			return this;
		}
		
		public Builder setMaxArchiveDays(final PbIntPositive maxArchiveDays) {
			return this.setMaxArchiveDays(PbOptional.of(maxArchiveDays));
		}
		
		public AnfeIpcxMsTeamsSbaLoggerConfig build() {
			return new AnfeIpcxMsTeamsSbaLoggerConfig(this);
		}
		
		public PbStore store() {
			return this.build().store();
		}
		
		/**
		 * Builds a fresh instance on every call, so the result tracks the current fields and
		 * changes after any setter.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			} else {
				final Builder other = (Builder) obj;
				return this.build().equals(other.build());
			}
		}
		
		@Override
		public String toString() {
			return this.build().toString();
		}
	}
	
	/**
	 * Keys shared by store and Builder.restore; changing one makes data under the old key read
	 * back as absent.
	 */
	private static enum Values implements PbStoreField {
		
		DIRECTORY("directory"),
		LEVEL("level"),
		MAX_ARCHIVE_DAYS("maxArchiveDays");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
