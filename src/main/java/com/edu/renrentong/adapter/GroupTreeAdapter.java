/*
 * Backs a contact-tree list with check boxes. The constructor flattens the tree into allsCache,
 * which is never rebuilt afterwards, and into alls, the rows currently shown; curAll points at the
 * row list that a cleared search falls back to. ExpandOrCollapse rebuilds alls from allsCache
 * through filterNode, which keeps a single group open and redraws the SideBar letters; the search
 * filter replaces alls with matches. Check clicks go from checkListener into checkNode and
 * checkParent, which change node states. getView draws those states, and getSelectInfo turns them
 * into group, class and user id sets.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.SideBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.edu.renrentong.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录分组树列表适配器
 */
public class GroupTreeAdapter extends BaseAdapter {
    private LayoutInflater lif;
    private Filter mFilter;
    private Context con;
    /**
     * Flat pre-order list of every non-root node, filled only by addNode; expansion, level
     * changes, selection and search all read from it.
     */
    private List<Node> allsCache = new ArrayList<>();
    /**
     * Rows currently displayed; getCount, getItem and getView all index into this list, and
     * publishResults may swap in a search result list.
     */
    private List<Node> alls = new ArrayList<>();
    /**
     * List restored by publishResults when a search yields nothing; addNode, filterNode and
     * setExpandLevel point it at alls, so the two usually share one list instance.
     */
    private List<Node> curAll;

