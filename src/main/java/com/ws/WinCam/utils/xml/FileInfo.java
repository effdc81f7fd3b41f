/*
 * Holds a file listing as five parallel lists (name, size, path, date, attribute), where each
 * setter appends one value and entry idx is read from index idx of every list. getFileNum gives
 * the count that is valid in all five lists, and clearFileInfo empties them together so they stay
 * aligned.
 */
package com.ws.WinCam.utils.xml;

import java.util.ArrayList;
import java.util.List;

public class FileInfo {
	private List<String> name = new ArrayList<String>();
	private List<Long> size = new ArrayList<Long>();
	private List<String> path = new ArrayList<String>();
	private List<String> date = new ArrayList<String>();
	private List<Integer> attrib = new ArrayList<Integer>();

	/**
	 * Appends rather than overwrites. The getters throw IndexOutOfBoundsException for any idx at
	 * or beyond that list's size.
	 */
	public void setFileName(String name_) {
		name.add(name_);
	}

	public String getFileName(int idx) {	
		return name.get(idx);
	}

	public void setFileSize(long size_) {
		size.add(size_);
	}

	public long getFileSize(int idx) {
		return size.get(idx);	
	}

	public void setFilePath(String path_) {
		path.add(path_);
	}

	public String getFilePath(int idx) {
		return path.get(idx);	
	}

	public void setFileDate(String date_) {
		date.add(date_);
	}

	public String getFileDate(int idx) {
		return date.get(idx);	
	}

	public void setFileAttrib(int attrib_) {
		attrib.add(attrib_);
	}

	public int getFileAttrib(int idx) {
		return attrib.get(idx);	
	}

	/**
	 * Returns the smallest of the five list sizes, so an entry still missing a later field is not
	 * counted. For example, 3 names with only 2 sizes gives 2.
	 */
	public int getFileNum() {
		int count = name.size();

		if (count > size.size())
			count = size.size();
		if (count > path.size())
			count = path.size();
		if (count > date.size())
			count = date.size();
		if (count > attrib.size())
			count = attrib.size();

		return count;
	}

	public void clearFileInfo() {
		name.clear();
		size.clear();
		path.clear();
		date.clear();
		attrib.clear();
	}
}
