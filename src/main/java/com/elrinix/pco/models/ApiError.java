/*
 * Holds one error from an API error response as four plain fields, each set one by one. None is
 * required, so any of them may be null.
 */
package com.elrinix.pco.models;

/**
 * One entry of an API error response: status, title, detail and the source parameter.
 */
public class ApiError {

    private String status;
    private String title;
    private String detail;
    private ApiErrorSource source;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ApiErrorSource getSource() {
        return source;
    }

    public void setSource(ApiErrorSource source) {
        this.source = source;
    }

    /**
     * A null field prints as null, and source prints through its own toString.
     */
    @Override
    public String toString() {
        return "ApiError{status='" + status + "', title='" + title + "', detail='" + detail
                + "', source=" + source + '}';
    }
}
