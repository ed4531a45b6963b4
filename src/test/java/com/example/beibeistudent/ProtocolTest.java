/*
 * Checks the message envelope and the JSON readers directly, with no server, and then what the app
 * does when nothing listens at the server address. A request built by RequestData must parse back
 * through MsgUnit. A reply zipped and Base64-encoded by ZipCompress must give back its outputData
 * text unchanged.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.ZipCompress;
import com.example.beibeistudent.util.parseJsonUtils;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Test
	public void messageSurvivesTheEnvelope() throws Exception {
		// The request decodes although ZipCompress cut off the encoded gzip header.
		new MsgUnit(RequestData.getBase64ZipXml("000000000000000", "10003", "1", "13800000001", "{\"a\":\"评论\"}"));
		// The data value holds <, & and >, which the CDATA section carries as they are.
		String json = "{\"result\":{\"flag\":\"0\",\"msg\":\"成功\"},\"data\":\"<&>\"}";
		String reply = ZipCompress.zipCompressBase64Encoding(
				"<message><body><outputData><![CDATA[" + json + "]]></outputData></body></message>");
		assertEquals(json, new MsgUnit(reply).getOutputDataNode().getText());
	}

	@Test
	public void repliesWithoutTheExpectedDataAreReadWithoutACrash() {
		// a flag that is neither success nor failure gives no course list
		assertNull(parseJsonUtils.getSpecifiedTeacherCourse("{\"result\":{\"flag\":\"1\",\"msg\":\"处理中\"}}"));
		// a failure whose data is no object keeps its message
		List<Map<String, String>> book = parseJsonUtils.getRefbookInDetail(
				"{\"result\":{\"flag\":\"-1\",\"msg\":\"参考书不存在\"},\"data\":\"\"}");
		// The failure message is kept as a single map keyed by the flag value -1.
		assertEquals(1, book.size());
		assertEquals("参考书不存在", book.get(0).get("-1"));
	}

	@Test
	public void unreachableServerGivesNullAndTheCallerSaysSo() throws Exception {
		int closedPort;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
		// The post then cannot connect, and sendPost returns null.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		CustomerHttpClient.setServer("http://127.0.0.1:" + closedPort + "/");
		assertNull(CustomerHttpClient.sendPost("x"));

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.activity_login_pwd)).setText("123456");
		// The sign-in screen turns that unreachable server into a toast instead of a crash.
		login.findViewById(R.id.activity_login_login).performClick();
		ServerTestBase.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("服务器好像不给力，请稍等", ShadowToast.getTextOfLatestToast());
	}
}
