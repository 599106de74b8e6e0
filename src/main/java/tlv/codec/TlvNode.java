/*
 * Models a tree of tag-length-value nodes with a 2-byte tag and a 2-byte length. A tag up to
 * 0x8000 marks a directory whose value is itself a sequence of child nodes, and a higher tag marks
 * a leaf. Decoding reads a node from a ByteCursor and recursively parses directory values into
 * children. Encoding first recomputes lengths bottom-up with updateLength, then writes headers and
 * payloads, taking a node's bytes from its children whenever the children list is set. Nodes can
 * be searched and modified by tag anywhere in the tree.
 */
package tlv.codec;

import com.zenletra.sdk.authenticatorservice.compat.exception.TLVException;

import app.crypto.util.ByteCursor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * tlv格式的节点
 * Tag占2字节，Len占2字节(表示末节点字节数或所有子节点字节数)，Value(末节点字节表示或子节点的集合)
 * <p><pre>
 * |----2bytes----|----2bytes-----|------
 *      Tag            Length
 * |----------------------------|----------------------|
 *    				   Value 		             Value
 *                     (Leaf)                 (Directory)
 * </p></pre>
 */
public class TlvNode {
    public static final int MIN_TAG = 0;
    public static final int MAX_TAG = 65535;	// 16bit[0~65535]  2^16-1
    public int tag;							// [0~65535]  unsigned int 16
    public int length;							// [0~65535]  unsigned int 16
    public byte[] value;                       // Value 可以包含多个Children
    // 使用这个List字段，划分出了目录和叶子节点
    public List<TlvNode> children;

    public TlvNode() {}

    // 初始化指定的tag
    public TlvNode(int tag) {
        setTag(tag);
    }

    // 直接指定tag和len
    public TlvNode(int tag, int length) {
        // Unlike the single-argument constructor, neither tag nor length is range-checked here.
        this.tag = tag;
        this.length = length;
    }

    // 取第一个符合条件的子孙节点tag 匹配的
    public TlvNode findByTag(int _tag) {
        // Search is depth-first in pre-order, so the node itself wins over its descendants, and
        // earlier children win over later ones; null when nothing matches.
        if (this.tag == _tag) {
            return this;
        }
        if (children != null) {
            for (TlvNode child : children) {
                TlvNode ret = child.findByTag(_tag);
                if (ret != null) return ret;
            }
        }
        return null;
    }

    //  按Tag取指定节点的 value值
    public byte[] getValueByTag(int _tag) {
        TlvNode node = findByTag(_tag);
        return node != null ? node.getValue() : null;
    }

    public List<TlvNode> getChildren() {
        return this.children;
    }

    public int getLength() {
        return this.length;
    }

    public int getTag() {
        return this.tag;
    }

