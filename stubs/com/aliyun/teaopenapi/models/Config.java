// Stand-in for the SDK's client config: only keeps the endpoint and keys, nothing connects.
package com.aliyun.teaopenapi.models;

public class Config {
    public String endpoint;
    private String accessKeyId;
    private String accessKeySecret;

    public Config setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
        return this;
    }

    public Config setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
        return this;
    }
}
