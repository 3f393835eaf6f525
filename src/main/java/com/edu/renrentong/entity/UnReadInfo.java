package com.edu.renrentong.entity;

import com.edu.renrentong.util.BeanUtils;

import java.util.List;

public class UnReadInfo {

    public String unreads = null;

    //将 unRead 为字符串转为List集合
    public List<String> getUnReadList (){
        // Parsed again on every call; nothing is cached.
        return BeanUtils.idsToList(unreads);
    }


    // 标记已读是否结束
    public boolean end() {
        return BeanUtils.noEmptyList(getUnReadList());
    }
}
