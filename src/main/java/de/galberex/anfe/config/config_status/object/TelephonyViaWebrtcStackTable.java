/*
 * Holds the telephony-via-WebRTC stack records of a config status object table and answers which
 * other records depend on them. The table finds telephony stacks whose backend stack name matches
 * a record. It also walks the reference graph from a record into its WebRTC server stack and then
 * its media negotiation stack, sharing one visited-name set so each record is visited once. The
 * nested Builder creates records, optionally creating the stacks they point to through the shared
 * table builder. It also rewrites name references in this and other sorts when a record is renamed
 * or removed, and build turns it into the table.
 */
package de.galberex.anfe.config.config_status.object;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcOptions;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStackAnynodefeMetaData;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class TelephonyViaWebrtcStackTable extends ConfigStatusSortObjectTable<TelephonyViaWebrtcStack> {

	@Override
	public PbSort getSort() {
		return SORT;
	}

	public static final PbSort SORT = TelephonyViaWebrtcStack.SORT;

	private TelephonyViaWebrtcStackTable(final ConfigStatusObjectTable table, final Builder builder) {
		super(table, builder);
	}

	/**
	 * Appends to the given builder every telephony stack in the owning table whose optional
	 * backend stack name is present and equal to this record's name. Stacks with no backend name
	 * are skipped. The scan covers all telephony stacks each call.
	 */
	public void addByBackendStackNameReferencingTelephonyStacks(final TelephonyViaWebrtcStack object,
			final ConfigStatusObjectTable.Builder builder) {

		checkNotNull(object, "object");
		checkNotNull(builder, "builder");

		for (final TelephonyStack referencingObject : table.telephonyStacks()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
					.getBackendStackName();

			if (name.isPresent() && object.getName()
					.equals(name.get())) {
				builder.telephonyStacks()
						.add(referencingObject);
			}
		}
	}

	/**
	 * Collects the same matches into a fresh table builder and builds it, so callers get a table
	 * holding only the telephony stacks that use this record as backend.
	 */
	public ConfigStatusObjectTable getByBackendStackNameReferencingTelephonyStacks(final TelephonyViaWebrtcStack object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByBackendStackNameReferencingTelephonyStacks(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(final TelephonyViaWebrtcStack object,
			final ConfigStatusObjectTable.Builder builder) {

		// Keeps the references found by the base class; the telephony-stack matches below are
		// added on top of them.
		super.addReferencingObjects(object, builder);

		addByBackendStackNameReferencingTelephonyStacks(object, builder);
	}

	@Override
	public void traverse(final TelephonyViaWebrtcStack object,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {

		checkNotNull(object, "object");
		checkNotNull(parent, "parent");
		checkNotNull(visitedObjects, "visitedObjects");
		checkNotNull(visitor, "visitor");

		// The set is keyed by record name and shared by every table taking part in one walk.
		// Checking and adding before descending stops cycles and repeated visits when two records
		// point to the same stack.
		if (!visitedObjects.contains(object.getName())) {

			visitedObjects.add(object.getName());
			// The record is reported before its dependencies, with parent being the record it was
			// reached from.
			visitor.visit(parent, object);

			{
				// Looks up the referenced WebRTC server stack by the name in this record's config.
				// If no such record exists, that branch is not walked.
				final PbOptional<WebrtcServerStack> webrtcServerStack = table.webrtcServerStacks()
						.get(object.getConfig()
								.getWebrtcServerStackName());

				if (webrtcServerStack.isPresent()) {
					table.webrtcServerStacks()
							.traverse(webrtcServerStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}

			{
				// Same pattern for the media negotiation stack. It runs after the WebRTC server
				// branch, so the visitor sees server-stack descendants first.
				final PbOptional<MediaNegotiationViaSdpStack> mediaNegotiation = table
						.mediaNegotiationViaSdpStacks()
						.get(object.getConfig()
								.getMediaNegotiationStackName());

				if (mediaNegotiation.isPresent()) {
					table.mediaNegotiationViaSdpStacks()
							.traverse(mediaNegotiation.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}

		}

	}

	@Override
	Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
		// Returns a builder seeded from this table's records and attached to the given table
		// builder, so the copy can be edited.
		return Builder.copyOf(tableBuilder, this);
	}

	/**
	 * tableBuilder, inherited, is the shared builder for all sorts. It is used here to create or
	 * look up dependent stacks and to patch references held by other sorts.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<TelephonyViaWebrtcStack> {

		static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder, final TelephonyViaWebrtcStackTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final TelephonyViaWebrtcStackTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		@Override
		public TelephonyViaWebrtcStack createGraph(final ObjectGraphOptions options) {
			checkNotNull(options, "options");
			// Both names are passed as default, so a new WebRTC server stack and a new media
			// negotiation stack are created along with the record.
			return createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault());
		}

		/**
		 * A default name means "create a new dependency". A non-default WebRTC server name is
		 * looked up, and a new stack is created only if none exists; the name actually stored is
		 * that of the resolved stack. For example, an unknown name yields a fresh stack whose
		 * generated name is stored instead. A non-default media negotiation name is stored as
		 * given, without lookup.
		 */
		public TelephonyViaWebrtcStack createGraph(final ObjectGraphOptions options,
				final PbDefaultable<PbOptional<CsObjectRecordName>> webrtcServerStackName,
				final PbDefaultable<PbOptional<CsObjectRecordName>> mediaNegotiationStackName) {

			checkNotNull(options, "options");

			final TelephonyViaWebrtcOptions.Builder configBuilder = TelephonyViaWebrtcOptions.Builder.newInstance();

			// The resolved server stack is kept because the media negotiation branch reads its
			// backend name.
			final WebrtcServerStack webrtcServerStack;
			if (webrtcServerStackName.isDefault()) {
				webrtcServerStack = tableBuilder.webrtcServerStacks()
						.createGraph(options);
				configBuilder.setWebrtcServerStackName(webrtcServerStack.getName());
			} else {
				final PbOptional<WebrtcServerStack> existingWebrtcServerStack = tableBuilder.webrtcServerStacks()
						.get(webrtcServerStackName.get());
				// only create a new stack when the named one does not exist
				webrtcServerStack = existingWebrtcServerStack.isPresent() ? existingWebrtcServerStack.get()
						: tableBuilder.webrtcServerStacks()
								.createGraph(options);
				configBuilder.setWebrtcServerStackName(webrtcServerStack.getName());
			}

			// A new media negotiation stack takes its network controller and network security
			// profile names from the websocket stack that backs the WebRTC server stack, if one
			// with that backend name exists. Otherwise both stay empty, and all other options keep
			// their defaults.
			if (mediaNegotiationStackName.isDefault()) {

				PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
				PbOptional<CsObjectRecordName> networkSecurityProfileName = PbOptional.empty();

				final PbOptional<WebsocketStack> websocketStack = tableBuilder.websocketStacks()
						.get(webrtcServerStack.getConfig()
								.getBackendName());
				if (websocketStack.isPresent()) {
					networkControllerName = websocketStack.get()
							.getConfig()
							.getNetworkControllerName();
					networkSecurityProfileName = websocketStack.get()
							.getConfig()
							.getNetworkSecurityProfileName();
				}

				final MediaNegotiationViaSdpStack mediaNegotiationStack = tableBuilder.mediaNegotiationViaSdpStacks()
						.createGraph(options, PbDefaultable.of(networkControllerName), PbDefaultable.getDefault(),
								PbDefaultable.getDefault(), PbDefaultable.getDefault(),
								PbDefaultable.of(networkSecurityProfileName), PbDefaultable.getDefault());
				configBuilder.setMediaNegotiationStackName(mediaNegotiationStack.getName());
			} else {
				configBuilder.setMediaNegotiationStackName(mediaNegotiationStackName.get());
			}

			// The record gets a freshly generated UUID-based name, so repeated calls never
			// collide. Comment, visibility, enabled flag and generated-by metadata come from the
			// options.
			final TelephonyViaWebrtcStack object = TelephonyViaWebrtcStack.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setConfig(configBuilder.build())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(
							TelephonyViaWebrtcStackAnynodefeMetaData.Builder.newInstance()
									.setGeneratedBy(options.getGeneratedBy())
									.build())
					.build();
			// Only this record is added here; any dependencies created above were already added to
			// their own builders.
			add(object);
			return object;
		}

		/**
		 * Sets no config and creates no dependent stacks, so the record's config is whatever the
		 * record builder defaults to.
		 */
		@Override
		public TelephonyViaWebrtcStack createDetached(final String comment, final boolean visible,
				final boolean enabled) {
			checkNotNull(comment, "comment");
			final TelephonyViaWebrtcStack object = TelephonyViaWebrtcStack.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible)
					.setEnabled(enabled)
					.build();
			add(object);
			return object;
		}

		/**
		 * Points every record whose WebRTC server stack name equals oldName at newName; an empty
		 * newName clears the reference. Equal names return at once. Each match is rebuilt with a
		 * new config and swapped in through replace.
		 */
		public void replaceWebrtcStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			checkNotNull(oldName, "oldName");
			checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (TelephonyViaWebrtcStack object : this) {
				if (object.getConfig()
						.getWebrtcServerStackName()
						.equals(oldName)) {
					TelephonyViaWebrtcOptions options = object.getConfig()
							.newBuilder()
							.setWebrtcServerStackName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Used when a WebRTC server stack goes away: every reference to it becomes empty.
		 */
		public void removeWebrtcStackName(final CsObjectRecordName name) {
			replaceWebrtcStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same rewrite as for the WebRTC server name, applied to the media negotiation stack name.
		 */
		public void replaceMediaNegotiationStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			checkNotNull(oldName, "oldName");
			checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (TelephonyViaWebrtcStack object : this) {
				if (object.getConfig()
						.getMediaNegotiationStackName()
						.equals(oldName)) {
					TelephonyViaWebrtcOptions options = object.getConfig()
							.newBuilder()
							.setMediaNegotiationStackName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Empties every reference to the named media negotiation stack.
		 */
		public void removeMediaNegotiationStackName(final CsObjectRecordName name) {
			replaceMediaNegotiationStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * When one of these records is removed, its name is cleared from condition ruleset
		 * operands (A and B, plain and hysteresis) and from telephony stacks that use it as
		 * backend.
		 */
		@Override
		public void removeReferences(final CsObjectRecordName name) {
			tableBuilder.conditions()
					.removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions()
					.removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telephonyStacks()
					.removeBackendStackName(name);
		}

		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Both names are wrapped because the replace methods of other sorts compare optional
			// names.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions()
					.replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.telephonyStacks()
					.replaceBackendStackName(optOldName, optNewName);
		}

		@Override
		TelephonyViaWebrtcStackTable build(final ConfigStatusObjectTable table) {
			// Hands this builder's records to the new table, which is tied to the built object
			// table.
			return new TelephonyViaWebrtcStackTable(table, this);
		}
	}
}
