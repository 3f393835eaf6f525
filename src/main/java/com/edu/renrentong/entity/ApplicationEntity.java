package com.edu.renrentong.entity;

/**
 * 所有应用实体必须实现该接口
 * 
 * @Title: ApplicationEntity.java
 * @Package com.edu.renrentong.entity
 */
public interface ApplicationEntity {

}
