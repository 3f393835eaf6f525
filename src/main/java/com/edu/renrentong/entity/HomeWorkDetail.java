/*
 * Groups the comments and likes of one homework item; both lists start empty rather than null.
 */
package com.edu.renrentong.entity;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkDetail {
    public List<ThemeComment> commentList = new ArrayList<>();
    public List<ThemeLike> likeList = new ArrayList<>();

}
