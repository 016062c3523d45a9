/*
 * Resolves a directory route supervision object by name from a configuration's object table. It
 * also builds child paths that view that object's directory as each of seven directory kinds. The
 * constructor fixes the element sort and getElement performs the lookup. directoryPath tries the
 * seven kind-specific child paths in a fixed order to find one that resolves. Concrete subclasses
 * supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseDirectoryRouteSupervisionPathImpl concept. */
public abstract class BaseDirectoryRouteSupervisionPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, DirectoryRouteSupervision> implements BaseDirectoryRouteSupervisionPath<RE, PE> {

	/** Constructor */
	BaseDirectoryRouteSupervisionPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		// Passes DirectoryRouteSupervision.SORT so the inherited base knows which kind of object
		// this path names; the name is kept as baseObjectName for getElement.
		super(parentPath, baseObjectName, DirectoryRouteSupervision.SORT);
	}

	@Override
	public final PbOptional<DirectoryRouteSupervision> getElement(final ConfigStatusConfiguration configuration) {
		// Guards the argument before it is used to reach the object table.
		PbArguments.checkNotNull(configuration, "configuration");
		
		// An empty optional means the configuration's directory route supervisions hold nothing
		// under this path's name.
		return getObjectTable(configuration).directoryRouteSupervisions().get(baseObjectName);
	}

	/**
	 * Abstract so each subclass returns its own concrete type; the narrowed return type lets
	 * callers keep this class's methods after moving to another object name.
	 */
	@Override
	public abstract BaseDirectoryRouteSupervisionPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);
	
	@Override
	public PbOptional<? extends SubDirectoryPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision, ?>> directoryPath(final ConfigStatusConfiguration configuration) {
		SubDirectoryPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision, ?> result;
		
		// The first child whose element is present in the configuration wins, so if two kinds both
		// resolved, the earlier one in this order would be returned. Example: when only the LDAP
		// view resolves, the aggregate, Azure and DB probes come back empty and the fourth probe
		// returns.
		result = directoryAsAggregateDirectoryPath();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = directoryAsAzureActiveDirectoryPath();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = directoryAsDbDirectoryPath();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = directoryAsLdapDirectoryPath();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = directoryAsSipRegistrarPath();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = directoryAsStaticDialStringDirectoryPath();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = directoryAsStaticUserDirectoryPath();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		// Reached only when none of the seven views resolves in this configuration.
		return PbOptional.empty();
	}

	@Override
	public final SubAggregateDirectoryPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision> directoryAsAggregateDirectoryPath() {
		// Every directoryAs method builds a new wrapper around this path on each call and is
		// final, so the probe order in directoryPath always runs against these exact views.
		return new DirectoryAsAggregateDirectoryPathImpl<RE, DirectoryRouteSupervision>(this);
	}

	@Override
	public final SubAzureActiveDirectoryPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision> directoryAsAzureActiveDirectoryPath() {
		return new DirectoryAsAzureActiveDirectoryPathImpl<RE, DirectoryRouteSupervision>(this);
	}

	@Override
	public final SubDbDirectoryPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision> directoryAsDbDirectoryPath() {
		return new DirectoryAsDbDirectoryPathImpl<RE, DirectoryRouteSupervision>(this);
	}

	@Override
	public final SubLdapDirectoryPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision> directoryAsLdapDirectoryPath() {
		return new DirectoryAsLdapDirectoryPathImpl<RE, DirectoryRouteSupervision>(this);
	}

	@Override
	public final SubSipRegistrarPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision> directoryAsSipRegistrarPath() {
		return new DirectoryAsSipRegistrarPathImpl<RE, DirectoryRouteSupervision>(this);
	}

	@Override
	public final SubStaticDialStringDirectoryPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision> directoryAsStaticDialStringDirectoryPath() {
		return new DirectoryAsStaticDialStringDirectoryPathImpl<RE, DirectoryRouteSupervision>(this);
	}

	@Override
	public final SubStaticUserDirectoryPath<RE, DirectoryRouteSupervision, DirectoryRouteSupervision> directoryAsStaticUserDirectoryPath() {
		return new DirectoryAsStaticUserDirectoryPathImpl<RE, DirectoryRouteSupervision>(this);
	}

}
