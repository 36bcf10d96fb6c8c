/*
 * Holds one gym element parsed by Simple XML and can be passed between Android components as a
 * Parcelable. writeToParcel writes fields in a fixed order, and CREATOR.createFromParcel reads
 * them back in exactly that order. Any field added to one method must be added at the same
 * position in the other, or every later value shifts. Only the fields written there survive the
 * round trip: monthSchedule, code and error come back null, and isVenueRow comes back true.
 */
package com.fenmerix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "gym")
public class GymDetailModel extends BodyBuildingModel implements Parcelable {
	/**
	 * Not annotated, so XML parsing never sets it. It stays true unless code assigns it.
	 */
	public boolean isVenueRow = true;

	@Element(name = "name", required = false)
	public String venueName;// 场馆名称
	@Element(required = false)
	public String id;
	@Element(required = false)
	public String generalmark;// 场馆score
	@Element(required = false)
	public String logo; // 场馆图片
	@Element(required = false)
	public String pointx; // 经度
	@Element(required = false)
	public String pointy; // 维度
	@Element(required = false)
	public String address; // 场馆地址
	@Element(required = false)
	public String collectedtimes; // 被收藏的次数
	@Element(required = false)
	public String clickedtimes; // 被点击的次数
	@Element(required = false)
	public String booking; // 是否可以预约
	@Element(required = false)
	public String contactphone; // 联系电话
	@Element(required = false)
	public String content; // 场馆介绍
	@Element(required = false)
	public String isCourse;
	@Element(required = false)
	public String isCollected;
    @Element(required = false)
	public String shortContent; // 场馆简介
	/**
	 * Nested course entries, and the only list carried through the parcel.
	 */
	@ElementList(required = false)
	public List<Course> courseList;
	@ElementList(required = false)
	public List<SpModel> monthSchedule;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outBundle, int index) {
		outBundle.writeString(venueName);
		outBundle.writeString(generalmark);
		outBundle.writeString(logo);
		outBundle.writeString(pointx);
		outBundle.writeString(pointy);
		outBundle.writeString(address);
		outBundle.writeString(collectedtimes);
		outBundle.writeString(clickedtimes);
		outBundle.writeString(booking);
		outBundle.writeString(contactphone);
		outBundle.writeString(content);
		// courseList sits between content and isCourse in the stream and must be read back at that
		// same position.
		outBundle.writeList(courseList);
		outBundle.writeString(isCourse);
		outBundle.writeString(isCollected);
        outBundle.writeString(shortContent);
        outBundle.writeString(id);
	}

	public static final Parcelable.Creator<GymDetailModel> CREATOR = new Parcelable.Creator<GymDetailModel>() {

		@Override
		public GymDetailModel createFromParcel(Parcel inBundle) {
			GymDetailModel gdm = new GymDetailModel();
			gdm.venueName = inBundle.readString();
			gdm.generalmark = inBundle.readString();
			gdm.logo = inBundle.readString();
			gdm.pointx = inBundle.readString();
			gdm.pointy = inBundle.readString();
			gdm.address = inBundle.readString();
			gdm.collectedtimes = inBundle.readString();
			gdm.clickedtimes = inBundle.readString();
			gdm.booking = inBundle.readString();
			gdm.contactphone = inBundle.readString();
			gdm.content = inBundle.readString();
			// Uses the Creator's class loader to resolve Course while reading the list. A null
			// courseList written earlier comes back as null.
			gdm.courseList = inBundle.readArrayList(this.getClass().getClassLoader());
			gdm.isCourse = inBundle.readString();
			gdm.isCollected = inBundle.readString();
            gdm.shortContent = inBundle.readString();
            gdm.id = inBundle.readString();
			return gdm;
		}

		@Override
		public GymDetailModel[] newArray(int size) {
			// Lets Android allocate typed arrays when it unpacks several of these models at once.
			return new GymDetailModel[size];
		}
	};

}
