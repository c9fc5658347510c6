/*
 * Process-wide singleton that keeps the login session and user profile as JSON strings in
 * PreferenceStore and calls the user API through ApiClient. Login state is worked out on each
 * call: getLoginInfo parses the stored string, isLoginExpired compares its tokenExpire with the
 * clock, and isLoggedIn negates that. The submit methods all read the stored session first and
 * send nothing when it is absent. They differ in how they report that case: silently, by opening
 * LoginActivity, or through LoginCallback. A sync flag in the same store reads true until
 * markDataSynced sets it false.
 */
package com.weldalor.readmi.photo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.LikeableResourceRef;
import com.weldalor.readmi.api.model.ResourceRef;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.util.PreferenceStore;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会话管理器。
 */
@NBSInstrumented
public final class SessionManager {

    /**
     * Created lazily by getInstance and never reset, so it lives as long as the process.
     */
    private static SessionManager instance;

    /**
     * Holds the application context rather than the one passed in, so the singleton does not keep
     * an Activity alive; every preference and API call uses it.
     */
    public Context appContext;

    private SessionManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        appContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call, when it must be non-null or the constructor
     * throws; later calls ignore it and return the first instance.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /**
     * 检查是否已经登录？(本地存储的认证令牌是否过期)
     * @return 若已经登录，那么值为true；否则false
     */
    public final boolean isLoggedIn() {
        return !isLoginExpired();
    }

    /**
     * 保存登录信息。
     */
    public final void saveLoginInfo(AuthSession loginInfo) {
        Gson gson = new GsonBuilder().create();
        // This is the same key that getLoginInfo reads, so the two must change together; the value
        // is the whole AuthSession serialized by Gson.
        PreferenceStore.getInstance(appContext).putString2("login_info", NBSGsonInstrumentation.toJson(gson, loginInfo));
    }

    /**
     * 获取登录信息。
     * @return 一旦成功登录就会返回用户授权信息 {@link AuthSession}；否则返回null
     */
    public final AuthSession getLoginInfo() {
        String userStr = PreferenceStore.getInstance(appContext).getString("login_info");
        if (TextUtils.isEmpty(userStr)) {
            return null;
        }
        return NBSGsonInstrumentation.fromJson(new GsonBuilder().create(), userStr, AuthSession.class);
    }

    /**
     * 保存用户信息。
     */
    public final void saveUserInfo(UserProfile userInfo) {
        Gson gson = new GsonBuilder().create();
        PreferenceStore.getInstance(appContext).putString2("user_info", NBSGsonInstrumentation.toJson(gson, userInfo));
    }

    /**
     * 获取用户信息。
     * @return 一旦成功登录就会返回用户信息{@link UserProfile}；否则返回null
     */
    public final UserProfile getUserInfo() {
        String userStr = PreferenceStore.getInstance(appContext).getString("user_info");
        if (TextUtils.isEmpty(userStr)) {
            return null;
        }
        return NBSGsonInstrumentation.fromJson(new GsonBuilder().create(), userStr, UserProfile.class);
    }

    /**
     * 检查登录是否已经过期。
     * @return 若过期，则返回true；否则返回false
     */
    public final boolean isLoginExpired() {
        // 获取登录信息
        AuthSession loginInfo = getLoginInfo();
        if (loginInfo == null) {
            return true;
        }
        // 获取当前时间
        long current = System.currentTimeMillis() / 1000;
        long expirationTime = loginInfo.tokenExpire;
        // 比较当前时间与令牌有效时间；
        // 超过了令牌过期时间
        return (current - expirationTime >= 0);
    }

    /**
     * 清除登录数据。
     */
    public final void clearLoginData() {
        // 清除存储的令牌和用户信息
        saveLoginInfo(null);
        // Writes null through the same serializer instead of removing the keys, so isLoggedIn
        // turns false only if getLoginInfo reads that stored value back as null.
        saveUserInfo(null);
    }

