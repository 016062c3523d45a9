/*
 * Client-side RPC error for a failed licence request to the LOD server, carrying a
 * CommunityRequestServiceStatusCode. It is identified by a fixed RpcErrorName, and getPayload()
 * stores only the status code under one address. The shared decoder turns a received name and
 * payload back into an instance, falling back to UNKNOWN_ERROR when the code is absent or
 * unparsable. extract() pairs an instanceof test with a cast through Exceptions.extract to locate
 * an instance from a throwable.
 */
package de.galberex.anfe.common.rpc;

import de.galberex.anfe.community.CommunityRequestServiceStatusCode;
import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class CommonGetLicenseFromLodServerRequestFailedRpcException extends RpcClientSessionRequestErrorException {

    /**
     * Shared decoder instance; it yields an exception only for errors carrying NAME and an empty
     * optional for any other name.
     */
    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_COMMON_GET_LICENSE_FROM_LOD_SERVER_REQUEST_FAILED");

    private final CommunityRequestServiceStatusCode statusCode;

    public static CommonGetLicenseFromLodServerRequestFailedRpcException newInstance() {
        return newInstance(CommunityRequestServiceStatusCode.UNKNOWN_ERROR);
    }

    public static CommonGetLicenseFromLodServerRequestFailedRpcException newInstance(CommunityRequestServiceStatusCode statusCode) {
        return new CommonGetLicenseFromLodServerRequestFailedRpcException(statusCode);
    }

    /**
     * The test and the cast agree, so the returned optional can only hold this type or a subclass.
     */
    public static PbOptional<? extends CommonGetLicenseFromLodServerRequestFailedRpcException> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<CommonGetLicenseFromLodServerRequestFailedRpcException>() {
            @Override
            public boolean test(Throwable instance) {
                return instance instanceof CommonGetLicenseFromLodServerRequestFailedRpcException;
            }

            @Override
            public CommonGetLicenseFromLodServerRequestFailedRpcException transform(Throwable instance) {
                return (CommonGetLicenseFromLodServerRequestFailedRpcException) instance;
            }
        });
    }

    /**
     * Builds the superclass message as "Status Code: " followed by the code's string form; the
     * null check runs before super() receives the text, so a null code fails construction.
     */
    private static String toMessage(CommunityRequestServiceStatusCode statusCode) {
        PbArguments.checkNotNull(statusCode, "statusCode");
        return "Status Code: " + statusCode;
    }

    protected CommonGetLicenseFromLodServerRequestFailedRpcException(CommunityRequestServiceStatusCode statusCode) {
        super(toMessage(statusCode));
        this.statusCode = statusCode;
    }

    public CommunityRequestServiceStatusCode getStatusCode() {
        return statusCode;
    }

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    /**
     * The message is not part of the payload, so decode() rebuilds it from the status code alone.
     */
    @Override
    public PbStore getPayload() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValue(Values.STATUS_CODE.getAddress(), statusCode);
        return builder.build();
    }

    private static enum Values implements PbStoreField {

        STATUS_CODE("statusCode");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        @Override
        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName name, PbStore exceptionData)
                throws RpcClientSessionProtocolException {

            // Once the name matches, a result is always produced: a missing or unparsable status
            // code degrades to UNKNOWN_ERROR rather than raising a protocol exception.
            if (NAME.equals(name)) {
                final PbOptional<CommunityRequestServiceStatusCode> statusCode = CommunityRequestServiceStatusCode.fromString(exceptionData.getValue(Values.STATUS_CODE.getAddress()));
                if (statusCode.isPresent()) {
                    return PbOptional.of(newInstance(statusCode.get()));
                }
                return PbOptional.of(newInstance());
            }

            return PbOptional.empty();
        }
    }
}
