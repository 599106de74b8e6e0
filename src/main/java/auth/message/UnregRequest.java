/*
 * Parses an unregister request from raw bytes into a TLV tree held in the inherited tlv field,
 * then lets callers read the deregistration data and the authenticator type out of that tree by
 * tag.
 */
package auth.message;

import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.authenticatorservice.compat.exception.TLVException;

import app.crypto.util.ByteCursor;
import tlv.codec.TlvNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// 取消注册请求
public class UnregRequest extends TlvRequest {

    public UnregRequest(byte[] unregData) throws AuthenticatorException
    {
        ByteCursor byteCursor = ByteCursor.wrap(unregData);
        tlv = new TlvNode();
        try{
            tlv.readFrom(byteCursor);
        }catch (TLVException e) {
            e.printStackTrace();
            throw new AuthenticatorException(1001, e);
        }

        // A zero length, an empty value or a tag above 0x8000 (a leaf, per isDirectory) leaves no
        // child elements to look up, so the request is rejected and tlv is cleared.
        if (tlv.getLength() ==0 || tlv.getValue().length ==0 || !tlv.isDirectory())
        {
            tlv =null;
            throw new AuthenticatorException("unRegRequest is null");
        }
    }

    public byte[] getDeregData() throws AuthenticatorException
    {
        // The search includes the root itself, so the first node carrying the tag anywhere in the
        // tree supplies the data.
        byte[] deregData =tlv.getValueByTag(TagType.TAG_DEREG_DATA.getValue());
        if(deregData == null) {
            throw new AuthenticatorException("Failed to read TAG_DEREG_DATA");
        }
        return deregData;
    }

    public short getAuthType() throws AuthenticatorException
    {
        byte[] value = tlv.getValueByTag(TagType.TAG_AUTH_TYPE.getValue());
        if(value == null) {
            throw new AuthenticatorException("Failed to read TAG_AUTH_TYPE");
        }
        // The value must be exactly 4 bytes, but only the first two are read, little-endian: bytes
        // 02 00 00 00 give 2.
        if(value.length != 4) {
            throw new AuthenticatorException("Unsupported data length " + value.length);
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(value);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getShort();
    }
}
