package com.welvaren.utils.http.core.model;

import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;

import java.util.Map;

/**
 * One request: url, method, headers and params (one RequestInfo), and for an upload or a
 * download the callback that goes with it.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private String url;
    private HttpMethod method = HttpMethod.GET;
    private final RequestInfo info = new RequestInfo();
    private boolean cacheEnabled = true;
    private boolean retryOnFailure = true;
    private String uploadField, uploadName;
    private byte[] uploadData;
    private String downloadDir, downloadName;
    private HttpCallback callback;

    private HttpRequest() {
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public RequestInfo getRequestInfo() {
        return info;
    }

    public Map<String, String> getHeaders() {
        return info.getHeaders();
    }

    public Map<String, String> getParams() {
        return info.getParams();
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public String getUploadField() {
        return uploadField;
    }

    public String getUploadName() {
        return uploadName;
    }

    public byte[] getUploadData() {
        return uploadData;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public HttpCallback getCallback() {
        return callback;
    }

    public static class HttpRequestBuilder {
        private final HttpRequest r = new HttpRequest();

        public HttpRequestBuilder url(String url) {
            r.url = url;
            return this;
        }

        public HttpRequestBuilder method(HttpMethod method) {
            r.method = method;
            return this;
        }

        // Headers and params given as maps are copied in, after those already set
        public HttpRequestBuilder headers(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    r.info.addHeader(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public HttpRequestBuilder params(Map<String, String> params) {
            r.info.addParams(params);
            return this;
        }

        public HttpRequestBuilder header(String name, String value) {
            r.info.addHeader(name, value);
            return this;
        }

        public HttpRequestBuilder param(String name, String value) {
            r.info.addParam(name, value);
            return this;
        }

        // secure, setFlag, skipParse, sign, encrypt: accepted and ignored; the servers here
        // expect no signing or encryption scheme
        public HttpRequestBuilder secure(boolean secure) {
            return this;
        }

        public HttpRequestBuilder setFlag(boolean flag) {
            return this;
        }

        public HttpRequestBuilder skipParse(boolean skipParse) {
            return this;
        }

        public HttpRequestBuilder sign(boolean sign) {
            return this;
        }

        public HttpRequestBuilder encrypt(boolean encrypt) {
            return this;
        }

        public HttpRequestBuilder setCacheEnabled(boolean enabled) {
            r.cacheEnabled = enabled;
            return this;
        }

        // When on, a request that got no answer is sent once more
        public HttpRequestBuilder retryOnFailure(boolean retry) {
            r.retryOnFailure = retry;
            return this;
        }

        // Multipart POST of the params plus one file part named field (a PNG, sent as field.png)
        public HttpRequestBuilder uploadFile(String field, String url, byte[] data, HttpCallback callback) {
            return uploadFile(field, field + ".png", url, data, callback);
        }

        // The file part sent under fileName, its type from the extension
        public HttpRequestBuilder uploadFile(String field, String fileName, String url, byte[] data, HttpCallback callback) {
            r.uploadField = field;
            r.uploadName = fileName;
            r.uploadData = data;
            r.url = url;
            r.method = HttpMethod.POST;
            r.callback = callback;
            return this;
        }

        // GET url and save the body as dir/fileName; the response body is the saved path
        public HttpRequestBuilder download(String url, String dir, String fileName, HttpCallback callback) {
            r.url = url;
            r.downloadDir = dir;
            r.downloadName = fileName;
            r.callback = callback;
            return this;
        }

        public HttpRequest build() {
            return r;
        }
    }
}
