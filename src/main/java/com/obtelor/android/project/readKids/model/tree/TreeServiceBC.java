/*
 * Handles two broadcast actions on an XMPP connection: fetching the organization tree by IQ and
 * announcing online presence. createFilter returns the filter this receiver is registered with.
 * For a tree request, onReceive starts a worker thread that runs getTreeNodes. getTreeNodes asks
 * the server for the tree only when the stored version is older than the server version, and on
 * success a broadcast of GroupTreeObserver.AC_TREE_CHANGED makes screens such as
 * TreeChildsActivity close. A presence request sends two available presences in turn through
 * sendOnlinePresence.
 */
package com.obtelor.android.project.readKids.model.tree;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.loader.GroupTreeObserver;

import de.greenrobot.dao.Property;

import java.util.Collection;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

/**
 * 获取组织树并发送在线状态
 */
public class TreeServiceBC extends IBroadCastReceiver {

    // 发送在线情况
    public static final String AC_SEND_ONLINE_PRESENCE = "l:D AC_SEND_ONLINE_PRESENCE *(" + AC_SUFFER;
    // 通过IQ方式获取GroupTree
    public static final String AC_GET_TREE_BYIQ = "l:D AC_GET_TREE_BYIQ *(" + AC_SUFFER;

    /**
     * Set once at construction; every network step first checks that it is non-null and connected.
     */
    private Connection connection;
    private Context context;

    public TreeServiceBC(Connection connection) {
        this.connection = connection;
        // The application context is kept so the login screen can be started from the worker
        // thread.
        context = BeemApplication.getContext();
    }

    public IntentFilter createFilter() {
        IntentFilter itf = new IntentFilter();
        itf.addAction(AC_SEND_ONLINE_PRESENCE);
        itf.addAction(AC_GET_TREE_BYIQ);
        return itf;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();

        if (AC_GET_TREE_BYIQ.equals(action)) {
            // getTreeNodes can block for up to 60 seconds waiting for the reply, so it runs off
            // the thread that delivers the broadcast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = getTreeNodes();

                    if (result) {
                        Intent it = new Intent(GroupTreeObserver.AC_TREE_CHANGED);
                        context.sendBroadcast(it);
                    }
                }
            }).start();
        } else if (AC_SEND_ONLINE_PRESENCE.equals(action)) {
            sendOnlinePresence();
        }

    }

    /**
     * 以IQ方式获取TreeNodes
     * @return
     */
    public boolean getTreeNodes() {
        boolean result = false;

        if (connection != null && connection.isConnected()) {

            String selfJID = AccountManager.getInstance().getSelfJID();
            int serverVersion = SharePreferenceParamsManager.getInstance().getTreeServerVersion();
            // -100 marks "no usable local tree". If the query finds no row, get(0) throws; if the
            // version is not a number, parsing throws. Either exception is swallowed and this
            // value stays.
            int localVersion = -100;
            try {
                TreeModel tmodel = TreeModelDaoImpl
                        .query(new Property[] { TreeModelDao.Properties.OwnerJID },
                                new String[] { selfJID }).get(0);
                localVersion = Integer.parseInt(tmodel.getVersion());
            } catch (Exception e) {

            }

            // Example: a stored "3" with server version 5 fetches a new tree, while a stored "5"
            // with server version 5 skips the request and counts as success.
            if (localVersion < serverVersion) {

                // Any IQTree packet is accepted, so the first tree reply to arrive is taken as the
                // answer.
                PacketFilter filter = new PacketFilter() {
                    @Override
                    public boolean accept(Packet packet) {

                        return packet instanceof IQTree;
                    }
                };

                IQTree treeIQ = new IQTree();
                treeIQ.setType(IQ.Type.GET);
                treeIQ.setFrom(selfJID);
                treeIQ.setTo("organization.server.example");

                // Collector must exist before sending so a fast reply is not lost
                PacketCollector response = connection.createPacketCollector(filter);
                connection.sendPacket(treeIQ);

                // Waits at most 60000 ms; a null result means no reply came in time and the fetch
                // fails.
                IQTree treeResult = (IQTree) response.nextResult(60000L);
                // Stop queuing results
                response.cancel();

                if (treeResult != null) {
                    // A reply with a non-empty node map is a success. An empty or missing map
                    // sends the user back to login, but only once a login has already succeeded;
                    // otherwise the fetch simply fails.
                    if (treeResult.getAllNodesMap() != null
                            && treeResult.getAllNodesMap().size() != 0) {
                        result = true;// 成功
                    } else if (BeemService.hasBeemLoginSuccessed) {
                        // 服务器返回树为空，注销重新登陆
                        Intent backToLoginIntent = new Intent(context, LoginActivity.class);
                        backToLoginIntent
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                        backToLoginIntent.putExtra("account_confict_key", 4097);
                        backToLoginIntent.putExtra("ERROR_MSG", R.string.server_error_grouptree);
                        context.startActivity(backToLoginIntent);
                    }

                } else {
                    result = false;
                }
            } else
                result = true;

            if (result) {
                // After any success, including a skipped fetch, the display name is taken from the
                // stored node whose talk JID is the user's own.
                TreeModel selfNode = TreeModelDaoImpl
                        .query(new Property[] { TreeModelDao.Properties.Bytalkjid },
                                new String[] { AccountManager.getInstance().getSelfJID() }).get(0);
                AccountManager.getInstance().setSelfDisplyName(selfNode.getNodename());
            }
        }

        return result;

    }

    /**
     * 发送在线状态
     */
    private void sendOnlinePresence() {
        if (connection != null && connection.isConnected()) {
            // First presence: a plain available status, with any extensions removed before it is
            // sent.
            Presence ps = new Presence(Presence.Type.available);
            Collection<PacketExtension> extendions = ps.getExtensions();
            if (extendions != null) {
                for (PacketExtension es : extendions) {
                    ps.removeExtension(es);
                }
            }

            connection.sendPacket(ps);

            // The second presence, sent after the plain one, goes to the configured presence
            // target and carries an empty "x" element in the refresh namespace.
            Presence presence = new org.jivesoftware.smack.packet.Presence(Presence.Type.available);
            presence.setType(Presence.Type.available);
            presence.setTo(SharePreferenceParamsManager.getInstance().getPresenceTO());

            DefaultPacketExtension extension = new DefaultPacketExtension("x",
                    "http://server.example/protocol/presence#refresh");
            presence.addExtension(extension);
            connection.sendPacket(presence);
        }
    }
}
