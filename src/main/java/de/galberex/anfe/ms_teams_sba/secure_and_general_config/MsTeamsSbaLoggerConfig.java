/*
 * Holds the logger settings as an immutable value: an optional directory, a log level and a
 * bounded count of archive files. Instances come from the nested Builder, whose defaults are an
 * empty directory, INFO and 30. The Builder can also copy an instance, restore from a PbStore or
 * read a JsonObject. store() and toJson() write the data back out, and the two read paths handle
 * bad input differently. restore drops an unparseable level but passes an out-of-range count to
 * the throwing validator. fromJson silently ignores both an unparseable level and an out-of-range
 * count.
 */
package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * MS Teams SBA Logger Configuration: Directory, Level and Max Archive Files
 */
public final class MsTeamsSbaLoggerConfig {
	
	/**
	 * Built straight from a fresh builder, so it carries the builder defaults: no directory, INFO
	 * and 30 archive files.
	 */
	private static final MsTeamsSbaLoggerConfig DEFAULT_INSTANCE = new MsTeamsSbaLoggerConfig(Builder.newInstance());

	
	
	public static MsTeamsSbaLoggerConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static MsTeamsSbaLoggerConfig restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	public static MsTeamsSbaLoggerConfig fromJson(final JsonObject jsonObject) {
		return Builder.fromJson(jsonObject).build();
	}
	
	/**
	 * An absent JSON object maps to the shared default instance instead of failing. The general
	 * config relies on this to read a missing "logger" entry.
	 */
	public static MsTeamsSbaLoggerConfig fromJson(final PbOptional<JsonObject> jsonObject) {
		
		PbArguments.checkNotNull(jsonObject, "jsonObject");
		
		if (!jsonObject.isPresent()) {
			return DEFAULT_INSTANCE;
		}
		
		return Builder.fromJson(jsonObject.get()).build();
	}
	
	
	
	/*
	 * ===================================
	 *     Members & Initialization
	 * ===================================
	 */

	private final PbOptional<String> directory;
	private final MsTeamsSbaLogLevel level;
	private final MsTeamsSbaLoggerMaxArchiveFiles maxArchiveFiles;
	
