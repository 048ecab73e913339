/*
 * View side of the notice detail screen, with one voice-playback callback carrying a needRelease
 * flag.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import com.obtelor.android.project.readKids.model.IBaseView;

public interface AC_SendDetailsIV extends IBaseView {
	void voicePlayCallBack(boolean needRelease);
}
