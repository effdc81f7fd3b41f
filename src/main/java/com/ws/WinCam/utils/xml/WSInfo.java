/*
 * Mutable holder for one device status reply: a command code, recording settings, device date and
 * time, and SD card figures. Each field has a setter that overwrites it and a getter.
 * XmlParser.parseWS creates a fresh instance for each reply and fills only the fields whose
 * elements appear. Absent int fields therefore stay 0 and absent strings stay null.
 */
package com.ws.WinCam.utils.xml;

public class WSInfo {

	/**
	 * Kept as text. XmlParser.start parses it as a base-10 int for its return value, so a null or
	 * non-numeric cmd makes that branch of start fail.
	 */
	private String cmd = null;
	/**
	 * Int settings default to 0, which is also the value when the reply lacks the element. A
	 * reported 0 cannot be told apart from a missing one.
	 */
	private int rec_time = 0;
	private int img_flip = 0;
	private int time_lapse = 0;
	private int rec_audio = 0;
	private int usb_mode = 0;
	/**
	 * Date and time are stored as the raw element text, without any parsing.
	 */
	private String dev_date = null;
	private String dev_time = null;
	/**
	 * SD card figures are filled from base-10 int text, so each must fit in a signed 32-bit int.
	 */
	private int sdcard_total = 0;
	private int sdcard_used = 0;
	private int sdcard_remain = 0;
	private int sdcard_lock = 0;
	private int sdcard_lock_size = 0;
	
	
	public void setCmd(String cmd_) {
		cmd = cmd_;
	}

	public String getCmd() {
		return cmd;
	}

	public void setRecTime(int rec_time_) {
		rec_time = rec_time_;
	}

	public int getRecTime() {
		return rec_time;	
	}
	
	
	public void setImgFlip(int img_flip_) {
		img_flip = img_flip_;
	}

	public int getImgFlip() {
		return img_flip;	
	}
	
	
	public void setTimeLapse(int time_lapse_) {
		time_lapse = time_lapse_;
	}

	public int getTimeLapse() {
		return time_lapse;	
	}
	
	
	public void setRecAudio(int rec_audio_) {
		rec_audio = rec_audio_;
	}

	public int getRecAudio() {
		return rec_audio;	
	}
	
	
	public void setUSBMode(int usb_mode_) {
		usb_mode = usb_mode_;
	}

	public int getUSBMode() {
		return usb_mode;	
	}
	
	
	public void setDevDate(String dev_date_) {
		dev_date = dev_date_;
	}

	public String getDevDate() {
		return dev_date;
	}
	

	public void setDevTime(String dev_time_) {
		dev_time = dev_time_;
	}

	public String getDevTime() {
		return dev_time;
	}
	
	
	public void setSDCardTotal(int card_total) {
		sdcard_total = card_total;
	}

	public int getSDCardTotal() {
		return sdcard_total;	
	}
	
	
	public void setSDCardUsed(int card_used) {
		sdcard_used = card_used;
	}

	public int getSDCardUsed() {
		return sdcard_used;	
	}
	
	
	public void setSDCardRemain(int card_remain) {
		sdcard_remain = card_remain;
	}

	public int getSDCardRemain() {
		return sdcard_remain;	
	}
	
	
	public void setSDCardLock(int card_lock) {
		sdcard_lock = card_lock;
	}

	public int getSDCardLock() {
		return sdcard_lock;	
	}
	
	
	public void setSDCardLockSize(int card_lock_size) {
		sdcard_lock_size = card_lock_size;
	}

	public int getSDCardLockSize() {
		return sdcard_lock_size;	
	}
}
