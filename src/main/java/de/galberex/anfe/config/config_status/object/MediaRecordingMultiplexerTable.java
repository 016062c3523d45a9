/*
 * Holds the media recording multiplexer records of a config status object table and answers which
 * media recorders name a multiplexer as their backend. Traversal descends from a multiplexer to
 * the file and telephony recorders its targets name. The Builder creates multiplexers and keeps
 * names consistent across tables. Its removeReferences and replaceReferences edit the shared table
 * builder's conditions and media recorders, while replaceTargetName and removeTargeName are driven
 * from the media recorder builder when a recorder is renamed or deleted. Reads go through the
 * owning table, and newBuilder copies this table into a builder tied to a table builder so
 * cross-table edits can be made.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexerAnynodefeMetaData;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexerOptions;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.recmux.RecmuxTarget;
import de.galberex.xzwo.recmux.RecmuxTargetList;

import java.util.HashSet;

public final class MediaRecordingMultiplexerTable
		extends
			ConfigStatusSortObjectTable<MediaRecordingMultiplexer> {
	public static final PbSort SORT = MediaRecordingMultiplexer.SORT;

	/**
	 * Private, so a table is only made by Builder.build, which binds the builder's records to
	 * their owning table.
	 */
	private MediaRecordingMultiplexerTable(ConfigStatusObjectTable table,
			MediaRecordingMultiplexerTable.Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Scans every media recorder of the owning table and writes matches into the caller's builder,
	 * so several lookups can collect into one result.
	 */
	public void addByBackendNameReferencingMediaRecorder(
			MediaRecordingMultiplexer object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (MediaRecorder referencingObject : table.mediaRecorders()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
					.getBackendName();
			// Adds only recorders whose backend is this multiplexer; an empty backend name never
			// matches.
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.mediaRecorders().add(referencingObject);
			}
		}
	}

	/**
	 * Starts from an empty table builder, so the returned table holds only the recorders whose
	 * backend is this multiplexer.
	 */
	public ConfigStatusObjectTable getByBackendNameReferencingMediaRecorder(
			MediaRecordingMultiplexer object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
				.newInstance();
		addByBackendNameReferencingMediaRecorder(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(MediaRecordingMultiplexer object,
			ConfigStatusObjectTable.Builder builder) {
		// Only media recorders can point at a multiplexer here, apart from what the base class
		// adds.
		super.addReferencingObjects(object, builder);
		addByBackendNameReferencingMediaRecorder(object, builder);
	}

	@Override
	public void traverse(MediaRecordingMultiplexer object,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// The name is marked visited before the visit, so a target that leads back to this
		// multiplexer does not recurse.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// A false result from the visitor skips all targets of this multiplexer, yet the name
			// stays marked, so a later path to it is not visited either.
			if (visitor.visit(parent, object)) {
				// Each target's rec stack is looked up as a file recorder first, then as a
				// telephony recorder. Targets naming other sorts, or none, are skipped.
				for (RecmuxTarget target : object.getConfig().getTargets()) {
					// The same visitedObjects set is passed down for every target, so recorders
					// marked under one target are not visited again under a later one.
					PbOptional<MediaFileRecorder> mediaFileRecorder = table
							.mediaFileRecorders()
							.get(target.getRecStackName());
					if (mediaFileRecorder.isPresent()) {
						mediaFileRecorder.get().traverse(table,
								PbOptional.of(object), visitedObjects, visitor);
					} else {
						PbOptional<MediaTelephonyRecorder> mediaTelephonyRecorder = table
								.mediaTelephonyRecorders()
								.get(target.getRecStackName());
						if (mediaTelephonyRecorder.isPresent()) {
							mediaTelephonyRecorder.get().traverse(table,
									PbOptional.of(object), visitedObjects, visitor);
						}
					}
				}
			}
		}
	}

	/**
	 * The copy is tied to tableBuilder, so its removeReferences and replaceReferences act on that
	 * builder's other tables.
	 */
	@Override
	MediaRecordingMultiplexerTable.Builder newBuilder(
			ConfigStatusObjectTable.Builder tableBuilder) {
		return MediaRecordingMultiplexerTable.Builder.copyOf(tableBuilder,
				this);
	}

	public static final class Builder
			extends
				ConfigStatusSortObjectTable.Builder<MediaRecordingMultiplexer> {
		/**
		 * Starts with no records; copyOf below starts with the records of an existing table.
		 */
		static MediaRecordingMultiplexerTable.Builder newInstance(
				ConfigStatusObjectTable.Builder tableBuilder) {
			return new MediaRecordingMultiplexerTable.Builder(tableBuilder);
		}

		static MediaRecordingMultiplexerTable.Builder copyOf(
				ConfigStatusObjectTable.Builder tableBuilder,
				MediaRecordingMultiplexerTable source) {
			return new MediaRecordingMultiplexerTable.Builder(tableBuilder,
					source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder,
				MediaRecordingMultiplexerTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return MediaRecordingMultiplexerTable.SORT;
		}

		/**
		 * Each call makes a multiplexer with default options, a fresh UUID name and the graph
		 * options' comment, flags and generatedBy metadata. The record is added to this builder
		 * before it is returned, so callers must not add it again.
		 */
		@Override
		public MediaRecordingMultiplexer createGraph(ObjectGraphOptions options) {
			PbArguments.checkNotNull(options, "options");
			MediaRecordingMultiplexerOptions config = MediaRecordingMultiplexerOptions
					.getDefaultInstance();
			MediaRecordingMultiplexer object = MediaRecordingMultiplexer.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(
							MediaRecordingMultiplexerAnynodefeMetaData.Builder
									.newInstance()
									.setGeneratedBy(options.getGeneratedBy())
									.build())
					.setConfig(config).build();
			add(object);
			return object;
		}

		/**
		 * Same as createGraph, but without metadata and with explicit comment and flags.
		 */
		@Override
		public MediaRecordingMultiplexer createDetached(String comment,
				boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");
			MediaRecordingMultiplexerOptions options = MediaRecordingMultiplexerOptions
					.getDefaultInstance();
			MediaRecordingMultiplexer object = MediaRecordingMultiplexer.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment).setVisible(visible).setEnabled(enabled)
					.setConfig(options).build();
			add(object);
			return object;
		}

		public void replaceTargetName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Returning at once also keeps an empty-to-empty call from rebuilding anything.
			if (oldName.equals(newName)) {
				return;
			}
			// Multiplexers are replaced while this builder is iterated; this relies on replace
			// keeping the iteration valid.
			for (MediaRecordingMultiplexer object : this) {
				RecmuxTargetList.Builder newTargetsBuilder = RecmuxTargetList.Builder
						.newInstance();
				// Rebuilds the target list with the same order and size, changing only the names
				// that match. For targets [A, B, A] renamed A to C, the result is [C, B, C].
				for (RecmuxTarget target : object.getConfig().getTargets()) {
					// Compares Optionals, so an empty oldName with a present newName fills every
					// target that has no rec stack name.
					if (target.getRecStackName().equals(oldName)) {
						target = target.newBuilder().setRecStackName(newName)
								.build();
					}
					newTargetsBuilder.add(target);
				}
				RecmuxTargetList newTargets = newTargetsBuilder.build();
				// Only multiplexers whose targets actually changed are replaced, so untouched
				// records stay identical.
				if (!newTargets.equals(object.getConfig().getTargets())) {
					MediaRecordingMultiplexerOptions options = object
							.getConfig().newBuilder().setTargets(newTargets)
							.build();
					// Only the config changes and the name stays the same, so replace overwrites
					// the record that was read.
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Removal empties the matching targets' rec stack names and keeps the targets themselves.
		 */
		public void removeTargeName(CsObjectRecordName name) {
			replaceTargetName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Clears operand A and operand B names in both plain and hysteresis rule sets, then the
		 * recorders' backend names.
		 */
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
			// References to a deleted multiplexer are cleared from conditions and from recorder
			// backends; the rec stack names in other multiplexers' targets are left unchanged.
			tableBuilder.mediaRecorders().removeBackendName(name);
		}

		/**
		 * Wrapping both names in present Optionals means only references set to oldName are
		 * renamed, and empty references stay empty. The order matches removeReferences: conditions
		 * first, then recorder backends.
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName,
				CsObjectRecordName newName) {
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

		/**
		 * The built table reads its records from this builder and its references from the given
		 * owning table.
		 */
		@Override
		MediaRecordingMultiplexerTable build(ConfigStatusObjectTable table) {
			return new MediaRecordingMultiplexerTable(table, this);
		}
	}
}
