package com.edu.renrentong.business.base;

/**
 * 所有M实现的通用接口
 */
public interface Model{
}
