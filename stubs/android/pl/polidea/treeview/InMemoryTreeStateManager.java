// Replacement for the tree-list library's pl.polidea.treeview.InMemoryTreeStateManager.
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps nodes in a map by id, with the top nodes in insertion order. The visible list is cached
 * and rebuilt on the next read after any addChild or setExpanded.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private static class Node<T> {
		final T id;
		final int level;
		final List<Node<T>> children = new ArrayList<Node<T>>();
		boolean expanded = true;

		Node(T id, int level) {
			this.id = id;
			this.level = level;
		}
	}

	private final HashMap<T, Node<T>> mNodes = new HashMap<T, Node<T>>();
	private final List<Node<T>> mTops = new ArrayList<Node<T>>();
	private List<T> mVisible;

	@Override
	public void addChild(T parent, T child, int level) {
		Node<T> node = new Node<T>(child, level);
		mNodes.put(child, node);
		(parent == null ? mTops : mNodes.get(parent).children).add(node);
		mVisible = null;
	}

	@Override
	public TreeNodeInfo<T> getNodeInfo(T id) {
		Node<T> node = mNodes.get(id);
		return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.expanded);
	}

	@Override
	public void setExpanded(T id, boolean expanded) {
		mNodes.get(id).expanded = expanded;
		mVisible = null;
	}

	@Override
	public List<T> getVisibleList() {
		if (mVisible == null) {
			mVisible = new ArrayList<T>();
			addVisible(mTops);
		}
		return mVisible;
	}

	private void addVisible(List<Node<T>> nodes) {
		for (Node<T> node : nodes) {
			mVisible.add(node.id);
			if (node.expanded) addVisible(node.children);
		}
	}
}
