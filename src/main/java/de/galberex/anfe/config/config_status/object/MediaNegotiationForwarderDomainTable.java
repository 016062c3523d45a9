package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomainAnynodefeMetaData;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Sortable and unmodifiable object table.
 */
public final class MediaNegotiationForwarderDomainTable extends ConfigStatusSortObjectTable<MediaNegotiationForwarderDomain> {

	/** Collection sort. */
	public static final PbSort SORT = MediaNegotiationForwarderDomain.SORT;

	private MediaNegotiationForwarderDomainTable(ConfigStatusObjectTable table, Builder builder) {
		super(table, builder);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Add telephony forwarding stacks to builder that reference the MNS forwarder domain (via domain names).
	 * 
	 * @param object
	 *            MNS forwarder domain
	 * @param builder
	 *            table builder
	 * @throws IllegalArgumentException
	 *             if any of the arguments are null
	 */
	public void addByDomainNamesReferencingTelephonyForwardingStacks(MediaNegotiationForwarderDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		// A stack is a referrer when its list of domain names contains this domain's name. A
		// domain referenced several times by one stack is still added once per stack.
		for (TelephonyForwardingStack referencingObject : table.telephonyForwardingStacks()) {
			if (referencingObject.getConfig().getDomainNames().contains(object.getName())) {
				builder.telephonyForwardingStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Get table of telephony forwarding stacks that reference the MNS forwarder domain (via domain names).
	 * 
	 * @param object
	 *            MNS forwarder domain
	 * @return table of telephony forwarding stacks that reference MNS forwarder domain
	 * @throws IllegalArgumentException
	 *             if <b>object</b> is null
	 */
	public ConfigStatusObjectTable getByDomainNamesReferencingTelephonyForwardingStacks(MediaNegotiationForwarderDomain object) {
		// A fresh builder keeps this query free of side effects on any caller-owned builder.
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByDomainNamesReferencingTelephonyForwardingStacks(object, builder);
		return builder.build();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addReferencingObjects(MediaNegotiationForwarderDomain object, ConfigStatusObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		// Besides the references gathered by the superclass, telephony forwarding stacks refer to
		// domains only by name, so they are added here explicitly.
		addByDomainNamesReferencingTelephonyForwardingStacks(object, builder);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void traverse(MediaNegotiationForwarderDomain object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
		ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// Marking the name as visited before calling the visitor means a cycle back to this
		// domain, or a second path to it, ends here. An object whose visit returns false is still
		// marked, so it is not offered to the visitor again in the same traversal.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());
		// A false result from the visitor stops descent below this domain only; siblings reached
		// from the parent are still traversed by the caller.
		if (!visitor.visit(parent, object)) {
			return;
		}
		// The options name is optional and may name an object that is not in the table; both cases
		// yield an empty result and the traversal ends at this domain.
		PbOptional<MediaTranscodingOptions> mediaTranscodingOptions = table.mediaTranscodingOptionss().get(object.getConfig().getMediaTranscodingOptionsName());
		if (mediaTranscodingOptions.isPresent()) {
			// This domain is passed as the parent so that the visitor sees the edge from the
			// domain to its media transcoding options.
			mediaTranscodingOptions.get().traverse(table, PbOptional.of((ConfigStatusObjectRecord<?, ?>) object), visitedObjects, visitor);
		}
	}

	@Override
	Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	/**
	 * Builder for {@code MediaNegotiationForwarderDomainTable} instances.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<MediaNegotiationForwarderDomain> {

		static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, MediaNegotiationForwarderDomainTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, MediaNegotiationForwarderDomainTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return MediaNegotiationForwarderDomainTable.SORT;
		}

		/**
		 * Create and add MNS forwarder domain.
		 * 
		 * <p>
		 * The MNS forwarder mode is set to default and the referenced media transcoding options are created with default options.
		 * 
		 * @param options
		 *            object graph options
		 * @return MNS forwarder domain
		 * @throws IllegalArgumentException
		 *             if <b>options</b> is null
		 */
		@Override
		public MediaNegotiationForwarderDomain createGraph(ObjectGraphOptions options) {
			return createGraph(options, PbDefaultable.getDefault());
		}

		/**
		 * Create and add MNS forwarder domain.
		 * 
		 * <p>
		 * The referenced media transcoding options are created with default options.
		 * 
		 * @param options
		 *            object graph options
		 * @param forwarderMode
		 *            MNS forwarder mode; may be default
		 * @return MNS forwarder domain
		 * @throws IllegalArgumentException
		 *             if <b>options</b> is null
		 */
		public MediaNegotiationForwarderDomain createGraph(ObjectGraphOptions options, PbDefaultable<MnsForwarderMode> forwarderMode) {
			return createGraph(options, forwarderMode, MediaTranscodingOptionsOptions.getDefaultInstance());
		}

		/**
		 * Create and add MNS forwarder domain.
		 * 
		 * @param options
		 *            object graph options
		 * @param forwarderMode
		 *            MNS forwarder mode; may be default
		 * @param mediaPumpOptions
		 *            object graph options for referenced media transcoding options
		 * @return MNS forwarder domain
		 * @throws IllegalArgumentException
		 *             if <b>options</b> is null
		 */
		public MediaNegotiationForwarderDomain createGraph(ObjectGraphOptions options, PbDefaultable<MnsForwarderMode> forwarderMode,
			MediaTranscodingOptionsOptions mediaPumpOptions) {
			PbArguments.checkNotNull(options, "options");
			// The media transcoding options are created and added first, because the domain stores
			// only their generated name. Creating the domain first would leave it pointing at a
			// name that does not yet exist.
			MediaTranscodingOptions mediaPumpDomain = tableBuilder.mediaTranscodingOptionss().createGraph(options, mediaPumpOptions);
			MediaNegotiationForwarderOptions config = MediaNegotiationForwarderOptions.Builder.newInstance().setMode(forwarderMode)
				.setMediaTranscodingOptionsName(mediaPumpDomain.getName()).build();
			// Each created domain gets a fresh UUID-based name, so repeated calls never collide
			// with existing records.
			MediaNegotiationForwarderDomain object = MediaNegotiationForwarderDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
				.setComment(options.getComment()).setVisible(options.isVisible()).setEnabled(options.isEnabled())
				.setAnynodefeMetaData(MediaNegotiationForwarderDomainAnynodefeMetaData.Builder.newInstance()
					.setGeneratedBy(options.getGeneratedBy()).build())
				.setConfig(config).build();
			// The new domain is added to this builder before it is returned, so the caller does
			// not need to add it again.
			add(object);
			return object;
		}

		@Override
		public MediaNegotiationForwarderDomain createDetached(String comment, boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");
			// Unlike createGraph, a detached domain has no config and no media transcoding
			// options, so nothing else is created alongside it.
			MediaNegotiationForwarderDomain object = MediaNegotiationForwarderDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
				.setComment(comment).setVisible(visible).setEnabled(enabled).build();
			add(object);
			return object;
		}

		/**
		 * Replace the media transcoding options name in all MNS forwarder objects.
		 * 
		 * @param oldName
		 *            old name; may be empty
		 * @param newName
		 *            new name; may be empty
		 * @throws IllegalArgumentException
		 *             if <b>oldName</b> or <b>newName</b> is null
		 */
		public void replaceMediaTranscodingOptionsName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal names make the update a no-op, and returning early also avoids rebuilding
			// every matching object. This covers the case where both names are empty.
			if (newName.equals(oldName)) {
				return;
			}
			// When oldName is empty, every domain without media transcoding options is matched and
			// given newName.
			for (MediaNegotiationForwarderDomain object : this) {
				if (object.getConfig().getMediaTranscodingOptionsName().equals(oldName)) {
					MediaNegotiationForwarderOptions options = object.getConfig().newBuilder().setMediaTranscodingOptionsName(newName).build();
					// The objects are immutable, so the config and the domain are rebuilt, and
					// replace swaps the stored instance that has the same name.
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Remove the media transcoding options name from all MNS forwarder objects.
		 * 
		 * <p>
		 * This method is equivalent to calling <code>replaceMediaTranscodingOptionsName(Optional.of(name), Optional.empty())</code>.
		 * 
		 * @param name
		 *            name; may not be empty
		 */
		public void removeMediaTranscodingOptionsName(CsObjectRecordName name) {
			// A present name is replaced by empty, which clears the reference without removing the
			// domain itself.
			replaceMediaTranscodingOptionsName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Remove all references to specified object, even in other objects
		 * 
		 * @param name
		 *            name
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Domains may appear as rule operands in both normal and hysteresis rulesets, and in
			// telephony forwarding stacks. All of these are cleared so that no dangling name
			// survives the removal.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telephonyForwardingStacks().removeDomainName(name);
		}

		/**
		 * Replace all references to specified object, even in other objects
		 * 
		 * @param oldName
		 *            old name
		 * @param newName
		 *            new name
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			// Every place that removeReferences clears is updated here as well, so the two methods
			// must be kept in step when a new referrer is added.
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			// Unlike the condition methods, which take both names as optionals, this call takes
			// the old name directly and only the new name as an optional.
			tableBuilder.telephonyForwardingStacks().replaceDomainName(oldName, optNewName);
		}

		/**
		 * Build table.
		 */
		@Override
		MediaNegotiationForwarderDomainTable build(ConfigStatusObjectTable table) {
			return new MediaNegotiationForwarderDomainTable(table, this);
		}
	}
}
