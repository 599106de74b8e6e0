/*
 * Fills one reusable 28-byte request buffer whose TIMQ magic is set once in the constructor. Each
 * buildPacket call overwrites cmd, seq and up to 16 data bytes in place and returns that same
 * array. Shorter data leaves earlier bytes from a previous call in place.
 */
package app.vpn.protocol;

/*
 * 请求报头(28字节): 0-3 "TIMQ", 4-7 cmd(大端), 8-11 seq(大端), 12-27 最多16字节数据
 */
public class PacketBuilder
{
	public byte[] msg = null;
	
	public PacketBuilder()
	{
		msg = new byte[28];
		msg[0] = 'T';
		msg[1] = 'I';
		msg[2] = 'M';
		msg[3] = 'Q';
	}
	
	public byte[] buildPacket(int cmd, int seq, byte[] data)
	{
		byte[] cdmRelate = ByteUtils.intToBytesBE(cmd);
		System.arraycopy(cdmRelate, 0, msg, 4, cdmRelate.length);
		
		byte[] seqRelate = ByteUtils.intToBytesBE(seq);
		System.arraycopy(seqRelate, 0, msg, 8, seqRelate.length);
		
		System.arraycopy(data, 0, msg, 12, data.length < 16 ? data.length : 16);
		return msg;
	}
	
	public byte[] toArray()
	{
		return msg;
	}
	

	
}
