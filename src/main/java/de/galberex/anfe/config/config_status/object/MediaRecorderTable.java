/*
 * Holds the media recorder records of a configuration status object table and finds the records
 * that point at a given recorder: forwarder domains through their media recorder name, and
 * recording multiplexers through the rec stack name of a target. Lookups scan the enclosing table
 * and collect hits into a ConfigStatusObjectTable.Builder, either one passed in or a fresh one
 * built into a standalone table. Traversal walks from a recorder to its single backend. The
 * Builder creates recorders with random UUID names and default options, and rewrites or clears
 * backend names and references elsewhere when records are renamed or removed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorderAnynodefeMetaData;
import de.galberex.anfe.config.media_recorder.MediaRecorderOptions;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.recmux.RecmuxTarget;

import java.util.HashSet;

public final class MediaRecorderTable
		extends
			ConfigStatusSortObjectTable<MediaRecorder> {
	public static final PbSort SORT = MediaRecorder.SORT;

	private MediaRecorderTable(ConfigStatusObjectTable table,
			MediaRecorderTable.Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Scans every forwarder domain of the enclosing table and adds to builder each one whose
	 * optional media recorder name is present and equals this recorder's name; an absent name
	 * never matches.
	 */
	public void addByMediaRecorderNameReferencingTelephonyRouterForwarderDomains(
			MediaRecorder object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (TelephonyRouterForwarderDomain referencingObject : table
				.telephonyRouterForwarderDomains()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
					.getMediaRecorderName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telephonyRouterForwarderDomains().add(referencingObject);
			}
		}
	}

	/**
	 * Collects into a new builder, so the returned table holds only the matching forwarder
	 * domains.
	 */
	public ConfigStatusObjectTable getByMediaRecorderNameReferencingTelephonyRouterForwarderDomains(
			MediaRecorder object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
				.newInstance();
		addByMediaRecorderNameReferencingTelephonyRouterForwarderDomains(object,
				builder);
		return builder.build();
	}

	public void addByRecStackNameReferencingMediaRecordingMultiplexers(
			MediaRecorder object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (MediaRecordingMultiplexer referencingObject : table
				.mediaRecordingMultiplexers()) {
			// Each target's optional rec stack name is compared with this recorder's name, and
			// targets without a rec stack name are skipped.
			for (RecmuxTarget target : referencingObject.getConfig().getTargets()) {
				PbOptional<CsObjectRecordName> name = target.getRecStackName();
				if (name.isPresent() && object.getName().equals(name.get())) {
					builder.mediaRecordingMultiplexers().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Collects into a new builder, so the returned table holds only the matching multiplexers.
	 */
	public ConfigStatusObjectTable getByRecStackNameReferencingMediaRecordingMultiplexers(
			MediaRecorder object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
				.newInstance();
		addByRecStackNameReferencingMediaRecordingMultiplexers(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(MediaRecorder object,
			ConfigStatusObjectTable.Builder builder) {
		// Base-class references are collected first, then both reverse lookups add forwarder
		// domains and multiplexers into the same builder.
		super.addReferencingObjects(object, builder);
		addByMediaRecorderNameReferencingTelephonyRouterForwarderDomains(object,
				builder);
		addByRecStackNameReferencingMediaRecordingMultiplexers(object, builder);
	}

	@Override
	public void traverse(MediaRecorder object,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// The visited set is shared across the whole walk, so a recorder reached again by another
		// path is neither revisited nor looped on.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// The walk descends to the backend only when the visitor accepts this recorder.
			if (visitor.visit(parent, object)) {
				// The backend name is looked up in the file recorder, telephony recorder,
				// multiplexer and SIPREC tables in that order. The first table holding it wins,
				// and if none does the walk ends here. The recorder is passed as the backend's
				// parent.
				PbOptional<MediaFileRecorder> fileBackendRecorder = table
						.mediaFileRecorders()
						.get(object.getConfig().getBackendName());
				if (fileBackendRecorder.isPresent()) {
					fileBackendRecorder.get().traverse(table,
							PbOptional.of(object), visitedObjects, visitor);
				} else {
					PbOptional<MediaTelephonyRecorder> telephonyBackendRecorder = table
							.mediaTelephonyRecorders()
							.get(object.getConfig().getBackendName());
					if (telephonyBackendRecorder.isPresent()) {
						telephonyBackendRecorder.get().traverse(table,
								PbOptional.of(object), visitedObjects, visitor);
					} else {
						PbOptional<MediaRecordingMultiplexer> mediaRecordingMultiplexer = table
								.mediaRecordingMultiplexers()
								.get(object.getConfig().getBackendName());
						if (mediaRecordingMultiplexer.isPresent()) {
							mediaRecordingMultiplexer.get().traverse(table,
									PbOptional.of(object), visitedObjects, visitor);
						} else {
							PbOptional<SiprecMediaRecorder> siprecMediaRecorder = table
									.siprecMediaRecorders()
									.get(object.getConfig().getBackendName());
							if (siprecMediaRecorder.isPresent()) {
								siprecMediaRecorder.get().traverse(table,
										PbOptional.of(object), visitedObjects,
										visitor);
							}
						}
					}
				}
			}
		}
	}

	@Override
	MediaRecorderTable.Builder newBuilder(
			ConfigStatusObjectTable.Builder tableBuilder) {
		// The new builder starts from this table's records and is attached to the given table
		// builder.
		return MediaRecorderTable.Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder
			extends
				ConfigStatusSortObjectTable.Builder<MediaRecorder> {
		static MediaRecorderTable.Builder newInstance(
				ConfigStatusObjectTable.Builder tableBuilder) {
			return new MediaRecorderTable.Builder(tableBuilder);
		}

		static MediaRecorderTable.Builder copyOf(
				ConfigStatusObjectTable.Builder tableBuilder,
				MediaRecorderTable source) {
			return new MediaRecorderTable.Builder(tableBuilder, source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder,
				MediaRecorderTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return MediaRecorderTable.SORT;
		}

		@Override
		public MediaRecorder createGraph(ObjectGraphOptions options) {
			// Builds a recorder with a fresh UUID name and default options, copying comment,
			// visibility and enabled flag from options, and recording options' generator in the
			// metadata. The recorder is added to this builder before it is returned.
			PbArguments.checkNotNull(options, "options");
			MediaRecorderOptions config = MediaRecorderOptions
					.getDefaultInstance();
			MediaRecorder object = MediaRecorder.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(
							MediaRecorderAnynodefeMetaData.Builder.newInstance()
									.setGeneratedBy(options.getGeneratedBy())
									.build())
					.setConfig(config).build();
			add(object);
			return object;
		}

		@Override
		public MediaRecorder createDetached(String comment, boolean visible,
				boolean enabled) {
			// Works like createGraph but takes plain arguments and sets no generator metadata; the
			// record is still added to this builder.
			PbArguments.checkNotNull(comment, "comment");
			MediaRecorderOptions config = MediaRecorderOptions
					.getDefaultInstance();
			MediaRecorder object = MediaRecorder.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment).setVisible(visible).setEnabled(enabled)
					.setConfig(config).build();
			add(object);
			return object;
		}

		public void replaceBackendName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal names would rewrite records to the same value, so the call returns early; for
			// example, both present as the same name leaves every recorder untouched.
			if (newName.equals(oldName)) {
				return;
			}
			for (MediaRecorder object : this) {
				// A matching recorder is rebuilt with the new backend name in its options and put
				// back through replace rather than edited in place.
				if (object.getConfig().getBackendName().equals(oldName)) {
					MediaRecorderOptions options = object.getConfig()
							.newBuilder().setBackendName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeBackendName(CsObjectRecordName name) {
			// Removing a backend is a rename to an empty optional, so recorders that used it end
			// up with no backend name.
			replaceBackendName(PbOptional.of(name), PbOptional.empty());
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			tableBuilder.conditions()
					.removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions()
					.removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandBObjectName(name);
			// Clears references to this recorder: condition operands, the recorder name in
			// forwarder domains and the rec stack name in multiplexer targets.
			tableBuilder.telephonyRouterForwarderDomains().removeMediaRecorderName(name);
			tableBuilder.mediaRecordingMultiplexers().removeTargeName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName,
				CsObjectRecordName newName) {
			// Names are wrapped as present optionals, and the same rename is applied to condition
			// operands, forwarder domain recorder names and multiplexer target names.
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
			tableBuilder.telephonyRouterForwarderDomains().replaceMediaRecorderName(optOldName, optNewName);
			tableBuilder.mediaRecordingMultiplexers().replaceTargetName(optOldName, optNewName);
		}

		@Override
		MediaRecorderTable build(ConfigStatusObjectTable table) {
			// Produces the table from this builder's current records, bound to the given enclosing
			// table.
			return new MediaRecorderTable(table, this);
		}
	}
}
