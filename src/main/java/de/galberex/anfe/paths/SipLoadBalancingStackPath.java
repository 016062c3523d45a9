/*
 * Describes how to reach a SIP load balancing stack and three things hanging off it: the redirect
 * SIP stack, the redirect condition and the target at a given position. Each child resolves the
 * parent stack against a configuration and reads its config object. The two redirect children then
 * look the name they got up in the object table. The target child indexes into the target list
 * directly. Relocation always goes through the parent, so a child keeps its link, and for targets
 * its index, when moved to another base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.siplb.SiplbTarget;

/**
 * A load balancing stack path is also a SIP routes route path whose element is a
 * SipLoadBalancingStack.
 */
public interface SipLoadBalancingStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends SipRoutesRoutePath<RE, BOE, PE, SipLoadBalancingStack> {
	
	@Override
	SipLoadBalancingStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);
	
	SubSipStackPath<RE, BOE, SipLoadBalancingStack> redirectSipStackPath();
	
	SubConditionPath<RE, BOE, SipLoadBalancingStack> redirectConditionPath();
	
	/**
	 * Index is zero-based into the stack's configured target list.
	 */
	SiplbTargetPath<RE, BOE, SipLoadBalancingStack> targetPath(final int index);
	
	/**
	 * Child step to the SIP stack named as the redirect stack in the load balancing options.
	 */
	static final class RedirectSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubSipStackPathImpl<RE, BOE, SipLoadBalancingStack> {
		
		/**
		 * Qualification taken from SipLoadBalancingOptions, since the redirect names live in the
		 * stack's config object, not on the stack itself.
		 */
		static public final String QUALIFIER =
			SipLoadBalancingOptions.Values.REDIRECT_SIP_STACK_NAME.getAddress().toString();
		
		RedirectSipStackPathImpl(final SipLoadBalancingStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public SipLoadBalancingStackPath<RE, BOE, ?> getParentPath() {
			return (SipLoadBalancingStackPath<RE, BOE, ?>)super.getParentPath();
		}
		
		@Override
		public PbOptional<SipStack> getElement(final ConfigStatusConfiguration configuration) {
			// Name from the parent's config, then lookup in the object table's SIP stack table.
			return this.getObjectTable(configuration).sipStacks().get(this.getName(configuration));
		}
		
		@Override
		public String getQualification() {
			return QUALIFIER;
		}
		
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			PbOptional<SipLoadBalancingStack> parentObject = this.getParentPath().getElement(configuration);
			
			if (parentObject.isPresent()) {
				// The redirect name is read via getConfig, so both the parent stack and its
				// options must be resolvable.
				return parentObject.get().getConfig().getRedirectSipStackName();
			}
			return PbOptional.empty();
		}
		
		@Override
		public RedirectSipStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			final ConfigStatusConfiguration configuration) {
			// Parent relocated, child rebuilt with the same redirect link.
			SipLoadBalancingStackPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			
			return new RedirectSipStackPathImpl<RE, BOE>(newParentPath);
		}
	}
	
	/**
	 * Child step to the condition named as the redirect condition in the load balancing options.
	 */
	static final class RedirectConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubConditionPathImpl<RE, BOE, SipLoadBalancingStack> {
		
		static public final String QUALIFIER =
			SipLoadBalancingOptions.Values.REDIRECT_CONDITION_NAME.getAddress().toString();
		
		RedirectConditionPathImpl(final SipLoadBalancingStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public SipLoadBalancingStackPath<RE, BOE, ?> getParentPath() {
			return (SipLoadBalancingStackPath<RE, BOE, ?>)super.getParentPath();
		}
		
		@Override
		public PbOptional<Condition> getElement(final ConfigStatusConfiguration configuration) {
			// Same two-stage lookup as the redirect stack, but against the condition table.
			return this.getObjectTable(configuration).conditions().get(this.getName(configuration));
		}
		
		@Override
		public String getQualification() {
			return QUALIFIER;
		}
		
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			PbOptional<SipLoadBalancingStack> parentObject = this.getParentPath().getElement(configuration);
			
			if (parentObject.isPresent()) {
				// An empty parent gives an empty name and therefore an empty condition.
				return parentObject.get().getConfig().getRedirectConditionName();
			}
			return PbOptional.empty();
		}
		
		@Override
		public RedirectConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			final ConfigStatusConfiguration configuration) {
			SipLoadBalancingStackPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			
			return new RedirectConditionPathImpl<RE, BOE>(newParentPath);
		}
	}
	
	/**
	 * Child step to one entry of the stack's target list, addressed by position instead of by
	 * name.
	 */
	static final class TargetPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SiplbTargetPathImpl<RE, BOE, SipLoadBalancingStack> {
		
		static public final String QUALIFIER =
			SipLoadBalancingOptions.Stores.TARGETS.getAddress().toString();
		
		/**
		 * Zero-based position; it is part of the qualification, equality and hash code.
		 */
		private final int index;
		
		TargetPathImpl(final SipLoadBalancingStackPath<RE, BOE, ?> parentPath,
			final int index) {
			super(parentPath);
			
			// Only the lower bound is checked here; the upper bound depends on the configuration,
			// so getElement checks it at each lookup instead.
			PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
			
			this.index = index;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public SipLoadBalancingStackPath<RE, BOE, ?> getParentPath() {
			return (SipLoadBalancingStackPath<RE, BOE, ?>)super.getParentPath();
		}
		
		@Override
		public PbOptional<SiplbTarget> getElement(final ConfigStatusConfiguration configuration) {
			PbOptional<SipLoadBalancingStack> parentObject = this.getParentPath().getElement(configuration);
			
			// Out-of-range indexes give empty instead of failing: with three targets, index 2
			// yields the third target and index 3 yields empty.
			if (parentObject.isPresent() && this.index < parentObject.get().getConfig().getTargets().size()) {
				return PbOptional.of(parentObject.get().getConfig().getTargets().get(this.index));
			}
			return PbOptional.empty();
		}
		
		@Override
		public String getQualification() {
			// The index is appended in parentheses, so index 2 yields QUALIFIER followed by "(2)".
			return QUALIFIER + '(' + this.index + ')';
		}
		
		@Override
		public TargetPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			final ConfigStatusConfiguration configuration) {
			SipLoadBalancingStackPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			
			return new TargetPathImpl<RE, BOE>(newParentPath, this.index);
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Combines the same three parts that equals compares (class, parent path, index), so
			// equal paths get equal hash codes.
			result = prime * result + this.getClass().hashCode();
			result = prime * result + this.parentPath.hashCode();
			result = prime * result + this.index;
			return result;
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class match, so a subclass instance never equals this one even with the same
			// parent and index.
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			TargetPathImpl<?, ?> other = (TargetPathImpl<?, ?>)obj;
			// Parents are compared by equals, so two separately built paths to the same target
			// compare equal.
			if (!this.parentPath.equals(other.parentPath)) {
				return false;
			}
			if (this.index != other.index) {
				return false;
			}
			return true;
		}
	}
}
