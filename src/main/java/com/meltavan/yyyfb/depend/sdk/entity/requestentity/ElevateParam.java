/*
 * Holds the values checked when an authorization code is elevated and passes them between Android
 * components as a Parcelable. The eight strings are written and read in one fixed sequence. If
 * writeToParcel wrote qrcode_id before creditCode while the constructor kept its current order,
 * the two values would swap after unparceling.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc:授权码升级时校验传参类
 */
public class ElevateParam implements Parcelable {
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
     * Android uses this factory to recreate the object from a Parcel and to size arrays.
     */
    public static final Creator<ElevateParam> CREATOR = new Creator<ElevateParam>() {
        @Override
        public ElevateParam createFromParcel(Parcel in) {
            return new ElevateParam(in);
        }

        @Override
        public ElevateParam[] newArray(int size) {
            return new ElevateParam[size];
        }
    };

    public ElevateParam() {
    }

    /**
     * Zero, since nothing but strings goes into the Parcel.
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
     * Must mirror writeToParcel field for field; null strings round-trip as null.
     */
    public ElevateParam(Parcel in) {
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
