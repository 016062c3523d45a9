/*
 * Bundles the four media recorder backend tables (file recorders, recording multiplexers,
 * telephony recorders and SIPREC recorders) into one group typed by their shared
 * MediaRecorderBackend supertype. The group and its Builder hand the four sub-tables to the base
 * class in the same order. The Builder routes a replacement to the sub-table that matches the new
 * object's runtime type. It also keeps references to a backend in conditions and media recorders
 * consistent when that backend is removed or renamed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;

public final class MediaRecorderBackendGroup
		extends
			ConfigStatusObjectTableGroup<MediaRecorderBackend<?, ?>> {

	/**
	 * Sort identifiers of the four backend kinds, listed in the same order as the sub-tables
	 * passed to both constructors.
	 */
	public static PbSortSet SORTS = PbSortSet.of(new PbSort[]{MediaFileRecorder.SORT,
			MediaRecordingMultiplexer.SORT, MediaTelephonyRecorder.SORT,
			SiprecMediaRecorder.SORT});

	MediaRecorderBackendGroup(ConfigStatusObjectTable table) {
		super(table, table.mediaFileRecorders(),
				table.mediaRecordingMultiplexers(),
				table.mediaTelephonyRecorders(),
				table.siprecMediaRecorders());
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		// The group has no status items of its own, so callers always get the empty table.
		return CsStatusItemNameAndTypeTable.getEmptyInstance();
	}

	public static final class Builder
			extends
				ConfigStatusObjectTableGroup.Builder<MediaRecorderBackend<?, ?>> {
		Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder, tableBuilder.mediaFileRecorders(),
					tableBuilder.mediaRecordingMultiplexers(),
					tableBuilder.mediaTelephonyRecorders(),
					tableBuilder.siprecMediaRecorders());
		}

		@Override
		public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(
				CsObjectRecordName oldName,
				MediaRecorderBackend<?, ?> newObject,
				boolean replaceReferences) {
			PbArguments.checkNotNull(newObject, "newObject");
			// Dispatch is by runtime type; each cast is guarded by its instanceof check, and the
			// optional result is whatever the matching sub-table's replace returns.
			if (newObject instanceof MediaFileRecorder) {
				return tableBuilder.mediaFileRecorders().replace(oldName,
						(MediaFileRecorder) newObject, replaceReferences);
			}
			if (newObject instanceof MediaRecordingMultiplexer) {
				return tableBuilder.mediaRecordingMultiplexers().replace(
						oldName, (MediaRecordingMultiplexer) newObject,
						replaceReferences);
			}
			if (newObject instanceof MediaTelephonyRecorder) {
				return tableBuilder.mediaTelephonyRecorders().replace(oldName,
						(MediaTelephonyRecorder) newObject,
						replaceReferences);
			}
			if (newObject instanceof SiprecMediaRecorder) {
				return tableBuilder.siprecMediaRecorders().replace(oldName,
						(SiprecMediaRecorder) newObject,
						replaceReferences);
			}
			// Reached only when newObject is a MediaRecorderBackend of none of the four kinds
			// checked above.
			throw new PbUnreachableCodeError();
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Clears the name from operands A and B of both plain and hysteresis ruleset rules,
			// then from every media recorder's backend name, which removeBackendName sets to an
			// empty optional.
			tableBuilder.conditions()
					.removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions()
					.removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.mediaRecorders().removeBackendName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName,
				CsObjectRecordName newName) {
			// Both names are wrapped as present optionals because the per-table replace methods
			// take optionals; replaceBackendName on media recorders does nothing when the two are
			// equal.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions()
					.replaceRulesetRulesOperandAObjectName(optOldName,
							optNewName);
			tableBuilder.conditions()
					.replaceRulesetRulesOperandBObjectName(optOldName,
							optNewName);
			tableBuilder.conditions()
					.replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
							optNewName);
			tableBuilder.conditions()
					.replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
							optNewName);
			tableBuilder.mediaRecorders().replaceBackendName(optOldName,
					optNewName);
		}
	}
}
