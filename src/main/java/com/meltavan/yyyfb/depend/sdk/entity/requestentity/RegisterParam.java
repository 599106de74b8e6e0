/*
 * Collects every registration input as public strings and carries them across Android components
 * as a Parcelable. The twenty fields are written and read strictly in declaration order, from
 * appToken to pictureFile. This class has the longest sequence, so it breaks most easily. If a
 * field were inserted between mobile and smscode_id in writeToParcel alone, the constructor would
 * read the new value into smscode_id, and each later field would receive its predecessor's value.
 * pictureFile would receive agreementC's, and the last string written would never be read.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc:注册类请求参数
 */
public class RegisterParam implements Parcelable {
    public String appToken;
    public String fullName;//姓名
    public String gender;//性别
    public String nationality;//地区代码
    public String idCardType;//证件类型
    public String idCard;//证件号码
    public String startDate;//证件开始日期
    public String endDate;//证件结束日期
    public String birthdate;//出生日期
    public String mobile;//手机号
    public String smscode_id;//发送验证码返回的smsId
    public String smscode;//手机验证码
    public String taxauthorityCode;//税务机关代码
    public String taxPlace;//税务机关
    public String address;//住所地址
    public String email;//邮箱
    public String agreementA;//协议签名+手机
    public String agreementB;//协议签名+微信
    public String agreementC;//协议签名+支付宝
    public String pictureFile;//照片



    /**
     * Android calls this factory to recreate an instance through the Parcel constructor and to
     * allocate arrays.
     */
    public static final Creator<RegisterParam> CREATOR = new Creator<RegisterParam>() {
        @Override
        public RegisterParam createFromParcel(Parcel in) {
            return new RegisterParam(in);
        }

        @Override
        public RegisterParam[] newArray(int size) {
            return new RegisterParam[size];
        }
    };

    /**
     * All twenty fields start null and are filled by the caller.
     */
    public RegisterParam() {
    }

    /**
     * Returns zero because only strings are parceled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twenty fields in declaration order; the Parcel constructor depends on this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appToken);
        dest.writeString(fullName);
        dest.writeString(gender);
        dest.writeString(nationality);
        dest.writeString(idCardType);
        dest.writeString(idCard);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(birthdate);
        dest.writeString(mobile);
        dest.writeString(smscode_id);
        dest.writeString(smscode);
        dest.writeString(taxauthorityCode);
        dest.writeString(taxPlace);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(agreementA);
        dest.writeString(agreementB);
        dest.writeString(agreementC);
        dest.writeString(pictureFile);
    }

    /**
     * Reads the twenty strings back in the same sequence writeToParcel uses; nulls are preserved.
     */
    public RegisterParam(Parcel in) {
        appToken=in.readString();
        fullName=in.readString();
        gender=in.readString();
        nationality=in.readString();
        idCardType=in.readString();
        idCard=in.readString();
        startDate=in.readString();
        endDate=in.readString();
        birthdate=in.readString();
        mobile=in.readString();
        smscode_id=in.readString();
        smscode=in.readString();
        taxauthorityCode=in.readString();
        taxPlace=in.readString();
        address=in.readString();
        email=in.readString();
        agreementA=in.readString();
        agreementB=in.readString();
        agreementC=in.readString();
        pictureFile=in.readString();
    }

}
