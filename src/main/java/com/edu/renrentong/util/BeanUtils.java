/*
 * Static helpers for comma-separated id strings and for checking whether a collection is empty.
 */
package com.edu.renrentong.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class BeanUtils {
	private static final String SPLIT_SYMBOL = ",";

	public static List<String> idsToList(String ids) {
		List<String> result;
		try {
			if (TextUtils.isEmpty(ids)) {
				result = new LinkedList<String>();
			} else {
				// Null or empty input, or any exception, gives an empty list; otherwise the result
				// is a mutable LinkedList. TextUtils.split keeps empty pieces, so "a,,b" gives [a,
				// "", b].
				String[] arrays = TextUtils.split(ids, SPLIT_SYMBOL);
				List<String> arrayList = Arrays.asList(arrays);
				result = new LinkedList<String>();
				result.addAll(arrayList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new LinkedList<String>();
		}
		return result;
	}

	/**
	 * 判断集合是否为空
	 * @param list 集合
	 * @return true //非空
	 */
	public static boolean noEmptyList(Collection collection ){
		return collection != null && collection.size() > 0;
	}

}
