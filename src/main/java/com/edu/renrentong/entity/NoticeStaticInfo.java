/*
 * Holds per-message read counts, one StatisticalInfosEntity for each message_id, in
 * statistical_nums.
 */
package com.edu.renrentong.entity;

import java.util.List;

public class NoticeStaticInfo {
	public List<StatisticalInfosEntity> statistical_nums;

	public NoticeStaticInfo() {

	}

	public static class StatisticalInfosEntity {
		public String message_id;
		public int read_num;
	}

}
