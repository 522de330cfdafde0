package com.api.vo;

/**
 * 接口转帐状态
 */
public class TranslogStatus {
	/** 转账单定为 */
	public static final String ORIENTED = "0";
	/** 转账正常 */
	public static final String NORMAL = "1";
	/** 转账信息更新 */
	public static final String UPDATE = "2";
	/** 转账无效 */
	public static final String UNUSED = "3";
}
