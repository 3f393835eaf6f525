/*
 * A shared list of lower-case PowerPoint suffixes, each with its leading dot, filled once when the
 * class loads.
 */
package com.edu.renrentong.entity;

import java.util.ArrayList;

public class FileFormat {

    public static ArrayList<String> PPT_SUFFIX = new ArrayList<>();

    static {
        PPT_SUFFIX.add(".ppt");
        PPT_SUFFIX.add(".pptx");
    }
}
