package com.weldalor.readmi.ui.fragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.PayParams;
import com.weldalor.readmi.model.PayResponse2;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.util.ToastUtils;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.pay.PayModel;

import d.b_2;
import d.d_2;
import d.r;

/**
 * Turns the server's order into a WeChat pay call; the result arrives later in
 * BottomPariseFragment.onPayResponse.
 */
final class PayCallback implements d_2<ApiResult<PayResponse2>> {
    final BottomPariseFragment fragment;

    PayCallback(final BottomPariseFragment bottomSheetFragment) {
        fragment = bottomSheetFragment;
    }

    @Override
    public void a(final b_2<ApiResult<PayResponse2>> call, final r<ApiResult<PayResponse2>> response) {
        if (response.b != null && response.b.code == 0) {
            final PayParams params = response.b.data.payParams;
            // Registered before the pay call so the response can reach the fragment; it stays
            // registered until a success or onDestroy.
            WeChatSdkResponseListenerManager.open().add(fragment);
            final PayModel model = new PayModel();
            // Every field is copied unchanged from the server's pay parameters.
            model.setAppId(params.appid);
            model.setNonceStr(params.noncestr);
            model.setPackageValue(params.packageName);
            model.setPartnerId(params.partnerid);
            model.setPrepayId(params.prepayid);
            model.setSign(params.sign);
            model.setTimeStamp(params.timestamp);
            WeChatSdk.open().weChatPay(model);
        } else {
            // The generic failure toast comes first; the server's message follows only when a
            // result came back.
            ToastUtils.showWithIcon(fragment.getActivity(), R.mipmap.toast_fail, "打赏失败", new Object[0]);
            if (response.b != null) {
                ToastUtils.showText(fragment.getActivity(), response.b.message, new Object[0]);
            }
        }
    }

    @Override
    public void a(final b_2<ApiResult<PayResponse2>> call, final Throwable t) {
        ToastUtils.showWithIcon(fragment.getActivity(), R.mipmap.toast_fail, "打赏失败", new Object[0]);
    }
}
