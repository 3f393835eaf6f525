/*
 * Stores and reads template groups and their contents through two ORMLite runtime-exception DAOs
 * obtained from the DatabaseHelper singleton. Contents link to a group when their type_id matches
 * the group's id, and both tables are read in ascending order_num. Most methods catch and log
 * their own errors; insertContents and getTemplateContents let them reach the caller.
 */
package com.edu.renrentong.database;

import android.content.Context;

import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.TemplateGroup;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.edu.renrentong.util.LogUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class TemplateDao {
	private DatabaseHelper helper;
	private RuntimeExceptionDao<TemplateGroup, ?> groupdao;
	private RuntimeExceptionDao<TemplateContent, ?> memberDao;
	private Context context;
	private DBO instance;

	@SuppressWarnings("unchecked")
	public TemplateDao(Context context) {
		this.context = context;
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		groupdao = helper.getRuntimeExceptionDao(TemplateGroup.class);
		memberDao = helper.getRuntimeExceptionDao(TemplateContent.class);
	}

	public void insertOrUpdateTemplates(final List<TemplateGroup> templates) {
		try {
			// All group and content writes run inside one callBatchTasks call. A group whose
			// content_list is null makes insertContents throw, which ends the batch and is logged
			// below.
			groupdao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (TemplateGroup templateGroup : templates) {
						groupdao.createOrUpdate(templateGroup);
						Collection<TemplateContent> template_list = templateGroup.content_list;
						insertContents(template_list);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("插入模版失败");
		}
	}

	public void insertContents(Collection<TemplateContent> template_list) {
		for (TemplateContent temp : template_list) {
			memberDao.createOrUpdate(temp);
		}
	}

	public List<TemplateGroup> queryAllTemplates() {
		List<TemplateGroup> list = null;
		try {
			// Each group's contents come from a separate query per group; on any error the method
			// returns null rather than an empty list.
			list = groupdao.queryBuilder().orderBy("order_num", true).query();
			for (TemplateGroup group : list) {
				List<TemplateContent> members = this.getTemplateContents(group.id);
				group.content_list = members;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("删除模版失败");
			list = null;
		}
		return list;
	}

	public List<TemplateContent> getTemplateContents(String groupId)
			throws SQLException {
		QueryBuilder<TemplateContent, ?> queryBuilder = memberDao.queryBuilder();
		queryBuilder.where().eq("type_id", groupId);
		queryBuilder.orderBy("order_num", true);
		List<TemplateContent> query = queryBuilder.query();
		return query;
	}

	public void deleteAllTemplates() {
		try {
			DeleteBuilder<TemplateGroup, ?> deleteBuilder = groupdao
					.deleteBuilder();
			// Groups are deleted before contents, so if the first delete throws, the contents
			// stay.
			deleteBuilder.delete();
			DeleteBuilder<TemplateContent, ?> deleteBuilderMember = memberDao
					.deleteBuilder();
			deleteBuilderMember.delete();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("删除模版失败");
		}

	}

	public void deleteGroupTemplates(String groupId) {
		try {
			DeleteBuilder<TemplateContent, ?> deleteBuilder = memberDao
					.deleteBuilder();
			// Removes only the content rows of one group; the TemplateGroup row itself remains.
			deleteBuilder.where().eq("type_id", groupId);
			deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("删除模版失败");
		}
	}
}
