/*
 * Works with elliptic-curve keys and signatures over prime fields. It derives a public key from a
 * private one by its own double-and-add scalar multiplication, and converts a DER-encoded ECDSA
 * signature into equal-width r||s bytes. Point arithmetic uses affine coordinates, reduces each
 * result modulo the field prime, and treats ECPoint.POINT_INFINITY as the identity.
 */
package app.crypto.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.List;

import tlv.builder.TlvBuilder;
import tlv.builder.TlvParser;

/**
 * 用于椭圆曲线加密运算的辅助工具类。
 */
public class EcUtils {

	/**
	 * 椭圆曲线的加密算法字符串常量。
	 */
	public static final String ALGORITHM_EC = "EC";
	/**
	 * ECIES算法的字符串常量。
	 */
	public final static String ALGORITHM_ECIES = "ECIES";

	/**
	 * SHA256摘要ECDSA签名的字符串常量。 用于java.security.Signature 类的getInstance()静态方法。
	 */
	public static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";

	/**
	 * 将传入的椭圆曲线私钥转换为对应的公钥。
	 * 
	 * @param privateKey
	 *            传入的椭圆曲线私钥
	 * @return 生成的对应椭圆曲线公钥
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey derivePublicKey(ECPrivateKey privateKey) throws NoSuchAlgorithmException,
			InvalidKeySpecException {
		BigInteger s = privateKey.getS();
		ECParameterSpec params = privateKey.getParams();
		EllipticCurve curve = params.getCurve();
		// The public point is the generator times the private scalar s; KeyFactory then builds the
		// key with the same curve parameters under the private key's algorithm name.
		ECPoint to = scalarMultiply(params.getGenerator(), s, curve);

		ECPublicKeySpec pubSpec = new ECPublicKeySpec(to, params);
		KeyFactory kf = KeyFactory.getInstance(privateKey.getAlgorithm());
		return kf.generatePublic(pubSpec);
	}

	/**
	 * 将ASN1DER编码的格式的数字签名，转换为R+S的格式。
	 * 
	 * @param der
	 *            传入ASN1DER编码的数字签名
	 * @return 转换为R+S的连结格式的数字签名字节
	 */
	public static byte[] derSignatureToRaw(byte[] der) {
		TlvBuilder root = TlvParser.parse(der);
		// The outer TLV is expected to hold a sequence whose first two children are the INTEGERs r
		// and s.
		List<TlvBuilder> children = TlvParser.parseList(root.getValue());
		TlvBuilder rTlv = children.get(0);
		TlvBuilder sTlv = children.get(1);
		byte[] r = rTlv.getValue();
		byte[] s = sTlv.getValue();

		r = stripLeadingZeros(r);
		s = stripLeadingZeros(s);
		// The shorter value is zero-padded to the longer one's length. For example, a 33-byte r
		// with a 0x00 sign byte strips to 32 bytes and a 31-byte s pads to 32, giving 64 bytes.
		// The width follows the values, not the curve.
		if (r.length > s.length) {
			s = padLeft(s, r.length - s.length);
		} else if (r.length < s.length) {
			r = padLeft(r, s.length - r.length);
		}

		int len = r.length + s.length;
		byte[] result = new byte[len];
		System.arraycopy(r, 0, result, 0, r.length);
		System.arraycopy(s, 0, result, r.length, s.length);

		return result;
	}

	/**
	 * 因为TLV解析时，得到的值字节数组若开头为字节0时，表示一个正数。但字节数组转成
	 * BigInteger时并不需要，因此将第一个字节为0的去掉字节，直至第一个字节不为0。
	 * 
	 * @param bytes
	 *            待处理的字节
	 * @return 去掉头字节0后的字节
	 */
	public static byte[] stripLeadingZeros(byte[] bytes) {
		int len = bytes.length;
		int offset = 0;
		// An all-zero input ends with offset == len and yields an empty array; input with no
		// leading zero is returned as is.
		for (; offset < len && bytes[offset] == 0; offset++)
			;
		if (offset != 0)
			bytes = Arrays.copyOfRange(bytes, offset, len);

		return bytes;
	}

