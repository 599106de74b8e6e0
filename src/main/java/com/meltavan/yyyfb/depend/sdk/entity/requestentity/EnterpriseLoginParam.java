/*
 * Carries an enterprise login request as public strings and moves it across Android components as
 * a Parcelable. Writing and reading both follow the declaration order of the eight fields. Any
 * change to that order has to be made in writeToParcel and the Parcel constructor together, or the
 * values shift into neighbouring fields.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc:企业登录传参
 */
public class EnterpriseLoginParam implements Parcelable {

    public String appToken;
    public String creditCode;//企业信用代码
    public String relatedType;// 所属人群  1：企业法人代表 2：企业办税员 3：代征代缴义务人
    public String card_type ;//证件类型（1 居民身份证；A 港澳居住证）
    public String id_card ;//证件号码
    public String full_name ;//姓名
    public String nationality ;//地区代码
    public String face_picture ;//现场图片

    /**
     * Recreates instances from a Parcel via the Parcel constructor and builds arrays for Android.
     */
    public static final Creator<EnterpriseLoginParam> CREATOR = new Creator<EnterpriseLoginParam>() {
        @Override
        public EnterpriseLoginParam createFromParcel(Parcel in) {
            return new EnterpriseLoginParam(in);
        }

        @Override
        public EnterpriseLoginParam[] newArray(int size) {
            return new EnterpriseLoginParam[size];
        }
    };

    /**
     * The no-argument constructor leaves all fields null until the caller sets them.
     */
    public EnterpriseLoginParam() {}

    /**
     * Zero because the object holds no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appToken);
        dest.writeString(creditCode);
        dest.writeString(relatedType);
        dest.writeString(card_type);
        dest.writeString(id_card);
        dest.writeString(full_name);
        dest.writeString(nationality);
        dest.writeString(face_picture);
    }

    /**
     * Reads back in the exact order written, so relatedType is the third string and face_picture
     * the last.
     */
    public EnterpriseLoginParam(Parcel in) {
        appToken = in.readString();
        creditCode = in.readString();
        relatedType = in.readString();
        card_type = in.readString();
        id_card = in.readString();
        full_name = in.readString();
        nationality = in.readString();
        face_picture = in.readString();
    }
}
