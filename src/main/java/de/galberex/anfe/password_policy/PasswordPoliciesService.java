/*
 * Keeps the password policies of two domains in one options value, hands them out, verifies
 * passwords and tells listeners about changes. Every read or write of the options takes the
 * monitor and calls checkReleased first. setOptions and setPolicy swap in a new options value and
 * then call signalOptionsUpdated, which fires the current signal, replaces it and records the
 * options as trace configuration. A signalable added once therefore hears only the next change.
 * Verification runs in PasswordPolicyUtils.verify, with the policy and the optional username
 * turned into the policy's JNI form.
 */
package de.galberex.anfe.password_policy;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.password_policy.jni.PasswordPolicyUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;
import de.galberex.pb.PbFlagSet;

public final class PasswordPoliciesService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		AnynodefeModule.INSTANCE,
		PasswordPoliciesService.class
	);

	public static PasswordPoliciesService newInstance(PasswordPoliciesOptions options) {
		return newInstance(options, PbOptional.empty());
	}

	public static PasswordPoliciesService newInstance(PasswordPoliciesOptions options, TraceAnchorFactory anchorFactory) {
		return newInstance(options, PbOptional.of(anchorFactory));
	}

	public static PasswordPoliciesService newInstance(
		PasswordPoliciesOptions options,
		PbOptional<TraceAnchorFactory> anchorFactory
	) {
		return new PasswordPoliciesService(options, anchorFactory);
	}

	/**
	 * Anchored at construction when a factory is given, or later through completeAnchor, and
	 * released last in onRelease.
	 */
	private final TraceStream isTrs = Trace.newStream(PasswordPoliciesService.class);

	/**
	 * Options are replaced as a whole and never changed in place, and every change goes through
	 * signalOptionsUpdated.
	 */
	private PasswordPoliciesOptions extOptions;
	/**
	 * Not final, because signalOptionsUpdated puts a new Signal here after each change, and add
	 * and remove then act on that new instance.
	 */
	private Signal extOptionsUpdatedSignal = Signal.newInstance();

	private PasswordPoliciesService(PasswordPoliciesOptions options, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// With an empty factory the stream stays unanchored until completeAnchor is called.
		if (anchorFactory.isPresent()) {
			anchorFactory.get().createAndComplete(isTrs);
		}

		this.extOptions = options;
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (isMonitor) {
			checkReleased();

			anchorFactory.createAndComplete(isTrs);
		}
	}

	/**
	 * Returns the current options value; a later setPolicy or setOptions assigns a new value to
	 * the field instead of changing the one returned here.
	 */
	public PasswordPoliciesOptions getOptions() {
		synchronized (isMonitor) {
			checkReleased();

			return extOptions;
		}
	}

	public void setOptions(PasswordPoliciesOptions options) {
		synchronized (isMonitor) {
			checkReleased();

			// Setting options equal to the current ones does nothing, so no signal is raised.
			if (extOptions.equals(options)) {
				return;
			}

			extOptions = options;

			signalOptionsUpdated();
		}
	}

	public void addOptionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			extOptionsUpdatedSignal.addSignalable(signalable);
		}
	}

	public void removeOptionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			extOptionsUpdatedSignal.removeSignalable(signalable);
		}
	}

	/**
	 * Maps USER_MANAGEMENT to getUserManagement and CONFIG_USER_DIRECTORY to
	 * getConfigModeUserDirectory, as setPolicy and the domain verify do too, so a new domain needs
	 * all three switches or it ends in UnimplementedEnumError.
	 */
	public PasswordPolicy getPolicy(PasswordPolicyDomain domain) {
		synchronized (isMonitor) {
			checkReleased();

			switch (domain) {
			case USER_MANAGEMENT:
				return extOptions.getUserManagement();
			case CONFIG_USER_DIRECTORY:
				return extOptions.getConfigModeUserDirectory();
			default:
				throw new UnimplementedEnumError(domain);
			}
		}
	}

	public void setPolicy(PasswordPolicyDomain domain, PasswordPolicy policy) {
		synchronized (isMonitor) {
			checkReleased();

			switch (domain) {
			case USER_MANAGEMENT:
				// An unchanged policy returns early, which means no trace entry and no signal.
				if (extOptions.getUserManagement().equals(policy)) {
					return;
				}

				// The builder starts from the current options, so only this domain's policy
				// changes and the other domain's policy is carried over.
				extOptions = extOptions.newBuilder().setUserManagement(policy).build();
				// The new policy is traced in the same store(false) form that the RPC service
				// sends and restores.
				isTrs.appendBuffer(getClass(), "setPolicy", "User management password policy updated.", policy.store(false), false);
				break;
			case CONFIG_USER_DIRECTORY:
				if (extOptions.getConfigModeUserDirectory().equals(policy)) {
					return;
				}

				extOptions = extOptions.newBuilder().setConfigModeUserDirectory(policy).build();
				isTrs.appendBuffer(getClass(), "setPolicy", "Configuration mode user directory passwprd policy updated.", policy.store(false), false);
				break;
			default:
				throw new UnimplementedEnumError(domain);
			}

			signalOptionsUpdated();
		}
	}

	/**
	 * This overload reads no service state, so it neither takes the monitor nor checks for
	 * release.
	 */
	public PbFlagSet<MiscPasswordVerificationFlag> verify(PasswordPolicy policy, PbOptional<String> username, String password) {
		// The username stays optional all the way into toJni, so an empty name from the caller
		// reaches the JNI form unchanged.
		return PasswordPolicyUtils.verify(password, policy.toJni(username));
	}

	/**
	 * Wraps the username with PbOptional.of, so this overload always verifies with a name present.
	 */
	public PbFlagSet<MiscPasswordVerificationFlag> verify(PasswordPolicy policy, String username, String password) {
		return this.verify(policy, PbOptional.of(username), password);
	}

	public PbFlagSet<MiscPasswordVerificationFlag> verify(PasswordPolicyDomain domain, PbOptional<String> username, String password) {
		PbArguments.checkNotNull(domain, "domain");

		synchronized (isMonitor) {
			checkReleased();

			final PasswordPolicy policy;
			switch (domain) {
			case USER_MANAGEMENT:
				policy = extOptions.getUserManagement();
				break;
			case CONFIG_USER_DIRECTORY:
				policy = extOptions.getConfigModeUserDirectory();
				break;
			default:
				throw new UnimplementedEnumError(domain);
			}

			// The policy is chosen under the monitor so that a concurrent setPolicy cannot replace
			// the options between the lookup and the verification.
			return verify(policy, username, password);
		}
	}

	/**
	 * Wraps the username with PbOptional.of and goes through the domain overload, so it takes the
	 * monitor like that overload does.
	 */
	public PbFlagSet<MiscPasswordVerificationFlag> verify(PasswordPolicyDomain domain, String username, String password) {
		return verify(domain, PbOptional.of(username), password);
	}

	@Override
	protected void onRelease() {
		synchronized (isMonitor) {
			// The release entry is appended before the stream is cleaned up, so the trace still
			// records it.
			isTrs.append(getClass(), "onRelease", "Release");

			References.cleanup(isTrs);
		}
	}

	/**
	 * Each Signal is asserted once and then replaced with a fresh one, so signalables registered
	 * on the old signal are notified once and are not carried over to the new signal.
	 */
	private void signalOptionsUpdated() {
		extOptionsUpdatedSignal.setAsserted();
		extOptionsUpdatedSignal = Signal.newInstance();

		// Runs after the signal is fired and the new options are assigned, so the trace
		// configuration shows the options that hold after the change.
		isTrs.setConfiguration(extOptions.store(false));
	}
}
