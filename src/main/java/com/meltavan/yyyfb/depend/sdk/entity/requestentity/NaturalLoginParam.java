/*
 * Carries a natural-person login request, a token plus five identity strings, as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same six-field order, or values land in
 * the wrong fields on the receiving side.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc:自然人登录传参
 */
public class NaturalLoginParam implements Parcelable {
    public String appToken;
    public String card_type ;//证件类型（1 居民身份证；A 港澳居住证）
    public String id_card ;//证件号码
    public String full_name ;//姓名
    public String nationality ;//地区代码
    public String face_picture ;//现场图片

    /**
     * Supplies the Parcel constructor and typed-array creation to Android.
     */
    public static final Creator<NaturalLoginParam> CREATOR = new Creator<NaturalLoginParam>() {
        @Override
        public NaturalLoginParam createFromParcel(Parcel in) {
            return new NaturalLoginParam(in);
        }

        @Override
        public NaturalLoginParam[] newArray(int size) {
            return new NaturalLoginParam[size];
        }
    };

    public NaturalLoginParam() {}

    /**
     * Zero because only strings are parceled.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appToken);
        dest.writeString(card_type);
        dest.writeString(id_card);
        dest.writeString(full_name);
        dest.writeString(nationality);
        dest.writeString(face_picture);
    }

    /**
     * Reads the six fields in the order writeToParcel writes them; null values survive as null.
     */
    public NaturalLoginParam(Parcel in) {
        appToken = in.readString();
        card_type = in.readString();
        id_card = in.readString();
        full_name = in.readString();
        nationality = in.readString();
        face_picture = in.readString();
    }
}
