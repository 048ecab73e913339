/*
 * Builds the recipient list for a new notice from the account's organisation tree stored in the
 * database. Group nodes come from GroupTreeLoader and each group's direct contacts from
 * TreeModelDaoImpl. The screens own the selection state and pass it in; this class edits it and
 * calls the view back. The tree screen keeps a map from group node id to its chosen contacts,
 * while the old flat screen keeps a list of one-entry maps from group row to chosen contacts. Both
 * paths end in names, which turns the chosen nodes into distinct login names without the user's
 * own.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeChoosedTreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.loader.GroupTreeLoader;

import de.greenrobot.dao.Property;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 选通知接收人：树形界面 NoticeSendToTreeActivity（选中表：组 nodeid -> 选中的直属联系人），
 * 和旧的平铺界面 NoticeSendToChooseActivity（选中表：组行 -> 选中的直属联系人）
 */
public class NoticeSendToChooseIPresenter {
	/**
	 * Only one of view and oldView is set, depending on the constructor used. Tree-screen methods
	 * call view and flat-screen methods call oldView, so an instance serves only one screen.
	 */
	private NoticeSendToChooseIView view;
	private NoticeSendToChooseActivity oldView;
	/**
	 * Bound to the main looper so that initTreeData delivers its result on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by groups() to the first group node, or null when there are none; stays null until
	 * groups() has run.
	 */
	private TreeModel topGT;

	public NoticeSendToChooseIPresenter(NoticeSendToChooseIView view) {
		this.view = view;
	}

	public NoticeSendToChooseIPresenter(NoticeSendToChooseActivity oldView) {
		this.oldView = oldView;
	}

	public TreeModel getTopGT() {
		return topGT;
	}

	public String getTreeNameSign() {
		// null before any load, and for an empty tree.
		return topGT == null ? null : topGT.getTreeName();
	}

	/** 组节点，先序，level 为深度；第一个为顶层节点 */
	private List<TreeModel> groups() {
		List<TreeModel> groups = new GroupTreeLoader(BeemApplication.getContext()).loadInBackground();
		// loadInBackground runs synchronously on the calling thread here.
		topGT = groups.isEmpty() ? null : groups.get(0);
		return groups;
	}

	/** 组的直属联系人 */
	private static List<TreeModel> children(String nodeId) {
		// Filters on owner JID, parent node id and isparent "false", so sub-groups are excluded
		// and only the current account's rows are returned.
		return TreeModelDaoImpl.query(
				new Property[] { TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Parentnodeid, TreeModelDao.Properties.Isparent },
				new String[] { AccountManager.getInstance().getSelfJID(), nodeId, "false" });
	}

	/** 组的直属联系人中 nodeid 在 ids 里的 */
	private static ArrayList<TreeModel> pick(String parentId, List<String> ids) {
		ArrayList<TreeModel> chosen = new ArrayList<TreeModel>();
		for (TreeModel t : children(parentId)) {
			// A null ids list picks nobody, and ids not among the group's current children are
			// dropped.
			if (ids != null && ids.contains(t.getNodeid())) {
				chosen.add(t);
			}
		}
		return chosen;
	}

	/** 登录名，去重，不含自己（selfJID 为 JID 或登录名） */
	private static ArrayList<String> names(List<TreeModel> nodes, String selfJID) {
		// Insertion-ordered set, so a contact chosen in two groups appears once, at its first
		// position.
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (TreeModel t : nodes) {
			// parseName keeps the part before @, e.g. a JID of ann@host/res gives ann.
			String name = StringUtils.parseName(t.getBytalkjid());
			// The user is excluded both when selfJID is the bare name (ann) and when it is a full
			// JID starting with ann@.
			if (!name.equals(selfJID) && !selfJID.startsWith(name + "@")) {
				names.add(name);
			}
		}
		return new ArrayList<String>(names);
	}

