/*
 * Builds paths that lead from a telephony stack to the objects it refers to or contains. Each
 * nested class keeps only its parent TelephonyStackPath and first resolves the parent's
 * TelephonyStack against the given configuration. It then either reads a referenced name from the
 * stack's config and looks that name up in an object table, or returns an option embedded in the
 * config. Six classes read the same backend stack name but search different tables, so which of
 * them finds an element depends on the table that holds the name. relocate rebuilds a path by
 * relocating its parent and wrapping the result, which keeps the path's shape while pointing it at
 * another base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a single TelephonyStack object; besides narrowing relocate it declares one accessor for
 * each child path the nested classes implement.
 */
public interface TelephonyStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends ObjectChildPath<RE, BOE, PE, TelephonyStack> {

	/**
	 * Treats the stack's backend stack name as the name of an entry in the msTeamsTenants table;
	 * the other five backend classes below repeat this pattern and differ only in the table they
	 * search and the SORT they report.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class BackendStackAsMsTeamsTenantPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubMsTeamsTenantPathImpl<RE, BOE, TelephonyStack> {

		/**
		 * Shared by all six backend classes, so their qualifications differ only in the sort
		 * suffix that getQualification appends.
		 */
		public static final String QUALIFIER = TelephonyOptions.Values.BACKEND_STACK_NAME
				.getAddress().toString();

