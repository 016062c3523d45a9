/*
 * Defines the path to a telephony forwarding stack record and four child paths that follow the
 * stack's configured domain names into either the media negotiation forwarder domain table or the
 * media transcoding options table. Each child resolves in two steps: getName reads the parent
 * stack through the parent path and picks a domain name, then getElement looks that name up in the
 * table returned by getObjectTable. The WithName variants pin one name and return it only while
 * the stack still lists it. The WithoutName variants take the first listed name that exists in the
 * target table. Relocate moves the parent stack path to a new base object and rebuilds the child
 * with the same name, if any.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface TelephonyForwardingStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends ObjectChildPath<RE, BOE, PE, TelephonyForwardingStack> {

	@Override
	TelephonyForwardingStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	SubMediaNegotiationForwarderDomainPath<RE, BOE, TelephonyForwardingStack> domainAsMediaNegotiationForwarderDomainPath();

	SubMediaNegotiationForwarderDomainPath<RE, BOE, TelephonyForwardingStack> domainAsMediaNegotiationForwarderDomainPath(
			CsObjectRecordName baseObjectName);

	SubMediaTranscodingOptionsPath<RE, BOE, TelephonyForwardingStack> domainAsMediaTranscodingOptionsPath();

	SubMediaTranscodingOptionsPath<RE, BOE, TelephonyForwardingStack> domainAsMediaTranscodingOptionsPath(
			CsObjectRecordName baseObjectName);

	/**
	 * Child path pinned to one domain name; it resolves to nothing when the parent stack is absent
	 * or no longer lists that name, even if a forwarder domain record with that name exists.
	 */
	final class DomainAsMediaNegotiationForwarderDomainPathWithName<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubMediaNegotiationForwarderDomainPathImpl<RE, BOE, TelephonyForwardingStack> {

		/**
		 * All four child classes build QUALIFIER from the same domain names store address, so
		 * their qualifications differ only in the part in parentheses.
		 */
		public static final String QUALIFIER = TelephonyForwardingOptions.Stores.DOMAIN_NAMES.getAddress().toString();

		/**
		 * The pinned domain name; the constructor rejects null.
		 */
		private final CsObjectRecordName name;

		DomainAsMediaNegotiationForwarderDomainPathWithName(TelephonyForwardingStackPath<RE, BOE, ?> parentPath,
				CsObjectRecordName name) {
			super(parentPath);
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public TelephonyForwardingStackPath<RE, BOE, ?> getParentPath() {
			// The cast relies on the constructor accepting only a TelephonyForwardingStackPath as
			// parent.
			return (TelephonyForwardingStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaNegotiationForwarderDomain> getElement(ConfigStatusConfiguration configuration) {
			// The optional name from getName goes straight into the table lookup, so the check
			// against the stack's domain names is done before any record is looked up.
			return getObjectTable(configuration).mediaNegotiationForwarderDomains().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			// With pinned name n and sort s this gives QUALIFIER(n,s), so paths pinned to
			// different names get different qualifications.
			return QUALIFIER + '(' + name + ',' + MediaNegotiationForwarderDomain.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyForwardingStack> parentObject = getParentPath().getElement(configuration);

			// Both conditions are needed: a missing stack or a name dropped from its domain names
			// yields empty, so a stale pinned name never reaches the table lookup.
			if (parentObject.isPresent() && parentObject.get().getConfig().getDomainNames().contains(name)) {
				return PbOptional.of(name);
			}

			return PbOptional.empty();
		}

		@Override
		public DomainAsMediaNegotiationForwarderDomainPathWithName<RE, BOE> relocate(
				CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			// The parent is relocated first, so the rebuilt child follows the stack under the new
			// base object and keeps the pinned name.
			TelephonyForwardingStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			return new DomainAsMediaNegotiationForwarderDomainPathWithName<>(newParentPath, name);
		}

		/**
		 * Mixes the class, parent path, control target, sort and name with the multiplier 31;
		 * these are the same fields that equals compares.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + this.getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			result = prime * result + controlTarget.hashCode();
			result = prime * result + sort.hashCode();
			result = prime * result + name.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class comparison keeps a pinned path from being equal to a path of another
			// class that has the same parent and sort.
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			DomainAsMediaNegotiationForwarderDomainPathWithName<?, ?> other = (DomainAsMediaNegotiationForwarderDomainPathWithName<?, ?>) obj;
			if (!parentPath.equals(other.parentPath)) {
				return false;
			}
			if (!controlTarget.equals(other.controlTarget)) {
				return false;
			}
			if (!sort.equals(other.sort)) {
				return false;
			}
			// Two paths under the same stack path and sort are still different when they pin
			// different domain names.
			if (!name.equals(other.name)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Child path without a fixed name: it picks a domain name from the stack each time it
	 * resolves, so the record it reaches can change when the configuration changes.
	 */
	final class DomainAsMediaNegotiationForwarderDomainPathWithoutName<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubMediaNegotiationForwarderDomainPathImpl<RE, BOE, TelephonyForwardingStack> {

		public static final String QUALIFIER = TelephonyForwardingOptions.Stores.DOMAIN_NAMES.getAddress().toString();

		DomainAsMediaNegotiationForwarderDomainPathWithoutName(TelephonyForwardingStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyForwardingStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyForwardingStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaNegotiationForwarderDomain> getElement(ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).mediaNegotiationForwarderDomains().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			// Holds only the sort, e.g. QUALIFIER(s), since no name is pinned.
			return QUALIFIER + '(' + MediaNegotiationForwarderDomain.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyForwardingStack> parentObject = getParentPath().getElement(configuration);
			// The table is fetched up front so that each listed domain name can be checked for
			// existence in the forwarder domain table.
			ConfigStatusObjectTable objectTable = getObjectTable(configuration);

			if (parentObject.isPresent()) {
				// The order of getDomainNames decides the result: the first name present in the
				// table wins, e.g. names [a, b] with only b in the table give b, and no match
				// gives empty.
				for (CsObjectRecordName domainName : parentObject.get().getConfig().getDomainNames()) {
					if (objectTable.mediaNegotiationForwarderDomains().contains(domainName)) {
						return PbOptional.of(domainName);
					}
				}
			}

			return PbOptional.empty();
		}

		@Override
		public DomainAsMediaNegotiationForwarderDomainPathWithoutName<RE, BOE> relocate(
				CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			TelephonyForwardingStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			// There is no name to carry over, so only the parent path is relocated.
			return new DomainAsMediaNegotiationForwarderDomainPathWithoutName<>(newParentPath);
		}
	}

	/**
	 * Same pinned-name behaviour as the forwarder domain variant, but it resolves against the
	 * media transcoding options table.
	 */
	final class DomainAsMediaTranscodingOptionsPathWithName<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubMediaTranscodingOptionsPathImpl<RE, BOE, TelephonyForwardingStack> {

		public static final String QUALIFIER = TelephonyForwardingOptions.Stores.DOMAIN_NAMES.getAddress().toString();

		private final CsObjectRecordName name;

		DomainAsMediaTranscodingOptionsPathWithName(TelephonyForwardingStackPath<RE, BOE, ?> parentPath,
				CsObjectRecordName name) {
			super(parentPath);
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public TelephonyForwardingStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyForwardingStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaTranscodingOptions> getElement(ConfigStatusConfiguration configuration) {
			// The name, already checked against the stack's domain names, is looked up in the
			// media transcoding options table.
			return getObjectTable(configuration).mediaTranscodingOptionss().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER + '(' + name + ',' + MediaTranscodingOptions.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyForwardingStack> parentObject = getParentPath().getElement(configuration);

			// Empty when the stack is missing or no longer lists the pinned name.
			if (parentObject.isPresent() && parentObject.get().getConfig().getDomainNames().contains(name)) {
				return PbOptional.of(name);
			}

			return PbOptional.empty();
		}

		@Override
		public DomainAsMediaTranscodingOptionsPathWithName<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			TelephonyForwardingStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			// Keeps the pinned name and moves only the parent stack path to the new base object.
			return new DomainAsMediaTranscodingOptionsPathWithName<>(newParentPath, name);
		}

		/**
		 * Covers the same fields as equals, including the pinned name, so equal paths hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + this.getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			result = prime * result + controlTarget.hashCode();
			result = prime * result + sort.hashCode();
			result = prime * result + name.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			DomainAsMediaTranscodingOptionsPathWithName<?, ?> other = (DomainAsMediaTranscodingOptionsPathWithName<?, ?>) obj;
			if (!parentPath.equals(other.parentPath)) {
				return false;
			}
			if (!controlTarget.equals(other.controlTarget)) {
				return false;
			}
			if (!sort.equals(other.sort)) {
				return false;
			}
			// Paths that pin different names under the same stack path are not equal.
			if (!name.equals(other.name)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Unpinned variant for media transcoding options: the first stack domain name found in that
	 * table is used.
	 */
	final class DomainAsMediaTranscodingOptionsPathWithoutName<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubMediaTranscodingOptionsPathImpl<RE, BOE, TelephonyForwardingStack> {

		public static final String QUALIFIER = TelephonyForwardingOptions.Stores.DOMAIN_NAMES.getAddress().toString();

		DomainAsMediaTranscodingOptionsPathWithoutName(TelephonyForwardingStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyForwardingStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyForwardingStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaTranscodingOptions> getElement(ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).mediaTranscodingOptionss().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER + '(' + MediaTranscodingOptions.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyForwardingStack> parentObject = getParentPath().getElement(configuration);
			// Fetched once so that each listed domain name is checked against the media
			// transcoding options table.
			ConfigStatusObjectTable objectTable = getObjectTable(configuration);

			if (parentObject.isPresent()) {
				// The first listed name that exists in the transcoding options table is returned;
				// if none exists, or the stack is missing, the result is empty.
				for (CsObjectRecordName domainName : parentObject.get().getConfig().getDomainNames()) {
					if (objectTable.mediaTranscodingOptionss().contains(domainName)) {
						return PbOptional.of(domainName);
					}
				}
			}

			return PbOptional.empty();
		}

		@Override
		public DomainAsMediaTranscodingOptionsPathWithoutName<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			TelephonyForwardingStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			// Only the parent path is relocated, because this variant carries no name.
			return new DomainAsMediaTranscodingOptionsPathWithoutName<>(newParentPath);
		}
	}
}
