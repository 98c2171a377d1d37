// Replacement for OkGo 2.x's PostRequest: an HTTP POST of form fields, sent multipart when files are added.
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    private final List<String[]> params = new ArrayList<String[]>();

    private final List<Object[]> files = new ArrayList<Object[]>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, String value) {
        params.add(new String[]{key, value});
        return this;
    }

    public PostRequest addFileParams(String key, List<File> files) {
        for (File file : files) {
            this.files.add(new Object[]{key, file});
        }
        return this;
    }

    @Override
    protected Request.Builder buildRequest() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) {
                form.add(param[0], param[1]);
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] param : params) {
                multipart.addFormDataPart(param[0], param[1]);
            }
            for (Object[] entry : files) {
                File file = (File) entry[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                multipart.addFormDataPart((String) entry[0], file.getName(), RequestBody.create(mediaType, file));
            }
            body = multipart.build();
        }
        return new Request.Builder().post(body);
    }
}
