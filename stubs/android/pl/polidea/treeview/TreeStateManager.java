// Replacement for the tree-list library's pl.polidea.treeview.TreeStateManager: holds the tree and which nodes are expanded.
package pl.polidea.treeview;

import java.util.List;

public interface TreeStateManager<T> {

	/** parent null = a top node; a new node starts expanded */
	void addChild(T parent, T child, int level);

	TreeNodeInfo<T> getNodeInfo(T id);

	void setExpanded(T id, boolean expanded);

	/** nodes shown, in tree order: the top nodes and the children of expanded shown nodes */
	List<T> getVisibleList();
}
