/*
 * Stores one home-school message, homework by default, as a row of the hw_content table through
 * ORMLite, and serves it as an ICircle item. Attachments and recipient selection live in string
 * columns as JSON, with getters that parse them back on demand and setters that write them.
 * getContent packs a title looked up from message_type, the text and the cached attachment list
 * into one JSON string, so getAttach_list must run first for attachments to appear. total_num is
 * recomputed from receivers whenever it is read, and getNoSubmitList needs contentStatus set
 * before it can report anyone.
 */
package com.edu.renrentong.entity;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.config.SendState;
import com.edu.renrentong.util.BeanUtils;
import com.edu.renrentong.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "hw_content")
public class HWContent extends BaseEntity implements ICircle, Serializable {

    /**
     * These constants spell column names for queries; ORMLite names columns after the fields by
     * default.
     */
    public static final String MESSAGE_ID = "message_id";
    public static final String IS_READ = "is_read";
    public static final String STATU = "statu";

    /**
     * The primary key, so it must be set before saving and is unique within the table.
     */
    @DatabaseField(id = true)
    public String message_id;
    @DatabaseField
    public int subject;
    @DatabaseField
    public String text;
    @DatabaseField
    public String message_subject;
    @DatabaseField
    public String attach_json;
    @DatabaseField
    public String create_at;
    @DatabaseField
    public String send_info_json;
    @DatabaseField(defaultValue = "0")
    public int is_read = 0;
    @DatabaseField(defaultValue = "2")
    public int statu = SendState.SUCCESS;//状态
    @DatabaseField(defaultValue = "1")
    public int is_come = 1;//是否是对方发过来的
    @DatabaseField(defaultValue = "0")
    public int submit_num = 0;//家长妈妈已提交人数
    @DatabaseField(defaultValue = "0")
    public int total_num = 0;//共（total）位妈妈
    @DatabaseField(defaultValue = "0")
    public int is_all_correct = 0;//是否全部批阅
    @DatabaseField(defaultValue = "0")
    public int is_all_post = 0;//是否全部提交
    @DatabaseField(defaultValue = "0")
    public int is_correct = 0;//老师是否全部批阅过
    @DatabaseField(defaultValue = "0")
    public int cost_time = 0;//耗时
    @DatabaseField(defaultValue = "0")
    public int is_submit = 0;//是否提交
    @DatabaseField
    public String sender_id;//发送人
    @DatabaseField
    public String receivers;  //接收人id列表
    @DatabaseField
    public String receiver_id;
    @DatabaseField
    public String group_id;
    @DatabaseField
    public String batch_id;

