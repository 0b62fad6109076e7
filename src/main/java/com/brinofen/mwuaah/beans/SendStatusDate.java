/*
 * Carries one outgoing post's text, recorded audio paths, voice length, picture, coordinates and a
 * row number between Android components by implementing Parcelable. Setters fill the fields,
 * writeToParcel flattens them, and CREATOR rebuilds a fresh instance by reading them back in the
 * same order. Strings default to null, coordinates to 0 and dbId to -1.
 */
package com.brinofen.mwuaah.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SendStatusDate  implements  Parcelable{
	private String recPath_wav=null; // 发送音频地址
	private String recPath_wb=null; // 发布以后微博传回的音频地址
	private long voiceLen;// 语音时长
	private String content=null;// 微博文字
	private double Latitude=0;
	private double Longitude=0;
	private String pic=null;
	/**
	 * -1 marks an instance whose dbId was never set, and it survives a parcel round trip
	 * unchanged.
	 */
	private int dbId=-1;
	public int getDbId() {
		return dbId;
	}
	public void setDbId(int dbId){
		this.dbId = dbId;
	}
	public long getVoiceLen() {
		return voiceLen;
	}
	public void setVoiceLen(long voiceLen) {
		this.voiceLen = voiceLen;
	}
	public String getRecPath_wav() {
		return recPath_wav;
	}
	public void setRecPath_wav(String recPath) {
		this.recPath_wav = recPath;
	}
	public String getRecPath_wb(){
		return recPath_wb;
	}
	public void setRecPath_wb(String recPath){
		this.recPath_wb = recPath;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	@Override
	public int describeContents() {
		// 0 declares that none of the written values are file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(recPath_wav);
		dest.writeString(recPath_wb);
		dest.writeLong(voiceLen);
		dest.writeString(pic);
		dest.writeDouble(Latitude);
		dest.writeDouble(Longitude);
		dest.writeInt(dbId);
	}
	public static final Parcelable.Creator<SendStatusDate> CREATOR = new Parcelable.Creator<SendStatusDate>(){  
        
        @Override  
        public SendStatusDate createFromParcel(Parcel source) {
        	// Fields are assigned directly, bypassing the setters; null strings written by
        	// writeString come back as null.
        	SendStatusDate sendStatusDate = new SendStatusDate();  
        	sendStatusDate.content=source.readString();
        	sendStatusDate.recPath_wav=source.readString();
        	sendStatusDate.recPath_wb=source.readString();
        	sendStatusDate.voiceLen=source.readLong();
        	sendStatusDate.pic=source.readString();
        	sendStatusDate.Latitude=source.readDouble();
        	sendStatusDate.Longitude=source.readDouble();
        	sendStatusDate.dbId=source.readInt();
            return sendStatusDate;  
        }  
  
        @Override  
        public SendStatusDate[] newArray(int size) {  
            return new SendStatusDate[size];  
        }  
          
    };  

}
