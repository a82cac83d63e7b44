// Stand-in for the PlayHaven SDK purchase: a parcelable SKU with the result the game reports.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable {
    public enum Result {
        Bought, Cancelled, Error
    }

    private final String sku;
    private Result result;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSKU() {
        return sku;
    }

    public void setResult(Result r) {
        result = r;
    }

    public Result getResult() {
        return result;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sku);
        out.writeString(result == null ? null : result.name());
    }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        public Purchase createFromParcel(Parcel in) {
            Purchase p = new Purchase(in.readString());
            String r = in.readString();
            p.result = r == null ? null : Result.valueOf(r);
            return p;
        }

        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
