package com.mellelin.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag from tag/list (a label or a state) with its unread count. The API gives only the id, so
 * a folder with no name is named by the id's last part: "News" for user/-/label/News.
 */
public class Folder implements Parcelable {
	private String id;
	private String name;
	private int unread;

	public Folder(String id, String name, Integer unread) {
		this.id = id;
		this.name = name;
		this.unread = unread == null ? 0 : unread;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		if (name == null || name.equals("")) {
			return id.substring(id.lastIndexOf('/') + 1);
		}
		return name;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
		public Folder createFromParcel(Parcel in) {
			return new Folder(in.readString(), in.readString(), in.readInt());
		}

		public Folder[] newArray(int size) {
			return new Folder[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(unread);
	}
}
