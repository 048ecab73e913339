/*
 * Template activity. onCreate sets the layout from layoutId, then calls findViews, initView and
 * setListener in that order, so views are found before they are set up. getController creates the
 * controller on first use, from the type the subclass gives as its type argument, through that
 * type's constructor that takes an Activity.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.obtelor.android.project.readKids.ui.controller.BaseController;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 模板界面：布局、查找控件、初始化、监听，业务交给控制器 C
 */
public abstract class BaseActivity<C extends BaseController> extends BaitaiBaseActivity {
	protected Dialog mDialog;
	private C controller;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(layoutId());
		findViews();
		initView(bundle);
		setListener();
	}

	protected abstract int layoutId();

	protected abstract void findViews();

	protected abstract void initView(Bundle savedInstanceState);

	protected abstract void setListener();

	@SuppressWarnings("unchecked")
	protected C getController() {
		if (controller == null) {
			Type type = getClass().getGenericSuperclass();
			// True only when the direct subclass names C as a concrete type, e.g. extends
			// BaseActivity<SomeController>; otherwise no controller is made and null is returned.
			if (type instanceof ParameterizedType) {
				try {
					Class<C> cls = (Class<C>) ((ParameterizedType) type).getActualTypeArguments()[0];
					controller = cls.getConstructor(Activity.class).newInstance(this);
				} catch (Exception e) {
					// A controller type with no public Activity constructor fails here on first
					// use.
					throw new IllegalStateException(e);
				}
			}
		}
		return controller;
	}

	protected void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
