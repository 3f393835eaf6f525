/*
 * Reads and writes homework message rows (HWContent) through the shared DBO singleton, using
 * ORMLite query, update and delete builders. The status updaters first find a row by message id,
 * then change its flags and write the whole row back. Drafts are replaced rather than collected:
 * save and both saveDraft overloads call delDraft first, which deletes every row whose statu is
 * DRAFT, whatever its message type. Most methods catch exceptions, print them, and return null,
 * false or 0 instead of throwing.
 */
package com.edu.renrentong.database;

import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.config.SendState;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.StringUtil;

import java.sql.SQLException;
import java.util.List;

public class HWContentDBO {

	/**
	 * Page size for getPageData, so each call returns at most 10 rows.
	 */
	private int limitSize = 10;

	public HWContentDBO() {

	}

	public List<HWContent> getPageData(int offset, int message_type) {

		List<HWContent> list = null;
		try {
			QueryBuilder<HWContent, String> queryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(HWContent.class);
			Where<HWContent, String> where = queryBuilder.where();
			// Type 9 also pulls in type 18 rows, so both kinds share one list; any other type is
			// matched exactly. The ne clause below keeps drafts out of the list.
			if (9 == message_type) {
				where.or(where.eq("message_type", 9), where.eq("message_type", 18));

			} else {
				where.eq("message_type", message_type);

			}

			where.and();
			where.ne("statu", SendState.DRAFT);

			// Teachers see uncorrected rows first (is_correct ascending puts 0 before 1), while
			// other roles see unsubmitted rows first; within each group the newest create_at comes
			// first.
			if (ProcessUtil.getUser(RRTApplication.getContext()).getType().equals(Init.getInstance().getRoleTeacher())) {
				queryBuilder.orderBy("is_correct", true).orderBy("create_at", false);
			} else {
				queryBuilder.orderBy("is_submit", true).orderBy("create_at", false);
			}
			// offset counts rows, not pages; for example offset 20 with limitSize 10 gives the
			// third page.
			queryBuilder.offset(offset);
			queryBuilder.limit(limitSize);
			list = DBO.getInstance(RRTApplication.getContext()).queryList(HWContent.class, queryBuilder);
			// An empty page comes back as null, the same value an exception leaves, so callers
			// must null-check rather than test the size.
			if (list.size() == 0) {
				list = null;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Counts rows with is_read 0, where type 9 also counts type 18 as in getPageData, but drafts
	 * are not excluded. A null messageType throws NullPointerException from unboxing, which the
	 * SQLException handler does not catch.
	 */
	public long queryNoReadNum(Integer messageType) {
		QueryBuilder builder = DBO.getInstance(RRTApplication.getContext()).queryBuilder(HWContent.class);
		try {

			QueryBuilder<HWContent, String> queryBuilder = builder;
			Where<HWContent, String> where = queryBuilder.where();
			if (9 == messageType) {
				where.and(where.eq("is_read", 0), where.or(where.eq("message_type", 9), where.eq("message_type", 18)));

			} else {
				where.eq("is_read", 0).and().eq("message_type", messageType);
			}

			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();

			return 0;
		}

	}

	/**
	 * @Description 是否完全点评
	 * @param msg_id
	 * @return boolean
	 */
	public boolean isAllCollect(String msg_id) {
		// Returns true only when the row exists and is_all_correct is 1; a missing row gives
		// false.
		boolean b = true;
		HWContent hwc = findHWContentByMsgId(msg_id);
		if (hwc != null) {
			if (hwc.is_all_correct == 1) {
				b = true;
			} else {
				b = false;
			}

		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Returns whatever DBO.queryObject yields for this message_id, or null if the lookup throws.
	 */
	public HWContent findHWContentByMsgId(String msg_id) {
		HWContent hwc = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(HWContent.class);
			bueryBuilder.where().eq("message_id", msg_id);
			hwc = (HWContent) DBO.getInstance(RRTApplication.getContext()).queryObject(HWContent.class, bueryBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hwc;
	}

	public HWContent findHWContentByBatchId(String batch_id) {
		HWContent hwc = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(HWContent.class);
			bueryBuilder.where().eq("batch_id", batch_id);
			hwc = (HWContent) DBO.getInstance(RRTApplication.getContext()).queryObject(HWContent.class, bueryBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hwc;
	}

	/**
	 * Marks the row corrected and resets is_read to 0, so it counts as unread again in
	 * queryNoReadNum. is_all_correct becomes 1 only when is_all_post is 1 and the mark count
	 * equals total_num. For example, total 30 with 30 marks sets it, but 29 marks leaves it
	 * unchanged. This method never clears it.
	 */
	public boolean updateCorrectAndReadStatu(String msg_id) {
		boolean reb = false;
		try {
			HWContent hwc = findHWContentByMsgId(msg_id);
			if (hwc != null) {
				Integer is_all_post = hwc.is_all_post;

				if (is_all_post != null && is_all_post == 1) {
					long markNum = new MessageThemeDBO().queryMarkNum(hwc.message_id);
					Integer total_num = hwc.getTotal_num();
					if (total_num != null) {
						if (total_num == markNum) {
							hwc.is_all_correct = 1;// 点评完成
						}
					}

				}
				hwc.is_correct = 1;
				hwc.is_read = 0;
				DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, hwc);
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * Same completion check as updateCorrectAndReadStatu, but leaves is_read as it was.
	 */
	public boolean updateCorrectStatu(String msg_id) {
		boolean reb = false;
		try {
			HWContent hwc = findHWContentByMsgId(msg_id);
			if (hwc != null) {
				Integer is_all_post = hwc.is_all_post;

				if (is_all_post != null && is_all_post == 1) {
					long markNum = new MessageThemeDBO().queryMarkNum(hwc.message_id);
					Integer total_num = hwc.getTotal_num();
					if (total_num != null) {
						if (total_num == markNum) {
							hwc.is_all_correct = 1;// 点评完成
						}
					}

				}
				hwc.is_correct = 1;
				DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, hwc);
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * Setting is_submit to 1 moves the row behind unsubmitted ones in the non-teacher ordering of
	 * getPageData.
	 */
	public boolean updateHwSubmitStatu(String msg_id) {
		boolean reb = false;
		try {
			HWContent hwc = findHWContentByMsgId(msg_id);
			if (hwc != null) {
				hwc.is_submit = 1;
				DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, hwc);
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * Marks every row of exactly this type as read in one UPDATE; unlike the queries above, type 9
	 * here does not include type 18.
	 */
	public void updateAllReadStatu(int message_type) {

		RuntimeExceptionDao dao = DBO.getInstance(RRTApplication.getContext()).getDao(HWContent.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", 1);
			Where where = statementBuilder.where();
			where.eq("message_type", message_type);

			updateBuilder.setWhere(where);
			DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, updateBuilder);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param hwIdArray
	 * @param readStatu
	 *            设置哪种状态 0:未读，1：已读
	 */
	public void updateHWReadStatu(String[] hwIdArray, int readStatu) {

		// One UPDATE covers every id through an IN clause; the Object[] cast passes the strings as
		// separate varargs values rather than as one array argument.
		RuntimeExceptionDao dao = DBO.getInstance(RRTApplication.getContext()).getDao(HWContent.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", readStatu);
			Where where = statementBuilder.where();
			where.in("message_id", (Object[]) hwIdArray);
			updateBuilder.setWhere(where);
			DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, updateBuilder);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description 修改
	 * @param hwContent
	 * @return boolean
	 */
	public boolean modify(HWContent hwContent) {
		// Returns true only if the update reports at least one changed row, so an object whose id
		// is not stored gives false.
		boolean reb = false;
		try {
			int num = DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, hwContent);
			if (num > 0) {
				reb = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * @Description 删除草稿，再新增
	 * @param hwContent
	 * @return boolean
	 */
	public boolean save(HWContent hwContent) {
		// delDraft runs first, so saving any message removes the current draft of every type. The
		// two JSON columns are rebuilt from getAttach_list and getSelect_info just before the
		// insert.
		boolean reb = false;
		try {
			delDraft();
			hwContent.attach_json = GsonUtil.toJson(hwContent.getAttach_list());
			hwContent.send_info_json = GsonUtil.toJson(hwContent.getSelect_info());
			int num = DBO.getInstance(RRTApplication.getContext()).insert(HWContent.class, hwContent);
			if (num > 0) {
				reb = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	public boolean save(List<HWContent> list) {
		// Bulk insert that returns true whenever no exception is thrown. It neither deletes drafts
		// nor rebuilds the JSON columns.
		boolean reb = false;
		try {
			DBO.getInstance(RRTApplication.getContext()).insert(HWContent.class, list);
			reb = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	public boolean saveDraft(HWContent hwContent) {
		// statu is set on the in-memory object before delDraft runs. The delete only touches
		// stored rows, so this object is inserted afterwards as the sole draft. Unlike save, the
		// JSON columns are not rebuilt here.
		boolean reb = false;
		try {
			hwContent.statu = SendState.DRAFT;
			delDraft();
			int num = DBO.getInstance(RRTApplication.getContext()).insert(HWContent.class, hwContent);

			if (num > 0) {
				reb = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * Same as saveDraft but also forces message_type, so getDraft(messageType) can find the row.
	 */
	public boolean saveDraft(HWContent hwContent, int messageType) {
		boolean reb = false;
		try {
			delDraft();
			hwContent.message_type = messageType;
			hwContent.statu = SendState.DRAFT;
			int num = DBO.getInstance(RRTApplication.getContext()).insert(HWContent.class, hwContent);

			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * Matches a draft of any message type.
	 */
	public HWContent getDraft() {
		HWContent hwc = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(HWContent.class);
			bueryBuilder.where().eq("statu", SendState.DRAFT);
			hwc = (HWContent) DBO.getInstance(RRTApplication.getContext()).queryObject(HWContent.class, bueryBuilder);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hwc;
	}

	public HWContent getDraft(int messageType) {
		HWContent hwc = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(HWContent.class);
			bueryBuilder.where().eq("message_type", messageType).and().eq("statu", SendState.DRAFT);
			hwc = (HWContent) DBO.getInstance(RRTApplication.getContext()).queryObject(HWContent.class, bueryBuilder);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return hwc;

	}

	/**
	 * Returns false both when the delete fails and when there was no draft to delete.
	 */
	public boolean delDraft() {
		boolean reb = false;
		try {
			DeleteBuilder deletebuilder = DBO.getInstance(RRTApplication.getContext()).getDao(HWContent.class).deleteBuilder();
			deletebuilder.where().eq("statu", SendState.DRAFT);
			int num = DBO.getInstance(RRTApplication.getContext()).delete(HWContent.class, deletebuilder);
			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * Applies server submit counts to local rows, skipping type 18. is_all_post is set when
	 * totalNum is above 0 and submitNum reaches it. For example, total 30 with 30 submitted sets
	 * it, while a total of 0 never does, and it is never reset. The result ANDs every modify call,
	 * so an empty list gives true. An exception such as unboxing a null total_num stops the loop
	 * and returns false.
	 */
	public boolean saveStatus(List<HWContentStatus.HwMsgsEntity> hwContentStatus) {
		boolean reb = true;
		try {
			for (HWContentStatus.HwMsgsEntity hwM : hwContentStatus) {
				if (!TextUtils.isEmpty(hwM.message_id)) {
					HWContent hwcontent = findHWContentByMsgId(hwM.message_id);
					if (hwcontent != null) {
						if (hwcontent.getMessage_type() == 18) {
							continue;
						}
						int submitNum = hwM.getSubmitNum();
						int totalNum = hwcontent.getTotal_num();
						if (totalNum > 0 && totalNum <= submitNum) {
							hwcontent.is_all_post = 1;
						}
						hwcontent.submit_num = submitNum;
						// Any non-numeric avg_time is handled however StringUtil.parseInt handles
						// it.
						hwcontent.cost_time = StringUtil.parseInt(hwM.avg_time);
						reb &= modify(hwcontent);
					}
				}
			}
		} catch (Exception e) {
			reb = false;
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * Single-id form of updateHWReadStatu; the number of changed rows is printed to standard
	 * output.
	 */
	public void updateReadStatu(String thw_id, int readStatu) {
		RuntimeExceptionDao dao = DBO.getInstance(RRTApplication.getContext()).getDao(HWContent.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", readStatu);
			Where where = statementBuilder.where();
			where.eq("message_id", thw_id);
			updateBuilder.setWhere(where);
			int updateNum = DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, updateBuilder);
			System.out.println(updateNum);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}
