package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Common base for paths naming a top-level object record by name; instances are value objects
 * keyed on class, parent path, control target, sort and base object name.
 */
public abstract class BaseObjectChildPathImpl<RE, PE, BOE extends ConfigStatusObjectRecord<?, ?>>
	extends
		ObjectChildPathImpl<RE, BOE, PE, BOE>
	implements
		BaseObjectChildPath<RE, PE, BOE> {
	/**
	 * Never null after construction; used in lookup, equality and qualification.
	 */
	protected final CsObjectRecordName baseObjectName;

	/**
	 * Parent path and sort are handled by the superclass; only the base name is checked here.
	 */
	BaseObjectChildPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName, PbSort sort) {
		super(parentPath, sort);
		PbArguments.checkNotNull(baseObjectName, "baseObjectName");
		this.baseObjectName = baseObjectName;
	}

	/**
	 * Queries the path referencing the base of self
	 * 
	 * @return base path - in the case of BaseObjectChildPaths given by this's instance
	 */
	@Override
	public final BaseObjectChildPath<RE, PE, BOE> getBaseObjectPath() {
		// Such a path is its own base, so no walk up the parent chain is needed.
		return this;
	}

	/**
	 * Queries the name of the base object record
	 * 
	 * @return {@link CsObjectRecordName} of the base object
	 */
	@Override
	public final CsObjectRecordName getBaseObjectName() {
		return baseObjectName;
	}

	/**
	 * Qualification of the path, given by the base object name
	 */
	@Override
	public final String getQualification() {
		// Qualification is exactly the base object name text, so two paths with equal names share
		// a qualification.
		return baseObjectName.toString();
	}

	/**
	 * Queries the {@link CsObjectRecordName} of the represented record
	 * 
	 * In case of BaseObjectChildPath paths this result is returned unconditionally
	 * 
	 * @param configuration ignored in case of {@link BaseObjectChildPath}
	 * @return {@link CsObjectRecordName} as {@link Optional}
	 */
	@Override
	public final PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
		// The name is known without a lookup, so the result is never empty even if the record is
		// absent from the configuration.
		return PbOptional.of(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseObjectChildPathImpl<RE, PE, BOE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
	
	/**
	 * Uses the same fields as equals so equal paths hash alike; the class is mixed in because
	 * equals requires exact class equality.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getClass().hashCode();
		result = prime * result + parentPath.hashCode();
		result = prime * result + controlTarget.hashCode();
		result = prime * result + sort.hashCode();
		result = prime * result + baseObjectName.hashCode();
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class match, not instanceof, so two different subclasses with identical fields are
		// never equal.
		if (getClass() != obj.getClass()) return false;
		BaseObjectChildPathImpl<?, ?, ?> other = (BaseObjectChildPathImpl<?, ?, ?>) obj;

		if (!parentPath.equals(other.parentPath)) return false;
		if (!controlTarget.equals(other.controlTarget)) return false;
		if (!sort.equals(other.sort)) return false;
		if (!baseObjectName.equals(other.baseObjectName)) return false;
		return true;
	}
	
	/**
	 * Must stay consistent with equals minus the control target check; hashCode does include the
	 * control target, so this relation cannot key hash lookups.
	 */
	@Override
	public boolean equalsIgnoreControlTarget(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		BaseObjectChildPathImpl<?, ?, ?> other = (BaseObjectChildPathImpl<?, ?, ?>) obj;

		if (!parentPath.equals(other.parentPath)) return false;
		if (!sort.equals(other.sort)) return false;
		if (!baseObjectName.equals(other.baseObjectName)) return false;
		return true;
	}
}
