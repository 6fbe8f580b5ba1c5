/*
 * Wraps a FileInfo so it can travel in a Parcel: a leading flag says whether an entry follows,
 * then its fields come in a fixed order. A null FileInfo round-trips as a wrapper with no entry.
 */
package com.obtavex.g.webstorage.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** A FileInfo carried in the services' reply broadcasts. */
public class FileInfoParcel implements Parcelable {

	private FileInfo mFileInfo;

	public FileInfoParcel() {
	}

	public FileInfo getFileInfo() {
		return mFileInfo;
	}

	public void setFileInfo(FileInfo fileInfo) {
		mFileInfo = fileInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mFileInfo == null ? 0 : 1);
		if (mFileInfo != null) {
			// createFromParcel must read the fields in exactly this order. Adding or moving one
			// here without changing the reader shifts every later value.
			dest.writeString(mFileInfo.id);
			dest.writeString(mFileInfo.name);
			dest.writeString(mFileInfo.parentPath);
			dest.writeInt(mFileInfo.isFolder ? 1 : 0);
			dest.writeLong(mFileInfo.size);
			dest.writeLong(mFileInfo.updateTime);
			dest.writeString(mFileInfo.contentSrc);
			dest.writeString(mFileInfo.exportFormat);
		}
	}

	public static final Creator<FileInfoParcel> CREATOR = new Creator<FileInfoParcel>() {
		@Override
		public FileInfoParcel createFromParcel(Parcel in) {
			FileInfoParcel parcel = new FileInfoParcel();
			// Any flag other than 1 is read as no entry, and no fields are read.
			if (in.readInt() == 1) {
				FileInfo info = new FileInfo();
				info.id = in.readString();
				info.name = in.readString();
				info.parentPath = in.readString();
				info.isFolder = in.readInt() == 1;
				info.size = in.readLong();
				info.updateTime = in.readLong();
				info.contentSrc = in.readString();
				info.exportFormat = in.readString();
				parcel.setFileInfo(info);
			}
			return parcel;
		}

		@Override
		public FileInfoParcel[] newArray(int size) {
			return new FileInfoParcel[size];
		}
	};
}
