/*
 * Holds the meta information of a configuration backup upload as an immutable value: three
 * optional version strings, four tables of uploaded file mappings and two optional paths.
 * Instances come from the nested Builder, which is either new, copied from an instance by
 * newBuilder, or filled from a PbStore by restore. Builder.build hands the builder to the private
 * constructor, which builds each table from its table builder. store writes the present values and
 * non-empty tables back under the fixed addresses named in the two private enums, and restore
 * reads the same addresses. hashCode, equals and toString on both classes are derived from these
 * fields; the Builder versions build an instance first.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Configuration backup upload meta information.
 */
public class ConfigurationBackupUploadInfo {

    /**
     * Returns the shared instance made from an empty builder: every optional is empty and each
     * table is what an empty table builder builds.
     */
    public static ConfigurationBackupUploadInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; any field missing from the store keeps the
     * builder default.
     */
    public static ConfigurationBackupUploadInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The field is declared after the methods that use it, but static fields are set during class
     * initialization, before any static method can return it.
     */
    private static final ConfigurationBackupUploadInfo DEFAULT_INSTANCE = new ConfigurationBackupUploadInfo(Builder.newInstance());

    public PbOptional<String> getAnynodeVersion() {
        return anynodeVersion;
    }

    public PbOptional<String> getAnynodemonVersion() {
        return anynodemonVersion;
    }

    public PbOptional<String> getAnynodefeVersion() {
        return anynodefeVersion;
    }

    /**
     * Never null, because the constructor builds each table from a builder that the defaults and
     * the null-checking setters keep non-null.
     */
    public UploadedFileMappingTable getMediaFiles() {
        return mediaFiles;
    }

    public UploadedFileMappingTable getRecordings() {
        return recordings;
    }

    public UploadedFileMappingTable getHttpServerResources() {
        return httpServerResources;
    }

    public UploadedFileMappingTable getOtherFiles() {
        return otherFiles;
    }

    public PbOptional<String> getCallHistoryPath() {
        return callHistoryPath;
    }

    public PbOptional<String> getEventLogPath() {
        return eventLogPath;
    }

    /**
     * Writes strings with setValue and tables as nested stores with setStore. An absent optional
     * or an empty table is left out rather than written empty. Example: with only anynodeVersion
     * set and all tables empty, the result holds just the "anynode" value. Restore treats a
     * missing entry as the builder default for that field.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (anynodeVersion.isPresent()) {
            storeBuilder.setValue(Values.ANYNODE_VERSION.getAddress(), anynodeVersion.get());
        }
        if (anynodemonVersion.isPresent()) {
            storeBuilder.setValue(Values.ANYNODEMON_VERSION.getAddress(), anynodemonVersion.get());
        }
        if (anynodefeVersion.isPresent()) {
            storeBuilder.setValue(Values.ANYNODEFE_VERSION.getAddress(), anynodefeVersion.get());
        }
        if (mediaFiles.isEmpty() == false) {
            storeBuilder.setStore(Stores.MEDIA_FILES.getAddress(), mediaFiles.store());
        }
        if (recordings.isEmpty() == false) {
            storeBuilder.setStore(Stores.RECORDINGS.getAddress(), recordings.store());
        }
        if (httpServerResources.isEmpty() == false) {
            storeBuilder.setStore(Stores.HTTP_SERVER_RESOURCES.getAddress(), httpServerResources.store());
        }
        if (otherFiles.isEmpty() == false) {
            storeBuilder.setStore(Stores.OTHER_FILES.getAddress(), otherFiles.store());
        }
        if (callHistoryPath.isPresent()) {
            storeBuilder.setValue(Values.CALL_HISTORY_PATH.getAddress(), callHistoryPath.get());
        }
        if (eventLogPath.isPresent()) {
            storeBuilder.setValue(Values.EVENT_LOG_PATH.getAddress(), eventLogPath.get());
        }

        return storeBuilder.build();
    }

    /**
     * Starting point for a modified copy; this instance's own fields are final and stay as they
     * are.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The result is cached in hash, and 0 means it has not been computed yet. If the combined
     * value happens to be 0, it is recomputed on every call; this costs time but gives the same
     * result. The fields are mixed in order with the usual multiply-by-31-and-add step, and int
     * overflow wraps silently. The cache relies on the final fields keeping their hash codes.
     */
    @Override
    public int hashCode() {

        int result = this.hash;

        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result + anynodeVersion.hashCode();
            result = prime * result + anynodemonVersion.hashCode();
            result = prime * result + anynodefeVersion.hashCode();
            result = prime * result + this.mediaFiles.hashCode();
            result = prime * result + this.recordings.hashCode();
            result = prime * result + this.httpServerResources.hashCode();
            result = prime * result + this.otherFiles.hashCode();
            result = prime * result + this.callHistoryPath.hashCode();
            result = prime * result + this.eventLogPath.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj instanceof ConfigurationBackupUploadInfo == false) {
            return false;
        }

