package com.ixnodor.agent.app

import com.ixnodor.agent.app.AgentTest.Companion.afterFirstUploadPass
import com.ixnodor.agent.app.AgentTest.Companion.events
import com.ixnodor.agent.app.config.ConfigModel
import com.ixnodor.agent.app.mobile.h5.MyHostnameVerifier
import com.ixnodor.agent.app.mobile.h5.MyTrustManager
import com.ixnodor.agent.app.mobile.http.httpclient.HttpClientProcessor
import com.ixnodor.agent.app.mobile.http.okhttp2.Okhttp2Processor
import com.ixnodor.agent.app.mobile.http.okhttp3.Okhttp3Processor
import com.ixnodor.agent.app.mobile.http.urlconnection.URLConnectionProcessor
import com.ixnodor.agent.app.mobile.socket.NIOSocketProcessor
import com.ixnodor.agent.app.mobile.socket.SocketProcessor
import com.prirator.dobadirect.HostedTest
import com.prirator.dobadirect.await
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.InputStreamEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpConnectionParams
import org.apache.http.protocol.BasicHttpContext
import org.apache.http.util.EntityUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Each client goes through its processor unchanged for the app and leaves one record.
 */
@RunWith(RobolectricTestRunner::class)
class AgentNetworkTest : HostedTest() {
    private lateinit var server: HttpServer
    private lateinit var base: String
    /** Holds /stream open after its first bytes, until the test lets it end. */
    private val streamHeld = CountDownLatch(1)