    /**
     * Prefers the in-memory sendInfo; otherwise parses send_info_json afresh on each call without
     * caching, so each call gives a new object. Empty JSON or a parse error gives null.
     */
    public SelectInfo getSelect_info() {
        if (sendInfo != null) {
            return sendInfo;
        } else {
            try {
                if (!TextUtils.isEmpty(send_info_json)) {
                    return GsonUtil.fromJson(send_info_json, SelectInfo.class);
                }
            } catch (DataParseError dataParseError) {
                dataParseError.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Keeps object and JSON in step; setSendInfo below sets only the object, so only this setter
     * changes what is stored in the row.
     */
    public void setSelectInfo(SelectInfo sendInfo) {
        this.sendInfo = sendInfo;
        send_info_json = GsonUtil.toJson(sendInfo);
    }

    /**
     * These three fields carry no DatabaseField, so they are not stored in the table and are empty
     * on a row read back from it.
     */
    public HWContentStatus.HwMsgsEntity contentStatus;
    public MessageTheme messageTheme;
    private SelectInfo sendInfo;



    @DatabaseField(defaultValue = "0")
    public int receiver_type = 0;//消息接收类型 0: 或者null为个人 1: 为镇/区 2： 为学校 3: 为班级
    /**
     * Objects built in Java start with 7 from the initializer; the column default applies only to
     * rows inserted without a value.
     */
    @DatabaseField(defaultValue = "0")
    public int message_type = 7;//消息类型（0：普通信息，1：通知，2：公示，3：防疫，
    // 4：成绩，5：表现，6：交费，7：作业，8：考勤 9：晨午晚检，10：请假, 11: 缴费， 12： 服务调查, 13: 禁止外出, 14: 活动通知, 15: 活动报名 9: 离校)

    public String getContent() {
        Map<String, Object> textMap = new ArrayMap<>();
        // The subject key takes the title for message_type, not the int subject field.
        textMap.put("subject", MsgTypeBiz.getJiaXiaoTitle(message_type));
        textMap.put("content", text);
        // attachList is filled only by getAttach_list, so until that has run, url carries null.
        textMap.put("url", attachList);
        return GsonUtil.toJson(textMap);
    }

    @Override
    public void updateStatus() {
    }

    @Override
    public String getSubmitId() {
        // Empty once everyone has submitted (is_all_post 1), otherwise the message id; e.g.
        // is_all_post 0 with id m1 gives m1.
        return is_all_post == 1 ? "" : message_id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAttach_json() {
        return attach_json;
    }

    public void setAttach_json(String attach_json) {
        this.attach_json = attach_json;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getSend_info_json() {
        return send_info_json;
    }

    public void setSend_info_json(String send_info_json) {
        this.send_info_json = send_info_json;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public int getIs_come() {
        return is_come;
    }

    public void setIs_come(int is_come) {
        this.is_come = is_come;
    }

    public int getSubmit_num() {
        return submit_num;
    }

    public void setSubmit_num(int submit_num) {
        this.submit_num = submit_num;
    }

    /**
     * With receivers set, the count is rebuilt from it on every call and written back, replacing
     * any value set earlier; with receivers null the stored value is returned. Example: receivers
     * that idsToList splits into three ids gives 3.
     */
    public int getTotal_num() {
        if(receivers != null){
        total_num = StringUtil.parseInt(BeanUtils.idsToList(receivers).size());
        }
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }


    public int getIs_all_correct() {
        return is_all_correct;
    }

    public void setIs_all_correct(int is_all_correct) {
        this.is_all_correct = is_all_correct;
    }


    public int getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(int is_all_correct) {
        this.is_correct = is_all_correct;
    }

    public int getCost_time() {
        return cost_time;
    }

    public void setCost_time(int cost_time) {
        this.cost_time = cost_time;
    }

    public SelectInfo getSendInfo() {
        return sendInfo;
    }

    public void setSendInfo(SelectInfo sendInfo) {
        this.sendInfo = sendInfo;
    }


    /**
     * Cache filled by getAttach_list; setAttach_list does not update it.
     */
    private List<AttachDescription> attachList;

    public List<AttachDescription> getAttach_list() {
        // Re-parses attach_json on every call and caches the result; empty JSON gives null, and a
        // parse error is swallowed, returns null and leaves the previous cache in place.
        if (!TextUtils.isEmpty(attach_json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // AttachDescription objects rather than maps.
                TypeToken<List<AttachDescription>> type = new TypeToken<List<AttachDescription>>() {
                };
                attachList = new Gson().fromJson(attach_json, type.getType());
                return attachList;
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * A null list leaves attach_json unchanged instead of clearing it.
     */
    public void setAttach_list(List<AttachDescription> attachList) {
        if (attachList != null) {
            attach_json = GsonUtil.toJson(attachList);
        }
    }


    public int getReceiver_type() {
        return receiver_type;
    }

    public void setReceiver_type(int receiver_type) {
        this.receiver_type = receiver_type;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Receivers minus the ids in contentStatus.parent_ids, as a set so repeats collapse. Empty
     * when receivers or contentStatus is null, which looks the same as everyone having submitted.
     * Example: receivers a, b and c with parent_ids b gives {a, c}.
     */
    public HashSet<String> getNoSubmitList() {
        HashSet<String> noSubmitList = new HashSet<>();
        if (receivers != null) {
            if (contentStatus != null) {
                List<String> allValues = BeanUtils.idsToList(receivers);
                List<String> parentIds = BeanUtils.idsToList(contentStatus.parent_ids);
                // removeAll drops every occurrence of each submitted id, not just the first.
                allValues.removeAll(parentIds);
                noSubmitList.addAll(allValues);
            }
        }
        return noSubmitList;
    }
}