        final ConfigurationBackupUploadInfo other = (ConfigurationBackupUploadInfo) obj;

        // If both hashes are already cached and they differ, the objects cannot be equal, because
        // equal objects have equal hash codes. A 0 on either side skips this check, since 0 may
        // only mean the hash is not cached yet.
        if (0 != this.hash && 0 != other.hash && this.hash != other.hash) {
            return false;
        }

        // Compares the fields in the same order as hashCode and stops at the first mismatch.
        if (this.anynodeVersion.equals(other.anynodeVersion) == false) {
            return false;
        }

        if (this.anynodemonVersion.equals(other.anynodemonVersion) == false) {
            return false;
        }

        if (this.anynodefeVersion.equals(other.anynodefeVersion) == false) {
            return false;
        }

        if (this.mediaFiles.equals(other.mediaFiles) == false) {
            return false;
        }

        if (this.recordings.equals(other.recordings) == false) {
            return false;
        }

        if (this.httpServerResources.equals(other.httpServerResources) == false) {
            return false;
        }

        if (this.otherFiles.equals(other.otherFiles) == false) {
            return false;
        }

        if (this.callHistoryPath.equals(other.callHistoryPath) == false) {
            return false;
        }

        if (this.eventLogPath.equals(other.eventLogPath) == false) {
            return false;
        }

