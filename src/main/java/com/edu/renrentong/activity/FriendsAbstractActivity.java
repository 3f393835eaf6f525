/*
 * Base list screen for the friend pages: each instance registers with UIManager on creation, and
 * subclasses call its helpers. The helpers open a role-filtered search, restore the list position
 * after a section is tapped, bind a back button that hides the keyboard before finishing, and show
 * or hide the alphabet side bar.
 */
package com.edu.renrentong.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.UIManager;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.util.PinnedSectionListView;
import com.edu.renrentong.widget.SideBar;

public class FriendsAbstractActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets UIManager track this screen along with the app's other activities.
        UIManager.getInstance().addActivity(this);
    }

    protected void searchInit(View view, final String roletype) {
        try {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FriendsAbstractActivity.this, FriendsSearchActivity.class);
                    // The role type is passed as "type" so the search screen can filter by it.
                    intent.putExtra("type", roletype);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless both nodes are set. When the tapped section lies below the last one,
     * which had lastExpandSize rows expanded, the list either jumps to the new section (if it was
     * scrolled less than that many rows) or moves up by that many rows; for example, first visible
     * 30 with 10 expanded gives selection 20. Tapping the same section again jumps back to its
     * header only when the list is scrolled past it. A section above the last one leaves the list
     * alone.
     */
    protected void dingWei(PinnedSectionListView listView, Node lastClickNode, Node curClickNode, int lastExpandSize, int lastFirstVisPos) {
        if (curClickNode != null && lastClickNode != null) {
            if (curClickNode.getSectionPosition() > lastClickNode.getSectionPosition()) {

                if (lastExpandSize > 0) {
                    if (lastFirstVisPos < lastExpandSize) {
                        listView.setSelection(curClickNode.getSectionPosition());
                    } else {
                        listView.setSelection(lastFirstVisPos - lastExpandSize);
                    }
                }
            } else {// <=
                if (curClickNode != null && curClickNode.getSectionPosition() == lastClickNode.getSectionPosition()) {
                    if (lastExpandSize > 0) {
                        if (listView.getFirstVisiblePosition() > curClickNode.getSectionPosition()) {
                            listView.setSelection(curClickNode.getSectionPosition());
                        }
                    }
                }

            }
        }
    }

    private void hiddenKeyBord() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when nothing has focus; the resulting exception is
            // caught, so finishing still goes ahead.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showFanhui(Context context) {
        ImageButton returnButton = ((ImageButton) this.findViewById(R.id.image_btn_left));
        // Assumes the layout contains image_btn_left.
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenKeyBord();
                finish();
            }
        });
    }

    protected void showIndexBar(SideBar sideBar, boolean show) {
        try {
            if (show) {
                sideBar.setVisibility(View.VISIBLE);
            } else {
                // GONE also frees the bar's space in the layout, unlike INVISIBLE.
                sideBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Also catches a null sideBar, so screens without an index bar can call this safely.
            e.printStackTrace();
        }
    }

}
