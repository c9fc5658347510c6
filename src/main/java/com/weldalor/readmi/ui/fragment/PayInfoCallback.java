/*
 * Handles the balance lookup made after an amount is picked and chooses how to pay. If the balance
 * covers the amount, both in cents, it opens PariseConfirmActivity with the amount in yuan, the
 * album id and the author's nickname. Otherwise it posts an AlbumFee tip order and passes its
 * response to PayCallback, which starts WeChat Pay. A failed call, or a response without code 0,
 * only shows a failure toast.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Intent;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.OrderApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.Balance;
import com.weldalor.readmi.api.model.AlbumFee;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.ui.activity.PariseConfirmActivity;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class PayInfoCallback implements Callback<ApiResult<Balance>> {
    final BottomPariseFragment fragment;
    /**
     * Amount in cents, either a preset's money value or the custom entry times 100.
     */
    final int amount;

    PayInfoCallback(final BottomPariseFragment bottomSheetFragment, final int money) {
        this.fragment = bottomSheetFragment;
        this.amount = money;
    }

    @Override
    public void onResponse(final Call<ApiResult<Balance>> call, final Response<ApiResult<Balance>> response) {
        if (response.body() != null && response.body().code == 0) {
            final int balance = (response.body().data).balance;
            // enough balance: confirm in the app, otherwise pay through WeChat
            if (balance >= this.amount) {
                final Intent intent = new Intent(this.fragment.getActivity(), PariseConfirmActivity.class);
                // Converts cents to yuan, e.g. 1250 becomes 12.5, then formats it to two decimals
                // and parses it back to a float for the extra.
                intent.putExtra(PariseConfirmActivity.amountKey, Float.valueOf(NumberFormatter.formatTwoDecimals(this.amount / 100.0F)).floatValue());
                intent.putExtra(PariseConfirmActivity.albumKey, this.fragment.albumId);
                // rewardInfo is set on this path, because presets exist only after the panel
                // response and the custom path checks it for null.
                intent.putExtra(PariseConfirmActivity.nameKey, this.fragment.rewardInfo.author.nickname);
                // The result goes to the host Activity's onActivityResult with request code 369,
                // not to this fragment.
                this.fragment.getActivity().startActivityForResult(intent, 369);
            } else {
                final AlbumFee fee = new AlbumFee();
                fee.albumId = this.fragment.albumId;
                // The tip order carries the fee in cents, the same unit as the balance check.
                fee.fee = this.amount;
                ApiClient.create(this.fragment.getActivity(), OrderApi.class).payTips(fee).enqueue(new PayCallback(this.fragment));
            }
        } else {
            ToastHelper.showWithIcon(this.fragment.getActivity(), R.mipmap.toast_fail, "打赏失败");
        }
    }

    @Override
    public void onFailure(final Call<ApiResult<Balance>> call, final Throwable t) {
        ToastHelper.showWithIcon(this.fragment.getActivity(), R.mipmap.toast_fail, "打赏失败");
    }
}
