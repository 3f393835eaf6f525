/*
 * Plain holder for one resource file's id, type, path, name and start and end time strings.
 */
package com.edu.renrentong.entity;

public class VcomResourse {

    public String file_id;
    public String file_type;
    public String path;
    public String file_name;
    public String start_time;
    public String end_time;

}
