/*
 * Orders FileInfo items ascending by one key chosen by mode: 0 last-modified, 1 file name, 2 size.
 */
package com.edu.renrentong.util;

import com.edu.renrentong.entity.FileInfo;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> {

	private int mode;
	
	public FileComparator(int mode){
		this.mode = mode;
	}
	
	@Override
	public int compare(FileInfo lhs, FileInfo rhs) {		
		// Any other mode leaves 0, so all items compare equal and a stable sort keeps input order.
		int ret = 0;
		switch(mode){
			case 0:
				ret = lhs.getLastModified().compareTo(rhs.getLastModified());
				break;
			case 1:
				ret = lhs.getFileName().compareTo(rhs.getFileName());
				break;
			case 2:
				if(lhs.getFilesize() < rhs.getFilesize()){
					ret = -1;
				}else if(lhs.getFilesize() > rhs.getFilesize()){
					ret = 1;
				}
				break;
		}
		
		return ret;
	}
	
}
