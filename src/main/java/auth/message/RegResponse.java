/*
 * Builds the signed reply to a registration request. The constructor gathers the token, challenge,
 * device id, version, cached result and valid token. It then loads the public key stored under the
 * token and derives the key type, encoding id and encoded key from that key's algorithm. toBytes
 * nests ten fields in a TAG_KRD node, signs that node's encoded value with the device signature
 * key rather than the token's key, and wraps key data, signature and algorithm into the response
 * node. Signing sets signAlg and sign, which the later node builders read.
 */
package auth.message;

import android.content.Context;

import com.zenletra.sdk.authenticatorservice.compat.constants.KeyType;
import com.zenletra.sdk.authenticatorservice.compat.constants.PubkeyEncodeType;
import com.zenletra.sdk.authenticatorservice.compat.constants.SecureLevel;
import com.zenletra.sdk.authenticatorservice.compat.constants.SignAlgType;
import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import app.auth.device.AuthCache;
import app.auth.device.DeviceKeyHelper;
import app.auth.device.KeyStoreFacade;
import app.crypto.util.BeBytes;
import auth.data.PublicKeyWrapper;
import tlv.codec.TlvNode;

public class RegResponse {
    public byte[] authVersion;

    public byte[] regType;

    public byte[] regInfo;

    public byte[] deviceId;

    public byte[] keyType;

    public byte[] pubAlgEncode;

    public byte[] level;

    public byte[] pubKey;

    public byte[] challenge;

    public byte[] signAlg;

    public byte[] sign;

    public byte[] token;

    /**
     * All fields are gathered here because toBytes only reads them. A request missing its token or
     * challenge throws from those getters before the key lookup.
     */
    public RegResponse(Context context, RegRequest regRequest) throws AuthenticatorException {
        this.token = regRequest.getToken();
        this.challenge = regRequest.getChallenge();
        this.deviceId = DeviceKeyHelper.getDeviceId(context);

        this.authVersion = AuthCache.getInstance().getAuthVersion();

        this.regType = BeBytes.intToBytesLe(AuthCache.getInstance().getResult());
        this.regInfo = AuthCache.getInstance().getValidToken();

        // The token names the key store entry whose public key is registered, and without that
        // entry nothing else is built.
        if (!KeyStoreFacade.hasKeyEntry(token)) throw new AuthenticatorException(1005, "User key not found.");
        PublicKey publicKey;
        try {
            publicKey = KeyStoreFacade.getPublicKey(token);
        } catch (Exception e) {
            throw new AuthenticatorException(1000, e);
        }
        PublicKeyWrapper pubKeyWrapper = new PublicKeyWrapper(publicKey);
        int encodeAlg;
        // This is an exact match, whereas signPayload tests with contains. An EC key gets
        // KEY_ECDSA256 with the ECC raw encoding id, an RSA key gets KEY_RSA2048 with the RSA PSS
        // raw id, and any other algorithm fails with 1002.
        if (publicKey.getAlgorithm().equals("EC")) {
            this.keyType = BeBytes.intToBytesLe(KeyType.KEY_ECDSA256.getValue());
            encodeAlg = PubkeyEncodeType.KEY_ENCODE_ALG_ECC_NISTP256R1_X962_RAW.getValue();
        } else {
            if (!publicKey.getAlgorithm().equals("RSA")) {
                throw new AuthenticatorException(1002, "KeyType " + publicKey.getAlgorithm() + " not support.");
            }
            this.keyType = BeBytes.intToBytesLe(KeyType.KEY_RSA2048.getValue());
            encodeAlg = PubkeyEncodeType.KEY_ENCODE_ALG_RSA_2048_PSS_RAW.getValue();
        }
        // The same encodeAlg selects both the advertised encoding id and how PublicKeyWrapper
        // serializes the key, so the two always agree.
        this.pubAlgEncode = BeBytes.intToBytesLe(encodeAlg);
        this.pubKey = pubKeyWrapper.encodePublicKey(encodeAlg);
        // The security level is fixed and is not derived from the key or the request.
        this.level = BeBytes.intToBytesLe(SecureLevel.IFAA_SECURE_LEVEL.SECURITY_LEVEL_KEYSTORE_PER_DEVICE.getValue());
    }

