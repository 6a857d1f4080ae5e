// Stand-in for OkGo's StringCallback (com.lzy.okgo.callback): the body as a string.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * A callback whose body is the answer's text; errors are ignored unless a subclass overrides onError.
 */
public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }

    @Override
    public void onError(Response<String> response) {
    }
}
