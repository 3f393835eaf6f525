/*
 * Contract for items that refresh their status and give the id to submit under.
 */
package com.edu.renrentong.entity;

public interface ICircle {

    void updateStatus();

    String getSubmitId();
}
