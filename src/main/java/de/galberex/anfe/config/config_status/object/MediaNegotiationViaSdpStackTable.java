/*
 * Keeps the media-negotiation-via-SDP stack records of a shared configuration object table and
 * links them to the other sorts in both directions. The table side reads sibling sorts through the
 * inherited `table` field. It can collect the SIP user agent, UCMA and WebRTC telephony stacks
 * that name a given stack, and it walks depth-first through the network objects a stack names. The
 * nested Builder writes through `tableBuilder`. It creates stacks, rewrites or clears
 * network-option names when referenced objects are renamed or dropped, and passes a stack's own
 * rename or removal on to conditions and the three referencing stack sorts. A table comes only
 * from Builder.build, and a builder only from newBuilder, newInstance or copyOf.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStackAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MediaNegotiationViaSdpStackTable extends ConfigStatusSortObjectTable<MediaNegotiationViaSdpStack> {

	/**
	 * Reuses the record type's sort, so the table, its builder and the records they hold all
	 * report the same sort value.
	 */
	public static final PbSort SORT = MediaNegotiationViaSdpStack.SORT;

	/**
	 * Private, so instances come only from Builder.build, which passes the finished parent table
	 * and this builder's contents to the superclass.
	 */
	private MediaNegotiationViaSdpStackTable(ConfigStatusObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Scans every SIP user agent stack in the shared table and keeps those whose optional media
	 * negotiation stack name equals this object's name. Stacks with an empty name never match.
	 * Matches are appended to the caller's builder rather than returned, so several add calls can
	 * gather into one result, as addReferencingObjects does. Cost grows linearly with the number
	 * of SIP user agent stacks.
	 */
	public void addByMediaMediaNegotiationViaSdpStackNameReferencingSipUserAgentStacks(
			MediaNegotiationViaSdpStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (final SipUserAgentStack referencingObject : this.table.sipUserAgentStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMediaMediaNegotiationViaSdpStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.sipUserAgentStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Runs the add variant against a fresh table builder, so the result holds only the SIP user
	 * agent stacks that reference this object.
	 */
	public ConfigStatusObjectTable getByMediaMediaNegotiationViaSdpStackNameReferencingSipUserAgentStacks(
			MediaNegotiationViaSdpStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByMediaMediaNegotiationViaSdpStackNameReferencingSipUserAgentStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same linear scan as the SIP variant, over the UCMA telephony stacks. An empty stack name is
	 * never treated as a match.
	 */
	public void addByMediaNegotiationViaSdpStackNameReferencingTelephonyViaUcmaStacks(MediaNegotiationViaSdpStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (final TelephonyViaUcmaStack referencingObject : this.table.telephonyViaUcmaStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMediaNegotiationViaSdpStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telephonyViaUcmaStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Fresh-builder wrapper, so the returned table contains only the matching UCMA stacks.
	 */
	public ConfigStatusObjectTable getByMediaNegotiationViaSdpStackNameReferencingTelephonyViaUcmaStacks(
			MediaNegotiationViaSdpStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByMediaNegotiationViaSdpStackNameReferencingTelephonyViaUcmaStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same scan over the WebRTC telephony stacks. Their reference field is read through
	 * getMediaNegotiationStackName, a getter named differently from the other two sorts.
	 */
	public void addByMediaNegotiationStackNameReferencingTelephonyViaWebrtcStack(MediaNegotiationViaSdpStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (final TelephonyViaWebrtcStack referencingObject : this.table.telephonyViaWebrtcStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMediaNegotiationStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telephonyViaWebrtcStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Fresh-builder wrapper returning only the WebRTC stacks that name this object.
	 */
	public ConfigStatusObjectTable getByMediaNegotiationStackNameReferencingTelephonyViaWebrtcStack(
			MediaNegotiationViaSdpStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByMediaNegotiationStackNameReferencingTelephonyViaWebrtcStack(object, builder);
		return builder.build();
	}

	/**
	 * The superclass contributions are added first, then the three sorts whose config can name a
	 * stack of this sort. All of them go into the same caller-owned builder.
	 */
	@Override
	public void addReferencingObjects(MediaNegotiationViaSdpStack object,
			ConfigStatusObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		addByMediaMediaNegotiationViaSdpStackNameReferencingSipUserAgentStacks(object, builder);
		addByMediaNegotiationViaSdpStackNameReferencingTelephonyViaUcmaStacks(object, builder);
		addByMediaNegotiationStackNameReferencingTelephonyViaWebrtcStack(object, builder);
	}

	/**
	 * Depth-first, pre-order walk. The object itself is handed to the visitor first, then each
	 * network object named in its network options is traversed with this object as parent. The
	 * shared visitedObjects set is keyed by record name, so an object reachable along several
	 * paths, or through a cycle, is visited once per walk.
	 */
	@Override
	public void traverse(MediaNegotiationViaSdpStack object,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// An already-seen name ends this branch at once; the visitor is not called again for it.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		// The name is marked before the visitor runs, so an object whose visit returns false still
		// counts as visited and will not be offered again later in the same walk.
		visitedObjects.add(object.getName());
		// A false result stops descent below this object only; the caller's loop over its own
		// other references carries on.
		if (!visitor.visit(parent, object)) {
			return;
		}

		{
			// Each block looks up one referenced name in the matching sibling table. When the
			// lookup yields nothing (no name set, or no such record), that reference is skipped
			// quietly instead of failing, and the next block still runs.
			PbOptional<NetworkController> referencedObject =
					this.table.networkControllers().get(object.getConfig().getNetworkOptions().getNetworkControllerName());
			if (referencedObject.isPresent()) {
				this.table.networkControllers().traverse(
						referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
			}
		}
		{
			PbOptional<QosProfile> referencedObject =
					this.table.qosProfiles().get(object.getConfig().getNetworkOptions().getQosProfileName());
			if (referencedObject.isPresent()) {
				this.table.qosProfiles().traverse(
						referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
			}
		}
		{
			PbOptional<NetworkMapping> referencedObject =
					this.table.networkMappings().get(object.getConfig().getNetworkOptions().getNetworkMappingName());
			if (referencedObject.isPresent()) {
				this.table.networkMappings().traverse(
						referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
			}
		}
		{
			PbOptional<NetworkPeerWhitelist> referencedObject =
					this.table.networkPeerWhitelists().get(object.getConfig().getNetworkOptions().getNetworkPeerWhitelistName());
			if (referencedObject.isPresent()) {
				this.table.networkPeerWhitelists().traverse(
						referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
			}
		}
		{
			// The security profile is reached through the DTLS-specific name field, so only that
			// profile role is followed.
			PbOptional<NetworkSecurityProfile> referencedObject =
					this.table.networkSecurityProfiles().get(object.getConfig().getNetworkOptions().getDtlsNetworkSecurityProfileName());
			if (referencedObject.isPresent()) {
				this.table.networkSecurityProfiles().traverse(
						referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
			}
		}
		{
			// ICE options are themselves optional. The static mapping is reachable only when they
			// exist, so two presence checks guard this branch.
			PbOptional<IceOptions> iceOptions = object.getConfig().getNetworkOptions().getIceOptions();
			if (iceOptions.isPresent()) {
				PbOptional<NetworkStaticMapping> referencedObject =
						this.table.networkStaticMappings().get(iceOptions.get().getNetworkStaticMappingName());
				if (referencedObject.isPresent()) {
					this.table.networkStaticMappings().traverse(
							referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	/**
	 * Starts a builder preloaded with this table's records and bound to the given table builder,
	 * so that edits can reach sibling sorts.
	 */
	@Override
	Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends ConfigStatusSortObjectTable.Builder<MediaNegotiationViaSdpStack> {

		static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		/**
		 * Copies the records of an existing table into a builder that is attached to the given
		 * parent table builder.
		 */
		static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, MediaNegotiationViaSdpStackTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, MediaNegotiationViaSdpStackTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		@Override
		public MediaNegotiationViaSdpStack createGraph(ObjectGraphOptions options) {
			return createGraph(options,
					PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault(),
					PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault());
		}

		/**
		 * Each name argument has three states. A default value means the code chooses; an explicit
		 * empty optional sets an empty name; an explicit present optional sets that name. For the
		 * network controller, the default creates a new controller through the shared table
		 * builder and uses its name. For every other field, the default leaves the field unset.
		 * Example: passing an explicit empty optional for the controller yields a stack with no
		 * controller and creates no controller record.
		 */
		public MediaNegotiationViaSdpStack createGraph(ObjectGraphOptions options,
				PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,
				PbDefaultable<PbOptional<CsObjectRecordName>> qosProfileName,
				PbDefaultable<PbOptional<CsObjectRecordName>> networkMappingName,
				PbDefaultable<PbOptional<CsObjectRecordName>> networkPeerWhitelistName,
				PbDefaultable<PbOptional<CsObjectRecordName>> dtlsNetworkSecurityProfile,
				PbDefaultable<PbOptional<CsObjectRecordName>> iceNetworkStaticMappingName) {
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(networkControllerName, "networkControllerName");
			PbArguments.checkNotNull(qosProfileName, "qosProfileName");
			PbArguments.checkNotNull(networkMappingName, "networkMappingName");
			PbArguments.checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");
			PbArguments.checkNotNull(dtlsNetworkSecurityProfile, "dtlsNetworkSecurityProfile");
			PbArguments.checkNotNull(iceNetworkStaticMappingName, "iceNetworkStaticMappingName");

			MediaNegotiationNetworkOptions.Builder networkOptionsBuilder = MediaNegotiationNetworkOptions.Builder.newInstance();
			// Only the network controller gets an auto-created dependency. That call also
			// registers the new controller in its own sort table through tableBuilder.
			if (networkControllerName.isDefault()) {
				NetworkController networkController = this.tableBuilder.networkControllers().createGraph(options);
				networkOptionsBuilder.setNetworkControllerName(networkController.getName());
			} else {
				networkOptionsBuilder.setNetworkControllerName(networkControllerName.get());
			}
			if (!qosProfileName.isDefault()) {
				networkOptionsBuilder.setQosProfileName(qosProfileName.get());
			}
			if (!networkMappingName.isDefault()) {
				networkOptionsBuilder.setNetworkMappingName(networkMappingName.get());
			}
			if (!networkPeerWhitelistName.isDefault()) {
				networkOptionsBuilder.setNetworkPeerWhitelistName(networkPeerWhitelistName.get());
			}
			if (!dtlsNetworkSecurityProfile.isDefault()) {
				networkOptionsBuilder.setDtlsNetworkSecurityProfileName(dtlsNetworkSecurityProfile.get());
			}
			// An IceOptions value is built whenever this argument is explicit, even when it is an
			// empty optional. In that case the stack carries ICE options whose static mapping name
			// is empty.
			if (!iceNetworkStaticMappingName.isDefault()) {
				IceOptions iceOptions = IceOptions.Builder.newInstance()
						.setNetworkStaticMappingName(iceNetworkStaticMappingName.get())
						.build();
				networkOptionsBuilder.setIceOptions(iceOptions);
			}
			MediaNegotiationViaSdpOptions config = MediaNegotiationViaSdpOptions.Builder.newInstance()
					.setNetworkOptions(networkOptionsBuilder.build())
					.build();

			// A fresh UUID name gives each call a distinct record. The generatedBy metadata copied
			// from the options marks the stack as created by this graph-building path.
			MediaNegotiationViaSdpStack object = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(MediaNegotiationViaSdpStackAnynodefeMetaData.Builder.newInstance()
							.setGeneratedBy(options.getGeneratedBy())
							.build())
					.setConfig(config)
					.build();

			// Registers the stack in this builder before returning it, so later replace or
			// traverse calls on the built table can see it.
			add(object);
			return object;
		}

		@Override
		public MediaNegotiationViaSdpStack createDetached(String comment, boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");

			MediaNegotiationViaSdpStack object = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible)
					.setEnabled(enabled)
					.build();
			add(object);
			return object;
		}

		/**
		 * Rewrites the network controller name in every stack whose current optional value equals
		 * oldName. Because the records are rebuilt through newBuilder, the network options, the
		 * SDP options and the stack are rebuilt level by level and then swapped in by name with
		 * replace. Equal old and new values return at once. An empty oldName matches stacks with
		 * no controller set, so replace(empty, of(X)) assigns X to all of them.
		 */
		public void replaceNetworkOptionsNetworkControllerName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (MediaNegotiationViaSdpStack object : this) {
				if (object.getConfig().getNetworkOptions().getNetworkControllerName().equals(oldName)) {
					MediaNegotiationNetworkOptions networkOptions = object.getConfig().getNetworkOptions().newBuilder()
							.setNetworkControllerName(newName)
							.build();
					MediaNegotiationViaSdpOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the reference by replacing it with an empty name. The stacks themselves stay in
		 * the table; only the field is emptied.
		 */
		public void removeNetworkOptionsNetworkControllerName(CsObjectRecordName name) {
			replaceNetworkOptionsNetworkControllerName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Same rebuild-and-replace pattern as the controller variant, applied to the QoS profile
		 * name. Matching compares the whole optional, so an empty oldName selects stacks with no
		 * QoS profile.
		 */
		public void replaceNetworkOptionsQosProfileName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (MediaNegotiationViaSdpStack object : this) {
				if (object.getConfig().getNetworkOptions().getQosProfileName().equals(oldName)) {
					MediaNegotiationNetworkOptions networkOptions = object.getConfig().getNetworkOptions().newBuilder()
							.setQosProfileName(newName)
							.build();
					MediaNegotiationViaSdpOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Empties the QoS profile name on every stack that pointed at the given name.
		 */
		public void removeNetworkOptionsQosProfileName(CsObjectRecordName name) {
			replaceNetworkOptionsQosProfileName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Same pattern for the network mapping name: matching on the full optional, early return
		 * when the names are equal.
		 */
		public void replaceNetworkOptionsNetworkMappingName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (MediaNegotiationViaSdpStack object : this) {
				if (object.getConfig().getNetworkOptions().getNetworkMappingName().equals(oldName)) {
					MediaNegotiationNetworkOptions networkOptions = object.getConfig().getNetworkOptions().newBuilder()
							.setNetworkMappingName(newName)
							.build();
					MediaNegotiationViaSdpOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Empties the network mapping name wherever it equals the given name.
		 */
		public void removeNetworkOptionsNetworkMappingName(CsObjectRecordName name) {
			replaceNetworkOptionsNetworkMappingName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Same pattern for the peer whitelist name.
		 */
		public void replaceNetworkOptionsNetworkPeerWhitelistName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (MediaNegotiationViaSdpStack object : this) {
				if (object.getConfig().getNetworkOptions().getNetworkPeerWhitelistName().equals(oldName)) {
					MediaNegotiationNetworkOptions networkOptions = object.getConfig().getNetworkOptions().newBuilder()
							.setNetworkPeerWhitelistName(newName)
							.build();
					MediaNegotiationViaSdpOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Empties the peer whitelist name on every matching stack.
		 */
		public void removeNetworkOptionsNetworkPeerWhitelistName(CsObjectRecordName name) {
			replaceNetworkOptionsNetworkPeerWhitelistName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Same pattern for the DTLS network security profile name; other security profile roles
		 * are not touched.
		 */
		public void replaceNetworkOptionsDtlsNetworkSecurityProfileName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (MediaNegotiationViaSdpStack object : this) {
				if (object.getConfig().getNetworkOptions().getDtlsNetworkSecurityProfileName().equals(oldName)) {
					MediaNegotiationNetworkOptions networkOptions = object.getConfig().getNetworkOptions().newBuilder()
							.setDtlsNetworkSecurityProfileName(newName)
							.build();
					MediaNegotiationViaSdpOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Empties the DTLS security profile name on every matching stack.
		 */
		public void removeNetworkOptionsDtlsNetworkSecurityProfileName(CsObjectRecordName name) {
			replaceNetworkOptionsDtlsNetworkSecurityProfileName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Stacks without ICE options never match, even when oldName is empty, so this method never
		 * creates ICE options. For matching stacks, only the static mapping name inside the
		 * existing ICE options is replaced; the other ICE fields carry over through newBuilder.
		 */
		public void replaceNetworkOptionsIceOptionsNetworkStaticMappingName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (MediaNegotiationViaSdpStack object : this) {
				PbOptional<IceOptions> iceOptions = object.getConfig().getNetworkOptions().getIceOptions();
				if (iceOptions.isPresent() && iceOptions.get().getNetworkStaticMappingName().equals(oldName)) {
					iceOptions = PbOptional.of(iceOptions.get().newBuilder()
							.setNetworkStaticMappingName(newName)
							.build());

					MediaNegotiationNetworkOptions networkOptions = object.getConfig().getNetworkOptions().newBuilder()
							.setIceOptions(iceOptions)
							.build();
					MediaNegotiationViaSdpOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Empties the ICE static mapping name but keeps the surrounding ICE options object on each
		 * matching stack.
		 */
		public void removeNetworkOptionsIceOptionsNetworkStaticMappingName(CsObjectRecordName name) {
			replaceNetworkOptionsIceOptionsNetworkStaticMappingName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Called when a stack of this sort is deleted. Its name is cleared from condition operands
		 * A and B in both the ruleset and the hysteresis ruleset, and from the three stack sorts
		 * that can name it. Those referencing records stay in the table with an empty field.
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			this.tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			this.tableBuilder.sipUserAgentStacks().removeMediaMediaNegotiationViaSdpStackName(name);
			this.tableBuilder.telephonyViaUcmaStacks().removeMediaNegotiationViaSdpStackName(name);
			this.tableBuilder.telephonyViaWebrtcStacks().removeMediaNegotiationStackName(name);
		}

		/**
		 * Called when a stack is renamed. Both names are wrapped in present optionals because the
		 * per-sort replace methods compare optional fields. Every place listed in removeReferences
		 * is then pointed at the new name.
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			this.tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.sipUserAgentStacks().replaceMediaMediaNegotiationViaSdpStackName(optOldName, optNewName);
			this.tableBuilder.telephonyViaUcmaStacks().replaceMediaNegotiationViaSdpStackName(optOldName, optNewName);
			this.tableBuilder.telephonyViaWebrtcStacks().replaceMediaNegotiationStackName(optOldName, optNewName);
		}

		@Override
		MediaNegotiationViaSdpStackTable build(ConfigStatusObjectTable table) {
			return new MediaNegotiationViaSdpStackTable(table, this);
		}
	}
}
