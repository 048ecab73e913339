// Replacement for the tree-list library's pl.polidea.treeview.TreeViewList: a ListView that hands row clicks to its tree adapter.
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Passes its collapsible flag to the tree adapter. Clicks on data rows, but not header rows, go to
 * that adapter's handleItemClick and count as handled.
 */
public class TreeViewList extends ListView {

	private AbstractTreeViewAdapter<?> mTreeAdapter;
	private boolean mCollapsible = true;

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mTreeAdapter = (AbstractTreeViewAdapter<?>) adapter;
		mTreeAdapter.mCollapsible = mCollapsible;
		super.setAdapter(adapter);
	}

	public void setCollapsible(boolean collapsible) {
		mCollapsible = collapsible;
		if (mTreeAdapter != null) mTreeAdapter.mCollapsible = collapsible;
	}

	/** Redraws the rows after the data behind them changed. */
	public void viewChanged() {
		if (mTreeAdapter != null) mTreeAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		int index = position - getHeaderViewsCount();
		if (mTreeAdapter != null && index >= 0 && index < mTreeAdapter.getCount()) {
			mTreeAdapter.handleItemClick(view, mTreeAdapter.getItem(index), index);
			return true;
		}
		return handled;
	}
}
