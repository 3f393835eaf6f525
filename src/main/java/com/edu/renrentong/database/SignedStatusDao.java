/*
 * Records that a message has been signed for, keyed by message_id, so the fact is kept until the
 * message itself is stored locally. The one method looks for an existing row by message_id through
 * a DBO query builder and inserts only when none is found.
 */
package com.edu.renrentong.database;

import android.content.Context;

import com.edu.renrentong.entity.SignedItem;
import com.j256.ormlite.stmt.QueryBuilder;

/**
 * 签收状态表 homework_signed_list：消息还没到本地时先记下它已签收
 */
public class SignedStatusDao {

	private final Context context;

	public SignedStatusDao(Context context) {
		this.context = context;
	}

	/**
	 * 同一 message_id 只记一条；已有时不再插入。返回是否已记录。
	 */
	public boolean insertOrUpdate(SignedItem item) {
		// Without a message_id there is no key to check for duplicates, so nothing is written.
		if (item == null || item.message_id() == null) {
			return false;
		}
		try {
			DBO dbo = DBO.getInstance(context);
			QueryBuilder<?, ?> builder = dbo.getQueryBuilder(SignedItem.class);
			builder.where().eq("message_id", item.message_id());
			if (dbo.queryObject(SignedItem.class, builder) != null) {
				// An existing row counts as recorded, so a repeat call returns true without a
				// second insert.
				return true;
			}
			return dbo.insert(SignedItem.class, item) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
