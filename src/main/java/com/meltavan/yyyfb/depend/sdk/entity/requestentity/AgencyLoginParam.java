/*
 * Holds the inputs of an agent login as public strings and lets them cross Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor both handle the nine fields
 * in one fixed order. A field added, removed or moved must be changed in both places, or every
 * later field is read into the wrong slot.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc:代理人登录传参
 */
public class AgencyLoginParam implements Parcelable {
    public String appToken;
    public String creditCode;
    public String agencyCreditCode;
    public String relatedType;
    public String card_type ;//证件类型（1 居民身份证；A 港澳居住证）
    public String id_card ;//证件号码
    public String full_name ;//姓名
    public String nationality ;//地区代码
    public String face_picture ;//现场图片

    /**
     * Lets Android rebuild instances through the Parcel constructor and allocate typed arrays of
     * this class.
     */
    public static final Creator<AgencyLoginParam> CREATOR = new Creator<AgencyLoginParam>() {
        @Override
        public AgencyLoginParam createFromParcel(Parcel in) {
            return new AgencyLoginParam(in);
        }

        @Override
        public AgencyLoginParam[] newArray(int size) {
            return new AgencyLoginParam[size];
        }
    };

    /**
     * Leaves every field null for the caller to fill before parceling.
     */
    public AgencyLoginParam() {}

    /**
     * Returns zero because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appToken);
        dest.writeString(creditCode);
        dest.writeString(agencyCreditCode);
        dest.writeString(relatedType);
        dest.writeString(card_type);
        dest.writeString(id_card);
        dest.writeString(full_name);
        dest.writeString(nationality);
        dest.writeString(face_picture);
    }

    /**
     * Reads the nine strings in the same order writeToParcel wrote them; a null field is written
     * and read back as null.
     */
    public AgencyLoginParam(Parcel in) {
        appToken = in.readString();
        creditCode = in.readString();
        agencyCreditCode = in.readString();
        relatedType = in.readString();
        card_type = in.readString();
        id_card = in.readString();
        full_name = in.readString();
        nationality = in.readString();
        face_picture = in.readString();
    }
}
