/*
 * Builds the order string the Alipay SDK expects and signs it with the merchant key read from
 * resources. getOrderInfo, sign and getSignType are used in that order: the caller signs the exact
 * string getOrderInfo returned.
 */
package com.brimerex.safetyx.alipay;

import android.content.Context;
import android.util.Base64;

import com.brimerex.safetyx.R;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单 (mobile.securitypay.pay 格式) 与签名。商户 partner、seller 和 RSA 私钥 (PKCS#8, Base64)
 * 是设置: 字符串资源 alipay_partner、alipay_seller、alipay_rsa_private, 发布时为空; 私钥为空时不签名。
 */
public class AlipayOrder {
	private String partner;
	private String seller;
	private String rsaPrivate;

	public AlipayOrder(Context context) {
		partner = context.getString(R.string.alipay_partner);
		seller = context.getString(R.string.alipay_seller);
		rsaPrivate = context.getString(R.string.alipay_rsa_private);
	}

	/**
	 * 订单信息: 各参数为 name="value", 以 & 连接
	 */
	public String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		// Values are quoted but not escaped, so a double quote inside subject or body would break
		// the name="value" format.
		return "partner=\"" + partner + "\""
				+ "&seller_id=\"" + seller + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	/**
	 * 用商户私钥对订单信息做 SHA1withRSA 签名, 返回 Base64 (调用方再做 URL 编码); 没有设置私钥时返回空串
	 */
	public String sign(String content) {
		// With no key set, no signing is attempted and the caller receives an empty signature.
		if (rsaPrivate.isEmpty()) {
			return "";
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			// The bytes are encoded as UTF-8, matching _input_charset in getOrderInfo.
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
