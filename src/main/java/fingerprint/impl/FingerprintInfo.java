/*
 * Describes one enrolled fingerprint by name, group id, type and device id, and can write these
 * values into an Android Parcel.
 */
package fingerprint.impl;

import android.os.Parcel;

public final class FingerprintInfo {
    public CharSequence mName;
    public int groupId;
    public int type;
    public long deviceId;

    public FingerprintInfo(CharSequence name, int groupId, int type, long deviceId) {
        this.mName = name;
        this.groupId = groupId;
        this.type = type;
        this.deviceId = deviceId;
    }

    public int getType() {
        return this.type;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public CharSequence getName() {
        return this.mName;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, groupId, type and deviceId in that order, so any reader must read them back in
     * the same order. mName must be non-null because toString is called on it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName.toString());
        dest.writeInt(this.groupId);
        dest.writeInt(this.type);
        dest.writeLong(this.deviceId);
    }

    public int getGroupId() {
        return this.groupId;
    }
}
