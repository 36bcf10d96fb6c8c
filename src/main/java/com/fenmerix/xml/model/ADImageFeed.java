/*
 * Feed carrying one ADImage, created eagerly so the getter returns non-null unless setADImage is
 * given null.
 */
package com.fenmerix.xml.model;

public class ADImageFeed extends Feed {

	private static final long serialVersionUID = 1L;
	private ADImage mADImage =new ADImage();
	public ADImage getADImage(){
		return mADImage;
	}
	public void setADImage(ADImage adimage){
		mADImage=adimage;
	}
}
