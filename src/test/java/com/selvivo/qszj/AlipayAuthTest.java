/*
 * Drives the SDK's H5 authorisation activity under Robolectric and checks each of its outcomes.
 * Each test starts the activity through auth with a page URL, then plays the WebView callbacks by
 * hand through the shadowed WebViewClient. It then reads the outcome from the activity's finishing
 * state or from a static field reached by reflection. The tests cover the loading dialog, in-page
 * links, the quit link's result string, back handling, handing off to an installed wallet and
 * refusing bad URLs. auth clears the static field before every start, so a string read afterwards
 * comes from that start alone.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5AuthActivity;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.spec.RSAKeyGenParameterSpec;
import java.time.Duration;
import java.util.Date;

/** The Alipay authorisation page: loads the given page and leaves its result in p.a when it quits. */
public class AlipayAuthTest extends AppTest {
	private static final String PAGE = "https://auth.example/h5";
	/**
	 * Hex RSA modulus placed in the installed wallet's certificate below; the wallet test expects
	 * the activity to accept a package carrying this key.
	 */
	private static final String WALLET_KEY = "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061"
			+ "dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867"
			+ "d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649";

	private H5AuthActivity auth(String url) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), H5AuthActivity.class);
		// With no url extra the activity gets nothing to load, which finishesAtOnce relies on for
		// its null case.
		if (url != null) {
			it.putExtra("url", url);
		}
		// Clears the result first, so a value left by an earlier start in the same test cannot
		// make the next assertion pass.
		setResult(null);
		// setup runs create, start and resume, so the page has already been handed to the WebView
		// when this returns.
		return start(it, H5AuthActivity.class);
	}

	private static WebView web(H5AuthActivity a) {
		// Assumes the content view holds one group whose first child is the WebView; if that
		// layout changes, every test here fails with a ClassCastException or a null.
		return (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private static WebViewClient client(H5AuthActivity a) {
		// The tests call this client's callbacks directly, because Robolectric's WebView never
		// fires them itself.
		return shadowOf(web(a)).getWebViewClient();
	}

	private static Field result() throws Exception {
		// Made accessible once here so both the read and the clear work without an instance.
		Field f = Class.forName("com.alipay.sdk.app.p").getDeclaredField("a");
		f.setAccessible(true);
		return f;
	}

	private static void setResult(String s) throws Exception {
		// A null target is how reflection sets a static field.
		result().set(null, s);
	}

	private static String result(H5AuthActivity a) throws Exception {
		// The result is only read once the activity has chosen to finish; if it is still open, the
		// test fails here first.
		assertTrue(a.isFinishing());
		return (String) result().get(null);
	}

	@Test
	public void loadsThePageWithTheLoadingDialogUntilItLoadsOrTimesOut() throws Exception {
		H5AuthActivity a = auth(PAGE);
		assertEquals(PAGE, shadowOf(web(a)).getLastLoadedUrl());
		// Starting a page is what brings up the loading dialog.
		client(a).onPageStarted(web(a), PAGE, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Thirty seconds of looper time with no finish callback closes the dialog, so a slow page
		// does not keep it up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(loading.isShowing());
		// A second start shows a new dialog, so it is fetched again as the latest one.
		client(a).onPageStarted(web(a), PAGE, null);
		loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Finishing the page closes the dialog at once, with no wait.
		client(a).onPageFinished(web(a), PAGE);
		assertFalse(loading.isShowing());
		// An ordinary https link is taken over and loaded in the same WebView, and the activity
		// stays open.
		assertTrue(client(a).shouldOverrideUrlLoading(web(a), "https://auth.example/step2"));
		assertEquals("https://auth.example/step2", shadowOf(web(a)).getLastLoadedUrl());
		assertFalse(a.isFinishing());
	}

	@Test
	public void quitLinksStoreTheirResultAndFinish() throws Exception {
		H5AuthActivity a = auth(PAGE);
		String result = "auth_code=A1&success=\"true\"";
		// The result is URL-encoded in the link and must come back decoded inside result={...};
		// with end_code 9000 that status is passed through.
		client(a).shouldOverrideUrlLoading(web(a),
				"sdklite://h5quit?result=" + URLEncoder.encode(result, "UTF-8") + "&end_code=9000");
		assertEquals("resultStatus={9000};memo={操作成功};result={" + result + "}", result(a));
		a = auth(PAGE);
		// Any other end code gives status 4000 and drops the result text.
		client(a).shouldOverrideUrlLoading(web(a), "sdklite://h5quit?result=x&end_code=6001");
		assertEquals("resultStatus={4000};memo={操作失败};result={}", result(a));
		a = auth(PAGE);
		// A missing end code is treated the same as a failing one.
		client(a).shouldOverrideUrlLoading(web(a), "sdklite://h5quit?result=x");
		assertEquals("resultStatus={4000};memo={操作失败};result={}", result(a));
		a = auth(PAGE);
		// A quit link with no query at all counts as a cancel, 6001.
		client(a).shouldOverrideUrlLoading(web(a), "sdklite://h5quit");
		assertEquals("resultStatus={6001};memo={用户取消};result={}", result(a));
	}

	@Test
	public void backCancelsOrReportsALoadError() throws Exception {
		H5AuthActivity a = auth(PAGE);
		// With no WebView history, back cancels with the same string as a bare quit link.
		a.onBackPressed();
		assertEquals("resultStatus={6001};memo={用户取消};result={}", result(a));
		a = auth(PAGE);
		shadowOf(web(a)).setCanGoBack(true);
		// When the WebView can go back, back steps within the page instead of finishing.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		// After a load error, the next back finishes with status 6002 even though history remains.
		client(a).onReceivedError(web(a), WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://auth.example/step2");
		a.onBackPressed();
		assertEquals("resultStatus={6002};memo={网络连接出错};result={}", result(a));
	}

	@Test
	public void walletLinksOpenTheWalletWhoseSignatureMatches() throws Exception {
		// The wallet is installed with a certificate carrying the public key that the page expects.
		AlgorithmIdentifier sha = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		// A version 1 TBS holding serial, algorithm, names, validity and key; both dates are the
		// epoch, yet the test still expects the wallet to open.
		V1TBSCertificateGenerator tbs = new V1TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(1));
		tbs.setSignature(sha);
		tbs.setIssuer(new X500Name("CN=wallet"));
		tbs.setSubject(new X500Name("CN=wallet"));
		tbs.setStartDate(new Time(new Date(0)));
		tbs.setEndDate(new Time(new Date(0)));
		// The subject key is what ties this package to the page's expectation: modulus from
		// WALLET_KEY, exponent F4 (65537).
		tbs.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
				new RSAPublicKey(new BigInteger(WALLET_KEY, 16), RSAKeyGenParameterSpec.F4)));
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.eg.android.AlipayGphone";
		// The certificate DER is the sequence of TBS, algorithm and a one-byte bit string;
		// Signature wraps those bytes as the package's signing certificate.
		wallet.signatures = new Signature[] { new Signature(new DERSequence(new ASN1Encodable[] { tbs.generateTBSCertificate(), sha, new DERBitString(new byte[1]) }).getEncoded()) };
		// Registers the package with the shadow package manager so the activity's lookup finds it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
		H5AuthActivity a = auth(PAGE);
		client(a).shouldOverrideUrlLoading(web(a), "intent://platformapi/startapp?appId=20000067&url=x");
		// The intent: link is rewritten to the alipays scheme with startApp in place of startapp,
		// keeps its query, and is started as an activity.
		assertEquals("alipays://platformapi/startApp?appId=20000067&url=x", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void finishesAtOnceWithoutAnAllowedUrl() throws Exception {
		// A missing url finishes the activity during setup.
		assertTrue(auth(null).isFinishing());
		// A javascript: URL is refused the same way as a missing one.
		assertTrue(auth("javascript:alert(1)").isFinishing());
	}
}
