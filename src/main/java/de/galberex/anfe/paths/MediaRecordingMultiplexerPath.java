/*
 * Models a path to a media recording multiplexer and gives access to its targets by position. A
 * target path resolves the multiplexer first, takes the target entry at its index from the
 * multiplexer's config and looks up the media recorder named by that entry's rec stack name. The
 * index is checked only for being non-negative when the path is built; the upper bound is checked
 * each time the path is resolved, so an index past the end yields empty. Two target paths are
 * equal when their class, parent path and index match.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexerOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a media recording multiplexer object.
 * 
 * @param <RE>
 *            root path element type
 * @param <PE>
 *            parent path element type
 * 
 * @see MediaRecorderPath#backendAsMediaRecordingMultiplexerPath()
 */
public interface MediaRecordingMultiplexerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends ObjectChildPath<RE, BOE, PE, MediaRecordingMultiplexer> {

	/**
	 * Narrows the return type so relocated paths keep the target accessors.
	 */
	@Override
	MediaRecordingMultiplexerPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	/**
	 * Returns the media recorder path for the target with the given index.
	 */
	SubMediaRecorderPath<RE, BOE, MediaRecordingMultiplexer> targetPath(int index);

	/**
	 * Returns the number of targets.
	 */
	int targetsCount(ConfigStatusConfiguration configuration);

	final class TargetPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubMediaRecorderPathImpl<RE, BOE, MediaRecordingMultiplexer> {

		/**
		 * Base qualifier for targets; getQualification appends the index to it.
		 */
		public static final String QUALIFIER = MediaRecordingMultiplexerOptions.Stores.TARGETS.getAddress().toString();

		/**
		 * Position in the multiplexer's target list, fixed for the life of the path.
		 */
		private final int index;

		TargetPathImpl(MediaRecordingMultiplexerPath<RE, BOE, ?> parentPath, int index) {
			super(parentPath);
			// Only the lower bound can be checked here, since the list size depends on a
			// configuration the path does not hold.
			PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
			this.index = index;
		}

		@Override
		public MediaRecordingMultiplexerPath<RE, BOE, ?> getParentPath() {
			@SuppressWarnings("unchecked")
			final
			MediaRecordingMultiplexerPath<RE, BOE, ?> parentPath = (MediaRecordingMultiplexerPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<MediaRecorder> getElement(ConfigStatusConfiguration configuration) {
			final PbOptional<MediaRecordingMultiplexer> parentObject = getParentPath().getElement(configuration);
			// The size check comes before get so an out-of-range index returns empty. For example,
			// with two targets, index 2 fails the check while index 1 reads the second entry.
			if (parentObject.isPresent() && this.index < parentObject.get().getConfig().getTargets().size()) {
				// Targets are looked up in the parent's object table, like every other sub path.
				return getObjectTable(configuration).mediaRecorders().get(parentObject.get().getConfig().getTargets().get(this.index).getRecStackName());
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			final PbOptional<MediaRecordingMultiplexer> parentObject = getParentPath().getElement(configuration);
			// The same bound test as in getElement, written the other way round; both methods must
			// agree on which indexes resolve.
			if (parentObject.isPresent() && parentObject.get().getConfig().getTargets().size() > this.index) {
				return parentObject.get().getConfig().getTargets().get(this.index).getRecStackName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public String getQualification() {
			// For index 3 this yields the qualifier followed by "(3)", so each target position has
			// its own qualification.
			return QUALIFIER + '(' + this.index + ')';
		}

		@Override
		public TargetPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			final
			MediaRecordingMultiplexerPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			// The index is kept as is; only the parent multiplexer path moves.
			return new TargetPathImpl<>(newParentPath, this.index);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Mixing in the class keeps the hash in line with equals, which treats different
			// classes as unequal.
			result = prime * result + this.getClass().hashCode();
			result = prime * result + this.parentPath.hashCode();
			result = prime * result + index;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj == null) {
				return false;
			} else if (getClass() != obj.getClass()) {
				return false;
			}
			final TargetPathImpl<?, ?> other = (TargetPathImpl<?, ?>) obj;
			// Equality relies on the parent path's own equals, so two targets match only if they
			// hang off equal multiplexer paths.
			if (!this.parentPath.equals(other.parentPath)) {
				return false;
			} else if (index != other.index) {
				return false;
			} else {
				return true;
			}
		}
	}
}
