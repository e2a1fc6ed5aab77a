/*
 * Plain value holder for eight string fields (name, device ids, lid, fid and three result
 * strings), with no logic or validation. Its get/set pairs follow JavaBean naming, so
 * property-based mappers can read and fill it.
 */
package com.galmevo.rf.hutlon.ui;

/**
 * Every field starts as null, so each getter returns null until its setter runs; the setters store
 * any value, including null or empty strings, unchanged.
 */
public class HutlonEquesJPushInfoBean {
    private String name;
    private String devid;
    private String methodResult;
    private String lid;
    private String typeResult;
    private String devbid;
    private String fid;
    private String uploadResult;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getMethodResult() {
        return methodResult;
    }

    public void setMethodResult(String methodResult) {
        this.methodResult = methodResult;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getTypeResult() {
        return typeResult;
    }

    public void setTypeResult(String typeResult) {
        this.typeResult = typeResult;
    }

    public String getDevbid() {
        return devbid;
    }

    public void setDevbid(String devbid) {
        this.devbid = devbid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(String uploadResult) {
        this.uploadResult = uploadResult;
    }
}
