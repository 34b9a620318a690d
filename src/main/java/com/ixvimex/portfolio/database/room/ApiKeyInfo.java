/*
 * Carries one exchange API key record, including its secret, through a Parcel.
 */
package com.ixvimex.portfolio.database.room;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiKeyInfo implements Parcelable {
    public int id;

    public String market;
    public String apikey;
    public String secretKey;
    public long valid;

    /**
     * Fields must be read in the order writeToParcel writes them: int, three strings, then long.
     * Changing one side without the other shifts every later field.
     */
    protected ApiKeyInfo(Parcel in) {
        id = in.readInt();
        market = in.readString();
        apikey = in.readString();
        secretKey = in.readString();
        valid = in.readLong();
    }

    public ApiKeyInfo() {
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<ApiKeyInfo> CREATOR = new Creator<ApiKeyInfo>() {
        @Override
        public ApiKeyInfo createFromParcel(Parcel in) {
            return new ApiKeyInfo(in);
        }

        @Override
        public ApiKeyInfo[] newArray(int size) {
            return new ApiKeyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(market);
        dest.writeString(apikey);
        dest.writeString(secretKey);
        dest.writeLong(valid);
    }
}
