/*
 * Serves an RPC call that tells whether a supplied private key matches the public key in a
 * supplied certificate. The handler refreshes the session and checks that the caller has
 * user-interface access. It then restores the payload and analyses the certificate to get its
 * public key. Finally it pairs that key with the private key and tests the pair. Each failure
 * completes the request once and returns: no permission gives a no-permission error, and an
 * unreadable payload or certificate gives a bad request.
 */
package de.galberex.anfe.crypt;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

public final class BelongsPrivateKeyToCertificateHandler
		extends AnynodefeRpcUserManagementRequestHandler {

	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE, BelongsPrivateKeyToCertificateHandler.class);

	private static final RpcFunction FUNCTION =
			RpcFunction
			.newInstance("ANYNODEFE_CRYPT_BELONGS_PRIVATE_KEY_TO_CERTIFICATE");

	public static BelongsPrivateKeyToCertificateHandler newInstance(
			final UserManagement userManagement) {
		return new BelongsPrivateKeyToCertificateHandler(userManagement);
	}

	private BelongsPrivateKeyToCertificateHandler(final UserManagement userManagement) {
		super(SORT, userManagement);
	}

	@Override
	public RpcFunction getFunction() {
		return FUNCTION;
	}

	@Override
	public void handle(final RpcRequest context) {
		PbArguments.checkNotNull(context, "context");

		context.sessionOrCreateSession().refresh();

		// The looked-up user is passed to References.cleanup in the finally block on both the
		// denied and the allowed path, so it must not be used after the try block.
		final PbOptional<User> user = fixUserManagement.lookup(context.initiatingUser());

		try {

			// Any user-interface privilege other than ACCESS ends the call with a no-permission
			// error before the payload is read.
			if (User.getPermissions(user).getUserInterface() != AccessPrivilege.ACCESS) {
				context.traceStream().setNotable();
				context.traceStream().appendFmt(
						this.getClass(),
						"handle",
						"User has no permission to check if a private key belongs to a certificate."
								+ " User: %s",
						User.getDisplayNameTrs(user));
				context.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to check if a private key belongs to a certificate."));
				return;
			}

		} finally {
			References.cleanup(user);
		}

		final BelongsPrivateKeyToCertificateRequestData requestData;
		try {
			requestData = BelongsPrivateKeyToCertificateRequestData
					.restore(context.getPayload());
		} catch (final PbRestorationException e) {
			context.traceStream().setNotable();
			context.traceStream().appendBuffer(
					this.getClass(),
					"handle",
					"Invalid request payload.",
					e,
					false);
			context.completeWithBadRequest();
			return;
		}

		// Analysis yields the certificate's public key, which the request does not carry directly;
		// an empty result means the certificate could not be analysed and is answered as a bad
		// request.
		final PbOptional<CertCertificateExt> certificateInfo = CertUtils.analyseCertificate(
				requestData.getCertificate());
		if (!certificateInfo.isPresent()) {
			context.traceStream().setNotable();
			context.traceStream().appendBuffer(
					this.getClass(),
					"handle",
					"Cannot analyse certificate.",
					requestData.getCertificate().store(),
					false);
			context.completeWithBadRequest();
			return;
		}

		// A certificate can be analysed and still lack a public key; without one no key pair can
		// be formed, so this is also a bad request.
		if (!certificateInfo.get().getPublicKey().isPresent()) {
			context.traceStream().setNotable();
			context.traceStream().appendBuffer(
					this.getClass(),
					"handle",
					"Certificate contains no public key.",
					certificateInfo.get().store(),
					false);
			context.completeWithBadRequest();
			return;
		}

		// The pair joins the certificate's public key with the requested private key, and the test
		// result becomes belongsTo, so a mismatch is a normal reply with false rather than an
		// error.
		final CertKeyPair keyPair = CertKeyPair.newInstance(
				certificateInfo.get().getPublicKey().get(),
				requestData.getPrivateKey());

		final boolean belongsTo = CertUtils.testKeyPair(keyPair);

		context.complete(
				BelongsPrivateKeyToCertificateResponseData
				.Builder
				.newInstance()
				.setBelongsTo(belongsTo)
				.store());
	}
}