    @Before
    fun serve() {
        afterFirstUploadPass()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val error = exchange.requestURI.path == "/error"
            val body = if (exchange.requestURI.path == "/echo") exchange.requestBody.readBytes()
                else (if (error) "failed" else "hello").toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/plain")
            exchange.sendResponseHeaders(if (error) 500 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/stream") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.write("first".toByteArray())
            exchange.responseBody.flush()
            streamHeld.await(10, TimeUnit.SECONDS)
            exchange.responseBody.close()
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() {
        streamHeld.countDown()
        server.stop(0)
    }

    private fun request(path: String): JSONObject {
        await { events("request_infos").any { JSONObject(it).getString("url").endsWith(path) } }
        return events("request_infos").map { JSONObject(it) }.single { it.getString("url").endsWith(path) }
    }

    @Test
    fun okHttp3ExecuteAndEnqueue() {
        val client = okhttp3.OkHttpClient()
        val response = Okhttp3Processor.newCall(client, okhttp3.Request.Builder().url("$base/ok3").build()).execute()
        assertEquals("hello", response.body()!!.string())
        val record = request("/ok3")
        assertEquals(200, record.getInt("http_code"))
        assertEquals(5, record.getLong("receive"))
        assertEquals("127.0.0.1", record.getString("server_ip"))

        val done = CountDownLatch(1)
        var body = ""
        Okhttp3Processor.newCall(client, okhttp3.Request.Builder().url("$base/ok3async").build())
            .enqueue(object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) = done.countDown()
                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    body = response.body()!!.string()
                    done.countDown()
                }
            })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals("hello", body)
        assertEquals(200, request("/ok3async").getInt("http_code"))
    }

    @Test
    fun aStreamedBodyReachesTheCallerAsItComesAndACancelReachesTheCall() {
        val asked = System.currentTimeMillis()
        val three = Okhttp3Processor.newCall(okhttp3.OkHttpClient(), okhttp3.Request.Builder().url("$base/stream").build()).execute()
        assertEquals("first", three.body()!!.source().readUtf8(5))
        val call = Okhttp2Processor.newCall(com.squareup.okhttp.OkHttpClient(), com.squareup.okhttp.Request.Builder().url("$base/stream").build())
        val two = call.execute()
        assertEquals("first", two.body().source().readUtf8(5))
        // Cancelling the call the app holds stops the running one.
        call.cancel()
        try {
            two.body().source().readByte()
            throw AssertionError("read after cancel")
        } catch (e: IOException) {
        }
        assertTrue(System.currentTimeMillis() - asked < 5000)
    }

    @Test
    fun okHttp2AndBothUrlFactories() {
        val client2 = com.squareup.okhttp.OkHttpClient()
        val response = Okhttp2Processor.newCall(client2, com.squareup.okhttp.Request.Builder().url("$base/ok2").build()).execute()
        assertEquals("hello", response.body().string())
        assertEquals(200, request("/ok2").getInt("http_code"))

        val conn2 = Okhttp2Processor.open(com.squareup.okhttp.OkUrlFactory(client2), URL("$base/factory2"))
        assertEquals("hello", conn2.inputStream.use { String(it.readBytes()) })
        assertEquals(200, request("/factory2").getInt("http_code"))

        val conn3 = Okhttp3Processor.open(okhttp3.OkUrlFactory(okhttp3.OkHttpClient()), URL("$base/factory3"))
        assertEquals("hello", conn3.inputStream.use { String(it.readBytes()) })
        assertEquals(200, request("/factory3").getInt("http_code"))
        // An https URL stays an HttpsURLConnection for the app's cast.
        assertTrue(Okhttp3Processor.open(okhttp3.OkUrlFactory(okhttp3.OkHttpClient()), URL("https://127.0.0.1:1/s")) is HttpsURLConnection)
    }

    @Test
    fun urlConnectionHttpAndHttps() {
        val conn = URLConnectionProcessor.openConnection(URL("$base/plain")) as HttpURLConnection
        assertEquals("hello", conn.inputStream.use { String(it.readBytes()) })
        assertEquals(200, request("/plain").getInt("http_code"))

        val https = httpsServer()
        try {
            val ssl = SSLContext.getInstance("TLS")
            ssl.init(null, arrayOf(MyTrustManager()), SecureRandom())
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
            HttpsURLConnection.setDefaultHostnameVerifier(MyHostnameVerifier())
            val secure = URLConnectionProcessor.openConnection(URL("https://127.0.0.1:${https.address.port}/secure"))
            assertTrue(secure is HttpsURLConnection)
            assertEquals("hello", secure.getInputStream().use { String(it.readBytes()) })
            assertEquals(200, request("/secure").getInt("http_code"))
        } finally {
            https.stop(0)
        }
        // Read through getContent alone, the request is recorded too.
        val content = URLConnectionProcessor.openConnection(URL("$base/content")) as HttpURLConnection
        assertEquals("hello", (content.content as java.io.InputStream).use { String(it.readBytes()) })
        assertEquals(200, request("/content").getInt("http_code"))
    }

    @Test
    fun apacheHttpClient() {
        val response = HttpClientProcessor.execute(DefaultHttpClient(), HttpGet("$base/apache"))
        assertEquals("hello", EntityUtils.toString(response.entity))
        val record = request("/apache")
        assertEquals(200, record.getInt("http_code"))
        assertEquals("GET", record.getString("http_method"))

        // A streamed (non-repeatable) POST body still reaches the server.
        val client = DefaultHttpClient()
        HttpConnectionParams.setSoTimeout(client.params, 5000)
        val post = HttpPost("$base/echo")
        post.entity = InputStreamEntity("a=1".toByteArray().inputStream(), 3)
        assertEquals("a=1", EntityUtils.toString(HttpClientProcessor.execute(client, post).entity))
        // A POST without a body goes out as well.
        assertEquals(200, HttpClientProcessor.execute(client, HttpPost("$base/echo")).statusLine.statusCode)
    }

    @Test
    fun dnsAndSocket() {
        val addresses = SocketProcessor.getAllByName("localhost")
        assertTrue(SocketProcessor.DNSMap.containsKey(SocketProcessor.getKey(addresses[0])))

        ServerSocket(0).use { echo ->
            val serverThread = Thread {
                echo.accept().use { peer -> peer.getOutputStream().write(peer.getInputStream().read()) }
            }
            serverThread.start()
            val socket = SocketProcessor.Socket("127.0.0.1", echo.localPort)
            socket.getOutputStream().write(7)
            assertEquals(7, socket.getInputStream().read())
            socket.close()
            serverThread.join(5000)
        }
        await { events("socket_infos").size >= 2 }
        assertTrue(events("socket_infos").any { it.contains("127.0.0.1") })
    }

    @Test
    fun eachSocketKeepsItsOwnIdAndItsStreamsClose() {
        fun rows() = events("socket_infos").map { JSONObject(it) }
        ServerSocket(0).use { server ->
            val a = SocketProcessor.Socket("127.0.0.1", server.localPort)
            val peerA = server.accept()
            await { rows().any { it.getString("ss") == "1" && it.optInt("cPort") == a.localPort } }
            val idA = rows().first { it.getString("ss") == "1" && it.optInt("cPort") == a.localPort }.getString("sc_id")
            val b = SocketProcessor.Socket("127.0.0.1", server.localPort)
            server.accept().close()
            // What a socket sends is recorded under the id of its own socket.
            a.getOutputStream().write(7)
            assertEquals(7, peerA.getInputStream().read())
            await { rows().any { it.getString("ss") == "2" } }
            assertEquals(idA, rows().single { it.getString("ss") == "2" }.getString("sc_id"))
            // Closing a socket's stream closes the socket.
            a.getInputStream().close()
            b.getOutputStream().close()
            assertTrue(a.isClosed && b.isClosed)
            peerA.close()
        }
    }

    @Test
    fun nioChannelOnAnAddressNotLookedUp() {
        SocketProcessor.DNSMap.clear()
        ServerSocket(0).use { echo ->
            val serverThread = Thread {
                echo.accept().use { peer -> peer.getOutputStream().write(peer.getInputStream().read()) }
            }
            serverThread.start()
            val channel = NIOSocketProcessor.open(InetSocketAddress("127.0.0.1", echo.localPort))
            NIOSocketProcessor.write(channel, ByteBuffer.wrap(byteArrayOf(9)))
            val buffer = ByteBuffer.allocate(1)
            NIOSocketProcessor.read(channel, buffer)
            assertEquals(9, buffer.get(0).toInt())
            NIOSocketProcessor.close(channel)
            // A closed channel leaves the processor's map.
            assertFalse(NIOSocketProcessor.mNIOEventMap.containsKey(channel))
            serverThread.join(5000)
        }
        // Create, connect, send, receive and close under one socket id, with fractional totals.
        fun records() = events("socket_infos").map { JSONObject(it) }.groupBy { it.getString("sc_id") }.values
            .singleOrNull { rows -> rows.map { it.getString("ss") }.sorted() == listOf("0", "1", "2", "3", "4") }
        await { records() != null }
        for (row in records()!!.filter { it.getString("ss") in listOf("2", "3") }) {
            assertEquals(row.toString(), row.getDouble("dt"), row.getDouble("dtt"), 0.0)
        }
    }

    @Test
    fun refusedConnectionHttpErrorsAndTheSwitchOff() {
        val port = ServerSocket(0).use { it.localPort }
        try {
            Okhttp3Processor.newCall(okhttp3.OkHttpClient(), okhttp3.Request.Builder().url("http://127.0.0.1:$port/refused").build()).execute()
            throw AssertionError("connected")
        } catch (e: IOException) {
            // the app sees the client's own exception
        }
        val refused = request("/refused")
        assertEquals(1, refused.getInt("is_error"))
        assertEquals("902", refused.getString("error_code"))
        try {
            HttpClientProcessor.execute(DefaultHttpClient(), HttpGet("http://127.0.0.1:$port/refusedApache"), BasicHttpContext())
            throw AssertionError("connected")
        } catch (e: IOException) {
        }
        assertEquals(1, request("/refusedApache").getInt("is_error"))
        try {
            NIOSocketProcessor.open(InetSocketAddress("127.0.0.1", port))
            throw AssertionError("connected")
        } catch (e: ConnectException) {
        }
        // The connect error record is JSON like every other row, not an empty string.
        await { events("socket_infos").any { it.isEmpty() || JSONObject(it).optInt("sPort") == port } }
        val failed = events("socket_infos").map { JSONObject(it) }.single { it.optInt("sPort") == port }
        assertEquals("1", failed.getString("ss"))
        assertEquals(10050, failed.getInt("eco"))

        val response = Okhttp3Processor.newCall(okhttp3.OkHttpClient(), okhttp3.Request.Builder().url("$base/error").build()).execute()
        assertEquals("failed", response.body()!!.string())
        val error = request("/error")
        assertEquals(500, error.getInt("http_code"))
        assertEquals("2", error.getString("error_type"))

        ConfigModel.getInstance().setOpenSocket(false)
        try {
            ServerSocket(0).use { quiet ->
                val before = events("socket_infos").size
                SocketProcessor.Socket("127.0.0.1", quiet.localPort).close()
                Thread.sleep(3000)
                assertEquals(before, events("socket_infos").size)
            }
        } finally {
            ConfigModel.getInstance().setOpenSocket(true)
        }
    }

    /** An HTTPS server with a self-signed certificate that keytool makes for the test. */
    private fun httpsServer(): HttpsServer {
        val store = File.createTempFile("agent", ".p12")
        store.delete()
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-keysize", "2048",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "secret", "-keypass", "secret",
            "-dname", "CN=127.0.0.1", "-validity", "2").redirectErrorStream(true).start()
        process.inputStream.readBytes()
        assertEquals(0, process.waitFor())
        val keyStore = KeyStore.getInstance("PKCS12")
        store.inputStream().use { keyStore.load(it, "secret".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, "secret".toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.createContext("/") { exchange ->
            val body = "hello".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        https.start()
        return https
    }
}
