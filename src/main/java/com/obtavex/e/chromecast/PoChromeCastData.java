/*
 * Describes one cast document and travels as a Parcelable extra from the launcher to the
 * notification service and the controller screen.
 */
package com.obtavex.e.chromecast;

import android.os.Parcel;
import android.os.Parcelable;

/** The document being cast: its file id, file name and document type (1 word, 2 sheet, 3 slide, 5 text, 6 pdf). */
public class PoChromeCastData implements Parcelable {
    public String fileId;
    public String fileName;
    public int doctype;

    /**
     * The empty constructor lets createFromParcel build the object and then fill its public
     * fields.
     */
    public PoChromeCastData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order fileId, fileName, doctype must match the reads in createFromParcel.
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeInt(doctype);
    }

    public static final Creator<PoChromeCastData> CREATOR = new Creator<PoChromeCastData>() {
        @Override
        public PoChromeCastData createFromParcel(Parcel in) {
            PoChromeCastData data = new PoChromeCastData();
            data.fileId = in.readString();
            data.fileName = in.readString();
            data.doctype = in.readInt();
            return data;
        }

        @Override
        public PoChromeCastData[] newArray(int size) {
            return new PoChromeCastData[size];
        }
    };
}