    /**
     * Ten children are added in fixed order, from version to level. This order defines both the
     * signed bytes and the response layout.
     */
    private TlvNode buildRegDataTlv() {
        List<TlvNode> signedRegDataNodes = new ArrayList<>();

        TlvNode node = new TlvNode(TagType.TAG_AUTH_VERSION.getValue());
        node.setValue(authVersion);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_TOKEN.getValue());
        node.setValue(token);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_PUB_ALG_ENCODE.getValue());
        node.setValue(pubAlgEncode);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_PUBKEY.getValue());
        node.setValue(pubKey);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_KEY_TYPE.getValue());
        node.setValue(keyType);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_CHALLENGE.getValue());
        node.setValue(challenge);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_DEVICE_ID.getValue());
        node.setValue(deviceId);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_REG_TYPE.getValue());
        node.setValue(regType);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_REGINFO.getValue());
        node.setValue(regInfo);
        signedRegDataNodes.add(node);
        node = new TlvNode(TagType.TAG_LEVEL.getValue());
        node.setValue(level);
        signedRegDataNodes.add(node);

        TlvNode regData = new TlvNode(TagType.TAG_KRD.getValue());
        regData.setChildren(signedRegDataNodes);
        regData.setValue(regData.encodeValue());
        return regData;
    }

    /**
     * Children go in as key data, signature, then algorithm, and the value is set to their
     * encoding so that encode() carries them.
     */
    private TlvNode buildRegResponse(TlvNode regData, TlvNode signAlg, TlvNode sign) {
        List<TlvNode> collection = new ArrayList<>();
        collection.add(regData);
        collection.add(sign);
        collection.add(signAlg);
        TlvNode response = new TlvNode(TagType.TAG_REG_RESPONSE.getValue());
        response.setChildren(collection);
        response.setValue(response.encodeValue());
        return response;
    }

    private void signPayload(byte[] signedData) throws AuthenticatorException {
        // Signs with the device-wide key, not the user key under the token, so a missing device
        // key fails with 1003 even when the user key exists.
        if (!DeviceKeyHelper.hasSignatureKey()) {
            throw new AuthenticatorException(1003, "Device key not initialized");
        }
        try
        {
            String algorithm = DeviceKeyHelper.getSignAlgorithm();

            if (algorithm.contains("EC")) {
                this.signAlg = BeBytes.intToBytesLe(SignAlgType.SIGN_ALG_ECDSA_SHA256_RAW.getValue());
            } else if (algorithm.contains("RSA")) {
                this.signAlg = BeBytes.intToBytesLe(SignAlgType.SIGN_ALG_RSA_SHA256_RAW.getValue());
            } // other algorithms leave signAlg unchanged

            sign = DeviceKeyHelper.signWithKey(algorithm, signedData);

        } catch (Exception e) {
            // Any failure while reading the algorithm or signing, including a null algorithm,
            // surfaces as code 1004.
            throw new AuthenticatorException(1004, e);
        }
    }

    private TlvNode buildSignAlgTlv() {
        TlvNode signAlgorithm = new TlvNode(TagType.TAG_SIGN_ALGORITHM.getValue());
        signAlgorithm.setValue(signAlg);
        return signAlgorithm;
    }

    private TlvNode buildSignatureTlv() {
        TlvNode signNode = new TlvNode(TagType.TAG_SIGNATURE.getValue());
        signNode.setValue(sign);
        return signNode;
    }

    public byte[] toBytes() throws AuthenticatorException {
        TlvNode regData = buildRegDataTlv();

        // The signature covers the encoded children of TAG_KRD as returned by encodeValue, rather
        // than the output of regData.encode().
        byte[] bytes = regData.encodeValue();
        signPayload(bytes);
        // built after signing so they carry the algorithm and signature just set
        TlvNode signAlg = buildSignAlgTlv();
        TlvNode signature = buildSignatureTlv();
        TlvNode response =  buildRegResponse(regData, signAlg, signature);

        return response.encode();
    }
}
