/*
 * Parses an incoming registration request from TLV bytes and adds registration data and type
 * getters to the shared TlvRequest ones. Every failure here is raised with code 1001.
 */
package auth.message;

import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.authenticatorservice.compat.exception.TLVException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tlv.codec.TlvNode;

public class RegRequest extends TlvRequest {
    public RegRequest(byte[] data) throws AuthenticatorException {
        tlv = new TlvNode();

        try {
            tlv.decode(data);
        } catch (TLVException e) {
            e.printStackTrace();
            throw new AuthenticatorException(1001, e);
        }

        // A decoded root with zero length, an empty value or no directory structure is refused,
        // and tlv is reset to null before the throw.
        if (tlv.getLength() == 0 || tlv.getValue().length == 0 || !tlv.isDirectory()) {
            tlv = null;
            throw new AuthenticatorException(1001, "regRequest is null");
        }
    }

    public byte[] getRegData() throws AuthenticatorException {
        byte[] buf = tlv.getValueByTag(TagType.TAG_REG_DATA.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_REG_DATA");
        }
        return buf;
    }

    public short getRegType() throws AuthenticatorException {
        byte[] buf = tlv.getValueByTag(TagType.TAG_REG_TYPE.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_REG_TYPE");
        }
        if (buf.length != 4) {
            throw new AuthenticatorException(1001, "Unsupported data length " + buf.length);
        }
        // Four bytes are required but only the first two are read, as a little-endian short, so 01
        // 00 00 00 yields 1.
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getShort();
    }
}
