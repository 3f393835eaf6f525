/*
 * Base response with a status, an error and a raw result string; isSuccess needs a non-null status
 * whose code is exactly "1", and isError is true whenever any error object is present.
 */
package com.edu.renrentong.entity;

import android.os.Parcel;

public class BaseEntity {

    public Statu status;
    public Statu error;
    public String result;

    public boolean isSuccess() {
        return status != null && "1".equals(status.code);
    }

    public boolean isError() {
        return error != null;
    }

    public BaseEntity() {
    }

    /**
     * Reads status, error and result in this fixed order, so the parcel must have been written in
     * the same order.
     */
    protected BaseEntity(Parcel in) {
        status = (Statu) in.readParcelable(Statu.class.getClassLoader());
        error = (Statu) in.readParcelable(Statu.class.getClassLoader());
        result = in.readString();
    }


    public static class Statu {

        public String code;
        public String message;

        public Statu() {
        }

        protected Statu(Parcel in) {
            code = in.readString();
            message = in.readString();
        }
    }
}
