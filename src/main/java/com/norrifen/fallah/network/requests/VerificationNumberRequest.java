/*
 * Sends a verification code by SMS through a SOAP sendSms call. The constructor only stores the
 * number and the code. post fills the XML template with a timestamp, an MD5 password derived from
 * it, and the escaped number and code, then posts the result with AQuery as a text/xml entity.
 * generate4DigitsCode is a static helper that makes such a code.
 */
package com.norrifen.fallah.network.requests;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.norrifen.fallah.network.AbstractRequest;
import com.norrifen.fallah.utils.Constants;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class VerificationNumberRequest extends AbstractRequest<String> {

	private final String spId = "SP_ID";
	private final String authPass = "AUTH_PASSWORD";
	/**
	 * A fallah.sms.url system property overrides the default endpoint.
	 */
	private final String url = System.getProperty("fallah.sms.url", Constants.URL_SEND_VERFICATION_SMS);

	/**
	 * post fills in %password, %timestamp, %tel and %code; %tel appears three times, and
	 * replaceAll fills each one.
	 */
	private String xmlRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:v2=\"http://www.huawei.com.cn/schema/common/v2_1\" xmlns:loc=\"http://www.csapi.org/schema/parlayx/sms/send/v2_2/local\"><soapenv:Header>"
			+ "<v2:RequestSOAPHeader><v2:spId>"
			+ spId
			+ "</v2:spId><v2:spPassword>%password</v2:spPassword>"
			+ "<v2:serviceId>SERVICE_ID</v2:serviceId><v2:timeStamp>%timestamp</v2:timeStamp>"
			+ "<v2:OA>tel:%tel</v2:OA><v2:FA>tel:%tel</v2:FA></v2:RequestSOAPHeader>"
			+ "</soapenv:Header><soapenv:Body><loc:sendSms><loc:addresses>tel:%tel</loc:addresses>"
			+ "<loc:senderName>sender</loc:senderName><loc:message>Your Code: %code</loc:message></loc:sendSms>"
			+ "</soapenv:Body></soapenv:Envelope>";

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", Locale.US);
	private HttpEntity requestHttpEntity;

	private String code;
	private String phoneNumber;

	public VerificationNumberRequest(Context context, String number, String code) {
		super(context, String.class);

		this.code = code;
		this.phoneNumber = number;
	}

	private static Random rand = new SecureRandom();

	/**
	 * Generate Random 4 digits number
	 * 
	 * @return the code as a string
	 */
	public static String generate4DigitsCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// nextInt(9) + 1 yields 1 to 9, so every digit is nonzero and codes range from 1111 to
			// 9999.
			sb.append(rand.nextInt(9) + 1);
		}
		return sb.toString();
	}

	private String MD5_Hash(String s) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(s.getBytes(), 0, s.length());
		// BigInteger with signum 1 reads the digest as positive, and %032X pads it to 32 uppercase
		// hex digits, keeping leading zero bytes.
		return String.format(Locale.US, "%032X", new BigInteger(1, messageDigest.digest()));
	}

	@Override
	public void post() {

		// The pattern's S prints milliseconds with one to three digits, so the text is 15 to 17
		// characters long; cutting to 16 keeps at most two millisecond digits, so 123 ms becomes
		// 12.
		String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
		if (timeStamp.length() > 16) {
			timeStamp = timeStamp.substring(0, 16);
		}
		String request;
		String password;
		try {

			// Hashes spId, authPass and the same timeStamp placed in the header, so both must come
			// from this one value.
			password = MD5_Hash(spId.concat(authPass).concat(timeStamp));
			request = xmlRequest.replaceAll("%password", password).replaceAll("%timestamp", timeStamp);
			// user values are XML-escaped and inserted literally
			request = request.replaceAll("%tel", Matcher.quoteReplacement(TextUtils.htmlEncode(phoneNumber)));
			request = request.replaceAll("%code", Matcher.quoteReplacement(TextUtils.htmlEncode(code)));
			requestHttpEntity = new StringEntity(request, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		AQuery aQuery = new AQuery(getContext());

		internalOnPreExecute();
		callback.url(url).type(String.class).method(AQuery.METHOD_POST).header("Content-Type", "text/xml;charset=UTF-8")
				.param(AQuery.POST_ENTITY, requestHttpEntity);
		aQuery.ajax(callback);

	}

}
