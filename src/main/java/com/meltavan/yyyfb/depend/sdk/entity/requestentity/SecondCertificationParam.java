/*
 * Holds the inputs of a second certification as public strings, passed between Android components
 * as a Parcelable. It has the same eight fields, in the same parcel order, as the elevation
 * parameters. writeToParcel and the Parcel constructor must change together, or a value read from
 * the Parcel lands in a neighbouring field.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc:二次认证传参类
 */
public class SecondCertificationParam implements Parcelable {
    public String appToken;
    public String creditCode;
    /******** 以下字段从二维码解析而来 ********/
    public String qrcode_id;
    public String card_type;
    public String id_card;
    public String full_name;
    public String nationality;
    public String face_picture;

    /**
     * Android uses this to rebuild instances from a Parcel and to create arrays.
     */
    public static final Creator<SecondCertificationParam> CREATOR = new Creator<SecondCertificationParam>() {
        @Override
        public SecondCertificationParam createFromParcel(Parcel in) {
            return new SecondCertificationParam(in);
        }

        @Override
        public SecondCertificationParam[] newArray(int size) {
            return new SecondCertificationParam[size];
        }
    };

    public SecondCertificationParam() {
    }

    /**
     * Zero, because the object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appToken);
        dest.writeString(creditCode);
        dest.writeString(qrcode_id);
        dest.writeString(card_type);
        dest.writeString(id_card);
        dest.writeString(full_name);
        dest.writeString(nationality);
        dest.writeString(face_picture);
    }

    /**
     * Mirrors writeToParcel, so creditCode is the second string and face_picture the last.
     */
    public SecondCertificationParam(Parcel in) {
        appToken = in.readString();
        creditCode = in.readString();
        qrcode_id = in.readString();
        card_type = in.readString();
        id_card = in.readString();
        full_name = in.readString();
        nationality = in.readString();
        face_picture = in.readString();
    }
}
