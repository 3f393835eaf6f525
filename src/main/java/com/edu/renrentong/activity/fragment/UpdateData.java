/*
 * Holds a single public flag, updata, with no behaviour of its own.
 */
package com.edu.renrentong.activity.fragment;

public class UpdateData {
    public boolean updata;
}