	/**
	 * 对指定的字节进行头填充。
	 * 例如传入的bytes字节为ABCD时，若n为2时，则函数返回结果为0000ABCD。
	 * 
	 * @param bytes
	 *            指定待填充的字节
	 * @param n
	 *            指定要填充的字节数
	 * @return 填充后的字节，若传入的字节为null或长度小于1则返回null。
	 */
	public static byte[] padLeft(byte[] bytes, int n) {
		// The new array is zero-filled, so the n leading bytes are 0x00.
		if (bytes == null || bytes.length < 1)
			return null;

		byte[] bb = new byte[bytes.length + n];
		System.arraycopy(bytes, 0, bb, n, bytes.length);

		return bb;
	}

	public static final BigInteger TWO = new BigInteger("2");
	public static final BigInteger THREE = new BigInteger("3");

	public static ECPoint scalarMultiply(ECPoint p, BigInteger k, EllipticCurve c) {
		// The cast to ECFieldFp limits these methods to prime-field curves; other fields throw
		// ClassCastException.
		BigInteger prime = ((ECFieldFp) c.getField()).getP();
		ECPoint r = ECPoint.POINT_INFINITY;
		// k is reduced modulo the field prime p, and its bits are then stored least-significant
		// first.
		k = k.mod(prime);
		int length = k.bitLength();
		byte[] binarray = new byte[k.bitLength()];
		for (int i = 0; i <= length - 1; i++) {
			binarray[i] = (k.mod(TWO)).byteValue();
			k = k.divide(TWO);
		}

		// Double-and-add from the top bit: for k = 5 (bits 101), r goes from infinity to P, 2P, 4P
		// and then 5P. k = 0 has no bits and returns infinity.
		for (int i = length - 1; i >= 0; i--) {
			r = pointDouble(r, c);
			if (binarray[i] == 1)
				r = pointAdd(r, p, c);
		}

		return (r);
	}

	public static ECPoint pointAdd(ECPoint a, ECPoint b, EllipticCurve c) {
		// Equal points go to doubling, where the chord slope would be undefined; the identity
		// cases return the other point.
		if (a.equals(b))
			return (pointDouble(a, c));

		if (a.equals(ECPoint.POINT_INFINITY))
			return b;

		if (b.equals(ECPoint.POINT_INFINITY))
			return a;

		BigInteger prime = ((ECFieldFp) c.getField()).getP();
		// The slope is (ya - yb)·(xa - xb)^-1 mod p, then Rx = slope² - xa - xb and Ry = slope·(xb
		// - Rx) - yb, each reduced mod p.
		BigInteger slope = a.getAffineX().subtract(b.getAffineX());
		slope = a.getAffineY().subtract(b.getAffineY()).multiply(slope.modInverse(prime));
		slope = slope.mod(prime);
		BigInteger Rx = slope.modPow(TWO, prime).subtract(a.getAffineX()).subtract(b.getAffineX());
		Rx = Rx.mod(prime);
		BigInteger Ry = b.getAffineY().negate().mod(prime).add(slope.multiply(b.getAffineX().subtract(Rx)));
		Ry = Ry.mod(prime);
		return new ECPoint(Rx, Ry);
	}

	public static ECPoint pointDouble(ECPoint a, EllipticCurve c) {
		if (a.equals(ECPoint.POINT_INFINITY))
			return a;

		// The tangent slope is (3x² + a)·(2y)^-1 mod p, then Rx = slope² - 2x and Ry = slope·(x -
		// Rx) - y, reduced mod p.
		BigInteger slope = a.getAffineX().pow(2).multiply(THREE);
		slope = slope.add(c.getA());
		BigInteger prime = ((ECFieldFp) c.getField()).getP();
		BigInteger inve = (a.getAffineY().multiply(TWO)).modInverse(prime);
		slope = slope.multiply(inve);
		BigInteger Rx = slope.pow(2).subtract(a.getAffineX().multiply(TWO));
		Rx = Rx.mod(prime);

		BigInteger Ry = a.getAffineY().negate().add(slope.multiply(a.getAffineX().subtract(Rx)));
		Ry = Ry.mod(prime);
		return new ECPoint(Rx, Ry);
	}

}
