/*
 * Runs BaseAsyncTask's post path against an in-process HTTP server that decodes what the client
 * sends and answers in the app's response shape. The helper post hands an HttpParam to the task
 * and blocks until the callback delivers a ReturnResult. The tests check the decoded answer, the
 * session-out handling that clears the login in GStore, the "-1" result with no network, the "-5"
 * result for a refused connection, and the one-argument GET. Each test starts or frees its own
 * port, so the tests don't depend on each other.
 */
package com.bridanor.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.test.AppTestSupport;
import com.bridanor.test.LocalEndpoint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskTest {

	private Context context;

	@Before
	public void setUp() {
		context = AppTestSupport.resetApp();
	}

	/**
	 * The smallest concrete BaseAsyncTask: onCancel has nothing to undo.
	 */
	private static class Task extends BaseAsyncTask {
		Task(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}
	}

	/**
	 * Sends param through a fresh task and waits until the callback has set a result. The
	 * AtomicReference makes the value written on the task's thread visible to the polling test
	 * thread.
	 */
	private ReturnResult post(HttpParam param) throws Exception {
		final AtomicReference<ReturnResult> result = new AtomicReference<ReturnResult>();
		Task task = new Task(context);
		task.setCallback(new CallBackListener() {
			@Override
			public void callBack(ReturnResult resultData) {
				result.set(resultData);
			}
		});
		task.myexec(param);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result.get() != null;
			}
		});
		return result.get();
	}

	/**
	 * An endpoint that reads the para field and answers with the name it found in it; /out.do
	 * answers that the session is out, with a new session id.
	 */
	private static HttpServer greetingServer() throws Exception {
		// Port 0 lets the system choose a free port, which the tests read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					// Reads the whole request body; read returns -1 at end of stream, which ends
					// the loop.
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
					// The client posts a form field "para" that holds the URL-encoded Base64 text
					// of a JSON object, so this undoes the three layers in turn: field prefix, URL
					// encoding, Base64.
					String para = URLDecoder.decode(body.toString("UTF-8").replaceFirst("^para=", ""), "UTF-8");
					JSONObject request = new JSONObject(new String(Base64.decode(para, Base64.DEFAULT), "UTF-8"));
					boolean sessionOut = exchange.getRequestURI().getPath().equals("/out.do");
					// For /out.do the payload carries a new session id, "s-new"; for any other
					// path it greets the "name" taken from the request.
					String payload = sessionOut ? new JSONObject().put("sessionid", "s-new").toString()
							: new JSONObject().put("greeting", "你好 " + request.getString("name")).toString();
					// The answer repeats the payload twice: in clear as mdata and Base64-encoded
					// with NO_WRAP as sdata. code "1" means success and "-2" means the session is
					// out.
					String answer = new JSONObject().put("code", sessionOut ? "-2" : "1").put("errmsg", "").put("mdata", payload)
							.put("sdata", Base64.encodeToString(payload.getBytes("UTF-8"), Base64.NO_WRAP)).toString();
					byte[] bytes = answer.getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
					exchange.sendResponseHeaders(200, bytes.length);
					OutputStream out = exchange.getResponseBody();
					out.write(bytes);
					out.close();
				} catch (Exception e) {
					// A handler cannot throw checked exceptions, so any failure is wrapped in an
					// unchecked one.
					throw new IllegalStateException(e);
				}
			}
		});
		server.start();
		return server;
	}

	@Test
	public void encryptedPostReachesTheCallbackWithTheDecodedAnswer() throws Exception {
		HttpServer server = greetingServer();
		try {
			HttpParam param = new HttpParam();
			param.putMapParams("name", "张三");
			param.setFuncid("hello");
			// setFinalUrl points the request at the local server; funcid "hello" comes back on the
			// result.
			param.setFinalUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/hello.do");
			ReturnResult result = post(param);

			assertEquals("hello", result.getFuncid());
			assertEquals("1", result.getCode());
			assertEquals("你好 张三", new JSONObject(result.getMdata()).getString("greeting"));
			// sdata reaches the callback already decoded, so it equals the plain mdata.
			assertEquals(result.getMdata(), result.getSdata());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aSessionOutDropsTheLoginAndKeepsTheNewSession() throws Exception {
		HttpServer server = greetingServer();
		try {
			// A logged-in state is faked in GStore so the test can see the session-out answer
			// remove it.
			GStore.getInst().putObject("userid", "u1");
			GStore.getInst().putObject("sessionid", "s-old");
			HttpParam param = new HttpParam();
			param.putMapParams("name", "李四");
			param.setFinalUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/out.do");
			ReturnResult result = post(param);

			assertEquals("-2", result.getCode());
			// On "-2" the server's empty errmsg is replaced with the app's own timeout text.
			assertEquals("页面超时请重新登录", result.getErrmsg());
			// The session-out drops the user id but keeps the session id the server sent, "s-new",
			// in place of "s-old".
			assertNull(GStore.getInst().getObject("userid"));
			assertEquals("s-new", GStore.getInst().getString("sessionid"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withoutANetworkNothingIsSent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the task gives up before connecting, so port 1 is never
		// contacted.
		shadowOf(cm).setActiveNetworkInfo(null);
		HttpParam param = new HttpParam();
		param.setFinalUrl("http://127.0.0.1:1/never.do");
		ReturnResult result = post(param);
		assertEquals("-1", result.getCode());
		assertEquals("连接失败，请检查您的网络后重试！", result.getErrmsg());
	}

	@Test
	public void aRefusedConnectionIsReportedAsAnIoFailure() throws Exception {
		// Binding to port 0 and closing at once yields a port that nothing listens on, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		HttpParam param = new HttpParam();
		param.setFinalUrl("http://127.0.0.1:" + port + "/closed.do");
		ReturnResult result = post(param);
		// "-5" is the code the task reports for this I/O failure.
		assertEquals("-5", result.getCode());
	}

	@Test
	public void theOneArgumentGetFetchesThePage() throws Exception {
		LocalEndpoint endpoint = new LocalEndpoint("页面内容");
		try {
			assertEquals("页面内容", new GHttpRequest().httpGet(endpoint.url("/page.do")));
			// Exactly one request reached the endpoint, so the page was fetched once.
			assertEquals(1, endpoint.requests.size());
		} finally {
			endpoint.stop();
		}
	}
}
