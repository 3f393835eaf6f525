/*
 * Topic attachment with a thumbnail, an id and an isAdd flag, carried as a Parcelable.
 */
package com.edu.renrentong.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题附件
 *
 */
public class TopicAttach implements Parcelable {

	public String thumb;

	private String source; //原图
	
	public String id;  //原图UID
	public boolean isAdd;

	/**
	 * Ignores the stored source and derives the name from id: id "abc" gives "abc.original".
	 */
	public String getSource(){
		return id+".original";
	}
	
	public void setSource(String source){
		this.source = source;
	}

	/**
	 * Reads source, thumb, id, then isAdd as a byte, the same order in which writeToParcel writes
	 * them.
	 */
	protected TopicAttach(Parcel in) {
		source = in.readString();
		thumb = in.readString();
		id = in.readString();
        isAdd = in.readByte() != 0;
	}

    public TopicAttach(){

    }

	public static final Creator<TopicAttach> CREATOR = new Creator<TopicAttach>() {
		@Override
		public TopicAttach createFromParcel(Parcel in) {
			return new TopicAttach(in);
		}

		@Override
		public TopicAttach[] newArray(int size) {
			return new TopicAttach[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(source);
		dest.writeString(thumb);
		dest.writeString(id);
        dest.writeByte((byte) (isAdd ? 1 : 0));
	}
}
