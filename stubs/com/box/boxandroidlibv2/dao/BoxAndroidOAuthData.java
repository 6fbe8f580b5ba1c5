/*
 * Holds an access token and a refresh token, and carries both through a Parcel as two strings,
 * access token first.
 */
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Box SDK's OAuth tokens (the SDK is not served here). */
public class BoxAndroidOAuthData implements Parcelable {

    private final String mAccessToken;
    private final String mRefreshToken;

    public BoxAndroidOAuthData(String accessToken, String refreshToken) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeString(mRefreshToken);
    }

    public static final Creator<BoxAndroidOAuthData> CREATOR = new Creator<BoxAndroidOAuthData>() {
        @Override
        public BoxAndroidOAuthData createFromParcel(Parcel in) {
            return new BoxAndroidOAuthData(in.readString(), in.readString());
        }

        @Override
        public BoxAndroidOAuthData[] newArray(int size) {
            return new BoxAndroidOAuthData[size];
        }
    };
}