		/**
		 * Package-private, so only code in this package can create these paths; the parent must be
		 * a TelephonyStackPath so getName can read the stack's config.
		 */
		BackendStackAsMsTeamsTenantPathImpl(
				TelephonyStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyStackPath<RE, BOE, ?> getParentPath() {
			// The cast holds because the constructor accepts only a TelephonyStackPath; narrowing
			// the type lets getName and relocate use the stack-typed getElement and relocate.
			return (TelephonyStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MsTeamsTenant> getElement(
				ConfigStatusConfiguration configuration) {
			// The name comes from getName, so the lookup depends on the parent stack being found
			// and naming a backend stack.
			return getObjectTable(configuration).msTeamsTenants()
					.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			// Appends the target sort in parentheses, for example QUALIFIER "x" and SORT "s" give
			// "x(s)", which separates this path from its sibling backend paths that share the same
			// QUALIFIER.
			return QUALIFIER + '(' + MsTeamsTenant.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(
				ConfigStatusConfiguration configuration) {
			// Resolving the parent first means a missing stack yields an empty name instead of a
			// read from a config that does not exist.
			PbOptional<TelephonyStack> parentObject = getParentPath()
					.getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendStackName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendStackAsMsTeamsTenantPathImpl<RE, BOE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// This path has no state other than its parent, so relocating the parent and wrapping
			// it again is enough to move the whole chain.
			TelephonyStackPath<RE, BOE, ?> newParentPath = getParentPath()
					.relocate(baseObjectName, configuration);
			return new BackendStackAsMsTeamsTenantPathImpl<>(newParentPath);
		}
	}

	/**
	 * Same backend stack name as the class above, but looked up in the capiClientNodes table.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class BackendStackAsCapiClientNodePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubCapiClientNodePathImpl<RE, BOE, TelephonyStack> {

		public static final String QUALIFIER = TelephonyOptions.Values.BACKEND_STACK_NAME
				.getAddress().toString();

		BackendStackAsCapiClientNodePathImpl(
				TelephonyStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<CapiClientNode> getElement(
				ConfigStatusConfiguration configuration) {
			// Searches capiClientNodes; a name that belongs to a different sort is only found by
			// the sibling path for that sort.
			return getObjectTable(configuration).capiClientNodes()
					.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER + '(' + CapiClientNode.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(
				ConfigStatusConfiguration configuration) {
			// An empty name is returned when the parent stack cannot be resolved.
			PbOptional<TelephonyStack> parentObject = getParentPath()
					.getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendStackName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendStackAsCapiClientNodePathImpl<RE, BOE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocates through the parent, as in the other child paths.
			TelephonyStackPath<RE, BOE, ?> newParentPath = getParentPath()
					.relocate(baseObjectName, configuration);
			return new BackendStackAsCapiClientNodePathImpl<>(newParentPath);
		}
	}

	/**
	 * Same backend stack name, looked up in the xcapiControllerNodes table.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class BackendStackAsXcapiControllerNodePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubXcapiControllerNodePathImpl<RE, BOE, TelephonyStack> {

		public static final String QUALIFIER = TelephonyOptions.Values.BACKEND_STACK_NAME
				.getAddress().toString();

		BackendStackAsXcapiControllerNodePathImpl(
				TelephonyStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<XcapiControllerNode> getElement(
				ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).xcapiControllerNodes()
					.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			// The sort suffix keeps this qualification distinct from the other backend paths.
			return QUALIFIER + '(' + XcapiControllerNode.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(
				ConfigStatusConfiguration configuration) {
			// Reads the backend stack name from the parent stack's config, or returns empty when
			// there is no stack.
			PbOptional<TelephonyStack> parentObject = getParentPath()
					.getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendStackName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendStackAsXcapiControllerNodePathImpl<RE, BOE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			TelephonyStackPath<RE, BOE, ?> newParentPath = getParentPath()
					.relocate(baseObjectName, configuration);
			return new BackendStackAsXcapiControllerNodePathImpl<>(
					newParentPath);
		}
	}

	/**
	 * Same backend stack name, looked up in the telephonyViaSipStacks table.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class BackendStackAsTelephonyViaSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubTelephonyViaSipStackPathImpl<RE, BOE, TelephonyStack> {

		public static final String QUALIFIER = TelephonyOptions.Values.BACKEND_STACK_NAME
				.getAddress().toString();

		BackendStackAsTelephonyViaSipStackPathImpl(
				TelephonyStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyViaSipStack> getElement(
				ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).telephonyViaSipStacks()
					.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER + '(' + TelephonyViaSipStack.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(
				ConfigStatusConfiguration configuration) {
			// Same parent-first resolution as the other backend paths.
			PbOptional<TelephonyStack> parentObject = getParentPath()
					.getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendStackName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendStackAsTelephonyViaSipStackPathImpl<RE, BOE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			TelephonyStackPath<RE, BOE, ?> newParentPath = getParentPath()
					.relocate(baseObjectName, configuration);
			return new BackendStackAsTelephonyViaSipStackPathImpl<>(newParentPath);
		}
	}

	/**
	 * Same backend stack name, looked up in the telephonyViaUcmaStacks table.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class BackendStackAsTelephonyViaUcmaStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubTelephonyViaUcmaStackPathImpl<RE, BOE, TelephonyStack> {

		public static final String QUALIFIER = TelephonyOptions.Values.BACKEND_STACK_NAME
				.getAddress().toString();

		BackendStackAsTelephonyViaUcmaStackPathImpl(
				TelephonyStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyViaUcmaStack> getElement(
				ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).telephonyViaUcmaStacks()
					.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER + '(' + TelephonyViaUcmaStack.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(
				ConfigStatusConfiguration configuration) {
			// The parent stack must resolve before its backend stack name can be read.
			PbOptional<TelephonyStack> parentObject = getParentPath()
					.getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendStackName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendStackAsTelephonyViaUcmaStackPathImpl<RE, BOE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			TelephonyStackPath<RE, BOE, ?> newParentPath = getParentPath()
					.relocate(baseObjectName, configuration);
			return new BackendStackAsTelephonyViaUcmaStackPathImpl<>(newParentPath);
		}
	}

	/**
	 * Same backend stack name, looked up in the telephonyViaWebrtcStacks table.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class BackendStackAsTelephonyViaWebrtcStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubTelephonyViaWebrtcStackPathImpl<RE, BOE, TelephonyStack> {

		public static final String QUALIFIER = TelephonyOptions.Values.BACKEND_STACK_NAME
				.getAddress().toString();

		BackendStackAsTelephonyViaWebrtcStackPathImpl(
				TelephonyStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyViaWebrtcStack> getElement(
				ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).telephonyViaWebrtcStacks()
					.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER + '(' + TelephonyViaWebrtcStack.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(
				ConfigStatusConfiguration configuration) {
			// Same parent-first resolution as the other backend paths.
			PbOptional<TelephonyStack> parentObject = getParentPath()
					.getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getBackendStackName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public BackendStackAsTelephonyViaWebrtcStackPathImpl<RE, BOE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			TelephonyStackPath<RE, BOE, ?> newParentPath = getParentPath()
					.relocate(baseObjectName, configuration);
			return new BackendStackAsTelephonyViaWebrtcStackPathImpl<>(newParentPath);
		}
	}

	/**
	 * The media sources options are embedded in the stack's config rather than stored as a named
	 * object, so no table lookup or getName override is involved.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class TelephonyMediaSourcesPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends TelephonyMediaSourcesOptionsPathImpl<RE, BOE, TelephonyStack> {

		public static final String QUALIFIER = TelephonyOptions.Stores.TELEPHONY_MEDIA_SOURCES
				.getAddress().toString();

		TelephonyMediaSourcesPathImpl(TelephonyStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyMediaSourcesOptions> getElement(
				ConfigStatusConfiguration configuration) {
			// Returns the embedded options directly from the resolved stack, or empty when the
			// stack is absent.
			PbOptional<TelephonyStack> parentObject = getParentPath()
					.getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getTelephonyMediaSources();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public String getQualification() {
			// There is no sort suffix, since the element is an option store rather than an object
			// of some sort.
			return QUALIFIER;
		}

		@Override
		public TelephonyMediaSourcesPathImpl<RE, BOE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocation still goes through the parent, because the embedded options travel with
			// whichever stack the parent resolves.
			TelephonyStackPath<RE, BOE, ?> newParentPath = getParentPath()
					.relocate(baseObjectName, configuration);
			return new TelephonyMediaSourcesPathImpl<>(newParentPath);
		}
	}

	/**
	 * Resolves the ELIN domain whose name sits inside the stack's nested telephony ELIN options
	 * and looks it up in the telephonyElinDomains table.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class TelephonyElinDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubTelephonyElinDomainPathImpl<RE, BOE, TelephonyStack> {

		public static final String QUALIFIER = TelephonyOptions.Stores.TELEPHONY_ELIN
				.getAddress().toString();

		TelephonyElinDomainPathImpl(TelephonyStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyStackPath<RE, BOE, ?> getParentPath() {
			return (TelephonyStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyElinDomain> getElement(
				ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).telephonyElinDomains()
					.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			// A single target sort exists here, so the qualifier alone is unambiguous.
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(
				ConfigStatusConfiguration configuration) {
			// Two levels must be present: the stack and its nested ELIN options.
			PbOptional<TelephonyStack> parentObject = getParentPath()
					.getElement(configuration);
			// The short-circuit && ensures getTelephonyElin() is checked only on a resolved stack,
			// and its get() runs only when the ELIN options exist; otherwise an empty name is
			// returned.
			if (parentObject.isPresent() && parentObject
					.get().getConfig().getTelephonyElin().isPresent()) {
				return parentObject.get().getConfig().getTelephonyElin()
						.get().getDomainName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public TelephonyElinDomainPathImpl<RE, BOE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocates the parent and wraps it, as in the other child paths.
			TelephonyStackPath<RE, BOE, ?> newParentPath = getParentPath()
					.relocate(baseObjectName, configuration);
			return new TelephonyElinDomainPathImpl<>(newParentPath);
		}
	}


	/**
	 * Narrows the return type so callers that relocate a stack path keep access to the child-path
	 * accessors below.
	 */
	@Override
	public TelephonyStackPath<RE, BOE, PE> relocate(
			CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	/**
	 * The six backend accessors all follow the same backend stack name and differ only in the
	 * table each resulting path searches.
	 */
	SubMsTeamsTenantPath<RE, BOE, TelephonyStack> backendStackAsMsTeamsTenantPath();

	SubCapiClientNodePath<RE, BOE, TelephonyStack> backendStackAsCapiClientNodePath();

	SubXcapiControllerNodePath<RE, BOE, TelephonyStack> backendStackAsXcapiControllerNodePath();

	SubTelephonyViaSipStackPath<RE, BOE, TelephonyStack> backendStackAsTelephonyViaSipStackPath();

	SubTelephonyViaUcmaStackPath<RE, BOE, TelephonyStack> backendStackAsTelephonyViaUcmaStackPath();

	SubTelephonyViaWebrtcStackPath<RE, BOE, TelephonyStack> backendStackAsTelephonyViaWebrtcStackPath();

	/**
	 * Unlike the other accessors, this one leads to an option embedded in the stack's config
	 * rather than to a named object.
	 */
	TelephonyMediaSourcesOptionsPath<RE, BOE, TelephonyStack> telephonyMediaSourcesPath();

	/**
	 * Leads to the domain named inside the stack's ELIN options.
	 */
	SubTelephonyElinDomainPath<RE, BOE, TelephonyStack> telephonyElinDomainPath();
}
