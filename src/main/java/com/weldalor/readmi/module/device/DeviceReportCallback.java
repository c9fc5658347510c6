package com.weldalor.readmi.module.device;

import android.content.Context;
import android.text.TextUtils;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.DeviceIdResponse;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of the daily device report: on success the device uuid the server returns is kept (the
 * Device-UUID header, module.config.AppConfig) and "last_report_time" is set to today, so the
 * report goes out once a day. A failure leaves both, and the next start reports again.
 */
public final class DeviceReportCallback implements Callback<ApiResult<DeviceIdResponse<String>>> {

    final Context innerAppContext;
    final Context appContext;

    public DeviceReportCallback(Context innerAppContext, Context appContext) {
        this.innerAppContext = innerAppContext;
        this.appContext = appContext;
    }

    @Override
    public void onResponse(Call<ApiResult<DeviceIdResponse<String>>> call, Response<ApiResult<DeviceIdResponse<String>>> response) {
        ApiResult<DeviceIdResponse<String>> result = response.body();
        if (result == null || result.code != 0) {
            return;
        }
        PreferenceStore store = PreferenceStore.getInstance(innerAppContext);
        if (result.data != null && !TextUtils.isEmpty(result.data.deviceUuid)) {
            store.putString2("device_uuid", result.data.deviceUuid);
        }
        store.putString2("last_report_time", DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
    }

    @Override
    public void onFailure(Call<ApiResult<DeviceIdResponse<String>>> call, Throwable t) {
    }
}
