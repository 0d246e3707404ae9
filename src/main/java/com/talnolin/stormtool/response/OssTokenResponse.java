/*
 * Holds what an upload to OSS needs: the key pair and security token of a temporary credential,
 * the endpoint and bucket to write to, and the host that serves the uploaded files. Every value is
 * a String set from the answer, with no checks.
 */
package com.talnolin.stormtool.response;

/**
 * Temporary OSS credentials with the endpoint, bucket and the CDN host (no scheme) that serves the uploads.
 */
public class OssTokenResponse {

    private String accessKeyId;
    /**
     * Pairs with accessKeyId and is used together with it.
     */
    private String accessKeySecret;
    /**
     * Goes with the key pair; temporary credentials are rejected without it.
     */
    private String securityToken;
    private String endPoint;
    private String cdnUrl;
    private String bucket;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
