/*
 * Holds a real-person certification request as public strings and passes it between Android
 * components as a Parcelable. The eight fields are written and read in one sequence. If a new
 * field were written after idCard but read at the end, startDate, endDate and pictureFile would
 * each receive the value meant for the field before it.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc:实人认证请求类
 */
public class RealPersonCertificationParam implements Parcelable {
    public String appToken;//Token
    public String fullName;//姓名
    public String nationality;//地区代码
    public String idCardType;//证件类型
    public String idCard;//证件号码
    public String startDate;//证件开始日期
    public String endDate;//证件结束日期
    public String pictureFile;//照片



    /**
     * Lets Android rebuild the object from a Parcel and allocate arrays of it.
     */
    public static final Creator<RealPersonCertificationParam> CREATOR = new Creator<RealPersonCertificationParam>() {
        @Override
        public RealPersonCertificationParam createFromParcel(Parcel in) {
            return new RealPersonCertificationParam(in);
        }

        @Override
        public RealPersonCertificationParam[] newArray(int size) {
            return new RealPersonCertificationParam[size];
        }
    };

    /**
     * Fields stay null until assigned by the caller.
     */
    public RealPersonCertificationParam() {
    }

    /**
     * Zero, as no file descriptors are included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appToken);
        dest.writeString(fullName);
        dest.writeString(nationality);
        dest.writeString(idCardType);
        dest.writeString(idCard);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(pictureFile);
    }

    /**
     * Order here must match writeToParcel exactly; a null field is read back as null.
     */
    public RealPersonCertificationParam(Parcel in) {
        appToken=in.readString();
        fullName=in.readString();
        nationality=in.readString();
        idCardType=in.readString();
        idCard=in.readString();
        startDate=in.readString();
        endDate=in.readString();
        pictureFile=in.readString();
    }

}