    /**
     * 获取用户信息。
     * @param cb 回调
     */
    public final void fetchUserInfo(Callback<ApiResult<UserProfile>> cb) {
        UserApi service = ApiClient.create(appContext, UserApi.class);
        // The request runs asynchronously and its result goes only to cb; nothing is saved here,
        // so the caller must call saveUserInfo to update the stored profile.
        service.getInfo().enqueue(cb);
    }

    /**
     * 本地数据是否需要同步。
     */
    public final boolean needsDataSync() {
        // Defaults to true, so a store where markDataSynced was never called reports that a sync
        // is needed.
        return PreferenceStore.getInstance(appContext).getBoolean("need_to_sync_data", true);
    }

    /**
     * 标记一下，数据已经同步完成了。
     */
    public final void markDataSynced() {
        PreferenceStore.getInstance(appContext).putBoolean2("need_to_sync_data", false);
    }

    /**
     * 提交浏览记录，未登录时什么也不做。
     * @param id ID
     * @param type 类型
     */
    public final void submitRecord(String id, int type){
        // Only the presence of a stored session is checked, not its expiry, so an expired token
        // still sends the request.
        AuthSession sessionInfo = getLoginInfo();
        if (sessionInfo == null) {
            return;
        }
        ResourceRef resourceRef = new ResourceRef();
        resourceRef.resourceId = id;
        resourceRef.resourceType = type;

        UserApi api = ApiClient.create(appContext, UserApi.class);
        // The response and any failure are both discarded; the caller learns nothing about the
        // outcome.
        api.addBrowseRecord(resourceRef).enqueue(new Callback<ApiResult<BaseResponse>>() {
            @Override
            public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
            }

            @Override
            public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
            }
        });
    }

    /**
     * 提交收藏记录。
     * @param id ID
     * @param type 类型
     * @param like 收藏状态
     * @param callback 回调
     */
    public final void submitRecordWithCallback(String id, int type, int like, Callback<ApiResult<BaseResponse>> callback) {
        AuthSession sessionInfo = getLoginInfo();
        // When no session is stored, the login screen is opened and callback is never invoked.
        if (sessionInfo == null) {
            Intent intent = new Intent(appContext, LoginActivity.class);
            // Needed because appContext is an application context, not an Activity, and starting
            // an activity from it requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            return;
        }
        UserApi api = ApiClient.create(appContext, UserApi.class);
        LikeableResourceRef likeableResourceRef = new LikeableResourceRef();
        likeableResourceRef.resourceId = id;
        likeableResourceRef.resourceType = type;
        likeableResourceRef.isLike = like;
        api.updateLikeRecord(likeableResourceRef).enqueue(new Callback<ApiResult<BaseResponse>>() {
            @Override
            public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                // callback may be null; in that case the result is simply dropped.
                if (null != callback ) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                if (null != callback) {
                    callback.onFailure(call , t);
                }
            }
        });
    }
    /**
     * 提交分享记录。
     * @param id ID
     * @param type 类型
     * @param listener 回调
     */
    public final void submitRecordWithListener(String id, int type, final LoginCallback listener) {
        AuthSession sessionInfo = getLoginInfo();
        if (sessionInfo == null) {
            // Unlike submitRecordWithCallback, a missing session is reported as onFailure instead
            // of opening the login screen.
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        UserApi api = ApiClient.create(appContext, UserApi.class);
        ResourceRef resourceRef = new ResourceRef();
        resourceRef.resourceId = id;
        resourceRef.resourceType = type;
        api.addShareRecord(resourceRef).enqueue(new Callback<ApiResult<BaseResponse>>() {
            @Override
            public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                // Only code 0 counts as success. A null body or any other code is reported as
                // onFailure.
                if (response.body() != null){
                    if (response.body().code == 0){
                        if (listener != null ){
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null ){
                            listener.onFailure();
                        }
                    }
                } else if (listener != null) {
                    listener.onFailure();
                }
            }

            // A failed call is passed to the listener as onFailure.
            @Override
            public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 结果回调。
     */
    public interface LoginCallback {

        /**
         * 成功时被回调。
         */
        void onSuccess();

        /**
         * 失败时被回调。
         */
        void onFailure();
    }
}
