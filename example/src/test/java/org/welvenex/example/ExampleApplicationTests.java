/*
 * Runs the whole application end to end on a random port. Scripts are first stored through the
 * /magic/resource endpoints and then invoked, either under /api with GET or over /ws WebSocket
 * connections. The helpers save, call and connect share the injected rest template and port. Each
 * test saves the scripts it needs before calling them. The application context is shared by the
 * test methods, so each test keeps to its own paths.
 */
package org.welvenex.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.net.http.WebSocketHandshakeException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Console output is captured so a test can look for the plugin startup log line. RANDOM_PORT
 * starts a real server, which the JDK WebSocket client needs.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleApplicationTests {

	@Autowired
	TestRestTemplate rest;

	@LocalServerPort
	int port;

	/**
	 * Posts the body as JSON to the resource endpoint for the folder and returns the response's
	 * data field. The tests use that value as the new resource's id: a group id for api/group and
	 * a file id for api or websocket.
	 */
	private String save(String folder, Map<String, ?> body) {
		return (String) rest.postForObject("/magic/resource/" + folder, body, Map.class).get("data");
	}

	/**
	 * The address goes in X-Forwarded-For, so the IP check sees it rather than the loopback peer
	 * of the test client. The JSON body comes back as a map.
	 */
	private Map<String, Object> call(String path, String forwardedFor) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("X-Forwarded-For", forwardedFor);
		return rest.exchange("/api" + path, HttpMethod.GET, new HttpEntity<>(headers), new ParameterizedTypeReference<Map<String, Object>>() {}).getBody();
	}

	/**
	 * Opens /ws/ plus path, query string included, and waits up to 5 seconds for the handshake. A
	 * refused handshake surfaces as an exception whose cause is WebSocketHandshakeException, which
	 * the tests assert. Each received text part is added to the queue.
	 */
	private WebSocket connect(String path, BlockingQueue<String> received) throws Exception {
		return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + port + "/ws/" + path), new WebSocket.Listener() {
			@Override
			public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
				received.add(data.toString());
				// The JDK client delivers only as many messages as requested. The listener's
				// default onOpen asks for one, so without this call only the first message would
				// arrive.
				webSocket.request(1);
				// Returning null lets the client reuse the data at once; this is harmless because
				// it was already copied with toString.
				return null;
			}
		}).get(5, TimeUnit.SECONDS);
	}

	@Test
	void apiScriptAnswersAtItsGroupPath(CapturedOutput output) {
		String script = "return 'hi ' + name";
		// The same script is saved twice. The copy outside any group answers at /hello; the copy
		// inside the group answers at the group path /greet followed by /hello.
		save("api", Map.of("name", "hello", "path", "/hello", "script", script));
		String groupId = save("api/group", Map.of("name", "greet", "path", "/greet"));
		save("api", Map.of("name", "hello", "groupId", groupId, "path", "/hello", "script", script));

		// The query parameter name reaches the script as the variable name. The result comes back
		// wrapped with code 1 and message success, so Ann gives "hi Ann" at both paths.
		Map<String, Object> hi = Map.of("code", 1, "message", "success", "data", "hi Ann");
		assertThat(rest.getForObject("/api/hello?name=Ann", Map.class)).isEqualTo(hi);
		assertThat(rest.getForObject("/api/greet/hello?name=Ann", Map.class)).isEqualTo(hi);
		// This matches the Plugin record's toString in the startup log and shows that the
		// WebSocket plugin was loaded.
		assertThat(output).contains("Plugin[name=Websocket");
	}

	@Test
	void jsonAndCacheModulesKeepValuesBetweenCalls() {
		// The lru cache named visits outlives a single call. The first call reads null and returns
		// 'first'. The second call reads the JSON that the first call stored for Ann and parses it
		// back to 'Ann'.
		save("api", Map.of("name", "visits", "path", "/visits", "script",
				"var last = cache.lru('visits').get('last'); cache.lru('visits').set('last', json.toJson({who: who}));"
						+ " return last == null ? 'first' : json.parse(last).who"));
		assertThat(rest.getForObject("/api/visits?who=Ann", Map.class).get("data")).isEqualTo("first");
		assertThat(rest.getForObject("/api/visits?who=Bob", Map.class).get("data")).isEqualTo("Ann");
	}

	@Test
	void blackListedIpIsRefused() {
		save("api", Map.of("name", "ip", "path", "/ip", "script", "return 'ran'"));
		assertThat(call("/ip", "10.0.0.66")).containsEntry("code", 100).containsEntry("message", "IP:[10.0.0.66] 访问URL:[/ip] 被拒绝，位于黑名单中");
		assertThat(call("/ip", "10.0.0.7")).containsEntry("data", "ran");
		assertThat(call("/ip", "10.0.0.6")).containsEntry("data", "ran");
	}

	@Test
	void textScriptEchoesUntilDeleted() throws Exception {
		// The lower-case 'text' here, against 'OPEN' and 'TEXT' in the next test, expects the
		// event name to match without regard to case.
		String id = save("websocket", Map.of("name", "echo", "path", "/echo", "endpoint", "echo", "method", "text",
				"script", "websocket.send(session, 'echo:' + message + ':' + query.name)"));
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		// The query parameter reaches the script as query.name and the sent text as message, so
		// 'hello' sent with name=Ann comes back as echo:hello:Ann.
		connect("echo?name=Ann", received).sendText("hello", true);
		assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("echo:hello:Ann");
		// A handshake that carries a foreign Origin header must be refused.
		assertThatThrownBy(() -> HttpClient.newHttpClient().newWebSocketBuilder().header("Origin", "http://elsewhere.example")
				.buildAsync(URI.create("ws://localhost:" + port + "/ws/echo"), new WebSocket.Listener() {}).get(5, TimeUnit.SECONDS))
				.hasCauseInstanceOf(WebSocketHandshakeException.class);

		// Deleting the resource by the id returned from save removes the endpoint, so a new
		// handshake to echo is refused.
		rest.delete("/magic/resource/" + id);
		assertThatThrownBy(() -> connect("echo", received)).hasCauseInstanceOf(WebSocketHandshakeException.class);
	}

	@Test
	void broadcastReachesSessionsOnTheSameEndpoint() throws Exception {
		// room and hall each get an OPEN script that registers the session under its key query
		// parameter and greets it.
		for (String endpoint : new String[] {"room", "hall"}) {
			save("websocket", Map.of("name", endpoint, "path", "/" + endpoint, "endpoint", endpoint, "method", "OPEN",
					"script", "websocket.add(query.key, session); websocket.send(session, 'joined')"));
		}
		// The TEXT script is bound to the room endpoint only, so text sent on room is broadcast
		// and hall has no TEXT handler.
		save("websocket", Map.of("name", "say", "path", "/say", "endpoint", "room", "method", "TEXT",
				"script", "websocket.broadcast(session, {from: query.key, text: message})"));
		BlockingQueue<String> ann = new LinkedBlockingQueue<>();
		BlockingQueue<String> bob = new LinkedBlockingQueue<>();
		BlockingQueue<String> eve = new LinkedBlockingQueue<>();
		WebSocket annSocket = connect("room?key=ann", ann);
		connect("room?key=bob", bob);
		connect("hall?key=eve", eve);
		// Waiting for all three greetings makes sure every OPEN script has registered its session
		// before anything is broadcast.
		for (BlockingQueue<String> joined : List.of(ann, bob, eve)) {
			assertThat(joined.poll(5, TimeUnit.SECONDS)).isEqualTo("joined");
		}

		annSocket.sendText("hi", true);
		// The sender receives its own broadcast too, as the JSON of the map the script built.
		assertThat(ann.poll(5, TimeUnit.SECONDS)).isEqualTo("{\"from\":\"ann\",\"text\":\"hi\"}");
		assertThat(bob.poll(5, TimeUnit.SECONDS)).isEqualTo("{\"from\":\"ann\",\"text\":\"hi\"}");
		// eve joined hall, so nothing reaches her within half a second; a broadcast goes only to
		// sessions on the sender's endpoint.
		assertThat(eve.poll(500, TimeUnit.MILLISECONDS)).isNull();
	}
}
