/*
 * Holds a decoded TLV tree for a request and offers getters that each look up a single tag in it.
 * Each getter treats a null lookup result as a missing tag and throws code 1001, and fixed-width
 * fields are length-checked before being read little-endian. The no-argument constructor leaves
 * tlv null, so a subclass must assign it, as the byte-array constructor does, before any getter is
 * called; otherwise the lookup throws NullPointerException.
 */
package auth.message;

import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.authenticatorservice.compat.exception.TLVException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import auth.data.CertChainData;
import tlv.codec.TlvNode;

public class TlvRequest {
    /**
     * This is the root node of the decoded request, and it stays null until a constructor decodes
     * data successfully.
     */
    public TlvNode tlv;

    public TlvRequest() {
        this.tlv = null;
    }

    public short getCertAlgEncode()
            throws AuthenticatorException
    {
        byte[] buf = tlv.getValueByTag(TagType.TAG_CERT_ALG_ENCODE.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_CERT_ALG_ENCODE");
        }
        // Exactly two bytes are allowed, so 03 00 reads as 3, and one or four bytes are refused.
        if (buf.length != 2) {
            throw new AuthenticatorException(1001, "Unsupported data length " + buf.length);
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getShort();
    }

    public short getSignAlgorithm()
            throws AuthenticatorException
    {
        byte[] buf = tlv.getValueByTag(TagType.TAG_SIGN_ALGORITHM.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_SIGN_ALGORITHM");
        }
        // The same two-byte rule as the certificate encoding applies here.
        if (buf.length != 2) {
            throw new AuthenticatorException(1001, "Unsupported data length " + buf.length);
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getShort();
    }

    public CertChainData getCertChain()
            throws AuthenticatorException
    {
        byte[] buf = tlv.getValueByTag(TagType.TAG_CERT_CHAIN.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_CERT_CHAIN");
        }
        // The raw chain bytes are handed to CertChainData, and this method checks nothing beyond
        // the tag's presence.
        return new CertChainData(buf);
    }
    public byte[] getChallenge()
            throws AuthenticatorException
    {
        byte[] buf = tlv.getValueByTag(TagType.TAG_CHALLENGE.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_CHALLENGE");
        }
        return buf;
    }

    public byte[] getSign()
            throws AuthenticatorException
    {
        byte[] buf = tlv.getValueByTag(TagType.TAG_SIGNATURE.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_SIGNATURE");
        }
        return buf;
    }

    public byte[] getToken() throws AuthenticatorException {
        byte[] buf = tlv.getValueByTag(TagType.TAG_TOKEN.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_TOKEN");
        }
        return buf;
    }

    public int getLevel() throws AuthenticatorException {
        byte[] buf = tlv.getValueByTag(TagType.TAG_LEVEL.getValue());
        if (buf == null) {
            throw new AuthenticatorException(1001, "Failed to read TAG_LEVEL");
        }
        // Unlike the two-byte fields, level is a full four-byte little-endian int, so 02 00 00 00
        // gives 2.
        if (buf.length != 4) {
            throw new AuthenticatorException(1001, "Unsupported data length " + buf.length);
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    public TlvRequest(byte[] data) throws AuthenticatorException {
        tlv = new TlvNode();

        try {
            // Decode errors are printed and rethrown as code 1001 with the cause attached.
            tlv.decode(data);
        } catch (TLVException e) {
            e.printStackTrace();
            throw new AuthenticatorException(1001, e);
        }

        // A root that decodes but has zero length, an empty value or no directory structure is
        // refused, and tlv is reset to null before the throw.
        if (tlv.getLength() == 0 || tlv.getValue().length == 0 || !tlv.isDirectory()) {
            tlv = null;
            throw new AuthenticatorException(1001, "request is null");
        }
    }
}
