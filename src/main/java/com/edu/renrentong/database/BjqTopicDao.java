/*
 * Stores and reads class topic feeds, meaning Topic rows with their TopicComment and TopicLike
 * children, through the shared DBO. addTopics and addTopicStatus write server data, pointing each
 * comment and like at its topic before upserting. The two read methods load a class's topics
 * newest first, merge database-held comments and likes into each topic's lists and parse the
 * attachment JSON. checkMax, isMax and deleteAfterPostion keep a class at no more than its newest
 * 500 topics, and the user captured at construction filters the my-feed view.
 */
package com.edu.renrentong.database;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.TopicInfo;
import com.edu.renrentong.entity.TopicLike;
import com.edu.renrentong.entity.TopicStatus;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BjqTopicDao {

	private DBO instance;
	private User user;

	public BjqTopicDao() {
		instance = DBO.getInstance(RRTApplication.getContext());
		// The user is read once here, so the myFeed filter uses whoever was logged in when this
		// object was built.
		user = ProcessUtil.getUser(RRTApplication.getContext());
	}

	/**
	 * Pages 30 topics at a time; topicInfo2 is the data already shown, and its list size becomes
	 * the offset, e.g. 60 loaded topics gives offset 60 and returns the 61st to 90th newest.
	 */
	public TopicInfo getRecentTopics(boolean myFeed, String classid,
			TopicInfo topicInfo2) {
		TopicInfo topicInfo = new TopicInfo();
		QueryBuilder<Topic, String> queryBuilder = instance.queryBuilder(Topic.class);
		try {
			Where<Topic, String> where = queryBuilder.where().
					eq("classid", classid);
			
			// For my feed, the class filter is narrowed to topics posted under the current user's
			// register name.
			if (myFeed) {
				where.and().eq("username", user.getRegisterName());
			} 

			int offset = 0;
			if (topicInfo2 != null && topicInfo2.doingList != null) {
				offset = topicInfo2.doingList.size();// 根据size处理分页加载
			}
			List<Topic> list = queryBuilder.limit(30)
					.offset(offset).orderBy("createtime", false).query();
			if (list != null && list.size() > 0) {
				for (Topic de : list) {
					// Server comments from getTotalComment and the rows stored locally in
					// dbComments are merged into one list, and replynum is set to its size, e.g. 2
					// server comments plus 3 local ones gives 5.
					ArrayList<TopicComment> comments = de.getTotalComment();
					if (null == comments) {
						comments = new ArrayList<TopicComment>();
					}
					comments.addAll(de.dbComments);
					de.setTotalComment(comments);
					de.replynum = comments.size();

					// 合并点赞
					ArrayList<TopicLike> likes = de.likeList;
					if (null == likes) {
						likes = new ArrayList<TopicLike>();
					}
					// Likes are merged the same way, and liked becomes the merged count.
					likes.addAll(de.dbLikes);// 加上自己数据库的，直接显示在列表
					de.likeList = likes;
					de.liked = likes.size();
					// 这几行代码是将json字符串解析成对应实体
					TypeToken<List<TopicAttach>> typeToken = new TypeToken<List<TopicAttach>>() {
					};
					// A DataParseError here abandons the loop before doingList is assigned, so the
					// returned TopicInfo has no topics.
					de.attachList = (ArrayList<TopicAttach>) GsonUtil
							.fromJson(de.attachListJson, typeToken.getType());
				}
				topicInfo.doingList = list;
				// The latest comment or like time across the returned topic ids is kept as
				// maxUpdateTime.
				topicInfo.maxUpdateTime = queryMaxUpdateTime(topicInfo
						.getIdArray());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DataParseError e) {
			e.printStackTrace();
		}
		return topicInfo;
	}

	// 供gridview 里面用
	public TopicInfo getCurentAllTopics(boolean myFeed, String classid) {
		TopicInfo topicInfo = new TopicInfo();
		QueryBuilder<Topic, String> queryBuilder = instance.queryBuilder(Topic.class);
		try {
			Where<Topic, String> where = queryBuilder.where().
					eq("classid", classid);
			
			if (myFeed) {
				where.and().eq("username", user.getRegisterName());
			} 
			List<Topic> list = queryBuilder.orderBy("createtime", false)
					.query();
			if (list != null && list.size() > 0) {
				for (Topic de : list) {
					ArrayList<TopicComment> comments = de.getTotalComment();
					if (null == comments) {
						comments = new ArrayList<TopicComment>();
					}
					comments.addAll(de.dbComments);
					de.setTotalComment(comments);

					// 合并点赞
					ArrayList<TopicLike> likes = de.likeList;
					if (null == likes) {
						likes = new ArrayList<TopicLike>();
					}
					likes.addAll(de.dbLikes);// 加上自己数据库的，直接显示在列表
					de.likeList = likes;
					// 这几行代码是将json字符串解析成对应实体
					TypeToken<List<TopicAttach>> typeToken = new TypeToken<List<TopicAttach>>() {
					};
					de.attachList = (ArrayList<TopicAttach>) GsonUtil
							.fromJson(de.attachListJson, typeToken.getType());
				}
				topicInfo.doingList = list;
				topicInfo.maxUpdateTime = queryMaxUpdateTime(topicInfo
						.getIdArray());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DataParseError e) {
			e.printStackTrace();
		}
		return topicInfo;
	}

	/**
	 * Runs two queries for the newest createtime among the given topics' comments and likes, then
	 * returns the greater of the two by String.compareTo, or null when neither table has a row.
	 */
	private String queryMaxUpdateTime(String[] idArray) {
		QueryBuilder<TopicComment, String> queryBuilder2 = instance.queryBuilder(TopicComment.class);
		try {
			queryBuilder2.where().in("topic_id", (Object[]) idArray);
			TopicComment comment = queryBuilder2.selectColumns("createtime")
					.orderBy("createtime", false).queryForFirst();
			QueryBuilder<TopicLike, String> queryBuilder = instance.queryBuilder(TopicLike.class);
			queryBuilder.where().in("topic_id", (Object[]) idArray);
			TopicLike like = queryBuilder.selectColumns("createtime")
					.orderBy("createtime", false).queryForFirst();
			if (comment != null && like != null) {
				String time1 = comment.createtime;
				String time2 = like.createtime;
				if (time1 != null && time2 != null) {
					if (time1.compareTo(time2) > 0) {
						return time1;
					} else {
						return time2;
					}

				} else {
					// When only one of the two times is non-null, that one is returned.
					return time1 == null ? time2 : time1;
				}
			} else if (comment != null) {
				return comment.createtime;
			} else if (like != null) {
				return like.createtime;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Topics are upserted first; each topic's comments and likes then get their topic reference
	 * set so their foreign key points at it before they are upserted.
	 */
	public void addTopics(String owner, List<Topic> topics) {
		if (topics == null || topics.size() == 0) {
			return;
		}
		instance.insertOrUpdate(Topic.class, topics);
		for (Topic topic : topics) {
			List<TopicComment> comments = topic.getTotalComment();
			if (comments != null) {
				for (TopicComment comment : comments) {
					comment.topic = topic;
				}
			}
			instance.insertOrUpdate(TopicComment.class, comments);

			if (topic.likeList != null) {
				for (TopicLike like : topic.likeList) {
					like.topic = topic;
				}
			}
			instance.insertOrUpdate(TopicLike.class, topic.likeList);
		}
	}

	/**
	 * Returns true only after trimming a class that has more than 500 topics down to its newest
	 * 500.
	 */
	public boolean checkMax(String classid) {
		if (isMax(classid)) {
			deleteAfterPostion(classid, 500);
			return true;
		}
		return false;
	}

	/**
	 * 只保留该班级最新的 500 条记录
	 * 
	 * @param classid
	 * @param position
	 */
	public void deleteAfterPostion(String classid, int position) {

		try {
			QueryBuilder<Topic, String> queryBuilder = instance.queryBuilder(Topic.class);
			queryBuilder.where().eq("classid", classid);
			// The subquery selects the createtime values of the class's 500 newest topics.
			queryBuilder.selectColumns("createtime")
					.limit(500).orderBy("createtime", false);
			DeleteBuilder<Topic, String> deletebuilder = (DeleteBuilder<Topic, String>) instance.getDao(Topic.class)
					.deleteBuilder();
			// Deletes the class's topics whose createtime is not among those 500 values, so a
			// topic sharing a createtime with a kept one also survives.
			deletebuilder.where().notIn("createtime", queryBuilder).and()
					.eq("classid", classid);
			instance.delete(Topic.class, deletebuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public boolean isMax(String classid) {
		QueryBuilder<Topic, String> queryBuilder = instance.queryBuilder(Topic.class);
		try {
			Where<Topic, String> where = queryBuilder.where().
					eq("classid", classid);
			// The test is strictly greater than, so a class with exactly 500 topics is not
			// trimmed.
			if (where.countOf() > 500) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the topic's comments and likes by topic_id before the topic row itself. The result
	 * is the topic delete count, or -1 if any step throws SQLException, even if the child rows
	 * were already deleted.
	 */
	public int deleteTopic(Topic topic) {
		int count = -1;

		try {
			DeleteBuilder<TopicComment, String> deletebuilder2 = instance.getDao(
					TopicComment.class).deleteBuilder();

			deletebuilder2.where().eq("topic_id", topic.doingId);
			deletebuilder2.delete();

			DeleteBuilder<TopicLike, ?> deletebuilder3 = instance.getDao(
					TopicLike.class).deleteBuilder();
			deletebuilder3.where().eq("topic_id", topic.doingId);
			deletebuilder3.delete();

			DeleteBuilder<Topic, ?> deletebuilder = instance.getDao(
					Topic.class).deleteBuilder();
			deletebuilder.where().eq("id", topic.doingId);
			count = instance.delete(Topic.class, deletebuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public int deleteComment(TopicComment comment) {

		return instance.delete(TopicComment.class, comment);
	}

	/**
	 * Only Topic rows of the class are deleted; their comments and likes are not removed here.
	 */
	public void deleteAll(String classid) {
		DeleteBuilder<Topic, String> deletebuilder = instance.getDao( Topic.class).deleteBuilder();
		try {
			deletebuilder.where().eq("classid", classid);
			instance.delete(Topic.class, deletebuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each status's comments and likes are linked to the stored topic with that id and upserted; a
	 * status whose topic is not stored locally is skipped.
	 */
	public void addTopicStatus(List<TopicStatus> topicStatusList) {
		if (topicStatusList == null || topicStatusList.size() == 0) {
			return;
		}

		for (TopicStatus topicStatus : topicStatusList) {
			Topic topic = queryTopic(topicStatus.id);
			if (topic != null) {
				for (TopicComment commentget : topicStatus.commList) {
					commentget.topic = topic;
				}
				instance.insertOrUpdate(TopicComment.class, topicStatus.commList);
				for (TopicLike liekget : topicStatus.plList) {
					liekget.topic = topic;
				}
				instance.insertOrUpdate(TopicLike.class, topicStatus.plList);
			}
		}
	}

	private Topic queryTopic(String topic_id) {
		Topic topic = null;
		QueryBuilder<Topic, String> queryBuilder = instance.queryBuilder(Topic.class);
		try {
			queryBuilder.where().eq("id", topic_id);
			// With no matching row, get(0) throws, and the broad catch turns that into a null
			// return.
			List<Topic> res = queryBuilder.limit(1).query(); 
			topic = res.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topic;
	}

	public int addTopicComment(TopicComment topicCommetRes) {
		// Returns whatever count DBO.insert reports for the single comment.
		return instance.insert(TopicComment.class, topicCommetRes);
	}

	public int addTopicLike(TopicLike topicLikeRes) {
		return instance.insert(TopicLike.class, topicLikeRes);
	}

	/**
	 * 获取最新信息的时间
	 * @param classid
	 * @return
	 */
	public String queryNewestTime(String classid) {
		TopicInfo infoList = getRecentDynamicInfo(classid);
		if (infoList != null && infoList.hasContent()) {
			return infoList.computeMemoryTime(true).bDate;
		}
		return null;
	}

	public TopicInfo getRecentDynamicInfo(String classid) {
		return null;
	}

	public Topic queryNewestDynamic(String classid) {
		TopicInfo infoList = getRecentDynamicInfo(classid);
		if (infoList != null && infoList.hasContent()) {
			return infoList.doingList.get(0);
		}
		return null;
	}
}
