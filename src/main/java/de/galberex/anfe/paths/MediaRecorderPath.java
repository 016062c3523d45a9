/*
 * Models a path to a media recorder, plus four path classes that point at that recorder's backend,
 * each typed as one kind of backend object. A backend path finds its name by resolving its parent
 * recorder path against a configuration and reading the backend name from that recorder's config.
 * It then looks that name up in the table for its own kind in the object table. Relocating a
 * backend path relocates the parent and wraps the result, so the backend always follows whichever
 * recorder the new parent resolves to. All four classes share one qualifier, so only the class
 * tells the kinds apart.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorderOptions;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a media recorder object.
 * 
 * @param <RE>
 *            root path element type
 * @param <PE>
 *            parent path element type
 * 
 * @see MediaRecordersChildPath
 */
public interface MediaRecorderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, MediaRecorder> {

	/**
	 * Narrows the return type so a relocated path still offers the backend accessors below.
	 */
	@Override
	MediaRecorderPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	/**
	 * Returns the appropriate object path for the backend of the media recorder if applicable.
	 */
	PbOptional<? extends SubMediaRecorderBackendPath<RE, BOE, MediaRecorder, ?>> backendPath(ConfigStatusConfiguration configuration);

	/**
	 * Returns the sub-object path for the backend of this media recorder as a media file recorder.
	 */
	SubMediaFileRecorderPath<RE, BOE, MediaRecorder> backendAsMediaFileRecorderPath();

	/**
	 * Returns the sub-object path for the backend of this media recorder as a media telephony recorder.
	 */
	SubMediaTelephonyRecorderPath<RE, BOE, MediaRecorder> backendAsMediaTelephonyRecorderPath();

	/**
	 * Returns the sub-object path for the backend of this media recorder as a SIPREC media recorder.
	 */
	SubSiprecMediaRecorderPath<RE, BOE, MediaRecorder> backendAsSiprecMediaRecorderPath();

	/**
	 * Returns the sub-object path for the backend of this media recorder as a media recording multiplexer.
	 */
	SubMediaRecordingMultiplexerPath<RE, BOE, MediaRecorder> backendAsMediaRecordingMultiplexerPath();

	/**
	 * Backend path that treats the recorder's backend as a SIPREC media recorder. The constructor
	 * is package-private, so instances are built inside this package.
	 */
	final class BackendSiprecMediaRecorderPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubSiprecMediaRecorderPathImpl<RE, BOE, MediaRecorder> {

		/**
		 * String form of the backend-name option's address. The other three backend classes
		 * compute the identical value, so the qualifier alone does not identify which backend kind
		 * a path expects.
		 */
		public static final String QUALIFIER = MediaRecorderOptions.Values.BACKEND_NAME.getAddress().toString();

		/**
		 * Only a MediaRecorderPath is accepted here, and getParentPath depends on that to justify
		 * its cast.
		 */
		BackendSiprecMediaRecorderPathField(MediaRecorderPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaRecorderPath<RE, BOE, ?> getParentPath() {
			// The generic cast is not checked at runtime. It holds because the constructor is the
			// only way to set the parent and takes a MediaRecorderPath.
			@SuppressWarnings({"unchecked", "squid:S1905"})
			final
			MediaRecorderPath<RE, BOE, ?> parentPath = (MediaRecorderPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<SiprecMediaRecorder> getElement(ConfigStatusConfiguration configuration) {
			// Only the choice of the SIPREC table decides the kind. For a recorder whose backend
			// name is "b1", this looks up "b1" among the SIPREC media recorders whatever kind "b1"
			// actually is. If getName is empty, the lookup receives that empty optional.
			return getObjectTable(configuration).siprecMediaRecorders().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			// The name is not stored in the path; it is read from the current configuration on
			// every call, so it tracks edits to the recorder's backend name.
			final PbOptional<MediaRecorder> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendName();
			} else {
				// If the parent recorder does not resolve in this configuration, there is no
				// backend name to report.
				return PbOptional.empty();
			}
		}

		@Override
		public BackendSiprecMediaRecorderPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			final
			MediaRecorderPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new BackendSiprecMediaRecorderPathField<>(newParentPath);
		}
	}

