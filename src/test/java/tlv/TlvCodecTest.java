/*
 * Tests two TLV encodings and one signature conversion. TlvNode writes 2-byte tags and lengths
 * little-endian and nests children inside a parent's value. TlvBuilder and TlvParser use DER tags
 * and lengths. EcUtils turns a DER ECDSA signature into raw r and s. The signature test closes the
 * loop: it rebuilds DER from the raw halves with TlvBuilder and checks that the JDK verifier
 * accepts it.
 */
package tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenletra.sdk.authenticatorservice.compat.exception.TLVException;

import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.crypto.util.EcUtils;
import tlv.builder.TlvBuilder;
import tlv.builder.TlvParser;
import tlv.codec.TlvNode;

public class TlvCodecTest {

    /**
     * Builds a value node; the tests use it for each child of a container node.
     */
    private static TlvNode leaf(int tag, byte[] v) {
        TlvNode n = new TlvNode(tag);
        n.setValue(v);
        return n;
    }

    @Test
    public void nodeEncodesLittleEndianAndDecodesBack() {
        TlvNode root = new TlvNode(3);
        root.setChildren(new ArrayList<>(Arrays.asList(leaf(0x8001, new byte[]{1, 2, 3}), leaf(0x8002, new byte[]{4}))));
        byte[] bytes = root.encode();
        // The root header is 4 bytes; child 0x8001 takes 2+2+3 = 7 bytes and child 0x8002 takes
        // 2+2+1 = 5, for 16 in all.
        assertEquals(4 + 7 + 5, bytes.length);
        // Tag 3 is written as 3,0 and the root length 12 (7+5) as 12,0; then comes tag 0x8001 as
        // 1,0x80, its length 3,0 and its value 1,2,3.
        assertArrayEquals(new byte[]{3, 0, 12, 0, 1, (byte) 0x80, 3, 0, 1, 2, 3}, Arrays.copyOf(bytes, 11));
        TlvNode back = new TlvNode();
        back.decode(bytes);
        assertEquals(2, back.getChildren().size());
        assertArrayEquals(new byte[]{4}, back.getValueByTag(0x8002));
        // Only these two tags are checked: 0x8000 counts as a directory and 0x8001 does not.
        assertTrue(new TlvNode(0x8000).isDirectory());
        assertFalse(new TlvNode(0x8001).isDirectory());
    }

    @Test(expected = TLVException.class)
    public void truncatedNodeIsRejected() {
        // The root claims 9 value bytes but only 5 follow, and the child inside claims 3 value
        // bytes but has 1, so decode must throw.
        new TlvNode().decode(new byte[]{3, 0, 9, 0, 1, (byte) 0x80, 3, 0, 1});
    }

    @Test
    public void derLengthsRoundTripThroughParser() {
        byte[] v200 = new byte[200], v300 = new byte[300];
        v300[299] = 7;
        TlvBuilder a = new TlvBuilder(0x04, v200), b = new TlvBuilder(0x9F02, v300);
        // 200 is above 127, so its length takes the long form: 0x81 and then one length byte.
        assertArrayEquals(new byte[]{0x04, (byte) 0x81, (byte) 200}, Arrays.copyOf(a.getEncoded(), 3));
        // The two-byte tag 0x9F02 is kept whole; 300 is 0x012C, so its length is 0x82 followed by
        // two bytes.
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x02, (byte) 0x82, 0x01, 0x2C}, Arrays.copyOf(b.getEncoded(), 5));
        // Parses the contents of the 0x30 container, not the whole encoding, and gets the two
        // elements back in order.
        List<TlvBuilder> parts = TlvParser.parseList(new TlvBuilder(0x30, Arrays.asList(a, b)).getValue());
        assertEquals(2, parts.size());
        assertArrayEquals(v300, parts.get(1).getValue());
    }

    @Test
    public void derSignatureBecomesFixedRawRAndS() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(256);
        KeyPair key = g.generateKeyPair();
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(key.getPrivate());
        s.update("data".getBytes());
        byte[] raw = EcUtils.derSignatureToRaw(s.sign());
        // r and s are padded to the same width, so the raw form splits evenly into halves.
        assertEquals(0, raw.length % 2);
        int half = raw.length / 2;
        // The unsigned BigInteger drops leading zeros, and toByteArray adds a 0 byte when the top
        // bit is set, giving the minimal signed form a DER INTEGER needs.
        byte[] r = new BigInteger(1, Arrays.copyOf(raw, half)).toByteArray();
        byte[] sv = new BigInteger(1, Arrays.copyOfRange(raw, half, raw.length)).toByteArray();
        byte[] der = new TlvBuilder(0x30, Arrays.asList(new TlvBuilder(0x02, r), new TlvBuilder(0x02, sv))).getEncoded();
        s.initVerify(key.getPublic());
        s.update("data".getBytes());
        // The verifier accepts the rebuilt SEQUENCE only if the raw halves held r and s unchanged.
        assertTrue(s.verify(der));
    }
}
