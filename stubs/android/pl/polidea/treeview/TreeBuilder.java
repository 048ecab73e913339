// Replacement for the tree-list library's pl.polidea.treeview.TreeBuilder: builds the tree from nodes given in tree order with their levels.
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {

	private final TreeStateManager<T> mManager;
	private final List<T> mPath = new ArrayList<T>();
	private final List<Integer> mLevels = new ArrayList<Integer>();

	public TreeBuilder(TreeStateManager<T> manager) {
		mManager = manager;
	}

	/** The node becomes a child of the last added node with a lower level (none: a top node). */
	public void sequentiallyAddNextNode(T id, int level) {
		int last = mLevels.size() - 1;
		while (last >= 0 && mLevels.get(last) >= level) {
			mPath.remove(last);
			mLevels.remove(last--);
		}
		mManager.addChild(last < 0 ? null : mPath.get(last), id, level);
		mPath.add(id);
		mLevels.add(level);
	}
}