	/** 后台读组节点和直属人数，在主线程换进 treeNodes 后回调 */
	public void initTreeData(final List<NoticeChoosedTreeModel> treeNodes) {
		BeemApplication.getContext().execBackgroundTask(new Runnable() {
			@Override
			public void run() {
				final List<NoticeChoosedTreeModel> nodes = new ArrayList<NoticeChoosedTreeModel>();
				for (TreeModel g : groups()) {
					// Every group starts unchecked, with its count of direct contacts; this runs
					// one query per group.
					nodes.add(new NoticeChoosedTreeModel(g, false, children(g.getNodeid()).size()));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The list is replaced on the main thread, so the adapter never sees it
						// half filled.
						treeNodes.clear();
						treeNodes.addAll(nodes);
						view.initTreeDataCallBack();
					}
				});
			}
		});
	}

	/** 选中过（全部或部分）则清掉，否则选中全部直属联系人 */
	public void checkBoxClick(NoticeChoosedTreeModel nct, HashMap<String, ArrayList<TreeModel>> choosed) throws RemoteException {
		String id = nct.getGtm().getNodeid();
		// Example: with 3 of 5 chosen, one click clears the group and a second click picks all 5.
		// A group with a count of 0 is never added, so no empty list enters the map.
		if (choosed.remove(id) == null && nct.getAllCount() > 0) {
			// Children are queried again rather than derived from the count, so the list reflects
			// the database at click time.
			choosed.put(id, new ArrayList<TreeModel>(children(id)));
		}
		view.checkBoxClickCallBack();
	}

	public void btnChoosedAll(HashMap<String, ArrayList<TreeModel>> choosed, List<NoticeChoosedTreeModel> treeNodes) throws RemoteException {
		for (NoticeChoosedTreeModel nct : treeNodes) {
			if (nct.getAllCount() > 0) {
				// Existing entries, partial ones included, are replaced with the full list; groups
				// with no direct contacts are left out.
				choosed.put(nct.getGtm().getNodeid(), new ArrayList<TreeModel>(children(nct.getGtm().getNodeid())));
			}
		}
		view.checkBoxClickCallBack();
	}

	public void btnCleanAll(HashMap<String, ArrayList<TreeModel>> choosed) {
		choosed.clear();
		view.checkBoxClickCallBack();
	}

	/** 打开组的联系人页，结果回到 NoticeSendToTreeActivity.onActivityResult */
	public void skipChildPage(Activity activity, NoticeChoosedTreeModel nct, HashMap<String, ArrayList<TreeModel>> choosed) {
		TreeModel g = nct.getGtm();
		// The chosen contacts are passed as node ids so the child page can pre-check them.
		ArrayList<String> ids = new ArrayList<String>();
		if (choosed.get(g.getNodeid()) != null) {
			for (TreeModel t : choosed.get(g.getNodeid())) {
				ids.add(t.getNodeid());
			}
		}
		activity.startActivityForResult(NoticeChildrenChoosedActivity.createIntent(activity, g.getNodename(), g.getTreeName(), g.getNodeid(), ids),
				NoticeSendToTreeActivity.task_id);
	}

	public void skipBack(String parentId, ArrayList<String> childIds, HashMap<String, ArrayList<TreeModel>> choosed,
			List<NoticeChoosedTreeModel> treeNodes) throws RemoteException {
		ArrayList<TreeModel> chosen = pick(parentId, childIds);
		// An empty choice removes the key, which keeps every map entry non-empty.
		if (chosen.isEmpty()) {
			choosed.remove(parentId);
		} else {
			choosed.put(parentId, chosen);
		}
		view.checkBoxClickCallBack();
	}

	/** 在工作线程运行，结果经 handler 交给 submitCallBack */
	public void btnSubmitAll(Activity activity, Handler handler, String selfJID, HashMap<String, ArrayList<TreeModel>> choosed) {
		// Groups can share contacts; names removes the duplicates.
		List<TreeModel> all = new ArrayList<TreeModel>();
		for (ArrayList<TreeModel> l : choosed.values()) {
			all.addAll(l);
		}
		final ArrayList<String> sendto = names(all, selfJID);
		// Posted through the handler passed in by the caller, not through the field of the same
		// name.
		handler.post(new Runnable() {
			@Override
			public void run() {
				view.submitCallBack(sendto);
			}
		});
	}

	/** 旧界面：组行只建一次（行的键也是选中表的键），再并入联系人页的结果 */
	public void initViewData(List<Map<NoticeChoosedTreeModel, List<TreeModel>>> lvdata, ArrayList<String> childIds, String parentId,
			List<Map<NoticeChoosedTreeModel, ArrayList<TreeModel>>> choosed, ArrayList<TreeModel> tampNodes) {
		// Skipped once rows exist, so the NoticeChoosedTreeModel objects that serve as keys in
		// choosed stay the same across calls.
		if (lvdata.isEmpty()) {
			for (TreeModel g : groups()) {
				List<TreeModel> kids = children(g.getNodeid());
				lvdata.add(Collections.singletonMap(new NoticeChoosedTreeModel(g, false, kids.size()), kids));
			}
		}
		// A null parentId means there is no child-page result to merge, and the view is only
		// refreshed.
		if (parentId != null) {
			for (Map<NoticeChoosedTreeModel, List<TreeModel>> row : lvdata) {
				NoticeChoosedTreeModel p = row.keySet().iterator().next();
				if (parentId.equals(p.getGtm().getNodeid())) {
					setChoosed(p, pick(parentId, childIds), choosed);
				}
			}
			// The flat list of chosen contacts is rebuilt after the merge, and then the child
			// page's temporary data is cleared.
			asyncTaskRun(tampNodes, choosed, lvdata);
			oldView.clearTampData();
		}
		oldView.data2viewRefresh();
	}

	private static void setChoosed(NoticeChoosedTreeModel p, ArrayList<TreeModel> chosen, List<Map<NoticeChoosedTreeModel, ArrayList<TreeModel>>> choosed) {
		// Any earlier entry for this row is removed before one is added, so each row has at most
		// one entry.
		for (Iterator<Map<NoticeChoosedTreeModel, ArrayList<TreeModel>>> it = choosed.iterator(); it.hasNext();) {
			if (it.next().containsKey(p)) {
				it.remove();
			}
		}
		if (!chosen.isEmpty()) {
			// singletonMap gives an immutable one-entry map, so entries are replaced and never
			// edited in place.
			choosed.add(Collections.singletonMap(p, chosen));
		}
		// The row's check state and count always follow the chosen list; e.g. 2 of 5 gives checked
		// with a count of 2.
		p.setChoosed(!chosen.isEmpty());
		p.setChoosedCount(chosen.size());
	}

	/** 旧界面：选中的组清掉，否则选中全部直属联系人 */
	public void ivChooseClick(NoticeChoosedTreeModel p, List<TreeModel> kids, List<Map<NoticeChoosedTreeModel, ArrayList<TreeModel>>> choosed,
			List<Map<NoticeChoosedTreeModel, List<TreeModel>>> lvdata) {
		// kids is copied, so later changes to the row's data do not alter the selection.
		setChoosed(p, p.isChoosed() ? new ArrayList<TreeModel>() : new ArrayList<TreeModel>(kids), choosed);
		oldView.parentNodeCheck();
	}

	/** 旧界面：每个组都选中全部直属联系人 */
	public void btnChoosedAll(ArrayList<TreeModel> tampNodes, List<Map<NoticeChoosedTreeModel, ArrayList<TreeModel>>> choosed,
			List<Map<NoticeChoosedTreeModel, List<TreeModel>>> lvdata) {
		for (Map<NoticeChoosedTreeModel, List<TreeModel>> row : lvdata) {
			Map.Entry<NoticeChoosedTreeModel, List<TreeModel>> e = row.entrySet().iterator().next();
			// Each row's whole contact list is chosen; a row with no contacts has its entry
			// removed and is unchecked.
			setChoosed(e.getKey(), new ArrayList<TreeModel>(e.getValue()), choosed);
		}
		asyncTaskRun(tampNodes, choosed, lvdata);
		oldView.btnChoosedAll();
	}

	/** 旧界面：重算全部选中的联系人 */
	public void asyncTaskRun(ArrayList<TreeModel> tampNodes, List<Map<NoticeChoosedTreeModel, ArrayList<TreeModel>>> choosed,
			List<Map<NoticeChoosedTreeModel, List<TreeModel>>> lvdata) {
		// Rebuilt from scratch. A contact chosen in two groups appears twice here and is
		// deduplicated only by names at submit.
		tampNodes.clear();
		for (Map<NoticeChoosedTreeModel, ArrayList<TreeModel>> m : choosed) {
			tampNodes.addAll(m.values().iterator().next());
		}
		oldView.refreshAbstractListview();
	}

	public void clickParentNode(Map<NoticeChoosedTreeModel, List<TreeModel>> pNode, List<Map<NoticeChoosedTreeModel, ArrayList<TreeModel>>> choosed) {
		NoticeChoosedTreeModel p = pNode.keySet().iterator().next();
		ArrayList<String> ids = new ArrayList<String>();
		for (Map<NoticeChoosedTreeModel, ArrayList<TreeModel>> m : choosed) {
			if (m.containsKey(p)) {
				// Only the contacts of the clicked row are collected as ids for the child page.
				for (TreeModel t : m.get(p)) {
					ids.add(t.getNodeid());
				}
			}
		}
		oldView.clickParentNode(pNode.get(p), p.getGtm(), ids);
	}

	public void btnSubmit(String selfJID, ArrayList<TreeModel> tampNodes) {
		// The view receives distinct login names, without the user's own.
		oldView.btnSubmit(names(tampNodes, selfJID));
	}
}
