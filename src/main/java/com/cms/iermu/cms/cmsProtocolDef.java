package com.cms.iermu.cms;

/**
 * 设备指令协议的常量。
 */
public class cmsProtocolDef {
	/** 读写电源开关的子命令 */
	public static int cmd_sub_get_powerline = 40;
	/** 主命令 74 各子命令应答参数的最短长度（按子命令号） */
	public static int[] PARA3_DATA_LEN = {0, 0, 0, 122};
}
