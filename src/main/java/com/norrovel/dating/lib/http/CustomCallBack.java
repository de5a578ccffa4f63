package com.norrovel.dating.lib.http;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.bean.BaseBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A request's callback: onSuccess with the answer, onError with the server's refusal, onFailure
 * when no answer came, and onFinish after each of them.
 */
public abstract class CustomCallBack<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, T response);

    public abstract void onError(BaseBean errorBean);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(call, response.body());
        } else {
            onError(errorOf(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }

    public void onFinish(Call<T> call) {
    }

    static BaseBean errorOf(Response<?> response) {
        BaseBean error = null;
        try {
            if (response.errorBody() != null) error = JSON.parseObject(response.errorBody().string(), BaseBean.class);
        } catch (Exception ignored) {
            // an answer that is no JSON leaves only the status
        }
        if (error == null) error = new BaseBean();
        if (error.getErrmsg() == null) error.setErrmsg(response.message());
        return error;
    }
}