        return true;
    }

    /**
     * Goes through store, so absent optionals and empty tables do not appear in the text.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    private final PbOptional<String> anynodeVersion;

    private final PbOptional<String> anynodemonVersion;

    private final PbOptional<String> anynodefeVersion;

    private final UploadedFileMappingTable mediaFiles;

    private final UploadedFileMappingTable recordings;

    private final UploadedFileMappingTable httpServerResources;

    private final UploadedFileMappingTable otherFiles;

    private final PbOptional<String> callHistoryPath;

    private final PbOptional<String> eventLogPath;

    /**
     * Lazily filled cache for hashCode, where zero means not yet computed.
     */
    private int hash;

    /**
     * The optionals are taken as they are. Each table is built here from its builder, so the
     * instance reflects the builder's table contents at the moment build is called.
     */
    private ConfigurationBackupUploadInfo(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.anynodeVersion = builder.anynodeVersion;
        this.anynodemonVersion = builder.anynodemonVersion;
        this.anynodefeVersion = builder.anynodefeVersion;
        this.mediaFiles = builder.mediaFiles.build();
        this.recordings = builder.recordings.build();
        this.otherFiles = builder.otherFiles.build();
        this.httpServerResources = builder.httpServerResources.build();
        this.callHistoryPath = builder.callHistoryPath;
        this.eventLogPath = builder.eventLogPath;
    }

    /**
     * Mutable builder whose setters return the builder for chaining and reject null arguments
     * through PbArguments.checkNotNull. The table fields hold UploadedFileMappingTable.Builder
     * objects. The getters hand these out and the setters take them by reference, so later changes
     * made through them show up in the next build.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the check in the private constructor.
         */
        public static Builder copyOf(final ConfigurationBackupUploadInfo source) {
            return new Builder(source);
        }

        /**
         * Reads each known address from the store and ignores any other address. Each missing
         * address leaves the builder default: an empty optional or a new empty table builder.
         * Example: a store holding only a nested "recordingFiles" store yields a builder whose
         * recordings are restored from that store and whose other fields are all empty.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<String> anynodeVersion = store.getValue(Values.ANYNODE_VERSION.getAddress());
            if (anynodeVersion.isPresent()) {
                builder.setAnynodeVersion(anynodeVersion);
            }

            final PbOptional<String> anynodemonVersion = store.getValue(Values.ANYNODEMON_VERSION.getAddress());
            if (anynodemonVersion.isPresent()) {
                builder.setAnynodemonVersion(anynodemonVersion);
            }

            final PbOptional<String> anynodefeVersion = store.getValue(Values.ANYNODEFE_VERSION.getAddress());
            if (anynodefeVersion.isPresent()) {
                builder.setAnynodefeVersion(anynodefeVersion);
            }

            final PbOptional<PbStore> mediaFilesStore = store.getStore(Stores.MEDIA_FILES.getAddress());
            if (mediaFilesStore.isPresent()) {
                builder.setMediaFiles(UploadedFileMappingTable.Builder.restore(mediaFilesStore.get()));
            }

            final PbOptional<PbStore> recordingsStore = store.getStore(Stores.RECORDINGS.getAddress());
            if (recordingsStore.isPresent()) {
                builder.setRecordings(UploadedFileMappingTable.Builder.restore(recordingsStore.get()));
            }

            final PbOptional<PbStore> httpServerResourcesStore = store.getStore(Stores.HTTP_SERVER_RESOURCES.getAddress());
            if (httpServerResourcesStore.isPresent()) {
                builder.setHttpServerResources(UploadedFileMappingTable.Builder.restore(httpServerResourcesStore.get()));
            }

            final PbOptional<PbStore> otherFilesStore = store.getStore(Stores.OTHER_FILES.getAddress());
            if (otherFilesStore.isPresent()) {
                // Restores the other files by building the table with
                // UploadedFileMappingTable.restore and then asking it for a builder. The three
                // tables above use UploadedFileMappingTable.Builder.restore directly.
                builder.setOtherFiles(UploadedFileMappingTable.restore(otherFilesStore.get()).newBuilder());
            }

            final PbOptional<String> callHistoryPath = store.getValue(Values.CALL_HISTORY_PATH.getAddress());
            if (callHistoryPath.isPresent()) {
                builder.setCallHistoryPath(callHistoryPath);
            }

            final PbOptional<String> eventLogPath = store.getValue(Values.EVENT_LOG_PATH.getAddress());
            if (eventLogPath.isPresent()) {
                builder.setEventLogPath(eventLogPath);
            }

            return builder;
        }

        /**
         * Empty optionals and new empty table builders serve as the defaults. They make up the
         * default instance and fill in for anything restore does not find.
         */
        private PbOptional<String> anynodeVersion = PbOptional.empty();

        private PbOptional<String> anynodemonVersion = PbOptional.empty();

        private PbOptional<String> anynodefeVersion = PbOptional.empty();

        private UploadedFileMappingTable.Builder mediaFiles = UploadedFileMappingTable.Builder.newInstance();

        private UploadedFileMappingTable.Builder recordings = UploadedFileMappingTable.Builder.newInstance();

        private UploadedFileMappingTable.Builder otherFiles = UploadedFileMappingTable.Builder.newInstance();

        private UploadedFileMappingTable.Builder httpServerResources = UploadedFileMappingTable.Builder.newInstance();

        private PbOptional<String> callHistoryPath = PbOptional.empty();

        private PbOptional<String> eventLogPath = PbOptional.empty();

        /**
         * Used by newInstance; every field keeps its default.
         */
        private Builder() {
        }

        /**
         * Takes the optionals as they are and asks each table for a new builder through
         * newBuilder.
         */
        private Builder(final ConfigurationBackupUploadInfo source) {

            PbArguments.checkNotNull(source, "source");

            this.anynodeVersion = source.anynodeVersion;
            this.anynodemonVersion = source.anynodemonVersion;
            this.anynodefeVersion = source.anynodefeVersion;
            this.mediaFiles = source.mediaFiles.newBuilder();
            this.recordings = source.recordings.newBuilder();
            this.otherFiles = source.otherFiles.newBuilder();
            this.httpServerResources = source.httpServerResources.newBuilder();
            this.callHistoryPath = source.callHistoryPath;
            this.eventLogPath = source.eventLogPath;
        }

        public PbOptional<String> getAnynodeVersion() {
            return anynodeVersion;
        }

        /**
         * An empty optional is accepted and clears the value; only a null optional is rejected.
         */
        public Builder setAnynodeVersion(final PbOptional<String> anynodeVersion) {

            PbArguments.checkNotNull(anynodeVersion, "anynodeVersion");

            this.anynodeVersion = anynodeVersion;
            return this;
        }

        /**
         * Convenience form that wraps the string with PbOptional.of and goes through the optional
         * setter and its null check.
         */
        public Builder setAnynodeVersion(final String anynodeVersion) {
            return setAnynodeVersion(PbOptional.of(anynodeVersion));
        }

        public PbOptional<String> getAnynodemonVersion() {
            return anynodemonVersion;
        }

        public Builder setAnynodemonVersion(final PbOptional<String> anynodemonVersion) {

            PbArguments.checkNotNull(anynodemonVersion, "anynodemonVersion");

            this.anynodemonVersion = anynodemonVersion;
            return this;
        }

        public Builder setAnynodemonVersion(final String anynodemonVersion) {
            return setAnynodemonVersion(PbOptional.of(anynodemonVersion));
        }

        public PbOptional<String> getAnynodefeVersion() {
            return anynodefeVersion;
        }

        public Builder setAnynodefeVersion(final PbOptional<String> anynodefeVersion) {

            PbArguments.checkNotNull(anynodefeVersion, "anynodefeVersion");

            this.anynodefeVersion = anynodefeVersion;
            return this;
        }

        public Builder setAnynodefeVersion(final String anynodefeVersion) {
            return setAnynodefeVersion(PbOptional.of(anynodefeVersion));
        }

        /**
         * Returns the live table builder, so entries added to it go into the next build.
         */
        public UploadedFileMappingTable.Builder getMediaFiles() {
            return mediaFiles;
        }

        /**
         * Appends to whichever media table builder is current; after setMediaFiles, that is the
         * builder passed there.
         */
        public Builder addMediaFile(final UploadedFileMapping file) {

            PbArguments.checkNotNull(file, "file");

            mediaFiles.add(file);
            return this;
        }

        /**
         * Replaces the table builder by reference and drops the entries added before. The caller's
         * builder is kept, so later changes to it show up in the next build.
         */
        public Builder setMediaFiles(final UploadedFileMappingTable.Builder mediaFiles) {

            PbArguments.checkNotNull(mediaFiles, "mediaFiles");

            this.mediaFiles = mediaFiles;
            return this;
        }

        public UploadedFileMappingTable.Builder getRecordings() {
            return recordings;
        }

        /**
         * Same pattern as addMediaFile, applied to the recordings table builder.
         */
        public Builder addRecording(final UploadedFileMapping file) {

            PbArguments.checkNotNull(file, "file");

            recordings.add(file);
            return this;
        }

        /**
         * Same reference semantics as setMediaFiles: earlier recordings are dropped, and the
         * caller's builder stays linked.
         */
        public Builder setRecordings(final UploadedFileMappingTable.Builder recordings) {

            PbArguments.checkNotNull(recordings, "recordings");

            this.recordings = recordings;
            return this;
        }

        public UploadedFileMappingTable.Builder getOtherFiles() {
            return otherFiles;
        }

        public Builder addOtherFile(final UploadedFileMapping file) {

            PbArguments.checkNotNull(file, "file");

            otherFiles.add(file);
            return this;
        }

        /**
         * Same reference semantics as setMediaFiles, applied to the other files table.
         */
        public Builder setOtherFiles(final UploadedFileMappingTable.Builder otherFiles) {

            PbArguments.checkNotNull(otherFiles, "otherFiles");

            this.otherFiles = otherFiles;
            return this;
        }

        public UploadedFileMappingTable.Builder getHttpServerResources() {
            return httpServerResources;
        }

        public Builder setHttpServerResources(final UploadedFileMappingTable.Builder httpServerResources) {

            PbArguments.checkNotNull(httpServerResources, "httpServerResources");

            this.httpServerResources = httpServerResources;
            return this;
        }

        /**
         * Same as addMediaFile, applied to the HTTP server resource table.
         */
        public Builder addHttpServerResources(final UploadedFileMapping fileMapping) {

            PbArguments.checkNotNull(fileMapping, "fileMapping");

            httpServerResources.add(fileMapping);
            return this;
        }

        public PbOptional<String> getCallHistoryPath() {
            return callHistoryPath;
        }

        public Builder setCallHistoryPath(final PbOptional<String> callHistoryPath) {

            PbArguments.checkNotNull(callHistoryPath, "callHistoryPath");

            this.callHistoryPath = callHistoryPath;
            return this;
        }

        /**
         * Wraps the path with PbOptional.of, so a builder set this way stores the path under
         * "callHistoryPath".
         */
        public Builder setCallHistoryPath(final String callHistoryPath) {
            return setCallHistoryPath(PbOptional.of(callHistoryPath));
        }

        public PbOptional<String> getEventLogPath() {
            return eventLogPath;
        }

        public Builder setEventLogPath(final PbOptional<String> eventLogPath) {

            PbArguments.checkNotNull(eventLogPath, "eventLogPath");

            this.eventLogPath = eventLogPath;
            return this;
        }

        public Builder setEventLogPath(final String eventLogPath) {
            return setEventLogPath(PbOptional.of(eventLogPath));
        }

        /**
         * Each call makes a new instance from the builder's current state. The builder can still
         * be changed and built again afterwards.
         */
        public ConfigurationBackupUploadInfo build() {
            return new ConfigurationBackupUploadInfo(this);
        }

        /**
         * Builds first, so a builder stores exactly what the instance it would produce stores.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode and equals both build on every call and compare the instance this builder would
         * produce now. So two builders with the same contents are equal. The result changes as the
         * builder changes, so a builder used as a hash key must not be changed afterwards.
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

            if (obj instanceof Builder == false) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Builds and stores on each call, so the text follows the builder's current contents.
            return build().toString();
        }
    }

    /**
     * Store keys for the plain string values. store writes these address strings and restore reads
     * them, so renaming one makes previously stored data restore without that field.
     */
    private enum Values implements PbStoreField {

        ANYNODE_VERSION("anynode"),

        ANYNODEMON_VERSION("anynodeMonitor"),

        ANYNODEFE_VERSION("anynodeFrontend"),

        CALL_HISTORY_PATH("callHistoryPath"),

        EVENT_LOG_PATH("eventLogPath");

        private final PbStoreAddress address;

        /**
         * Turns the key text into a PbStoreAddress once per constant when the enum is initialized;
         * getAddress then returns that same object.
         */
        private Values(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store keys for the nested stores that hold the four file tables; renaming one has the same
     * effect on stored data as in Values.
     */
    private enum Stores implements PbStoreField {

        MEDIA_FILES("mediaFiles"),

        /**
         * The key written and read for recordings is "recordingFiles", which differs from the
         * constant name.
         */
        RECORDINGS("recordingFiles"),

        HTTP_SERVER_RESOURCES("httpServerResources"),

        OTHER_FILES("otherFiles");

        private final PbStoreAddress address;

        private Stores(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
