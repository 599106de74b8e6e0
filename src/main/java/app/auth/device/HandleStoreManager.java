/*
 * Keeps one handle per key id on disk, encrypted with the hardware key, plus a per-key failure
 * counter that drives a growing lockout. Construction hashes the key id with SHA-256 and builds
 * two file paths under the app files directory, one under handleStore and one under failureRecord,
 * each named by the hex hash. It then tries to load any stored handle into sealedMessage. encrypte
 * builds a handle, encryptAndVerify also saves it, and isValid and verify check later input
 * against the cached or reloaded handle. recordFailure changes the counter only in memory, and
 * flushFailureRecord writes it to disk.
 */
package app.auth.device;

import android.content.Context;

import app.auth.core.log.AuthLogger;
import auth.data.CounterState;
import auth.data.SaltedSignature;
import app.crypto.util.FileUtils;
import app.crypto.util.HexUtils;

import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.util.HashUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class HandleStoreManager {
    public static final String FAILURE_RECORD_DIR = "failureRecord";
    public static final String HANDLE_STORE_DIR = "handleStore";
    public static final long ONE_DAY_MS = 86400000;
    public static final String SUID_PREFIX = "IFAA_SUID_";
    public static final long THIRTY_SECONDS_MS = 30000;
    /**
     * Loaded lazily: it stays null until recordFailure or getRemainingLockoutMs needs it, and a
     * failed load can leave it null.
     */
    public CounterState failureRecord;
    public String failureRecordPath;
    public String handleStorePath;
    /**
     * SHA-256 of the key id, or the raw key id if SHA-256 is unavailable; its hex form names both
     * files.
     */
    public byte[] keyHash;
    public Context mContext;
    /**
     * Cached handle. init, encrypte and loadHandleStore set it, and reset clears it.
     */
    public SaltedSignature sealedMessage;
    public final long retryIntervalMs = 60000;

    /**
     * Builds the key id from SUID_PREFIX, the int and both strings, joined in that order and
     * encoded with the platform default charset.
     */
    public HandleStoreManager(Context context, int i, String str, String str2) {
        init(context, (SUID_PREFIX + i + str + str2).getBytes());
    }

    public HandleStoreManager(Context context, byte[] keyId) {
        init(context, keyId);
    }

    private String getFailureRecordPath() {
        return this.mContext.getFilesDir().getPath() + File.separator + FAILURE_RECORD_DIR + File.separator
                + HexUtils.toHexString(this.keyHash);
    }

    private String getHandleStorePath() {
        return this.mContext.getFilesDir().getPath() + File.separator + HANDLE_STORE_DIR + File.separator
                + HexUtils.toHexString(this.keyHash);
    }

    /**
     * A missing file leaves an empty CounterState and returns false. If reading or decryption
     * throws, the field keeps its old value, so callers re-check it for null afterwards.
     */
    private boolean loadFailureRecord() {
        try {
            byte[] readFile = FileUtils.readFile(this.failureRecordPath);
            if (readFile != null) {
                byte[] decryptWithHwKey = DeviceKeyHelper.decryptWithHwKey(readFile);
                this.failureRecord = new CounterState();
                return this.failureRecord.decode(decryptWithHwKey);
            }
            this.failureRecord = new CounterState();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false and leaves sealedMessage unchanged when the file is absent. Otherwise it
     * replaces the cache with a freshly decoded handle.
     */
    private boolean loadHandleStore() {
        try {
            byte[] readFile = FileUtils.readFile(this.handleStorePath);
            if (readFile == null) {
                return false;
            }
            byte[] decryptWithHwKey = DeviceKeyHelper.decryptWithHwKey(readFile);
            this.sealedMessage = new SaltedSignature();
            return this.sealedMessage.decode(decryptWithHwKey);
        } catch (Exception e) {
            AuthLogger.logException(e);
            return false;
        }
    }

    private boolean saveFailureRecord() {
        if (this.failureRecord == null) {
            return false;
        }
        byte[] encryptWithHwKey;
        try {
            encryptWithHwKey = DeviceKeyHelper.encryptWithHwKey(this.failureRecord.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return FileUtils.writeFile(this.failureRecordPath, encryptWithHwKey);
    }

    /**
     * Both paths depend on keyHash, so the hash must be set before they are computed. Loading the
     * handle last lets isValid and verify work without a further disk read.
     */
    private void init(Context context, byte[] keyId) {
        this.mContext = context;
        try {
            this.keyHash = HashUtils.digest(HashUtils.HashAlgorithm.SHA256.getAlgorithm(), keyId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            this.keyHash = keyId;
        }
        this.handleStorePath = getHandleStorePath();
        this.failureRecordPath = getFailureRecordPath();
        loadHandleStore();
    }

    // Encrypts the data with the hardware key and writes it to the handle store file
    private boolean saveHandleStore(byte[] handle) throws AuthenticatorException {
        byte[] encryptWithHwKey;
        try {
            encryptWithHwKey = DeviceKeyHelper.encryptWithHwKey(handle);
        } catch (Exception e) {
            AuthLogger.logException(e);
            throw new AuthenticatorException("Encrypted data failed,error:" + e.getMessage());
        }
        return FileUtils.writeFile(this.handleStorePath, encryptWithHwKey);
    }

    // Lockout grows with the number of failed attempts, capped at one day
    public long getLockoutDelay(int failureCount) {
        if (failureCount == 0) {
            return 0;
        }
        // For 1 to 10 failures, only 5 and 10 lock out for 30 seconds. A count of 7, for example,
        // gives 0.
        if (failureCount > 0 && failureCount <= 10) {
            if (failureCount % 5 == 0) {
                return THIRTY_SECONDS_MS;
            }
            return 0;
        } else if (failureCount < 30) {
            return THIRTY_SECONDS_MS;
        } else {
            if (failureCount < 140) {
                // Doubles every ten failures from 30. For example, 45 gives (45-30)/10 = 1, so
                // 30000 << 1 = 60000 ms, and 139 gives 30000 << 10 = 30,720,000 ms. With 140
                // failures or more the delay is ONE_DAY_MS.
                return THIRTY_SECONDS_MS << ((failureCount - 30) / 10);
            }
            return ONE_DAY_MS;
        }
    }

    public void recordFailure() {
        if (this.failureRecord == null) {
            loadFailureRecord();
        }
        // Covers the case where loadFailureRecord threw before assigning the field.
        if (this.failureRecord == null) {
            this.failureRecord = new CounterState();
        }
        this.failureRecord.incrementCounter();
        this.failureRecord.setTimestamp(System.currentTimeMillis());
    }

    /**
     * Returns null for a null or empty aaid. Otherwise it replaces the cached handle with one
     * built from keyHash and aaid but does not save it.
     */
    public byte[] encrypte(byte[] aaid, boolean useKeystore) throws AuthenticatorException {
        if (aaid == null || aaid.length < 1) {
            return null;
        }
        this.sealedMessage = new SaltedSignature(this.keyHash, aaid, useKeystore);
        return this.sealedMessage.getEncoded();
    }

    public int getFailureCount() {
        CounterState counterState = this.failureRecord;
        if (counterState == null) {
            return 0;
        }
        return counterState.getCounter();
    }

    /**
     * Returns no lockout while no handle file exists. Example: with 5 failures recorded at time t
     * and the current time t+10000, the delay is 30000 and 20000 ms remain.
     */
    public long getRemainingLockoutMs() {
        if (!isStored()) {
            return 0;
        }
        if (this.failureRecord == null) {
            loadFailureRecord();
        }
        if (this.failureRecord == null) {
            this.failureRecord = new CounterState();
        }
        long lockoutDelay = getLockoutDelay(this.failureRecord.getCounter());
        if (lockoutDelay > 0) {
            long timestamp = this.failureRecord.getTimestamp();
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis < lockoutDelay + timestamp && currentTimeMillis >= timestamp) {
                return lockoutDelay - (currentTimeMillis - timestamp);
            }
            // A clock now earlier than the recorded timestamp deletes the failure file, but keeps
            // the in-memory record, and reports the full delay.
            if (currentTimeMillis < timestamp) {
                clearFailureRecord();
                return lockoutDelay;
            }
        }
        return 0;
    }

    public boolean isStored() {
        return FileUtils.exists(this.handleStorePath);
    }

    /**
     * Always builds the handle with useKeystore true. It returns null if the file write fails, and
     * saveHandleStore throws if encryption fails.
     */
    public byte[] encryptAndVerify(byte[] aaid) throws AuthenticatorException {
        if (aaid == null || aaid.length < 1) {
            return null;
        }
        byte[] encrypte = encrypte(aaid, true);
        if (!saveHandleStore(encrypte)) {
            return null;
        }
        return encrypte;
    }

    /**
     * A zero count is never written, so an existing file keeps its old contents.
     */
    public void flushFailureRecord() {
        CounterState counterState = this.failureRecord;
        if (counterState != null && counterState.getCounter() > 0) {
            saveFailureRecord();
        }
    }

    public boolean isValid(byte[] handle) {
        if (handle == null || handle.length < 1) {
            return false;
        }
        try {
            if (this.sealedMessage == null && !loadHandleStore()) {
                return false;
            }
            byte[] stored = this.sealedMessage.getEncoded();
            // MessageDigest.isEqual compares the full arrays without stopping at the first
            // differing byte.
            return stored != null && MessageDigest.isEqual(stored, handle);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The result reflects only the handle file deletion. The failure record file is deleted first,
     * but the in-memory counter is kept.
     */
    public boolean reset() {
        clearFailureRecord();
        this.sealedMessage = null;
        return FileUtils.delete(this.handleStorePath);
    }

    public void clearFailureRecord() {
        FileUtils.delete(this.failureRecordPath);
    }

    public byte[] verify(byte[] aaid) {
        byte[] result = null;
        if (aaid == null || aaid.length < 1) {
            return null;
        }
        try {
            if (this.sealedMessage == null && !loadHandleStore()) {
                return null;
            }
            // Rebuilds a signature from keyHash, the given aaid and the stored handle, and returns
            // its encoding only when both signatures are equal. Returns null on a mismatch, on a
            // missing handle, or if an AuthenticatorException is thrown.
            SaltedSignature saltedSignature = new SaltedSignature(this.keyHash, aaid, this.sealedMessage);
            if (Arrays.equals(saltedSignature.getSignature(), this.sealedMessage.getSignature())) {
                result = saltedSignature.getEncoded();
            }
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        }
        return result;
    }
}
