// Replacement for the tree-list library's pl.polidea.treeview.AbstractTreeViewAdapter, in the modified form the app calls
// (row position passed to getNewChildView / updateView / handleItemClick, setIndent).
package pl.polidea.treeview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lists the visible nodes of a TreeStateManager as rows, with one view type per level, capped at
 * the level count. A click on a node with children toggles it while collapsible. With indenting
 * on, each row's left padding is replaced by 20 dp per level.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private final Activity mActivity;
	private final TreeStateManager<T> mManager;
	private final int mLevels;
	private boolean mIndent = true;
	boolean mCollapsible = true;

	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> manager, int numberOfLevels) {
		mActivity = activity;
		mManager = manager;
		mLevels = Math.max(1, numberOfLevels);
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** Indent rows by their level (default on). */
	public void setIndent(boolean indent) {
		mIndent = indent;
	}

	public abstract View getNewChildView(int position, TreeNodeInfo<T> treeNodeInfo);

	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo, int position);

	/** Expands or collapses the clicked node when the list is collapsible. */
	public void handleItemClick(View view, Object id, int position) {
		@SuppressWarnings("unchecked")
		TreeNodeInfo<T> info = mManager.getNodeInfo((T) id);
		if (mCollapsible && info.isWithChildren()) {
			mManager.setExpanded(info.getId(), !info.isExpanded());
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mManager.getVisibleList().size();
	}

	@Override
	public T getItem(int position) {
		return mManager.getVisibleList().get(position);
	}

	@Override
	public int getViewTypeCount() {
		return mLevels;
	}

	@Override
	public int getItemViewType(int position) {
		return Math.min(mManager.getNodeInfo(getItem(position)).getLevel(), mLevels - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNodeInfo<T> info = mManager.getNodeInfo(getItem(position));
		View view = convertView == null ? getNewChildView(position, info) : updateView(convertView, info, position);
		if (mIndent) {
			int indent = (int) (20 * mActivity.getResources().getDisplayMetrics().density) * info.getLevel();
			view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		}
		return view;
	}
}
