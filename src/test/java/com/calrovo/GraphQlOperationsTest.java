/*
 * Runs Apollo operations against a JDK HttpServer started fresh for each test on a free local
 * port. Its handler stores each request body in a queue, keeps the X-User-Id header and answers
 * with whatever reply holds. run waits for the parsed data of a call, while send waits only for
 * the body that reached the server. Tests can therefore check either the data read back or the
 * exact JSON sent, and the client adds the u1 header to every request.
 */
package com.calrovo;

import static org.junit.Assert.assertEquals;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.calrovo.DashboardQuery.*;
import com.calrovo.model.input.IdNameInput;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The operations against a local HTTP endpoint that records what it is sent. */
public class GraphQlOperationsTest {
    /**
     * Filled on the server's thread and drained by send, which blocks until a body arrives; bodies
     * are taken oldest first.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Volatile because the test thread writes it and the server thread reads it; tests that only
     * inspect requests keep this empty-data answer.
     */
    private volatile String reply = "{\"data\":null}";
    private volatile String userHeader;
    private HttpServer server;
    private ApolloClient client;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the client URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/graphql", exchange -> {
            userHeader = exchange.getRequestHeaders().getFirst("X-User-Id");
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the client knows where the
            // body ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        client = ApolloClient.builder().serverUrl("http://localhost:" + server.getAddress().getPort() + "/graphql")
                .addHeader("X-User-Id", "u1").build();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void dashboardResponseIsReadThroughTheGeneratedMapper() throws Exception {
        // Two parties and two friends: Bob's presence names a game while Cy's game is null, so the
        // mapper reads both a filled and a null nested object.
        reply = json("{'data':{'dashboard':{'__typename':'Dashboard','parties':["
                + "{'__typename':'Party','id':'p1','channelId':'c1','members':[{'__typename':'Member','user':"
                + "{'__typename':'User','id':'u1','name':'Ann','avatar':'a.png'},'joinedAt':'100'}],"
                + "'game':{'__typename':'Game','id':'com.one','name':'One','icon':null}},"
                + "{'__typename':'Party','id':'p2','channelId':'c2','members':[{'__typename':'Member','user':"
                + "{'__typename':'User','id':'u2','name':'Bob','avatar':'b.png'},'joinedAt':'200'}],"
                + "'game':{'__typename':'Game','id':'com.two','name':'Two','icon':'two.png'}}],'friends':["
                + "{'__typename':'Friend','user':{'__typename':'User','id':'u2','name':'Bob','avatar':'b.png',"
                + "'presence_2':{'__typename':'Presence','game':{'__typename':'Game','id':'com.two','name':'Two'},"
                + "'updatedAt':'300'}},'channel':{'__typename':'Channel','id':'dm2','hasUnreadMessages':true}},"
                + "{'__typename':'Friend','user':{'__typename':'User','id':'u3','name':'Cy','avatar':'c.png',"
                + "'presence_2':{'__typename':'Presence','game':null,'updatedAt':'400'}},"
                + "'channel':{'__typename':'Channel','id':'dm3','hasUnreadMessages':false}}],"
                + "'friendPresenceData':'[]'}}}").toString();

        Object data = run(client.query(new DashboardQuery()));

        // Compared through the generated classes' equals. User1 and Game1 are the generated types
        // for the friend fields, whose selections differ from the party ones: the friend's user
        // adds presence_2, and its game has no icon.
        assertEquals(new Data(new Dashboard("Dashboard", Arrays.asList(
                new Party("Party", "p1", "c1", Arrays.asList(new Member("Member",
                        new User("User", "u1", "Ann", "a.png"), "100")), new Game("Game", "com.one", "One", null)),
                new Party("Party", "p2", "c2", Arrays.asList(new Member("Member",
                        new User("User", "u2", "Bob", "b.png"), "200")), new Game("Game", "com.two", "Two", "two.png"))),
                Arrays.asList(
                new Friend("Friend", new User1("User", "u2", "Bob", "b.png", new Presence("Presence",
                        new Game1("Game", "com.two", "Two"), "300")), new Channel("Channel", "dm2", true)),
                new Friend("Friend", new User1("User", "u3", "Cy", "c.png", new Presence("Presence", null, "400")),
                        new Channel("Channel", "dm3", false))),
                "[]")), data);
        assertEquals("u1", userHeader);
    }

    @Test
    public void setPresenceSendsTheGame() throws Exception {
        // The builder's userId and displayName are sent as the game's id and name, as the expected
        // variables show.
        IdNameInput game = IdNameInput.builder().setUserId("com.one").setDisplayName("One").build();

        assertEquals(json("{'operationName':'setPresence',"
                + "'variables':{'isOnline':true,'game':{'id':'com.one','name':'One'}},"
                + "'query':'mutation setPresence($isOnline: Boolean!, $game: GameInput) "
                + "{ setPresence(isOnline: $isOnline, game: $game) }'}"),
                send(client.mutate(new SetPresenceMutation(true, Input.fromNullable(game)))));
    }

    @Test
    public void createPartySendsTheUserIdOnlyWhenDefined() throws Exception {
        // An Input marked defined is sent with its value, while one marked undefined is left out
        // of variables entirely, giving an empty object rather than a null entry. The two sends
        // run one after the other, so each poll takes its own call's body.
        JsonObject withUser = send(client.mutate(new CreatePartyMutation(new Input<String>("u2", true))));
        JsonObject withoutUser = send(client.mutate(new CreatePartyMutation(new Input<String>(null, false))));

        assertEquals("CreatePartyMutation", withUser.get("operationName").getAsString());
        assertEquals(json("{'userId':'u2'}"), withUser.get("variables"));
        assertEquals(json("{}"), withoutUser.get("variables"));
    }

    private static JsonElement json(String text) {
        // Lets JSON be written with single quotes; every apostrophe becomes a double quote, so
        // values written this way cannot contain one.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    /**
     * Turns Apollo's callback into a future; data() is null when the reply carries no data, and
     * waiting longer than five seconds ends in a TimeoutException.
     */
    private static <T> T run(ApolloCall<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.enqueue(new ApolloCall.Callback<T>() {
            @Override
            public void onResponse(Response<T> response) {
                result.complete(response.data());
            }

            @Override
            public void onFailure(ApolloException e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(5, TimeUnit.SECONDS);
    }

    /** The request body the call sends; its result is not awaited. */
    private <T> JsonObject send(ApolloCall<T> call) throws Exception {
        // enqueue needs a callback, but nothing is done with the outcome.
        call.enqueue(new ApolloCall.Callback<T>() {
            @Override
            public void onResponse(Response<T> response) {
            }

            @Override
            public void onFailure(ApolloException e) {
            }
        });
        return JsonParser.parseString(requests.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
    }
}
