/*
 * Carries a QR-code-based second certification as a Parcelable with only three strings: the token,
 * the code's id and the face picture. writeToParcel and the Parcel constructor share the order
 * appToken, qrcode_id, face_picture. Swapping any two in only one place would silently exchange
 * their values.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc:二次认证传参类
 */
public class UseQrCodeSecondCertificationParam implements Parcelable {
    public String appToken;
    /******** 以下字段从二维码解析而来 ********/
    public String qrcode_id;
    public String face_picture;

    /**
     * Lets Android recreate instances from a Parcel and allocate arrays of this type.
     */
    public static final Creator<UseQrCodeSecondCertificationParam> CREATOR = new Creator<UseQrCodeSecondCertificationParam>() {
        @Override
        public UseQrCodeSecondCertificationParam createFromParcel(Parcel in) {
            return new UseQrCodeSecondCertificationParam(in);
        }

        @Override
        public UseQrCodeSecondCertificationParam[] newArray(int size) {
            return new UseQrCodeSecondCertificationParam[size];
        }
    };

    public UseQrCodeSecondCertificationParam() {
    }

    /**
     * Returns zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appToken);
        dest.writeString(qrcode_id);
        dest.writeString(face_picture);
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; a null written is read
     * back as null.
     */
    public UseQrCodeSecondCertificationParam(Parcel in) {
        appToken = in.readString();
        qrcode_id = in.readString();
        face_picture = in.readString();
    }
}
