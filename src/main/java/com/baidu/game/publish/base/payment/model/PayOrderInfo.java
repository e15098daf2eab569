/*
 * Carries product id, serial and purchase token in two forms. As a Parcelable it travels in the
 * "order" intent extra. As JSON it is stored in OrderPreferences under a key the caller chooses.
 * Both forms use the same three fields, so a stored order read back by loadFromStorage matches the
 * one that was saved.
 */
package com.baidu.game.publish.base.payment.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.game.publish.base.utils.OrderPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 订单信息，可缓存在 OrderPreferences 中
 */
public class PayOrderInfo implements Parcelable {
    private String productId;
    private String cooperatorOrderSerial;
    private String purchaseToken;

    public PayOrderInfo() {
    }

    public PayOrderInfo(String productId, String cooperatorOrderSerial) {
        this.productId = productId;
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public String getProductId() {
        return productId;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void saveToStorage(Context context, String key) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("cooperatorOrderSerial", cooperatorOrderSerial);
            // A null value makes put drop the key, and loadFromStorage's null default then
            // restores it as null.
            json.put("purchaseToken", purchaseToken);
            OrderPreferences.getInstance(context).put(key, json.toString());
        } catch (JSONException e) {
            // On failure nothing is stored and the previous value under the key stays.
            e.printStackTrace();
        }
    }

    /**
     * @return 缓存的订单，没有时为 null
     */
    public static PayOrderInfo loadFromStorage(Context context, String key) {
        String value = OrderPreferences.getInstance(context).get(key);
        if (value == null) {
            // Null when nothing is stored under the key.
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            PayOrderInfo info = new PayOrderInfo(json.optString("productId", null),
                    json.optString("cooperatorOrderSerial", null));
            info.setPurchaseToken(json.optString("purchaseToken", null));
            return info;
        } catch (JSONException e) {
            // An unparseable stored value gives null, just like a missing one.
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the read order in createFromParcel: product id, serial, then
        // token.
        dest.writeString(productId);
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(purchaseToken);
    }

    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
        @Override
        public PayOrderInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString fills productId.
            PayOrderInfo info = new PayOrderInfo(source.readString(), source.readString());
            info.setPurchaseToken(source.readString());
            return info;
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }
    };
}
