/*
 * Adds nothing and uses the parent adapter's binding unchanged.
 */
package com.edu.renrentong.adapter;

import android.content.Context;

public class FriendsLianXirenAdapter extends FriendsAbstractAdapter {

	public FriendsLianXirenAdapter(Context con) {
		super(con);
	}

}
