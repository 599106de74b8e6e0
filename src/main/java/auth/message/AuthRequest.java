/*
 * Parses an incoming authentication request from TLV bytes and adds auth data and auth type
 * getters to the shared TlvRequest tag getters. The constructor must succeed before any getter is
 * used, because every getter reads the decoded tlv tree.
 */
package auth.message;

import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.authenticatorservice.compat.exception.TLVException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tlv.codec.TlvNode;

public class AuthRequest extends TlvRequest {
    public AuthRequest(byte[] data) throws AuthenticatorException {
        tlv = new TlvNode();

        try {
            tlv.decode(data);
        } catch (TLVException e) {
            e.printStackTrace();
            throw new AuthenticatorException(1001, e);
        }

        // A root with zero length, an empty value or no directory structure is refused. tlv is
        // cleared before the throw, so the object never keeps a half-valid tree.
        if (tlv.getLength() == 0 || tlv.getValue().length == 0 || !tlv.isDirectory()) {
            tlv = null;
            throw new AuthenticatorException("authRequest is null");
        }
    }

    public byte[] getAuthData() throws AuthenticatorException {
        byte[] buf = tlv.getValueByTag(TagType.TAG_AUTH_DATA.getValue());
        if (buf == null) {
            throw new AuthenticatorException("Failed to read TAG_AUTH_DATA");
        }
        return buf;
    }

    public short getAuthType() throws AuthenticatorException {
        byte[] buf = tlv.getValueByTag(TagType.TAG_AUTH_TYPE.getValue());
        if (buf == null) {
            throw new AuthenticatorException("Failed to read TAG_AUTH_TYPE");
        } else if (buf.length != 4) {
            throw new AuthenticatorException("Unsupported data length " + buf.length);
        } else {
            // Four bytes are required but only the first two are read, as a little-endian short,
            // so the bytes 02 00 00 00 give 2.
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            return bb.getShort();
        }
    }
}
