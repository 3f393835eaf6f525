/*
 * Builds the fixed lists of app tiles shown to teachers and parents: a school-affairs list, a
 * personal list, a classroom list and a parent list. Each call creates a fresh ArrayList of new
 * AppItem objects, so a caller may change what it gets without affecting later calls. The numeric
 * id in each item lines up with WebType codes, e.g. 4115 is WebType.KECHENGBIAO and 4136 is
 * WebType.PPT_KONGZHI. Access goes through the one instance created when the class loads.
 */
package com.edu.renrentong.config;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.AppItem;

import java.util.ArrayList;
import java.util.List;

public class TeachingApplistData2 {

    /**
     * Created during class loading, so getInstance never returns null and needs no locking.
     */
    private static TeachingApplistData2 teachingApplistData2 = new TeachingApplistData2();

    public static TeachingApplistData2 getInstance() {
        return teachingApplistData2;
    }

    // 教师校务应用
    public List<AppItem> getTeaItems() {
        // Ids 1, 2 and 4120 are WebType.KUAIJIE_BEIKE, KE_TANG_XUN_LIAN and BAN_JI_TI_FEN; 5
        // equals MessageType.RECOMMEND.
        List<AppItem> teaItems = new ArrayList<>();
        //教学备课
        AppItem app2 = new AppItem("个性备课", R.drawable.gexingbeike, 1, "同步课程，资源精选");

        // app2 is only a holder: the list keeps the object added here, so pointing app2 at a new
        // item afterwards leaves this entry unchanged.
        teaItems.add(app2);
        app2 = new AppItem("互动训练", R.drawable.ketangxunlian, 2, "互动训练，掌握学情");
        teaItems.add(app2);

        // 教学辅助(常用三个)
        app2 = new AppItem("班级提分", R.drawable.banjitifen, 4120, "提分训练，一键发送");
        teaItems.add(app2);
        //教学辅助(常用三个) 每日推荐
        app2 = new AppItem("每日推荐", R.drawable.jiaoshituijian, 5, "教育资讯，助力教学");
        teaItems.add(app2);

        return teaItems;
    }

    // 教师个人应用
    public List<AppItem> getTeaItems2() {
        // Items here use the three-argument constructor without a subtitle, except 网上作业 (4121),
        // which passes one; ids 4101, 4098, 4115 and 4121 match WebType.
        List<AppItem> teaItems2 = new ArrayList<>();

        AppItem item2 = new AppItem("课外阅读", R.drawable.kewaiyuedu2, 4101);
        teaItems2.add(item2);

        item2 = new AppItem("考试专题", R.drawable.kaoshizhuanti, 4098);
        teaItems2.add(item2);

        item2 = new AppItem("课程表", R.drawable.kechengbiao, 4115);
        teaItems2.add(item2);

        item2 = new AppItem("网上作业", R.drawable.wangshangzuoye, 4121, "在线布置，只能批改");
        teaItems2.add(item2);

        return teaItems2;
    }

    // 教师课堂应用
    public List<AppItem> getTeaItems3() {
        // Ids 4133 to 4136 are WebType.SHOUKE_WENJIANJIA, ZHAOPIAN_FENXIANG, SHOUJI_WIFI and
        // PPT_KONGZHI, in that order.
        List<AppItem> teaItems3 = new ArrayList<>();

        AppItem app1 = new AppItem("授课文件", R.drawable.ico_teaching_folder, 4133);
        teaItems3.add(app1);
        app1 = new AppItem("照片共享", R.drawable.ico_photo_share, 4134);
        teaItems3.add(app1);

        app1 = new AppItem("手机Wifi", R.drawable.ico_wifi_list, 4135);

        teaItems3.add(app1);

        app1 = new AppItem("PPT控制", R.drawable.ico_ppt_control, 4136);
        teaItems3.add(app1);

        return teaItems3;
    }

    // 家长app
    public List<AppItem> getPraItems() {
        // Builds eleven parent items; 11 for 学习任务 equals MessageType.TEACHER_RECOMMEND, and the
        // 4xxx ids match WebType, e.g. 4096 TONGBU_FUXUE and 4128 KOU_SUAN_KA.
        List<AppItem> praItems = new ArrayList<>();

        AppItem item = new AppItem("每日推荐", R.drawable.ico_recommend_parent, 5);
        praItems.add(item);

        item = new AppItem("课程表", R.drawable.ico_curriculum_pressed, 4115);
        praItems.add(item);

        item = new AppItem("学习任务", R.drawable.ico_teacher_recommend, 11);
        praItems.add(item);

        item = new AppItem("同步辅学", R.drawable.tongbufuxue, 4096);
        praItems.add(item);

        item = new AppItem("课外阅读", R.drawable.kewaiyuedu, 4101);
        praItems.add(item);

        item = new AppItem("考试专题", R.drawable.kaoshizhuanti, 4098);
        praItems.add(item);

        item = new AppItem("英语同步练", R.drawable.ico_yingyutongbulian, 4104);
        praItems.add(item);

        item = new AppItem("周学周练", R.drawable.ico_meizhouyilian, 4103);
        praItems.add(item);

        item = new AppItem("家长之友", R.drawable.ico_jiazhangzhiyou, 4114);
        praItems.add(item);

        item = new AppItem("错题本", R.drawable.ico_cuotiben, 4112);
        praItems.add(item);

        item = new AppItem("口算卡", R.drawable.ico_kou_suan_ka, 4128);
        praItems.add(item);

        return praItems;
    }

}
