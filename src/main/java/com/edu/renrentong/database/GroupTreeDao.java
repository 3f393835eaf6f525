/*
 * Builds the address book as a tree of Node objects, reading groups through GroupDao and members
 * through FriendDao, and keeps the full tree in the application's global data map. initLoadData is
 * the only path that fills that cache; getGroupData and getData read it first and fall back to
 * rebuilding parts from the database when it is empty. Each list interleaves group headers (item
 * type 1), letter headers (type 2, added whenever a member's first sort letter changes) and member
 * rows (type 0). showtype codes and group type codes such as GG, TG and CG pick which group nodes
 * a caller gets, and searchFriend builds a SQL where clause for a flat result list.
 */
package com.edu.renrentong.database;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.FriendsZhuLiuItem;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupTreeDao {
    /**
     * Eagerly created single instance; the constructor is private, so callers share this object
     * and its synchronized methods lock on it.
     */
    private static GroupTreeDao groupTreeDao = new GroupTreeDao();
    /**
     * Set true while initLoadData runs and reset in its finally block; searchFriend also resets it
     * in its finally block.
     */
    private boolean isLoading = false;
    /**
     * Key under which the complete tree root is stored in the application's global data map.
     */
    private String catcheKey = "grouptreekey";

    private GroupTreeDao() {

    }

    public static GroupTreeDao getInstance() {
        return groupTreeDao;
    }

    /*
     * messagetype 为 3、6、7 时返回 true
     */
    protected boolean isSelectChecked(String messagetype) {
        // Any value other than "3", "6" or "7", including "-100", yields false; a null messagetype
        // throws from equals.
        boolean reb = false;
        if (messagetype.equals("3") || messagetype.equals("6")
                || messagetype.equals("7")) {
            reb = true;
        } else if (messagetype.equals("-100")) {
            reb = false;
        }
        return reb;
    }

    /*
     * 从缓存中取数
     */
    public Node getGrouptreeDataFromCache(Context context) {
        // Returns null both when nothing is cached yet and when the lookup throws, for example if
        // the application object is not an RRTApplication, because the exception is only printed.
        Node node = null;
        try {
            RRTApplication app = (RRTApplication) context
                    .getApplicationContext();
            Map<String, Object> globData = app.getGlobData();
            node = (Node) globData.get(catcheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return node;
    }

    /**
     * Runs initLoadData on a background thread; the resulting root is not used in onPostExecute,
     * so the task's effect is only the cache that initLoadData fills.
     */
    private class InitLoadDataTask extends
            FixedAsyncTask<Void, Void, Node> {
        private Context context;

        public InitLoadDataTask(Context rcontext) {
            context = rcontext;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Node doInBackground(Void... params) {

            Node node = null;
            try {
                // Any exception is swallowed here and the task yields null.
                node = initLoadData(context);
            } catch (Exception e) {

            }
            return node;
        }

        @Override
        protected void onPostExecute(Node list) {

        }
    }

    /*
     * 再次初始化子节点树
     */
    public synchronized Node initLoadData(Context context) {

        Node root = null;

        Node n1;
        System.out.println("initloaddata......");
        long bt=System.currentTimeMillis();
        ArrayMap<String, Node>  groupArrayMap = new ArrayMap<String, Node>();
        ArrayMap<String, Node>  allNode = new ArrayMap<String, Node>();

        try {

            // The global map is cleared before building, so until the new root is stored at the
            // end, getGrouptreeDataFromCache returns null and getGroupData falls back to the
            // database. If building throws, the map stays empty.
            cleanGlobData(context);
            isLoading = true;

            // Group nodes hang under this root; the root also gets the group lookup map and the
            // all-contacts tree once every group is read.
            root = new Node("title", "0");
            root.setIcon("title");

            GroupDao gd = new GroupDao();
            List<FriendGroup> glist = gd.getAllGroupData(context, gd);
             FriendDao fd = new FriendDao();
            for (int i = 0, size = glist.size(); i < size; i++) {
                FriendGroup fg = glist.get(i);
                n1 = new Node(fg.getGroupName(), fg.getGroupId());
                n1.setData(fg);
                n1.setClass(true);
                n1.setLabel(fg.getGroupName());
                n1.setType(fg.getUserType());

                n1.setIcon(fg.getHeaderImageUrl());

                n1.setParent(root);
                //虚拟班群
                n1.setIs_virtual("-2".equals(fg.getGroupId()));
                root.add(n1);

                FriendsZhuLiuItem section = new FriendsZhuLiuItem();
                section.setType(1); // 1：组头
                section.setText(n1.getText());

                section.setNode(n1);
                section.getNode().setHidden(true);

                // The header's section position is the group's index i in the group list.
                section.setSectionPosition(i);
                n1.setFriendsZhuLiuItem(section);

                // Members are read per group, filtered by the group's user type and the logged-in
                // user's type.
                List<Friend> frientdList = fd
                        .readFriendsByGroupId(context,
                                fg.getGroupId(), fg.getUserType(), ProcessUtil
                                        .getUser(context).getType());// 根据groupId读取friend

                int friendSize=frientdList.size();

                // An empty group is only logged; it still becomes a node with a count of 0 and no
                // children.
                if(friendSize ==0){
                    LogUtil.e("群组人数为0，当前群组name="+fg.getGroupName());
                }
                //设置人数
                n1.setRenShu(friendSize);

                String baseUrl = Init.getInstance().getJIEKOU_BASE_URL();
                String lastkeyindex = "";
                for (int j = 0; j < friendSize; j++) {

                    Friend friend = frientdList.get(j);

                    String curkeyindex = keyIndex(friend.getSort());

                    // A letter header is added before the first member of each run of equal first
                    // letters. For sorts "li", "liu", "wang" this gives headers "l" at j=0 and "w"
                    // at j=2, each with the same section position as the member that follows it.
                    // An empty or null key adds no header.
                    if (!TextUtils.isEmpty(curkeyindex)
                            && !curkeyindex.equals(lastkeyindex)) {
                        FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                        item.setType(2);
                        item.setText(curkeyindex);

                        Node n3 = new Node(curkeyindex, curkeyindex);
                        n3.setParent(n1);
                        // Here the header's data is the single letter; getLeafDataFromDB stores
                        // the member's full sort string instead.
                        n3.setData(curkeyindex);
                        // The header carries the phone number of the first member in its letter
                        // run.
                        n3.setDianhua(friend.getMobile());
                        n3.setIskeyindex(true);
                        n3.setHidden(true);

                        item.setNode(n3);
                        item.setSectionPosition(j);
                        n3.setFriendsZhuLiuItem(item);

                        n1.add(n3);
                    }

                    Node n3;
                    curkeyindex = keyIndex(friend.getSort());
                    if (friend.getType().equals(
                            Init.getInstance().getRoleTeacher())) {
                        n3 = new Node(friend.getRealName(), friend.getUserId());
                        n3.setDianhua(friend.getMobile());
                        n3.setClass(false);
                        n3.setData(friend);
                    } else {

                        n3 = new Node(friend.getRealName(), friend.getUserId());
                        n3.setDianhua(friend.getMobile());
                        n3.setClass(false);
                        n3.setData(friend);
                    }

                    n3.setIcon(baseUrl + friend.getHeader_image_url());
                    n3.setParent(n1);
                    // In this tree the sort key is only the first letter, while getLeafDataFromDB
                    // and searchFriend store the full sort string.
                    n3.setSortKey(keyIndex(friend.getSort()));

                    n1.add(n3);

                    FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                    item.setType(0);
                    item.setText(n3.getText());
                    n3.setHidden(true);
                    item.setNode(n3);
                    item.setSectionPosition(j);
                    n3.setFriendsZhuLiuItem(item);
                    // lastkeyindex is updated even when the key is empty, so the next non-empty
                    // key always gets a header.
                    lastkeyindex = curkeyindex;
                    // Keyed by user id, so a person who is in several groups ends up once in this
                    // map, holding the node from the last group read.
                    allNode.put(n3.getValue(),n3);
                }

                // Key is group id followed by user type, for example "123" and "CG" give "123CG";
                // getData must build its key the same way.
                groupArrayMap.put(fg.getGroupId()+fg.getUserType(),n1);
            }
            root.setGroupArrayMap(groupArrayMap);

            // Builds the flat "all contacts" tree from the per-person nodes; getGroupData case
            // 8198 reads it through getAllNode.
            root.setAllNode(genAllFriendNode(context,allNode));

            // Only reached when no exception occurred, so a cached root always has its group map
            // and all-contacts tree set.
            putGrouptreeDataToCache(context, root);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isLoading = false;
        }

        // On failure the root returned may be partly built or null, and it is not cached.
        System.out.println("init data use time:"+(System.currentTimeMillis()-bt));

        return root;
    }

    /**
     * Builds a new node with the source's text and value and passes along its children, maps, item
     * and flags. The source's member count is stored as the chosen count rather than the member
     * count.
     */
    private  Node newNode(Node node){

         Node renode=new Node(node.getText(),node.getValue());

        renode.setAllNode(node.getAllNode());
        renode.setCheck_state(node.getCheck_state());
        renode.setChildren(node.getChildren());
        renode.setChoseRenShu(node.getRenShu());
        renode.setDianhua(node.getDianhua());
        renode.setExpanded(node.isExpanded());
        renode.setFriendsZhuLiuItem(node.getFriendsZhuLiuItem());
        renode.setGroupArrayMap(node.getGroupArrayMap());
        renode.setHidden(node.isHidden());
        renode.setIcon(node.getIcon());
        renode.setIs_virtual(node.isIs_virtual());

        return renode;

    }

    /**
     * Makes fresh group-level nodes from the cached tree for callers of getGroupData. Only header
     * fields, data, count, type, icon and the virtual flag are carried over; no member children,
     * section positions or group map are set, so member lists are fetched through getData.
     */
    private  Node  genNode(Node node) {
        Node root = null;
        ArrayMap<String, Node> groupArrayMap = new ArrayMap<String, Node>();

        try {
            root = new Node("title", "0");
            root.setIcon("title");



            for(Node n:node.getChildren()){
                Node n1 = new Node(n.getText(), n.getValue());
                n1.setClass(true);
                // The FriendGroup data is carried over because getParentGroup casts it back to
                // read the teaching flag.
                n1.setData(n.getData());
                n1.setLabel(n.getLabel());
                n1.setRenShu(n.getRenShu());

                n1.setType(n.getType());
                n1.setIcon(n.getIcon());
                n1.setParent(root);
                n1.setIs_virtual(n.isIs_virtual());

                root.add(n1);

                FriendsZhuLiuItem section = new FriendsZhuLiuItem();
                section.setType(1); // 1：组头
                section.setText(n1.getText());
                section.setNode(n1);
                section.getNode().setHidden(true);

                n1.setFriendsZhuLiuItem(section);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  root;
    }

    /**
     * showtype selects the view: 6, 9, 10 and 8196 return the whole group tree; 7 and 8197 keep
     * teaching GG groups; 8198 gives all contacts; 8199 and 8200 filter further. Any other value
     * returns null, as does an exception.
     */
    public Node getGroupData(
            Context context, int showtype) {
        Node renode = null;

        try {

            System.currentTimeMillis();

            Node  node= getGrouptreeDataFromCache(context);

            // With no cache the tree comes from getAllGroupNodeFromDB, which also has group nodes
            // without members.
            if(node==null){
                node=getAllGroupNodeFromDB(context);
                LogUtil.d("从数据库获取通讯录");
            }else{
                node= genNode(node);
                LogUtil.d("从缓存获取通讯录");
            }

            switch (showtype) {
                case 6:
                    renode = node;
                    break;
                case 7:
                    renode = getParentGroup(node);
                    break;
                case 9:
                    renode = node;
                    break;
                case 10:
                    renode = node;
                    break;
                case 8196:
                    renode = node;
                    break;
                case 8197:
                    renode = getParentGroup(node);
                    break;
                case 8198:
                    // allNode is set only by initLoadData; the roots built by genNode and
                    // getAllGroupNodeFromDB never set it, so the list is then read from the database.
                    renode = node.getAllNode();
                    // getAllNode returns a Node, so 8198 yields a root whose one child, "所有联系人",
                    // holds every contact.
                    if (renode == null) {
                        renode = getAllFriendsNodeFromDB(context);
                    }
                    break;
                case 8199:
                    // 只有班群或者年级组（虚拟班群）
                    renode = getTeacherGroup(context, node);
                    break;
                case 8200:// 加载我的班群
                    renode = getMyGroup(node);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renode;
    }

    /*
     * 根据groupId取数
     */
    public synchronized Node getData(Context context,
                                     String groupId, String groupType) {

        Node renode = null;
        try {

            Node  node= getGrouptreeDataFromCache(context);

            if(node!=null){
                // The key is group id plus group type, matching how initLoadData filled the map.
                renode= (Node) node.getGroupArrayMap().get(groupId+groupType);
            }else{//内存缓存数据为空
                // The rebuilt node is neither cached nor added to any map, so each call with an
                // empty cache reads the database again.
                renode=getLeafDataFromDB(context,groupId,groupType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return renode;
    }

    /*
   * 获取数据
   */
    private  Node getAllGroupNodeFromDB(Context context) {
        Node root = null;
        Node n1;

        ArrayMap<String, Node> groupArrayMap = new ArrayMap<String, Node>();

        try {
            root = new Node("title", "0");
            root.setIcon("title");

            GroupDao gd = new GroupDao();
            List<FriendGroup> glist = gd.getAllGroupData(context, gd);

             FriendDao fd = new FriendDao();
            for (int i = 0, size = glist.size(); i < size; i++) {
                FriendGroup fg = glist.get(i);
                n1 = new Node(fg.getGroupName(), fg.getGroupId());
                n1.setClass(true);
                n1.setData(fg);
                n1.setLabel(fg.getGroupName());
                n1.setRenShu(gd.getRenShu(
                        context,fg.getGroupId() ,fg.getUserType()));

                n1.setType(fg.getUserType());
                n1.setIcon(fg.getHeaderImageUrl());

                n1.setParent(root);
                //虚拟班群
                n1.setIs_virtual("-2".equals(fg.getGroupId()));
                root.add(n1);

                FriendsZhuLiuItem section = new FriendsZhuLiuItem();
                section.setType(1); // 1：组头
                section.setText(n1.getText());
                section.setNode(n1);
                section.getNode().setHidden(true);
                section.setSectionPosition(i);

                n1.setFriendsZhuLiuItem(section);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Clones each person node and reparents the clone to the given node, leaving the nodes in the
     * group tree untouched. The list follows ArrayMap iteration order, which is by key hash, not
     * by insertion.
     */
    private  List<Node> processToAll(Context context,Node root, ArrayMap<String, Node> hm) {

        List<Node> allnode = new ArrayList<>();

        for (Map.Entry<String, Node> entry : hm.entrySet()) {
            Node n = entry.getValue();
            Node newn = n.clone();
            newn.setParent(root);
            allnode.add(newn);
        }
        return allnode;
    }

    /**
     * Reads every friend row by passing a null where clause and hangs them under one "所有联系人" node.
     * These nodes get no data object and no letter headers, unlike the tree from initLoadData. If
     * reading throws, the root is returned without that child.
     */
    public  Node getAllFriendsNodeFromDB(Context context) {

        Node rootnode = new Node("-1", "-1");
        rootnode.setIcon("title");
        rootnode.setExpanded(false);

        // 所有联系人
        Node classNode = new Node("所有联系人", "所有联系人");
        classNode.setClass(true);
        classNode.setLabel("aaaa");

        classNode.setIcon("class.png");
        classNode.setParent(rootnode);

        List<Node> allnode = new ArrayList<Node>();
        try {
            FriendDao fd = new FriendDao();
            List<Friend> list = fd.findFriendsByWhere(context,
                    null);
            for (Friend friend : list) {

                Node n3;

                if (friend.getType().equals(
                        Init.getInstance().getRoleTeacher())) {
                    n3 = new Node(friend.getRealName(), friend.getUserId());
                    n3.setDianhua(friend.getMobile());

                    n3.setClass(false);
                } else {
                    n3 = new Node(friend.getRealName(), friend.getUserId());
                    n3.setDianhua(friend.getMobile());
                    n3.setClass(false);
                }

                n3.setIcon(Init.getInstance().getJIEKOU_BASE_URL()
                        + friend.getHeader_image_url());
                n3.setParent(classNode);
                n3.setSortKey(keyIndex(friend.getSort()));

                FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                item.setType(0);
                item.setText(n3.getText());
                n3.setHidden(true);
                item.setNode(n3);
                n3.setFriendsZhuLiuItem(item);

                allnode.add(n3);
            }

            // The count is the number of rows read, so a person in several groups is counted as
            // often as they appear.
            classNode.setRenShu(list.size());

            classNode.setChildren(allnode);
            rootnode.add(classNode);

        } catch (Exception e) {

        }

        return rootnode;
    }


    /**
     * Rebuilds one group with its letter headers and members. Note the node's text is the group id
     * and its value is the group type, the reverse of how initLoadData names group nodes, and no
     * label, icon or parent is set.
     */
    private  Node getLeafDataFromDB(Context context,
                                              String groupId, String gtype) {
        Node n1=new Node(groupId, gtype);

        try{

            GroupDao gd = new GroupDao();

            FriendDao fd = new FriendDao();

            n1.setClass(true);
            n1.setIs_virtual("-2".equals(groupId));

            FriendsZhuLiuItem section = new FriendsZhuLiuItem();
            section.setType(1); // 1：组头
            section.setText(n1.getText());
            section.setNode(n1);
            section.getNode().setHidden(true);

            n1.setFriendsZhuLiuItem(section);

            List<Friend> frientdList = fd
                    .readFriendsByGroupId(context,
                            groupId, gtype, ProcessUtil
                                    .getUser(context).getType());// 根据groupId读取friend

            //设置群组人数
            n1.setRenShu(frientdList.size());

            String baseUrl = Init.getInstance().getJIEKOU_BASE_URL();
            String lastkeyindex = "";
            for (int j = 0, sizef = frientdList.size(); j < sizef; j++) {

                Friend friend = frientdList.get(j);

                String curkeyindex = keyIndex(friend.getSort());

                // As in initLoadData, an empty key adds no header but still becomes the last key.
                if (!TextUtils.isEmpty(curkeyindex)
                        && !curkeyindex.equals(lastkeyindex)) {
                    FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                    item.setType(2);
                    item.setText(curkeyindex);

                    Node n3 = new Node(curkeyindex, curkeyindex);
                    // The header's data here is the member's full sort string, not the letter.
                    n3.setData(friend.getSort());
                    n3.setParent(n1);
                    n3.setDianhua(friend.getMobile());
                    n3.setIskeyindex(true);
                    n3.setHidden(true);

                    item.setNode(n3);
                    item.setSectionPosition(j);
                    n3.setFriendsZhuLiuItem(item);

                    n1.add(n3);

                }

                Node n3;
                curkeyindex = keyIndex(friend.getSort());
                if (friend.getType().equals(
                        Init.getInstance().getRoleTeacher())) {
                    n3 = new Node(friend.getRealName(), friend.getUserId());

                    n3.setData(friend);
                    n3.setDianhua(friend.getMobile());
                    n3.setClass(false);
                } else {

                    n3 = new Node(friend.getRealName(), friend.getUserId());
                    n3.setDianhua(friend.getMobile());
                    n3.setClass(false);
                    n3.setData(friend);
                }
                n3.setIcon(baseUrl + friend.getHeader_image_url());
                n3.setParent(n1);
                // The full sort string is kept as the sort key here.
                n3.setSortKey(friend.getSort());

                n1.add(n3);

                FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                item.setType(0);
                item.setText(n3.getText());
                n3.setHidden(true);
                item.setNode(n3);
                item.setSectionPosition(j);
                n3.setFriendsZhuLiuItem(item);

                lastkeyindex = curkeyindex;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return n1;
    }

    /*
     * 搜索友
     */
    public synchronized Node searchFriend(
            Context context,String key,String friendType) {

        Node n1 = new Node("-1", "-1");

        try {
            String wherestr = " where 1=1 ";

            // The key is upper-cased and quotes are doubled before being placed in a LIKE on
            // real_name or sort; an empty key adds no name filter.
            if (key.length() > 0) {
                // 单引号转义，防止拼接 SQL 被注入
                String safeKey = key.toUpperCase().replace("'", "''");
                wherestr += " and (real_name like '%" + safeKey
                        + "%' or sort like '%" + safeKey + "%')";
            }

            // With no type given, rows of the student role are left out instead of filtering to
            // one type.
            if (friendType.length()>0) {
                wherestr += " and user_type='" + friendType.replace("'", "''") + "'";
            } else {
                wherestr += " and user_type!='"
                        + Init.getInstance().getRoleStudent() + "'";
            }
            // Both branches exclude the logged-in user's own row by f_id, whatever the role.
            if (ProcessUtil.getUser(context).getType()
                    .equals(Init.getInstance().getRoleTeacher()))
                wherestr += " and f_id!='"
                        + ProcessUtil.getUser(context).getUserId()
                        + "'";
            else
                wherestr += " and f_id!='"
                        + ProcessUtil.getUser(context).getUserId()
                        + "'";
            Group<Friend> frientdList = new FriendDao()
                    .findFriendsByWhere(context, wherestr);
            String lastkeyindex = "";
            for (int j = 0; j < frientdList.size(); j++) {

                Friend friend = frientdList.get(j);

                String curkeyindex = keyIndex(friend.getSort());

                if (!TextUtils.isEmpty(curkeyindex)
                        && !curkeyindex.equals(lastkeyindex)) {
                    FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                    item.setType(2);
                    item.setText(curkeyindex);

                    Node n3 = new Node(curkeyindex, curkeyindex);
                    n3.setParent(n1);
                    n3.setDianhua(friend.getMobile());
                    n3.setIskeyindex(true);
                    n3.setHidden(true);

                    item.setNode(n3);
                    item.setSectionPosition(j);
                    n3.setFriendsZhuLiuItem(item);

                    n1.add(n3);


                }

                Node n3;
                curkeyindex = keyIndex(friend.getSort());
                if (friend.getType().equals(
                        Init.getInstance().getRoleTeacher())) {
                    n3 = new Node(friend.getRealName(), friend.getUserId());
                    n3.setDianhua(friend.getMobile());

                    n3.setClass(false);
                } else {
                    n3 = new Node(friend.getRealName(), friend.getUserId());
                    n3.setDianhua(friend.getMobile());
                    n3.setClass(false);
                }
                n3.setIcon(Init.getInstance().getJIEKOU_BASE_URL()
                        + friend.getHeader_image_url());
                n3.setParent(n1);
                n3.setSortKey(friend.getSort());
                FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                item.setType(0);
                item.setText(n3.getText());
                n3.setHidden(true);
                item.setNode(n3);
                item.setSectionPosition(j);
                n3.setFriendsZhuLiuItem(item);

                n1.add(n3);

                lastkeyindex = curkeyindex;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isLoading = false;
        }
        return n1;
    }



    /**
     * The root is "-1" with one class node; its count is the number of distinct user ids gathered
     * by initLoadData.
     */
    private  Node genAllFriendNode(Context context, ArrayMap hm) {

        Node rootnode = new Node("-1", "-1");
        rootnode.setIcon("title");
        rootnode.setExpanded(false);

        // 所有联系人
        Node classNode = new Node("所有联系人", "所有联系人");
        classNode.setClass(true);
        classNode.setLabel("aaaa");
        classNode.setIcon("class.png");
        classNode.setParent(rootnode);

        List<Node> allnode = processToAll(context,classNode, hm);

        classNode.setRenShu(allnode.size());

        classNode.setChildren(allnode);
        rootnode.add(classNode);
        return rootnode;
    }

    /*
     * 只保留类型为 GG 且 teaching 为 1 的群组
     */
    private  Node getParentGroup(Node node) {

        Node renode = new Node("-1", "-1");
        renode.setIcon("title");
        Node newNode = node;

        try {

            List<Node> childrenList = newNode.getChildren();

            List<Node> newChildrenList = new ArrayList<Node>();

            // 用新的childrenList创建新节点
            for (int i = 0; i < childrenList.size(); i++) {
                Node n = childrenList.get(i);

                FriendGroup ng = (FriendGroup) n.getData();

                if (n.getType().equals("GG")) {
                    if ("1".equals(ng.getTeaching())) {
                        newChildrenList.add(n);
                    }
                }
            }
            renode.setChildren(newChildrenList);

        } catch (Exception e) {
        }

        return renode;
    }

    /*
     * 只有班群或者年级组（虚拟班群）
     */
    private  Node getTeacherGroup(Context con, Node node) {
        Node renode = new Node("-1", "-1");
        renode.setIcon("title");
        String role;
        try {
            role = ProcessUtil.getUser(con).getType();

            Node newNode = node;

            List<Node> childrenList = newNode.getChildren();

            List<Node> newChildrenList = new ArrayList<Node>();// 班级群

            // 用新的childrenList创建新节点
            for (int i = 0; i < childrenList.size(); i++) {
                if (role.equals(Init.getInstance().getRoleTeacher())) {
                    Node n = childrenList.get(i);
                    if (n.isIs_virtual()) {
                        newChildrenList.add(n);
                    }
                } else {
                    Node n = childrenList.get(i);
                    if (n.getType().equals("TG")) {
                        newChildrenList.add(n);
                    }
                }

            }
            renode.setChildren(newChildrenList);
        } catch (Exception e) {

        }

        return renode;
    }

    /*
     * 查询我的班群（任意角色）
     */
    private  Node getMyGroup(Node node) {
        Node renode = new Node("-1", "-1");
        renode.setIcon("title");
        Node newNode = node;

        try {

            List<Node> childrenList = newNode.getChildren();

            List<Node> newChildrenList = new ArrayList<Node>();// 班级群

            // 用新的childrenList创建新节点
            for (int i = 0; i < childrenList.size(); i++) {
                Node n = childrenList.get(i);
                if (n.getType().equals("CG")) {
                    newChildrenList.add(n);
                }
            }

            renode.setChildren(newChildrenList);
        } catch (Exception e) {
        }

        return renode;
    }

    public void cleanGlobData(Context context) {

        try {
            RRTApplication app = (RRTApplication) context;
            Map<String, Object> globData = app.getGlobData();
            // Clears every entry of the global data map, not only the tree stored under catcheKey.
            globData.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /*
     * 放数据到缓存
     */
    private void putGrouptreeDataToCache(Context context, Node node) {

        try {
            RRTApplication app = (RRTApplication) context
                    .getApplicationContext();
            Map<String, Object> globData = app.getGlobData();
            // Replaces any earlier tree stored under the same key.
            globData.put(catcheKey, node);

            LogUtil.i("通讯录数据缓存成功");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 排序键（全拼）的首字母：字母分组和索引用
     */
    private String keyIndex(String sort) {
        // A null or empty sort is returned as is, which the callers treat as "no header";
        // otherwise the first character is taken, so "wang" gives "w".
        return TextUtils.isEmpty(sort) ? sort : sort.substring(0, 1);
    }
}
