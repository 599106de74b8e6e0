/*
 * Builds the byte encoding of a tag-length-value element eagerly in its constructors. A leaf wraps
 * a raw value, while a container concatenates the already encoded bytes of child builders, so
 * nested structures are built bottom-up. The tag takes as many bytes as its hex digits need, and
 * the length uses a short or long form. The result is kept in the public encoded field alongside
 * its parts.
 */
package tlv.builder;

import app.crypto.util.HexUtils;

import java.util.List;

/**
 * Tag Length Value 格式
 */

public class TlvBuilder {
    public byte[] tag;
    public byte[] len;
    public byte[] value;

    public byte[] encoded;

    public byte[] getEncoded() {
        return encoded;
    }

    public byte[] getLen() {
        return len;
    }

    public byte[] getTag() {
        return tag;
    }

    /**
     * 制作末节点字节数据
     */
    public TlvBuilder(int tag, byte[] value) {
        // A null or empty value is encoded with length 0 and adds no bytes to encoded, since
        // concat skips it.
        this.tag = encodeTag(tag);
        if(value == null || value.length < 1){
            this.len = encodeLength(0);
        }else{
            this.len = encodeLength(value.length);
        }
        this.value = value;
        this.encoded = concat(this.tag, this.len, this.value);
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Lengths below 0x80 take a single byte. Larger ones get a prefix from 0x81 to 0x84 that gives
     * how many big-endian length bytes follow, e.g. 200 becomes 81 C8 and 300 becomes 82 01 2C.
     */
    private byte[] encodeLength(int len){
        if(len < 0x80){
            return new byte[]{(byte)len};
        } else if(len < 0x100){
            return new byte[]{(byte)0x81,(byte)len};
        } else if(len < 0x10000){
            return new byte[]{(byte)0x82,(byte)(len>>8),(byte)len};
        } else if(len < 0x1000000){
            return new byte[]{(byte)0x83,(byte)(len>>16),(byte)(len>>8),(byte)len};
        }
        return new byte[]{(byte)0x84,(byte)(len>>24),(byte)(len>>16),(byte)(len>>8),(byte)len};
    }

    private byte[] encodeTag(int tag){
        // An odd digit count is left-padded with 0 so the hex string covers whole bytes, e.g. tag
        // 0x301 gives "0301", i.e. bytes 03 01.
        if(Integer.toHexString(tag).length()%2 != 0){
            return HexUtils.hexStringToByteArray("0" + Integer.toHexString(tag));
        }else{
            return HexUtils.hexStringToByteArray(Integer.toHexString(tag));
        }
    }

    /**
     * 制作 具有 子节点的 节点字节数据
     */
    public TlvBuilder(int tag,List<TlvBuilder> list) {
        // Null children, and children with null or empty encodings, are skipped both when summing
        // and when copying, so the two passes agree on totalLen; e.g. children of 5 and 3 bytes
        // give length byte 08 and an 8-byte value.
        int totalLen = 0;
        this.tag = encodeTag(tag);
        if(list != null && list.size() > 0){
            for(TlvBuilder tlvBuilder : list){
                if(tlvBuilder!= null && tlvBuilder.getEncoded() != null && tlvBuilder.getEncoded().length > 0){
                    // 各子元素的 长度之和
                    totalLen += tlvBuilder.getEncoded().length;
                }
            }
        }

        this.len = encodeLength(totalLen);
        byte[] data = new byte[totalLen];

        if(list != null && list.size() > 0){
            int length = 0;
            for(int i = 0; i < list.size(); i++){
                TlvBuilder value = list.get(i);
                if(value!= null && value.getEncoded() != null && value.getEncoded().length > 0) {
                    byte[] valueTemp = value.getEncoded();
                    int len = valueTemp.length;
                    System.arraycopy(value.getEncoded(), 0, data, length, len);
                    length += len;
                }
            }
        }

        this.value = data;
        this.encoded = concat(this.tag,this.len,this.value);
    }


    private byte[] concat(byte[] tag,byte[] len,byte[] value){
        int idx = 0;
        int tagLen = 0;
        int lenLen = 0;
        int valueLen = 0;
        // Null or empty parts are treated as zero-length and simply left out of the result.
        if(tag != null && tag.length > 0){
            tagLen = tag.length;
        }
        if(len != null && len.length > 0){
            lenLen = len.length;
        }
        if(value != null && value.length > 0){
            valueLen = value.length;
        }
        byte[] retByteArray = new byte[tagLen+lenLen+valueLen];
        if(tagLen > 0){
            System.arraycopy(tag,0,retByteArray,idx,tagLen);
            idx += tag.length;
        }
        if(lenLen > 0){
            System.arraycopy(len, 0, retByteArray, idx, len.length);
            idx += len.length;
        }
        if(valueLen > 0){
            System.arraycopy(value, 0, retByteArray, idx, value.length);
        }

        return retByteArray;
    }
}