    public byte[] getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.children == null) ? 0 : this.children.hashCode());
        result = prime * result + this.length;
        result = prime * result + this.tag;
        return prime * result + Arrays.hashCode(this.value);
    }

    public boolean isDirectory() {
        // (MAX_TAG + 1) / 2 is 32768, so 0x8000 itself still counts as a directory and 0x8001
        // upwards are leaves.
        return this.tag <= (MAX_TAG + 1) / 2;	// 0x8000
    }

    public void setChildren(List<TlvNode> _children) {
        this.children = _children;
    }

    /**
     * [0~65535]  unsigned int 16
     */
    public void setLength(int _length) {
        if(_length < 0 || _length > MAX_TAG) {
            throw new IllegalArgumentException("Length should be a unsigned int 16, range "
                    + MIN_TAG + "~" + MAX_TAG);
        }
        this.length = _length;
    }

    /**
     * [0~65535]  unsigned int 16
     */
    public void setTag(int _tag) {
        if(_tag < 0 || _tag > MAX_TAG) {
            throw new IllegalArgumentException("Tag should be a unsigned int 16, range "
                    + MIN_TAG + "~" + MAX_TAG);
        }
        this.tag = _tag;
    }

    public void setValue(byte[] _value) {
        this.value = _value;
    }

    @Override
    public String toString() {
        return "TLV [tag=" + this.tag + ", length=" + this.length + ", value="
                + Arrays.toString(this.value) + ", children=" + this.children + "]";
    }

    public boolean setStringValueByTag(int _tag, String _value) throws UnsupportedEncodingException {
        // Encodes the string as UTF-8 and returns false when no node in the tree has the tag.
        byte[] bytes = _value.getBytes("UTF-8");
        return this.setValueByTag(_tag, bytes);
    }

    /**
     * [0~65535]  unsigned int 16
     */
    public void setValueShort(int _value) {
        this.value = new byte[2];
        ByteCursor.wrap(this.value).writeShort(_value);
    }

    /**
     * 重新计算Length
     * 遍历每个children 的Length之和，
     * 递归遍历计算每个Node的总长度
     * 同样包含Tag 和 Length所占用的4字节
     */
    public int updateLength() {
        // Each child returns its own size including its 4-byte header, and a directory's length is
        // the sum of those. For example, leaves with 3 and 5 value bytes return 7 and 9, giving
        // the directory length 16 and a return value of 20. setLength throws once any payload
        // exceeds 65535.
        int totalLen = 0;
        // 目录
        if (this.children != null) {
            for (TlvNode child : this.children) {
                totalLen += child.updateLength();
            }
            this.setLength(totalLen);
        } else if (this.value != null) {
            // 末节点
            totalLen += this.value.length;
            this.setLength(totalLen);
        } else {
            this.setLength(totalLen);
        }
        // 包含Tag(2byte) 和 Length(2byte) 的长度
        return 4 + totalLen;
    }

    /**
     * 解析元素为TLVNode
     * 解析出各个子元素，放入到List中。
     */
    public void parseChildren() {
        if (!isDirectory()) {
            return;
        }

        try {
            ByteCursor cursor = new ByteCursor(this.value);
            // An existing children list is cleared rather than replaced, then children are read
            // back to back until the cursor reaches the end of this value, each recursing into its
            // own children.
            if (this.children == null) {
                this.children = new ArrayList<TlvNode>();
            } else {
                this.children.clear();
            }
            while (!cursor.end()) {
                TlvNode child = new TlvNode();
                child.readFrom(cursor);
                this.children.add(child);
            }
        } catch (Exception e) {
            // Any failure while reading a child, including a nested TLVException, is wrapped in a
            // new TLVException.
            throw new TLVException(e);
        }
    }

    // 编码可以先确定所有的字节数，然后直接拷贝
    public byte[] encode() {
        // updateLength must run first so length matches what write emits; the buffer is then
        // exactly the payload plus the 4 header bytes.
        this.updateLength();
        byte[] data = new byte[this.length + 4];
        ByteCursor writer = new ByteCursor(data);
        this.write(writer);
        return data;
    }

    public byte[] encodeValue() {
        // Like encode but without this node's own tag and length, so only the payload bytes are
        // produced.
        this.updateLength();
        byte[] valueBuffer = new byte[this.length];
        ByteCursor valueWriter = new ByteCursor(valueBuffer);
        this.writeValue(valueWriter);
        return valueBuffer;
    }

    public void readFrom(ByteCursor reader) {
        try {
            // 读取Tag 16bit
            this.tag = reader.readShort();
            // 读取Len 16bit
            this.length = reader.readShort();
            this.value = new byte[this.length];
            for (int i = 0; i < this.length; i++) {
                this.value[i] = reader.readByte();
            }
            this.parseChildren();
        } catch (Exception e) {
            e.printStackTrace();
            throw new TLVException(e);
        }

    }

    public boolean setValueByTag(int _tag, byte[] _value) {
        // Only the first node found by findByTag is changed. Because write takes bytes from
        // children when they are set, the new value only appears in the encoding of a node without
        // children.
        TlvNode node = findByTag(_tag);
        if (node != null) {
            node.setValue(_value);
        }
        return node != null;
    }

    public void decode(byte[] data) {
        try {
            this.readFrom(new ByteCursor(data));
        } catch (Exception e) {
            e.printStackTrace();
            throw new TLVException(e);
        }
    }


    public void writeValue(ByteCursor writer) {
        // Emits only the payload: child nodes each with their own headers, or else the raw value;
        // a leaf with a null value writes nothing.
        this.updateLength();
        // 存在子节点，由子节点各自写入
        if (this.children != null) {
            List<TlvNode> children = this.children;
            for (TlvNode child : children) {
                child.write(writer);
            }
        } else {
            // 不存在子节点，就是value
            if(value != null)
                writer.writeBytes(this.value,value.length);
        }
    }

    public void write(ByteCursor writer) {
        // Lengths are refreshed before the header, so the written length matches the bytes that
        // follow.
        this.updateLength();
        writer.writeShort(this.tag);
        writer.writeShort(this.length);
        // 存在子节点，由子节点各自写入
        if (this.children != null) {
            List<TlvNode> children = this.children;
            for (TlvNode child : children) {
                child.write(writer);
            }
        } else {
            // 不存在子节点，就是value
            if(value != null)
                writer.writeBytes(this.value,value.length);
        }
    }

    public void setValue(byte value) {
        this.value = new byte[1];
        this.value[0] = value;
    }

    public void setValue(String _value) {
        try {
            byte[] bytes = _value.getBytes("UTF-8");
            this.setValue(bytes);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (TlvNode.class != obj.getClass())
            return false;
        TlvNode other = (TlvNode) obj;
        // Children lists are compared with List.equals, which recurses into each child's equals;
        // hashCode uses the same four fields.
        if (this.children == null) { // 任何一个叶子节点 TLV
            if (other.children != null)
                return false;
        } else if (!this.children.equals(other.children))		// 目录
            return false;

        if (this.length != other.length)
            return false;
        if (this.tag != other.tag)
            return false;
        return Arrays.equals(this.value, other.value);
    }




}
