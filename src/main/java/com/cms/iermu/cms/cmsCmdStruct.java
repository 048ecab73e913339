/*
 * Holder for one device command: its main command byte, sub command byte and parameter block.
 */
package com.cms.iermu.cms;

/**
 * 一条设备指令：主命令、子命令和参数块。
 */
public class cmsCmdStruct {
	public byte cmsMainCmd;
	public byte cmsSubCmd;
	public byte[] bParams;
}
