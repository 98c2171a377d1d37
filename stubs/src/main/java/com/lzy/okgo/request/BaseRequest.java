// Replacement for OkGo 2.x's BaseRequest: a request's URL and tag, and its synchronous execution on OkGo's client.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;

    protected Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract Request.Builder buildRequest();

    public Response execute() throws IOException {
        Request request = buildRequest().url(url).tag(tag).build();
        return OkGo.getInstance().getOkHttpClient().newCall(request).execute();
    }
}
