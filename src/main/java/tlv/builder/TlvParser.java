package tlv.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the DER-style TLVs that TlvBuilder writes: a one-byte tag (two when the low five bits are
 * all set), then a length below 0x80 or 0x81..0x84 followed by that many big-endian bytes.
 */
public class TlvParser {

    public static TlvBuilder parse(byte[] der) {
        return parseAt(der, new int[]{0});
    }

    public static List<TlvBuilder> parseList(byte[] value) {
        List<TlvBuilder> list = new ArrayList<>();
        int[] pos = {0};
        while (value != null && pos[0] < value.length) {
            list.add(parseAt(value, pos));
        }
        return list;
    }

    private static TlvBuilder parseAt(byte[] data, int[] pos) {
        int p = pos[0];
        int tag = data[p++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            tag = (tag << 8) | (data[p++] & 0xFF);
        }
        int len = data[p++] & 0xFF;
        if (len >= 0x80) {
            int n = len - 0x80;
            if (n < 1 || n > 4) {
                throw new IllegalArgumentException("bad length byte " + Integer.toHexString(len));
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (data[p++] & 0xFF);
            }
        }
        if (len < 0 || p + len > data.length) {
            throw new IllegalArgumentException("length " + len + " past end");
        }
        pos[0] = p + len;
        return new TlvBuilder(tag, Arrays.copyOfRange(data, p, p + len));
    }
}