    private DisplayImageOptions headerOptions;
    private GroupTreeAdapter oThis = this;
    /**
     * -1 means no icon has been set, and setExpandBg then leaves the image unchanged.
     */
    private int expandedIcon = -1;
    private int collapsedIcon = -1;
    /**
     * When true, a click cascades to all children and refreshes the parent; when false, only the
     * clicked node toggles.
     */
    private boolean isCheckNode = true;
    /**
     * First characters of friend sort keys in row order, refilled by filterNode and handed to the
     * SideBar.
     */
    private LinkedList<String> letters = new LinkedList<>();
    private ImageLoader imageLoader;

    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The tag is the row's node, set by setCheckBox on every bind; checkState turns OFF
            // into ON and turns ON or MIDDLE into OFF.
            Node n = (Node) arg0.getTag();
            if (isCheckNode) {
                checkNode(n, checkState(n));// 把所有node都勾选与取消
            } else {
                n.setCheck_state(checkState(n));
            }
            oThis.notifyDataSetChanged();
        }
    };

    /**
     * The root is expanded but never added to any list; only its descendants become rows.
     */
    public GroupTreeAdapter(Context context, Node rootNode) {
        con = context;
        lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootNode.setExpanded(true);
        addNode(rootNode);
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);


    }


    /**
     * 全选
     *
     * @param checkState
     */
    public void checkAll(Node.CheckState checkState) {
        for (Node node : allsCache) {
            node.setCheck_state(checkState);
        }
    }


    /**
     * Depth-first pre-order walk that resets each non-root node to OFF; for example, root→G→(A, B)
     * yields rows [G, A, B].
     */
    private void addNode(Node n) {
        if (!n.isRoot()) {
            n.setCheck_state(Node.CheckState.OFF);
            alls.add(n);
            curAll = alls;
            allsCache.add(n);
        }
        // 递归加入所有子Node
        for (int i = 0; i < n.getChildren().size(); i++) {
            addNode(n.getChildren().get(i));
        }
    }


    /**
     * Children are set before checkParent runs, so the parent count sees their new state;
     * checkParent is reached at every level but only acts on Friend nodes.
     */
    private void checkNode(Node node, Enum checkState) {
        // 所有子Node的状态与Node保持一致，再更新父节点状态
        node.setCheck_state(checkState);// 设置选中状态
        for (int i = 0; i < node.getChildren().size(); i++)
            //递归调用子节点
            checkNode(node.getChildren().get(i), checkState);
        //选定父节点
        checkParent(node);
    }

    /**
     * 设置父节点选定状态
     *
     * @param node
     */
    private void checkParent(Node node) {
        Node pNode = node.getParent();
        Object nodeData = node.getData();
        //只处理联系人节点
        if (nodeData instanceof Friend) {
            if (null != pNode && null != pNode.getChildren() && pNode.getChildren().size() > 0) {
                //父节点的孩子节点
                List<Node> children = pNode.getChildren();
                List<Node> tempNodes = new ArrayList<>();
                //字母标签节点
                List<Node> labNodes = new ArrayList<>();

                for (int i = 0; i < children.size(); i++) {
                    Object data = children.get(i).getData();
                    //添加标签节点到labNodes
                    if (data instanceof String) {
                        labNodes.add(children.get(i));
                    } else {
                        if (children.get(i).getCheck_state().equals(Node.CheckState.ON)) {
                            tempNodes.add(children.get(i));
                        }
                    }
                }
                //选中孩子节点容量（标签节点计为选中）
                int checkedSize = tempNodes.size() + labNodes.size();
                //全部孩子节点容量
                int totalSize = children.size();
                //部分选中
                if (tempNodes.size() > 0 && checkedSize < totalSize) {
                    pNode.setCheck_state(Node.CheckState.MIDDLE);
                } else if (checkedSize == totalSize) {
                    //如果父组选中孩子节点与孩子节点容量相等
                    pNode.setCheck_state(Node.CheckState.ON);
                } else {
                    //父组未选中
                    pNode.setCheck_state(Node.CheckState.OFF);
                }
            }
        }
    }


    /**
     * @return
     * @description 获取接收情况数据
     */
    public SelectInfo getSelectInfo() {
        LogUtil.d("开始组织群组数据");
        SelectInfo selectInfo = new SelectInfo();
        Set<String> gSet = new HashSet<String>();// 分组集合
        Set<String> uSet = new HashSet<String>();
        Set<String> classSet = new HashSet<String>();//班级集合
        Set<String> all_receiver_set = new HashSet<>();
        int len = allsCache.size();
        String selefId = ProcessUtil.getUser(con).getUserId();
        for (int i = 0; i < len; i++) {
            Node n = allsCache.get(i);
            Object data = n.getData();
            if ((!n.isRoot()) && (!(data instanceof String))) {
                //将班级加入  classSet的集合为yjt_group_id
                if ((!Node.CheckState.OFF.equals(n.getCheck_state())) && data instanceof FriendGroup) {
                    FriendGroup fg = (FriendGroup) data;
                    // 虚拟角色班级不在此处组织
                    if (!fg.isVirtualGroup()) {

                        if (!TextUtils.isEmpty(fg.yjt_group_id)) {
                            classSet.add(fg.yjt_group_id);
                        }
                    }
                }

                //对全部勾选的数据进行处理
                if (!Node.CheckState.OFF.equals(n.getCheck_state()) && !Node.CheckState.MIDDLE.equals(n.getCheck_state())) {

                    if (data instanceof FriendGroup) {
                        FriendGroup fg = (FriendGroup) data;
                        if (!fg.isVirtualGroup()) {
                            gSet.add(fg.getGroupId());
                        }
                    } else if (data instanceof Friend) {
                        Friend friend = (Friend) data;
                        String userId = friend.getUserId();
                        // The current user is never a receiver.
                        if (!selefId.equals(userId)) {
                            // A friend goes into uSet only when n.isParentCheckedOn() is false, or
                            // when the parent is virtual (virtual groups never enter gSet);
                            // all_receiver_set still gets every checked friend.
                            if (!n.isParentCheckedOn() || isParentVirtual(n)) {
                                uSet.add(userId);
                            }
                            //把所有接收信息对象数据进行整理
                            all_receiver_set.add(userId);
                        }
                    }

                }
            }
        }
        selectInfo.group_set = gSet;
        selectInfo.class_set = classSet;
        selectInfo.user_set = uSet;
        selectInfo.all_receiver_set = all_receiver_set;
        LogUtil.d("组织群组数据完毕");
        return selectInfo;
    }

    /**
     * Assumes n has a parent, since pn is dereferenced without a check; returns true only when the
     * parent holds a virtual FriendGroup.
     */
    private boolean isParentVirtual(Node n) {
        boolean ret = false;
        Node pn = n.getParent();
        Object temp = pn.getData();
        if (temp instanceof FriendGroup) {
            FriendGroup fg = (FriendGroup) temp;
            ret = fg.isVirtualGroup();
        }
        return ret;
    }

    /**
     * 按展开的分组重建列表，并返回该分组的位置
     *
     * @param mSelBar
     * @param node
     * @return
     */
    private int filterNode(SideBar mSelBar, Node node) {
        char pre = '\0';
        alls.clear();
        letters.clear();
        int newPos = 0;
        boolean tag = false;
        tag = node.isExpanded();
        for (int i = 0; i < allsCache.size(); i++) {
            Node n = allsCache.get(i);
            Object data = n.getData();
            if (n.isRoot()) {
                alls.add(n);
            } else if (data instanceof FriendGroup) {
                if (!n.equals(node)) {
                    n.setExpanded(false);
                } else {
                    newPos = alls.size();
                }
                alls.add(n);
            } else if (data instanceof Friend || data instanceof String) {
                // Children of any other group are dropped, which is what collapses them.
                if (n.getParent().equals(node)) {
                    if (tag == true) {
                        alls.add(n);
                        // 收集侧边栏字母
                        pre = sortData(pre, n);
                    }
                }
            }
        }
        if (mSelBar != null) {
            mSelBar.drawLetters(letters);
        }
        curAll = alls;
        return newPos;
    }

    /**
     * Linear scan of the displayed rows for a label equal to section; returns -1 if none matches,
     * including when the label's group is collapsed.
     */
    public int getPositionForSection(String section) {
        int index = -1;
        for (int i = 0; i < getCount(); i++) {
            Node node = alls.get(i);
            Object data = node.getData();
            if (data instanceof String) {
                String sortStr = (String) data;
                if (section.equals(sortStr)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 根据联系人排序键收集首字母
     *
     * @param pre
     * @param n
     * @return
     */
    private char sortData(char pre, Node n) {
        char cur;
        Object nData = n.getData();
        if (nData instanceof Friend) {
            Friend friend = (Friend) nData;
            String sortKey = friend.getSort();
            if (!TextUtils.isEmpty(sortKey)) {
                cur = sortKey.charAt(0);
                if (cur != pre) {
                    pre = cur;
                    letters.add(pre + "");
                }
            }
        }
        return pre;
    }

    public void setCheckNode(boolean ischk) {
        this.isCheckNode = ischk;
    }

    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
    }


    /**
     * Shows nodes at depth ≤ level, expanding shallower ones and collapsing those exactly at
     * level. The SideBar letters are not rebuilt here.
     */
    public void setExpandLevel(int level) {
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            Node n = allsCache.get(i);
            if (n.getLevel() <= level) {
                if (n.getLevel() < level) {
                    n.setExpanded(true);
                } else {
                    n.setExpanded(false);
                }
                alls.add(n);
            }
        }
        curAll = alls;
        notifyDataSetChanged();
    }

    /**
     * 分组二级伸缩按钮
     *
     * @param position
     */
    public int ExpandOrCollapse(SideBar mSelBar, int position) {
        // position indexes the displayed rows; leaf rows return 0 without changing anything.
        Node n = alls.get(position);
        int newPos = 0;
        // 子节点不作伸缩
        if ((null == n) || n.isLeaf()) {
            return newPos;
        }
        // Visibility is decided from the state before the toggle: opening a group shows the side
        // bar, and closing it hides the bar.
        if (mSelBar != null && !n.isExpanded()) {
            mSelBar.setVisibility(View.VISIBLE);
        } else if (mSelBar != null && n.isExpanded()) {
            mSelBar.setVisibility(View.GONE);
        }
        n.setExpanded(!n.isExpanded());
        // Returns the toggled group's row index in the rebuilt list.
        newPos = filterNode(mSelBar, n);
        notifyDataSetChanged();
        return newPos;
    }

    @Override
    public int getCount() {
        return alls.size();
    }

    @Override
    public Object getItem(int position) {
        return alls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 使用ViewHolder查找View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup group) {

        // Rows are recycled, so every branch below must reset the visibility and text of each view
        // it uses.
        if (convertView == null) {
            convertView = lif.inflate(R.layout.sys_tree_listview_item_tree, null);
        }
        ImageButton check_butto = ViewHolder.get(convertView, R.id.chbSelect);//勾选按钮
        RelativeLayout line_r = ViewHolder.get(convertView, R.id.line_rl);//缩进区域
        ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);//头像区域
        TextView tvText = ViewHolder.get(convertView, R.id.tvText);
        TextView label = ViewHolder.get(convertView, R.id.textViewSection);//文字标签区域
        RelativeLayout inforl = ViewHolder.get(convertView, R.id.inforl);//人员信息区域
        //展开/收起图标
        ImageView ivExEc = ViewHolder.get(convertView, R.id.ivExEc);
        TextView tv_select_num = ViewHolder.get(convertView, R.id.tv_select_num);
        Node node = (Node) alls.get(position);
        if (node != null) {
            //设置是否显示勾选按钮，并修改其样式
            setCheckBox(node, check_butto);
            //设置是否显示图标，并修改其样式
            setExpandBg(node, ivExEc);
            //设置分级缩进padding
            setPadding(node, line_r);
            Object o = node.getData();
            //班级与虚拟班级显示,由人数显示
            if (o instanceof FriendGroup) {
                FriendGroup fg = (FriendGroup) o;
                label.setVisibility(View.GONE);
                inforl.setVisibility(View.VISIBLE);
                ivIcon.setVisibility(View.GONE);
                //显示展开图标
                ivExEc.setVisibility(View.VISIBLE);
                //勾选分组班级人数
                checkSelectedNum(tv_select_num, node);
                tvText.setText(fg.getGroupName());
                convertView.setBackgroundColor(con.getResources().getColor(R.color.white));
            } else if (o instanceof Friend) {
                label.setVisibility(View.GONE);
                inforl.setVisibility(View.VISIBLE);
                ivExEc.setVisibility(View.GONE);
                tv_select_num.setText("");
                tvText.setTextSize(16);
                // 头像显示设置
                ivIcon.setVisibility(View.VISIBLE);
                Friend friend = (Friend) o;
                String baseUrl = Init.getInstance().getJIEKOU_BASE_URL();
                // The avatar address is the configured base URL concatenated with the friend's
                // relative image path.
                imageLoader.displayImage(baseUrl + friend.getHeader_image_url(), ivIcon, headerOptions);

                //区分学生和老师字符
                String name = null;
                if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                    name = friend.getRealName();
                } else {
                    name = friend.getRealName();
                }
                tvText.setText(name);
                convertView.setBackgroundColor(con.getResources().getColor(R.color.white));
            } else if (o instanceof String) {
                ivIcon.setVisibility(View.GONE);
                ivExEc.setVisibility(View.GONE);
                tvText.setText("");
                String lable = (String) o;
                label.setText(lable);
                label.setVisibility(View.VISIBLE);
                inforl.setVisibility(View.GONE);
                // Letter label rows get a gray background; group and friend rows reset it to white
                // because views are reused.
                convertView.setBackgroundColor(con.getResources().getColor(R.color.bg_gray));
            }
        }
        return convertView;
    }

    protected void setPadding(Node node, RelativeLayout line_r) {
        // Indents 35 px per tree level; a level-2 node gets 70 px of left padding.
        line_r.setPadding(node.getLevel() * 35, 3, 3, 3);
    }

    protected void setExpandBg(Node node, ImageView ivExEc) {
        if (node.isExpanded()) {
            if (expandedIcon != -1) {
                ivExEc.setImageResource(expandedIcon);
            }
        } else {
            if (collapsedIcon != -1) {
                ivExEc.setImageResource(collapsedIcon);
            }
        }
    }

    protected void setCheckBox(Node node, ImageButton check_butto) {
        if (node.hasCheckBox()) {
            check_butto.setVisibility(View.VISIBLE);
        } else {
            check_butto.setVisibility(View.GONE);
        }
        // The tag and listener are reapplied on every bind because a recycled button may still
        // carry another row's node.
        check_butto.setTag(node);
        check_butto.setOnClickListener(checkListener);
        Enum check_state = node.getCheck_state();
        if (Node.CheckState.OFF.equals(check_state)) {
            check_butto.setImageResource(R.drawable.uncheck);
        } else if (check_state.equals(Node.CheckState.MIDDLE)) {
            check_butto.setImageResource(R.drawable.check2x);
        } else {
            check_butto.setImageResource(R.drawable.ucheck);
        }
    }

    /**
     * Only the final setText is shown: ON direct Friend children over n.getRenShu(). For example,
     * 3 checked of 20 gives "3/20". Label and sub-group children are not counted.
     */
    private void checkSelectedNum(TextView tv_num, Node n) {
        List<Node> children = n.getChildren();
        int childrenNum = 0;
        int checkOnChildrenNum = 0;
        if (children != null && children.size() > 0) {
            for (Node node : children) {
                if ((node.getData()) instanceof Friend) {
                    if (Node.CheckState.ON.equals(node.getCheck_state())) {
                        checkOnChildrenNum++;
                    }
                    childrenNum++;
                }
            }
            tv_num.setText(checkOnChildrenNum + "/" + childrenNum);
        }
        tv_num.setText(checkOnChildrenNum + "/" + n.getRenShu());
    }

    private Enum checkState(Node n) {
        // Anything not OFF, MIDDLE included, becomes OFF, so clicking a partly checked group
        // clears it.
        return n.getCheck_state().equals(Node.CheckState.OFF) ? Node.CheckState.ON : Node.CheckState.OFF;
    }

    public Filter getFilter() {
        // Created once and reused, so the map inside it persists between searches.
        if (mFilter == null) {
            mFilter = new ContactsFilter();
        }
        return mFilter;
    }

    /**
     * <联系人搜索器>
     */
    private class ContactsFilter extends Filter {
        /**
         * Keyed by user id so a friend listed under several groups matches only once; the result
         * order follows the map's order.
         */
        private Map<String, Node> map = new ArrayMap<>();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Node> filtered = new ArrayList<Node>();
            // An empty query returns an empty list, which makes publishResults restore curAll.
            if (TextUtils.isEmpty(constraint)) {
                results.values = filtered;
            } else {
                map.clear();
                for (Node item : allsCache) {
                    if (item.isRoot()) {
                        continue;
                    }
                    Object data = item.getData();
                    if (data instanceof Friend) {
                        Friend friend = (Friend) data;
                        // The real name is matched as a case-sensitive substring; otherwise the
                        // sort key is tried.
                        if (friend.getRealName().contains(constraint + "")) {
                            map.put(friend.getUserId(), item);
                            continue;
                        }
                        if (hasKey(constraint, friend.getSort())) {
                            map.put(friend.getUserId(), item);
                        }
                    }
                }
                filtered.addAll(map.values());
                results.values = filtered;
            }

            return results;
        }

        /**
         * Upper-cases the query with the default locale before matching, so "zh" finds a sort key
         * "ZHANGSAN"; an empty sort key never matches.
         */
        private boolean hasKey(CharSequence constraint, String str) {
            if (!TextUtils.isEmpty(str) && str.contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                return true;
            }
            return false;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // 根据Filter处理后的结果刷新UI，这里的result就对应着上面的FilterResults，Filter是在子线程中跑的，所以这里要刷新UI
            List<Node> temp = (List<Node>) results.values;
            if (null != temp && temp.size() > 0) {
                // A single match is auto-checked, and checkNode also recomputes its group's state.
                if (1 == temp.size()) {
                    Node node = temp.get(0);
                    node.setCheck_state(Node.CheckState.ON);
                    checkNode(node, Node.CheckState.ON);
                    temp.clear();
                    temp.add(node);
                }
                // Result rows contain only friends, with no group or label rows.
                alls = temp;
            } else {
                alls = curAll;
            }
            notifyDataSetChanged();
        }
    }
}
