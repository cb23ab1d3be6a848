/*
 * Carries the settings of an outgoing HTTP request: URL, method, headers, parameters, referer,
 * cookie, charset and content type. The constructor gives each request new, empty header and
 * parameter lists, so callers can add to them without null checks.
 */
package app.net.model;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    public String url;

    /**
     * Get is the only constant the enum defines, so every request carries this method.
     */
    public HttpMethod method = HttpMethod.Get;

    public List<Header> headers;

    public List<Header> params;

    public String referer;

    public String cookie;

    public String charset;

    public String contentType;


    public HttpRequest() {
        this.setHeaders(new ArrayList<Header>());
        this.setParams(new ArrayList<Header>());
        this.setFiles(new ArrayList<Header>());
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharset() {
        return charset;
    }

    public List<Header> getParams() {
        return params;
    }

    public String getReferer() {
        return referer;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public String getCookie() {
        return cookie;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Replaces the list itself, so items added later to the old list no longer reach this request.
     */
    public void setParams(List<Header> params) {
        this.params = params;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setFiles(List<Header> files) {

    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public enum HttpMethod {
        Get
    }
}
