/*
 * Represents an HTTP failure of the certificate enrollment service, carrying a status code and a
 * reason, as an RPC error. getName and getPayload give the fixed error name and a store holding
 * the code as an int and the reason as a string, at addresses from Values.
 * RPC_RESPONSE_ERROR_DECODER matches the name on the receiving side, reads the same addresses and
 * rebuilds the exception through newInstance. extract locates an instance inside a throwable
 * through Exceptions.extract. The status code is not range-checked, so any int passes through
 * unchanged.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

//CHECKSTYLE:OFF
public class CertEnrollmentHttpRpcException extends CertEnrollmentServiceRpcException {

//CHECKSTYLE:ON

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Interface
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER =
            new ReponseErrorDecoderImpl();

    public static CertEnrollmentHttpRpcException newInstance(final int statusCode) {
        // Delegates with an empty reason, which still appears in the message as Reason: "" and is
        // still written to the payload.
        return newInstance(statusCode, "");
    }

    public static CertEnrollmentHttpRpcException newInstance(final int statusCode, final String reason) {
        return new CertEnrollmentHttpRpcException(statusCode, reason);
    }

    public static PbOptional<? extends CertEnrollmentHttpRpcException> extract(final Throwable throwable) {
        // The test accepts this type and its subclasses through instanceof; transform only casts
        // the accepted instance.
        return Exceptions.extract(throwable,
                new Exceptions.Extractor<CertEnrollmentHttpRpcException>() {
                    public boolean test(final Throwable instance) {
                        return instance instanceof CertEnrollmentHttpRpcException;
                    }
                    public CertEnrollmentHttpRpcException transform(final Throwable instance) {
                        return (CertEnrollmentHttpRpcException) instance;
                    }
                });

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Values
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getReason() {
        return reason;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Rpc Exception
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    public PbStore getPayload() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        // Written with setValueInt to match the getValueInt read in the decoder; both sides must
        // agree on the value type stored at this address.
        builder.setValueInt(Values.STATUS_CODE.getAddress(), this.statusCode);
        builder.setValue(Values.REASON.getAddress(), this.reason);
        return builder.build();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static String toMessage(final int statusCode, final String reason) {
        // Only the reason can be null; statusCode is a primitive, and zero or negative values are
        // accepted as given.
        PbArguments.checkNotNull(reason, "reason");

        final StringBuilder sb = new StringBuilder();

        // For example, statusCode 503 and reason "Service Unavailable" give: Certificate
        // enrollment HTTP exception. Status Code: 503, Reason: "Service Unavailable".
        sb.append("Certificate enrollment HTTP exception. ");

        sb.append("Status Code: ");
        sb.append(statusCode);

        sb.append(", Reason: ");
        sb.append('"');
        sb.append(reason);
        sb.append('"');

        return sb.toString();
    }

    protected CertEnrollmentHttpRpcException(
            final int statusCode, final String reason) {
        // toMessage must run as the super argument, so a null reason fails here before either
        // field is assigned.
        super(toMessage(statusCode, reason));
        this.statusCode = statusCode;
        this.reason = reason;

    }

    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Values
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_CERTENROLLMENT_HTTP_ERROR");

    private final int statusCode;
    /**
     * Never null once constructed, because toMessage has already rejected a null reason.
     */
    private final String reason;
    
    /**
     * Payload field names; each constant converts its string to a PbStoreAddress once, in the enum
     * constructor.
     */
    private enum Values implements PbStoreField {

        STATUS_CODE("statusCode"),
        REASON("reason");

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name, final PbStore exceptionData)
                throws RpcClientSessionProtocolException {
            // Only this error's name is handled; any other name yields an empty result instead of
            // an exception.
            if (NAME.equals(name)) {

                // Status Code
                final PbOptional<Integer> statusCode =
                        exceptionData.getValueInt(Values.STATUS_CODE.getAddress());

                // The status code is mandatory: without it the store is treated as a protocol
                // violation naming the missing address, rather than defaulting to some code.
                if (!statusCode.isPresent()) {
                    throw RpcClientSessionProtocolException.newInstance(PbRestorationException
                            .newMissingAddressInstance(Values.STATUS_CODE.getAddress()));
                }

                // Reason
                final PbOptional<String> reason =
                        exceptionData.getValue(Values.REASON.getAddress());

                // The Integer from the store is unboxed into newInstance's int parameter; a
                // missing reason becomes the empty string, as in the one-argument newInstance.
                return PbOptional.<RpcClientSessionRequestErrorException>of(
                        newInstance(statusCode.get(), reason.orElse("")));

            }

            return PbOptional.empty();
        }
    }
}
