package com.edu.renrentong.entity;

import java.util.List;

/**
 * 资源内容
 */
public class ResDescription implements ApplicationEntity {
	/**
	 * May be null. hasContent treats null and empty the same way.
	 */
	public List<VcomResourse> res_list;
	public String rsflag;// 资源类型
	public String RKsId;// 学段关键字
	public String RCode;// 资源关键字
	public String RTitle;// 资源标题
	public String lianXi;// 联系方式
	public String jiangShiName;// 讲师姓名
	public String RDesc;// 文章简介
	public String RFormatMark;// 文章格式对应编号
	public String RCreatedate;// 创建时间
	public String RPublisher;// 发布单位
	public String RAuthor;// 作者
	public String RSize;// 资源具体大小
	public String downNumber;// 下载量
	public String recommendNumber;// 推荐量
	public String RTypecode;// 文章子分类
	public String imagePic;// 图片
	public String houseNumber;// 收藏量
	public String jiangYi;// 讲义内容
	public String feiType;// 费用类型
	public String feiNumber;// 费用

	/**
	 * Only res_list decides this, and all the descriptive string fields are ignored.
	 */
	public boolean hasContent() {
		return res_list != null && !res_list.isEmpty();
	}
}