	/**
	 * Fields are taken as is, because the builder setters already reject null and the archive
	 * count type enforces its own range.
	 */
	private MsTeamsSbaLoggerConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.directory = builder.directory;
		this.level = builder.level;
		this.maxArchiveFiles = builder.maxArchiveFiles;
	}
	
	
	
	/*
	 * ===================================
	 *             Getter
	 * ===================================
	 */
	
	public PbOptional<String> getDirectory() {
		return this.directory;
	}

	public MsTeamsSbaLogLevel getLevel() {
		return this.level;
	}

	public MsTeamsSbaLoggerMaxArchiveFiles getMaxArchiveFiles() {
		return this.maxArchiveFiles;
	}

	
	
	/*
	 * ===================================
	 *         Store and Serialize
	 * ===================================
	 */
	
	private enum Values implements PbStoreField {

		DIRECTORY ("directory"),
		LEVEL ("level"),
		MAX_ARCHIVE_FILES ("maxArchiveFiles");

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
	
	
	
	private enum Json {

    DIRECTORY ("directory"),
    LEVEL ("level"),
    MAX_ARCHIVE_FILES ("maxArchiveFiles");

		private final String key;

		private Json(final String key) {
			PbArguments.checkNotNull(key, "key");
			this.key = key;
		}

		public String getKey() {
			return this.key;
		}
	}
	

	
	/**
	 * The directory is written only when present. The level and count are always written, so a
	 * restore of this store reproduces them exactly.
	 */
	public PbStore store() {
		
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.directory.isPresent()) {storeBuilder.setValue(Values.DIRECTORY.getAddress(), this.directory.get());}
		
		// The level enum is handed to the store directly. restore reads it back as a string and
		// parses it with MsTeamsSbaLogLevel.fromString.
		storeBuilder.setValue(Values.LEVEL.getAddress(), this.level);
		
		// The count is stored as a plain int and is re-validated on restore through valueOf.
		storeBuilder.setValueInt(Values.MAX_ARCHIVE_FILES.getAddress(), this.maxArchiveFiles.intValue());
		
		return storeBuilder.build();
	}
	
	/**
	 * Writes the JSON form that fromJson reads: the directory as a string or null, the level by
	 * its toString and the count as an int.
	 */
	public JsonObject toJson() {
		
		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		if (this.directory.isPresent()) {builder.putString(Json.DIRECTORY.getKey(), this.directory.get().toString());} else {builder.putNull(Json.DIRECTORY.getKey());}
		
		builder.putString(Json.LEVEL.getKey(), this.level.toString());
		
		builder.putInt(Json.MAX_ARCHIVE_FILES.getKey(), this.maxArchiveFiles.intValue());
    
		return builder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	
	
	/*
	 * ===================================
	 *    Comparison and Representation
	 * ===================================
	 */
	
	private int hash;
	
	/**
	 * Cached lazily, as in the general config: zero means not yet computed, and a real hash of 0
	 * is recomputed on each call.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
		    result = 1;
		    result = prime*result + this.directory.hashCode();
		    result = prime*result + this.level.hashCode();
		    result = prime*result + this.maxArchiveFiles.hashCode();
		    this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof MsTeamsSbaLoggerConfig)) {
			return false;
		}
		
		final MsTeamsSbaLoggerConfig other = (MsTeamsSbaLoggerConfig) obj;
		// A quick reject on differing cached hashes, valid because equal configs always hash
		// equally.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		if (!this.directory.equals(other.directory)) {return false;}
		if (!this.level.equals(other.level)) {return false;}
		if (!this.maxArchiveFiles.equals(other.maxArchiveFiles)) {return false;}
		
		return true;
	}
	
	@Override
	public String toString() {
		return this.store().toString();
	}
	
	
	
	
	
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final MsTeamsSbaLoggerConfig source) {
			return new Builder(source);
		}
		
		/**
		 * A missing key keeps its default. A level string that fromString cannot parse also leaves
		 * INFO in place.
		 */
		public static Builder restore(final PbStore store) {
			
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			final PbOptional<String> directory = store.getValue(Values.DIRECTORY.getAddress());
			if (directory.isPresent()) {builder.setDirectory(directory.get());}
			
			final PbOptional<MsTeamsSbaLogLevel> level = MsTeamsSbaLogLevel.fromString(store.getValue(Values.LEVEL.getAddress()));
			if (level.isPresent()) {builder.setLevel(level.get());}
			
			final PbOptional<Integer> maxArchiveFiles = store.getValueInt(Values.MAX_ARCHIVE_FILES.getAddress());
			// This path goes through valueOf, so a stored count outside 24..10000 (for example 5)
			// throws IllegalArgumentException instead of falling back to 30.
			if (maxArchiveFiles.isPresent()) {builder.setMaxArchiveFiles(maxArchiveFiles.get().intValue());}
			
			return builder;
		}

		/**
		 * Every field is optional in the JSON. A missing or unusable value keeps the builder
		 * default.
		 */
		public static Builder fromJson(final JsonObject jsonObject) {
			
			PbArguments.checkNotNull(jsonObject, "jsonObject");
			
			final Builder builder = newInstance();
			
			final PbOptional<String> directoryStr = jsonObject.getString(Json.DIRECTORY.getKey());
			// The directory result is passed through unconditionally, so whatever getString
			// returns replaces the empty default.
			builder.setDirectory(directoryStr);
			
			final PbOptional<MsTeamsSbaLogLevel> level = MsTeamsSbaLogLevel.fromString(jsonObject.getString(Json.LEVEL.getKey()));
			if (level.isPresent()) {builder.setLevel(level.get());}
			
			// fromInt filters out counts outside 24..10000, so for example a JSON value of 5
			// leaves the default of 30 rather than throwing.
			final PbOptional<MsTeamsSbaLoggerMaxArchiveFiles> maxArchiveFiles = MsTeamsSbaLoggerMaxArchiveFiles.fromInt(jsonObject.getInt(Json.MAX_ARCHIVE_FILES.getKey()));
			if (maxArchiveFiles.isPresent()) {builder.setMaxArchiveFiles(maxArchiveFiles.get());}
			
			return builder;
		}
		
		
		
		private PbOptional<String> directory;
		private MsTeamsSbaLogLevel level;
		private MsTeamsSbaLoggerMaxArchiveFiles maxArchiveFiles;
		
		/**
		 * 30 lies inside the allowed range 24..10000, so this valueOf call cannot throw.
		 */
		private Builder() {
			super();
			this.directory = PbOptional.empty();
			this.level = MsTeamsSbaLogLevel.INFO;
			this.maxArchiveFiles = MsTeamsSbaLoggerMaxArchiveFiles.valueOf(30);
		}
		
		private Builder(final MsTeamsSbaLoggerConfig source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.directory = source.directory;
			this.level = source.level;
			this.maxArchiveFiles = source.maxArchiveFiles;
		}
		
		
		public PbOptional<String> getDirectory() {
			return this.directory;
		}

		public Builder setDirectory(final PbOptional<String> directory) {
			PbArguments.checkNotNull(directory, "directory");
			this.directory = directory;
			return this;
		}

		public Builder setDirectory(final String directory) {
			return setDirectory(PbOptional.of(directory));
		}

		public MsTeamsSbaLogLevel getLevel() {
			return this.level;
		}

		public Builder setLevel(final MsTeamsSbaLogLevel level) {
			PbArguments.checkNotNull(level, "level");
			this.level = level;
			return this;
		}

		public MsTeamsSbaLoggerMaxArchiveFiles getMaxArchiveFiles() {
			return this.maxArchiveFiles;
		}

		public Builder setMaxArchiveFiles(final MsTeamsSbaLoggerMaxArchiveFiles maxArchiveFiles) {
			PbArguments.checkNotNull(maxArchiveFiles, "maxArchiveFiles");
			this.maxArchiveFiles = maxArchiveFiles;
			return this;
		}

		/**
		 * Validates through valueOf, which throws IllegalArgumentException for values outside
		 * 24..10000.
		 */
		public Builder setMaxArchiveFiles(final int maxArchiveFiles) {
			return setMaxArchiveFiles(MsTeamsSbaLoggerMaxArchiveFiles.valueOf(maxArchiveFiles));
		}

		public MsTeamsSbaLoggerConfig build() {
			return new MsTeamsSbaLoggerConfig(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Derived from a freshly built config, so it changes whenever a setter changes the
		 * builder.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof Builder)) {
				return false;
			}
			
			final Builder other = (Builder) obj;
			
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
