/*
 * Supplies a paged tab strip with one SchoolFragment per StuStage, optionally seeded with a school
 * list. The current school is read from SchoolAdapter's shared static field rather than from any
 * single tab.
 */
package com.valrivel.register.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.edu.renrentong.adapter.base.BaseTitlePageAdapter;
import com.edu.renrentong.view.SchoolFragment;
import com.valrivel.register.entity.School;
import com.valrivel.register.entity.StuStage;

import java.util.List;

public class SchoolPageAdapter extends BaseTitlePageAdapter<StuStage> {

	public SchoolPageAdapter(FragmentActivity fragmentActivity, List<StuStage> tabs) {
		super(fragmentActivity, tabs);
	}

	@Override
	protected Fragment getTabFragment(StuStage tab) {
		// Delegates with a null school list, so the fragment is built from the tab alone.
		return getTabFragment(tab, null);
	}
	
	public School getCurSchool(){
		// Returns the static field shared with SchoolAdapter, so the value is not tied to the
		// visible tab.
		return SchoolAdapter.lastSchool;
	}

	@Override
	protected Fragment getTabFragment(StuStage tab, List<School> schoolInfos) {
		return new SchoolFragment(tab, schoolInfos);
	}

}
