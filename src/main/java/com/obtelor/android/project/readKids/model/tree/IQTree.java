/*
 * Requests the account's organisation tree and parses the reply into TreeModel rows.
 * getChildElementXML emits an empty query in the tree namespace. Provider reads each node element
 * into a TreeModel through BeanExtention.fill and tags it with the account and the reply's
 * version; when the pinyin feature is on, it also adds pinyin codes for contact names. Parsing
 * also writes the database: the account's previous tree is deleted and the new one inserted in a
 * transaction.
 */
package com.obtelor.android.project.readKids.model.tree;

import android.text.TextUtils;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.service.BeanExtention;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.Cn2Spell;

import de.greenrobot.dao.Property;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组织树IQ：query / zhg:xmpp:tree。应答带 version 属性，每个节点是一个 node 子元素；
 * 解析时把整棵树存入 TREE_MODEL（替换自己账号下的旧树）
 */
public class IQTree extends IQ {
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "zhg:xmpp:tree";

	/**
	 * Keyed by node id in document order; a later node with a repeated id replaces the earlier
	 * value but keeps the first position.
	 */
	private final Map<String, TreeModel> allNodesMap = new LinkedHashMap<String, TreeModel>();

	public Map<String, TreeModel> getAllNodesMap() {
		return allNodesMap;
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}

	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			IQTree tree = new IQTree();
			String selfJID = AccountManager.getInstance().getSelfJID();
			// Read from the query element the parser is on when parseIQ starts.
			String version = parser.getAttributeValue(null, "version");
			boolean pinyin = FurtherControl.hasFurther(BeemApplication.getContext(), "contacts_pinying_further");
			Cn2Spell cn2Spell = new Cn2Spell();
			int depth = parser.getDepth();
			// Loops until the end tag at the starting depth, the close of the query; each node's
			// children are consumed by fill.
			while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "node".equals(parser.getName())) {
					TreeModel node = BeanExtention.fill(parser, new TreeModel());
					node.setOwnerJID(selfJID);
					node.setVersion(version);
					String name = node.getNodename();
					// Groups (isparent "true") and nameless nodes get empty pinyin fields rather
					// than null.
					boolean spell = pinyin && !TextUtils.isEmpty(name) && !"true".equals(node.getIsparent());
					node.setPyCode(spell ? cn2Spell.converterToSpell(name) : "");
					node.setSearchKey(spell ? cn2Spell.cn2spellWithCN(name) : "");
					tree.allNodesMap.put(node.getNodeid(), node);
				}
			}
			// An empty reply leaves the stored tree as it is.
			if (!tree.allNodesMap.isEmpty()) {
				// The old rows are deleted by owner JID before the insert, so nodes dropped from
				// the new tree disappear.
				TreeModelDaoImpl.delete(new Property[] { TreeModelDao.Properties.OwnerJID }, new String[] { selfJID });
				GreenDaoHelper.getInstance().treeDao.insertInTx(tree.allNodesMap.values());
			}
			return tree;
		}
	}
}
