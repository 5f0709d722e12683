/*
 * Service record that can travel as Serializable or as Parcelable; the public constructor sets
 * only id and serviceName. The parcel path writes seven strings, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.selvivo.qszj.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ServerBean implements Serializable, Parcelable {

	public String id;
	public String serviceName;
	public String serviceCode;
	public String serviceDesc;
	public String serviceIconSmall;
	public String serviceIcon;
	public String images;

	public ServerBean(String id, String serviceName) {
		super();
		this.id = id;
		this.serviceName = serviceName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.serviceName);
		dest.writeString(this.serviceCode);
		dest.writeString(this.serviceDesc);
		// images goes before the two icon fields here and in the reading constructor. Reordering
		// one side alone shifts every later value; for example, serviceIconSmall would receive
		// images.
		dest.writeString(this.images);
		dest.writeString(this.serviceIconSmall);
		dest.writeString(this.serviceIcon);
	}

	protected ServerBean(Parcel in) {
		this.id = in.readString();
		this.serviceName = in.readString();
		this.serviceCode = in.readString();
		this.serviceDesc = in.readString();
		this.images = in.readString();
		this.serviceIconSmall = in.readString();
		this.serviceIcon = in.readString();
	}

	public static final Parcelable.Creator<ServerBean> CREATOR = new Parcelable.Creator<ServerBean>() {
		@Override
		public ServerBean createFromParcel(Parcel source) {
			return new ServerBean(source);
		}

		@Override
		public ServerBean[] newArray(int size) {
			return new ServerBean[size];
		}
	};
}
