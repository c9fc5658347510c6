/*
 * Handles the tip-order response. On code 0 it copies the returned WeChat payment fields into a
 * PayModel, registers the fragment as a WeChat response listener and launches WeChat Pay, and the
 * result later arrives in the fragment's onPayResponse. Any other outcome shows a failure toast,
 * followed by the server message when a body is present.
 */
package com.weldalor.readmi.ui.fragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.PayParams;
import com.weldalor.readmi.model.PayParamsResponse;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.toast.ToastHelper;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.pay.PayModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class PayCallback implements Callback<ApiResult<PayParamsResponse>> {
    /**
     * Used as the Activity context for toasts and as the listener that receives the payment
     * result.
     */
    final BottomPariseFragment fragment;

    PayCallback(final BottomPariseFragment bottomSheetFragment) {
        fragment = bottomSheetFragment;
    }

    @Override
    public void onResponse(final Call<ApiResult<PayParamsResponse>> call, final Response<ApiResult<PayParamsResponse>> response) {
        if (response.body() != null && response.body().code == 0) {
            final PayParams params = response.body().data.payParams;
            // Registration comes before the pay call so that the fragment is already listening
            // when WeChat returns the result.
            WeChatSdkResponseListenerManager.open().add(fragment);
            final PayModel model = new PayModel();
            model.setAppId(params.appid);
            model.setNonceStr(params.noncestr);
            model.setPackageValue(params.packageName);
            model.setPartnerId(params.partnerid);
            model.setPrepayId(params.prepayid);
            model.setSign(params.sign);
            model.setTimeStamp(params.timestamp);
            WeChatSdk.open().weChatPay(model);
        } else {
            ToastHelper.showWithIcon(fragment.getActivity(), R.mipmap.toast_fail, "打赏失败");
            // When there is a body but the code is not 0, the server's message follows the generic
            // failure toast.
            if (response.body() != null) {
                ToastHelper.show(fragment.getActivity(), response.body().message);
            }
        }
    }

    @Override
    public void onFailure(final Call<ApiResult<PayParamsResponse>> call, final Throwable t) {
        ToastHelper.showWithIcon(fragment.getActivity(), R.mipmap.toast_fail, "打赏失败");
    }
}
