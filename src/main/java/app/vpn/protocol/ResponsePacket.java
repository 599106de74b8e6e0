/*
 * Wraps a fixed-size reply buffer that callers fill directly through msg. It decodes big-endian
 * fields at fixed offsets: the ACKQ magic at 0, then type, status, length, a 16-byte session, seq,
 * ack, two 8-byte times, and the body length at 56, with the body at 60.
 */
package app.vpn.protocol;

import java.io.UnsupportedEncodingException;

public class ResponsePacket
{
	public byte[] msg = null;
	
	public ResponsePacket()
	{
		msg = new byte[HandshakeTemplates.MAX_PACKET_LEN];
	}
	
	public int getAckNumber()
	{
		return ByteUtils.readInt(msg, 36, 4);
	}
	
	public int getSeqNumber()
	{
		return ByteUtils.readInt(msg, 32, 4);
	}
	
	public int getBodyLength()
	{
		int len = ByteUtils.readInt(msg, 56, 4);
		// 正文从偏移60开始，最多512字节
		if (len > HandshakeTemplates.MAX_BODY_LEN)
			return HandshakeTemplates.MAX_BODY_LEN;
		
		return len;
	}
	
	public long getStartTime()
	{
		return ByteUtils.readLong(msg, 40, 8);
	}
	
	public long getEndTime()
	{
		return ByteUtils.readLong(msg, 48, 8);
	}
	
	public String getSession()
	{
		// Decodes with the platform default charset, unlike getBodyText.
		return new String(msg, 16, 16);
	}
	
	public String getBodyText()
	{
		try
		{
			return new String(msg, 60, getBodyLength(), "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		
		// Reached only if the utf-8 charset name is rejected, so callers then get null.
		return null;
	}
	
	public int getStatus()
	{
		return ByteUtils.readInt(msg, 8, 4);
	}
	
	public boolean isValid()
	{
		return msg[0] == 'A' && msg[1] == 'C' && msg[2] == 'K' && msg[3] == 'Q';
	}
	
	public int getLength()
	{
		return ByteUtils.readInt(msg, 12, 4);
	}
	
	public int getType()
	{
		return ByteUtils.readInt(msg, 4, 4);
	}
	
	public byte[] toArray()
	{
		return msg;
	}
}
