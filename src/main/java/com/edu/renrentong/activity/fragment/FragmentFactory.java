/*
 * Builds one fragment per tab position and caches it in a static map: 0 is the chat list, 1
 * homework, 2 notices and 3 news. Repeated calls for the same position return the cached instance.
 */
package com.edu.renrentong.activity.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {


    /**
     * This map is static and outlives any single activity, so each cached fragment keeps the
     * Context it was first built with.
     */
    public static Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

    public static Fragment create(int position, Context ctx) {
        Fragment fragment = (Fragment) fragmentMap.get(position);


        // Positions outside 0 to 3 return null and are not cached.
        if (fragment == null) {
            if (position == 0) {
                fragment = new ChatListFragment(ctx);

            } else if (position == 1) {
                fragment = new HomeWorkFragment(ctx);
            } else if (position == 2) {
                fragment = new NoticeFragment(ctx);
            } else if (position == 3) {
                fragment = new NewsFragment(ctx);
            }

            if (fragment != null) {
                fragmentMap.put(position, fragment);
            }
        }
        return fragment;
    }
}
