/*
 * Parses a raw payment result made of semicolon-separated key={value} parts and keeps only the
 * resultStatus and result values. Any other part is ignored, and a getter returns null when the
 * input was empty or had no such part.
 */
package zhifubao;

import android.text.TextUtils;

/**
 * 支付宝返回结果: "resultStatus={..};memo={..};result={..}"
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/** The text between the braces of key={...}. */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		// Example: for result={ok} the prefix result={ has length 8 and the last brace sits at
		// index 10, so substring(8, 10) gives ok. A part without the prefix, or without a brace
		// after it, gives an empty string.
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
