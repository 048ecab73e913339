/*
 * An error slot that pcs.call fills in place: 0 on success, -1 for network failures, otherwise the
 * server's error_code.
 */
package com.cms.iermu.baidu;

/**
 * 云端接口调用的错误：0 为成功。
 */
public class pcsErr {
	public int iErrCode;
	public String strErr;

	public pcsErr(int iErrCode, String strErr) {
		this.iErrCode = iErrCode;
		this.strErr = strErr;
	}

	public int getErrCode() {
		return iErrCode;
	}
}
