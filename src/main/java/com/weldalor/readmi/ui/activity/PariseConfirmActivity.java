/*
 * Reads the amount, album id and nickname from the starting intent, shows them in the confirmation
 * text, and on a button tap sends an AlbumFee through OrderApi.addTips. Only a reply with code 0
 * ends the screen. Any other reply, and any network error, leaves it open with a failure toast and
 * the button usable again, so the user can retry.
 */
package com.weldalor.readmi.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.OrderApi;
import com.weldalor.readmi.api.model.AlbumFee;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.util.NumberFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms a tip paid from the balance. Started for result by the tip panel (PayInfoCallback) with
 * the amount in yuan, the album id and the author's nickname; a paid tip returns RESULT_OK.
 */
public class PariseConfirmActivity extends BaseActivity {
    /**
     * These keys must match the extras put on the intent by whoever starts this screen.
     */
    public static final String amountKey = "amount";
    public static final String albumKey = "album_id";
    public static final String nameKey = "nickname";

    @Override
    protected void initContent(LayoutInflater inflater, ViewGroup container) {
        super.initContent(inflater, container);
        setTitle(R.string.activity_parise_confirm_title);
        View view = inflater.inflate(R.layout.activity_parise_confirm, container, true);
        // A missing amount extra reads as 0f, which would be shown and sent as zero.
        final float amount = getIntent().getFloatExtra(amountKey, 0f);
        final String albumId = getIntent().getStringExtra(albumKey);
        TextView text = view.findViewById(R.id.activity_parise_confirm_text);
        // The amount is shown to two decimals, while the request sends it rounded to whole cents.
        text.setText(getString(R.string.activity_parise_confirm_text,
                getIntent().getStringExtra(nameKey), NumberFormatter.formatTwoDecimals(amount)));
        view.findViewById(R.id.activity_parise_confirm_button).setOnClickListener(v -> pay(v, albumId, amount));
    }

    /**
     * The fee is sent in cents (12.5 yuan becomes 1250). The button stays disabled while the
     * request is out, so one tap pays once.
     */
    private void pay(final View button, String albumId, float amount) {
        button.setEnabled(false);
        AlbumFee fee = new AlbumFee();
        fee.albumId = albumId;
        // Rounding rather than truncating keeps a float product that lands just below a whole
        // number of cents from losing one cent.
        fee.fee = Math.round(amount * 100);
        ApiClient.create(this, OrderApi.class).addTips(fee).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                if (response.body() != null && response.body().code == 0) {
                    ToastHelper.showWithIcon(PariseConfirmActivity.this, R.mipmap.toast_success, "打赏成功");
                    // The result is set before finish so the caller receives RESULT_OK when this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                // The button is re-enabled only on failure paths; on success the activity finishes
                // instead.
                button.setEnabled(true);
                ToastHelper.showWithIcon(PariseConfirmActivity.this, R.mipmap.toast_fail, "打赏失败");
                // With a body present, the server's own message follows the failure toast; a
                // missing body shows only the generic one.
                if (response.body() != null) {
                    ToastHelper.show(PariseConfirmActivity.this, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                button.setEnabled(true);
                ToastHelper.showWithIcon(PariseConfirmActivity.this, R.mipmap.toast_fail, "打赏失败");
            }
        });
    }
}
