/*
 * Observer that makes its loader reload on AC_TREE_CHANGED; registration happens in the
 * LoaderObserver constructor.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.support.v4.content.Loader;

/**
 * 组织树更新后（TreeServiceBC 取到树）让加载器重新加载
 */
public class GroupTreeObserver extends LoaderObserver {
	public static final String AC_TREE_CHANGED = "l:D AC_TREE_CHANGED *(" + AC_SUFFER;

	public GroupTreeObserver(Loader<?> loader) {
		super(loader, AC_TREE_CHANGED);
	}
}
