/*
 * Represents one node of an organisation tree, stored per owner account. A node points to its
 * parent by holding the parent's nodeid in parentnodeid, and nodes whose isparent is "false" stand
 * for people reachable at bytalkjid. getDirectChildren is the only method with logic: it loads the
 * person nodes directly under this node on first call and then reuses them.
 */
package com.obtelor.android.project.readKids.db.model;

import com.obtelor.android.project.readKids.db.dao.TreeModelDao.Properties;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;

import de.greenrobot.dao.Property;

import java.util.List;

/**
 * 组织树节点
 */
public class TreeModel {

	private Long id;
	private String nodeid;
	private String nodename;
	/**
	 * Holds the parent's nodeid; getDirectChildren finds children by comparing their parentnodeid
	 * with this node's nodeid.
	 */
	private String parentnodeid;
	/**
	 * Kept as text, and the child query compares it literally with "false", so any other spelling
	 * is not treated as a person node.
	 */
	private String isparent;
	/**
	 * AC_ChatForwardIP uses it as the chat JID in the forward list and skips nodes where it is
	 * null or empty.
	 */
	private String bytalkjid;
	private String ownerJID;
	private Integer level;
	private String treeName;
	private String icantalk;
	private String version;
	private String pyCode;
	private String searchKey;

	/** 直属联系人（非父节点），首次取时查库 */
	private List<TreeModel> directChildren;

	public TreeModel() {
	}

	public TreeModel(Long id, String nodeid, String nodename, String parentnodeid, String isparent, String bytalkjid, String ownerJID, Integer level, String treeName, String icantalk, String version, String pyCode, String searchKey) {
		this.id = id;
		this.nodeid = nodeid;
		this.nodename = nodename;
		this.parentnodeid = parentnodeid;
		this.isparent = isparent;
		this.bytalkjid = bytalkjid;
		this.ownerJID = ownerJID;
		this.level = level;
		this.treeName = treeName;
		this.icantalk = icantalk;
		this.version = version;
		this.pyCode = pyCode;
		this.searchKey = searchKey;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getParentnodeid() {
		return parentnodeid;
	}

	public void setParentnodeid(String parentnodeid) {
		this.parentnodeid = parentnodeid;
	}

	public String getIsparent() {
		return isparent;
	}

	public void setIsparent(String isparent) {
		this.isparent = isparent;
	}

	public String getBytalkjid() {
		return bytalkjid;
	}

	public void setBytalkjid(String bytalkjid) {
		this.bytalkjid = bytalkjid;
	}

	public String getOwnerJID() {
		return ownerJID;
	}

	public void setOwnerJID(String ownerJID) {
		this.ownerJID = ownerJID;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getTreeName() {
		return treeName;
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	public String getIcantalk() {
		return icantalk;
	}

	public void setIcantalk(String icantalk) {
		this.icantalk = icantalk;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPyCode() {
		return pyCode;
	}

	public void setPyCode(String pyCode) {
		this.pyCode = pyCode;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public List<TreeModel> getDirectChildren() {
		if (directChildren == null) {
			// Properties and values pair by position: owner equals ownerJID, parent equals nodeid,
			// isparent equals "false".
			directChildren = TreeModelDaoImpl.query(new Property[] { Properties.OwnerJID, Properties.Parentnodeid, Properties.Isparent },
					new String[] { ownerJID, nodeid, "false" });
		}
		return directChildren;
	}
}
