package com.edu.renrentong.business.base;

/**
 * 所有视图的通用接口
 */

public interface MVPView {
}