	/**
	 * Backend path for the media file recorder kind; it works like the SIPREC variant above but
	 * consults the media file recorder table.
	 */
	final class BackendMediaFileRecorderPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubMediaFileRecorderPathImpl<RE, BOE, MediaRecorder> {

		public static final String QUALIFIER = MediaRecorderOptions.Values.BACKEND_NAME.getAddress().toString();

		BackendMediaFileRecorderPathField(MediaRecorderPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaRecorderPath<RE, BOE, ?> getParentPath() {
			@SuppressWarnings({"unchecked", "squid:S1905"})
			final
			MediaRecorderPath<RE, BOE, ?> parentPath = (MediaRecorderPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<MediaFileRecorder> getElement(ConfigStatusConfiguration configuration) {
			// The name comes from the parent recorder's backend name, so resolution fails
			// empty-handed before this table is reached whenever the recorder is missing.
			return getObjectTable(configuration).mediaFileRecorders().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			final PbOptional<MediaRecorder> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendMediaFileRecorderPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			// Rebuilds the path on the relocated recorder; nothing else is carried over.
			final
			MediaRecorderPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new BackendMediaFileRecorderPathField<>(newParentPath);
		}
	}

	/**
	 * Backend path for the media telephony recorder kind; it follows the same resolution steps as
	 * the other backend classes and differs only in the table it consults.
	 */
	final class BackendMediaTelephonyRecorderPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubMediaTelephonyRecorderPathImpl<RE, BOE, MediaRecorder> {

		public static final String QUALIFIER = MediaRecorderOptions.Values.BACKEND_NAME.getAddress().toString();

		BackendMediaTelephonyRecorderPathField(MediaRecorderPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaRecorderPath<RE, BOE, ?> getParentPath() {
			@SuppressWarnings({"unchecked", "squid:S1905"})
			final
			MediaRecorderPath<RE, BOE, ?> parentPath = (MediaRecorderPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<MediaTelephonyRecorder> getElement(ConfigStatusConfiguration configuration) {
			// The telephony recorder table is the only part of this lookup that differs from the
			// sibling classes.
			return getObjectTable(configuration).mediaTelephonyRecorders().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			final PbOptional<MediaRecorder> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendMediaTelephonyRecorderPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			// Relocation goes through the parent so the backend follows the new recorder.
			final
			MediaRecorderPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new BackendMediaTelephonyRecorderPathField<>(newParentPath);
		}
	}

	/**
	 * Backend path for the media recording multiplexer kind. From the resolved multiplexer, target
	 * paths lead back to media recorders.
	 */
	final class BackendMediaRecordingMultiplexerPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubMediaRecordingMultiplexerPathImpl<RE, BOE, MediaRecorder> {

		public static final String QUALIFIER = MediaRecorderOptions.Values.BACKEND_NAME.getAddress().toString();

		BackendMediaRecordingMultiplexerPathField(MediaRecorderPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaRecorderPath<RE, BOE, ?> getParentPath() {
			@SuppressWarnings({"unchecked", "squid:S1905"})
			final
			MediaRecorderPath<RE, BOE, ?> parentPath = (MediaRecorderPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<MediaRecordingMultiplexer> getElement(ConfigStatusConfiguration configuration) {
			// The multiplexer is taken from the multiplexer table under the recorder's backend
			// name.
			return getObjectTable(configuration).mediaRecordingMultiplexers().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			final PbOptional<MediaRecorder> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendMediaRecordingMultiplexerPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			// The new parent is a relocated MediaRecorderPath, which keeps the parent cast in
			// getParentPath valid.
			final
			MediaRecorderPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new BackendMediaRecordingMultiplexerPathField<>(newParentPath);
		}
	}
}
