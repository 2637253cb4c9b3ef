package com.elrato.textscanner.model;

/**
 * One saved scan: its text, when it was saved, the text file it was written to, and its
 * selection status ("true" or "false") in the saved-texts list.
 */
public class ScanRecord {
    private int id;
    private String content;
    private String time;
    private String path;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
