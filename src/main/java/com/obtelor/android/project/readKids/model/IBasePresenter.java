package com.obtelor.android.project.readKids.model;

import android.content.Context;

/** Base of the screen presenters. */
public abstract class IBasePresenter {
	protected Context cxt;

	public IBasePresenter(IBaseView iBV, Context cxt) {
		this.cxt = cxt;
	}
}
