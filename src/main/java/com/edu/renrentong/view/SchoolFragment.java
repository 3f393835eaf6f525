/*
 * List of schools for one stage where a click marks one school as checked. The list comes from the
 * constructor or update, and onActivityCreated binds it, or an empty list when null, to a
 * SchoolAdapter. The checked school is kept in the static SchoolAdapter.lastSchool, so every
 * SchoolFragment shares the selection.
 */
package com.edu.renrentong.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.edu.renrentong.R;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.register.adapter.SchoolAdapter;
import com.valrivel.register.adapter.SchoolPageAdapter;
import com.valrivel.register.entity.School;
import com.valrivel.register.entity.StuStage;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SchoolFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private Activity act;
    private ListView msgLV;
    private StuStage tab;
    private SchoolAdapter schoolAdapter;
    private SchoolPageAdapter schoolPageAdapter;
    private School curSchool;
    public List<School> schoolInfos;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public SchoolFragment() {

    }

    public SchoolFragment(StuStage tab, List<School> response) {
        this.tab = tab;
        this.schoolPageAdapter = schoolPageAdapter;
        this.schoolInfos = response;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // ListFragment.getListView, called in onActivityCreated, needs this layout to contain a
        // ListView with the id android.R.id.list.
        View view = inflater.inflate(R.layout.fragment_school, null);
        LogUtil.i("SchoolFragment 初始化");
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        msgLV = getListView();
        if (schoolInfos == null) {
            schoolInfos = new ArrayList<School>();
        }

        // act comes from onAttach, which runs before onActivityCreated.
        schoolAdapter = new SchoolAdapter(act, schoolInfos);
        setListAdapter(schoolAdapter);
        msgLV.setOnItemClickListener(this);
        LogUtil.i("SchoolFragment onActivityCreated:加载数据");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skips the refresh until onActivityCreated has built the adapter, since the hint can
        // arrive earlier.
        if (isVisibleToUser && schoolInfos != null && schoolAdapter != null) {
            schoolAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Unchecks the school recorded last time before checking the clicked one, so a repeated
        // click on the same row leaves it checked.
        if (SchoolAdapter.lastSchool != null) {
            SchoolAdapter.lastSchool.isChecked = false;
        }
        curSchool = (School) schoolAdapter.getItem(position);
        curSchool.isChecked = true;
        schoolAdapter.notifyDataSetChanged();
        SchoolAdapter.lastSchool = curSchool;
    }

    public void update(List<School> response) {
        // Only reassigns the field; schoolAdapter keeps the list it was built with and is neither
        // rebuilt nor notified.
        this.schoolInfos = response;
    }

}
