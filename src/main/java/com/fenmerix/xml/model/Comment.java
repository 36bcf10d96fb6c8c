/*
 * Comment record flattened into an Android Parcel: writeToParcel writes 25 string fields in a
 * fixed order, and CREATOR's createFromParcel reads them back in that same order into a fresh
 * Comment. A static map lists the source keys a parser may fill, each mapped to the identically
 * named field. Every Parcel step logs a debug message under the shared TAG.
 */
package com.fenmerix.xml.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

public class Comment implements Parcelable {

	/**
	 * Nineteen entries, each key equal to its value; smallpicture, middlepicture,
	 * tansfersmallpicture, transfermiddlepicture, pointx and pointy have no entry.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("commentid", "commentid");
		propertyMap.put("body", "body");
		propertyMap.put("memberid", "memberid");
		propertyMap.put("nickname", "nickname");
		propertyMap.put("tag", "tag");
		propertyMap.put("relateid", "relateid");
		propertyMap.put("logo", "logo");
		propertyMap.put("picture", "picture");
		propertyMap.put("replycount", "replycount");
		propertyMap.put("transfercount", "transfercount");
		propertyMap.put("addtime", "addtime");
		propertyMap.put("address", "address");
		propertyMap.put("isbuy", "isbuy");
		propertyMap.put("transferid", "transferid");
		propertyMap.put("transfernickname", "transfernickname");
		propertyMap.put("transfermemberid", "transfermemberid");
		propertyMap.put("transferbody", "transferbody");
		propertyMap.put("transferpicture", "transferpicture");
		propertyMap.put("transferlogo", "transferlogo");
	}

	/**
	 * Returns the shared static map itself, not a copy, so changes by a caller affect every later
	 * lookup.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

	public String commentid;
	public String body = "";
	public String memberid;
	public String nickname = "";
	public String tag = "";
	public String relateid;
	public String logo = "";
	public String picture = "";
	public String smallpicture = "";
	public String middlepicture = "";
	public String tansfersmallpicture = "";
	public String transfermiddlepicture = "";
	/**
	 * Debug log tag used by every Parcel step in this class.
	 */
	public static final String TAG = "Parcelable";
	public String replycount = "";
	public String transfercount = "";
	public String addtime = "";
	public String address = "";
	public String isbuy = "";
	public String transferid;
	public String transfernickname = "";
	public String transfermemberid;
	public String transferbody = "";
	public String transferpicture = "";
	public String transferlogo = "";
	public String pointx = "";
	public String pointy = "";

	// 用来创建自定义的Parcelable的对象
	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		// Reads must mirror writeToParcel exactly: reordering or dropping one field shifts every
		// later value into the wrong field. A null written by the sender comes back null,
		// replacing the empty-string default.
		public Comment createFromParcel(Parcel in) {
			Log.d(TAG, "createFromParcel");
			Comment mComment = new Comment();
			mComment.commentid = in.readString();
			mComment.body = in.readString();
			mComment.memberid = in.readString();
			mComment.nickname = in.readString();
			mComment.tag = in.readString();
			mComment.relateid = in.readString();
			mComment.logo = in.readString();
			mComment.picture = in.readString();
			mComment.smallpicture = in.readString();
			mComment.middlepicture = in.readString();
			mComment.tansfersmallpicture = in.readString();
			mComment.transfermiddlepicture = in.readString();
			mComment.replycount = in.readString();
			mComment.transfercount = in.readString();
			mComment.addtime = in.readString();
			mComment.address = in.readString();
			mComment.isbuy = in.readString();
			mComment.transferid = in.readString();
			mComment.transfernickname = in.readString();
			mComment.transfermemberid = in.readString();
			mComment.transferbody = in.readString();
			mComment.transferpicture = in.readString();
			mComment.transferlogo = in.readString();
			mComment.pointx = in.readString();
			mComment.pointy = in.readString();
			return mComment;
		}

		// Required by the Parcelable contract for building typed arrays; the elements start null.
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	public Comment() {
	}

	@Override
	public int describeContents() {
		// 直接返回0即可
		Log.d(TAG, "describeContents");
		// Zero tells the Parcelable contract that the parcel holds no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// Adding a field needs a writeString here and a readString in createFromParcel at the same
		// position.
		Log.d(TAG, "writeToParcel");
		out.writeString(commentid);
		out.writeString(body);
		out.writeString(memberid);
		out.writeString(nickname);
		out.writeString(tag);
		out.writeString(relateid);
		out.writeString(logo);
		out.writeString(picture);
		out.writeString(smallpicture);
		out.writeString(middlepicture);
		out.writeString(tansfersmallpicture);
		out.writeString(transfermiddlepicture);
		out.writeString(replycount);
		out.writeString(transfercount);
		out.writeString(addtime);
		out.writeString(address);
		out.writeString(isbuy);
		out.writeString(transferid);
		out.writeString(transfernickname);
		out.writeString(transfermemberid);
		out.writeString(transferbody);
		out.writeString(transferpicture);
		out.writeString(transferlogo);
		out.writeString(pointx);
		out.writeString(pointy);
	}
}
