/*
 * Builds the signed reply to an authentication request. The constructor copies the token and
 * challenge from the request and takes the device id, version, cached result and valid token from
 * DeviceKeyHelper and AuthCache, so those sources must be ready when it runs. toBytes nests these
 * fields as TLV nodes and signs the encoded signed-data value with the key store entry looked up
 * by the token. It then wraps the signed data, signature and algorithm into one response node.
 * Signing sets the signAlg and sign fields, which the later node builders read.
 */
package auth.message;

import android.content.Context;

import com.zenletra.sdk.authenticatorservice.compat.constants.SecureLevel;
import com.zenletra.sdk.authenticatorservice.compat.constants.SignAlgType;
import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;

import java.util.ArrayList;
import java.util.List;

import app.auth.device.AuthCache;
import app.auth.device.DeviceKeyHelper;
import app.auth.device.KeyStoreFacade;
import app.crypto.util.BeBytes;
import tlv.codec.TlvNode;

public class AuthResponse {
    public byte[] authVersion;

    public byte[] authType;

    public byte[] authInfo;

    public byte[] deviceId;

    public byte[] level;

    public byte[] challenge;

    public byte[] signAlg;

    public byte[] sign;

    public byte[] token;

    public AuthRequest authRequest;

    public AuthResponse(Context context, AuthRequest authRequest) throws AuthenticatorException {
        this.authRequest = authRequest;
        this.token = authRequest.getToken();
        this.challenge = authRequest.getChallenge();
        this.deviceId = DeviceKeyHelper.getDeviceId(context);
        this.authVersion = AuthCache.getInstance().getAuthVersion();
        // The auth type sent back is the cached result from AuthCache, converted with
        // intToBytesLe, not the type read from the request.
        this.authType = BeBytes.intToBytesLe(AuthCache.getInstance().getResult());
        this.authInfo = loadAuthInfo();
        this.level = BeBytes.intToBytesLe(SecureLevel.IFAA_SECURE_LEVEL.SECURITY_LEVEL_KEYSTORE_PER_DEVICE.getValue());

    }

    /**
     * Child order is signed data, signature, then algorithm. The parent's value is set to the
     * encoding of those children so that encode() emits them.
     */
    private TlvNode buildAuthResponse(TlvNode signedData, TlvNode signAlg, TlvNode sign) {
        List<TlvNode> authResponseNodes = new ArrayList<>();
        authResponseNodes.add(signedData);
        authResponseNodes.add(sign);
        authResponseNodes.add(signAlg);
        TlvNode authResponse = new TlvNode(TagType.TAG_AUTH_RESPONSE.getValue());
        authResponse.setChildren(authResponseNodes);
        authResponse.setValue(authResponse.encodeValue());
        return authResponse;
    }

    private void signPayload(byte[] signedData) throws AuthenticatorException {
        // The token is used to look up the key store entry, so a request whose token has no key
        // fails here before any signing.
        if (!KeyStoreFacade.hasKeyEntry(token))
            throw new AuthenticatorException(1005, "User key not initialized");
        try
        {
            String algorithm = KeyStoreFacade.getKeyAlgorithm(token);

            if (algorithm.contains("EC")) {
                signAlg = BeBytes.intToBytesLe(SignAlgType.SIGN_ALG_ECDSA_SHA256_RAW.getValue());
            } else if (algorithm.contains("RSA")) {
                signAlg = BeBytes.intToBytesLe(SignAlgType.SIGN_ALG_RSA_SHA256_RAW.getValue());
            } // other algorithms leave signAlg unchanged

            sign = KeyStoreFacade.sign(algorithm, token, signedData);

        } catch (Exception e) {
            // Any failure while reading the algorithm or signing, including a null algorithm,
            // surfaces as code 1006 with the cause attached.
            throw new AuthenticatorException(1006, e);
        }
    }

    private byte[] loadAuthInfo() throws AuthenticatorException {
        return AuthCache.getInstance().getValidToken();
    }

    private TlvNode buildSignAlgTlv() {
        TlvNode signAlgorithm = new TlvNode(TagType.TAG_SIGN_ALGORITHM.getValue());
        signAlgorithm.setValue(signAlg);
        return signAlgorithm;
    }

    /**
     * Seven children are added in fixed order: version, token, challenge, device id, auth type,
     * auth info, level. Changing this order changes the bytes that get signed.
     */
    private TlvNode buildSignedDataTlv() {
        List<TlvNode> signedDataNodes = new ArrayList<>(10);
        TlvNode node = new TlvNode(TagType.TAG_AUTH_VERSION.getValue());
        node.setValue(authVersion);
        signedDataNodes.add(node);
        node = new TlvNode(TagType.TAG_TOKEN.getValue());
        node.setValue(token);
        signedDataNodes.add(node);
        node = new TlvNode(TagType.TAG_CHALLENGE.getValue());
        node.setValue(challenge);
        signedDataNodes.add(node);
        node = new TlvNode(TagType.TAG_DEVICE_ID.getValue());
        node.setValue(deviceId);
        signedDataNodes.add(node);
        node = new TlvNode(TagType.TAG_AUTH_TYPE.getValue());
        node.setValue(authType);
        signedDataNodes.add(node);
        node = new TlvNode(TagType.TAG_AUTHINFO.getValue());
        node.setValue(authInfo);
        signedDataNodes.add(node);
        node = new TlvNode(TagType.TAG_LEVEL.getValue());
        node.setValue(level);
        signedDataNodes.add(node);
        TlvNode signedData = new TlvNode(TagType.TAG_SIGNED_DATA.getValue());
        signedData.setChildren(signedDataNodes);
        signedData.setValue(signedData.encodeValue());
        return signedData;
    }

    private TlvNode buildSignatureTlv() {
        TlvNode signNode = new TlvNode(TagType.TAG_SIGNATURE.getValue());
        signNode.setValue(sign);
        return signNode;
    }

    public byte[] toBytes() throws AuthenticatorException {
        byte[] signed;

        TlvNode signedData = buildSignedDataTlv();

        // The signature covers the bytes returned by encodeValue, which are the encoded children,
        // rather than the output of signedData.encode().
        signed = signedData.encodeValue();
        signPayload(signed);
        // built after signing so they carry the algorithm and signature just set
        TlvNode signAlg = buildSignAlgTlv();
        TlvNode sign = buildSignatureTlv();
        TlvNode response = buildAuthResponse(signedData, signAlg, sign);

        return response.encode();
    }
}
