// Stand-in for the app's backend, which is not part of this code: a small HTTP server on this
// machine that answers ApiService's calls from what they carry. It issues login codes and queues
// them as pushes (PushService delivers them), checks them, and finds or creates users.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicLong

object Backend {
  data class Push(val token: String, val data: Map<String, String>)

  private class Failure(val status: Int, val reason: String) : Exception(reason)

  private val gson = Gson()
  private val random = SecureRandom()
  private val nextUserId = AtomicLong(1)
  private val users = ConcurrentHashMap<String, Long>()
  private val codes = ConcurrentHashMap<String, String>()
  private val blocked = ConcurrentHashMap.newKeySet<String>()
  private var server: HttpServer? = null

  /** Pushes not yet delivered, for PushService. */
  val pushes = LinkedBlockingQueue<Push>()

  /** Runs on the server's thread before each answer goes out: a test can hold answers back. */
  @Volatile
  var beforeAnswer: () -> Unit = {}

  /** Every call received: its path and its JSON body (query parameters included). */
  val received = CopyOnWriteArrayList<Pair<String, JsonObject>>()

  fun start(baseUrl: String) {
    if (server != null) return
    val uri = URI(baseUrl)
    server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0).apply {
      createContext("/") { handle(it) }
      start()
    }
  }

  fun stop() {
    server?.stop(0)
    server = null
  }

  /** From now on this device is refused with 403. */
  fun block(deviceId: String) {
    blocked.add(deviceId)
  }

  private fun handle(exchange: HttpExchange) {
    val body = exchange.requestBody.reader().readText()
    val json = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
    exchange.requestURI.rawQuery?.split("&")?.forEach {
      val (key, value) = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
      json.addProperty(key, value)
    }
    received.add(exchange.requestURI.path to json)
    val (status, answer) = try {
      200 to answer(exchange.requestURI.path, json)
    } catch (e: Failure) {
      e.status to mapOf("reason" to e.reason)
    }
    beforeAnswer()
    val bytes = gson.toJson(answer).toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }

  private fun JsonObject.text(key: String): String =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

  private fun required(json: JsonObject, key: String): String =
    json.text(key).ifEmpty { throw Failure(400, "$key is required") }

  private fun answer(path: String, json: JsonObject): Any = when (path) {
    "/login/code" -> {
      val token = required(json, "gcmId")
      val requestId = UUID.randomUUID().toString()
      val code = String.format("%06d", random.nextInt(1_000_000))
      codes[requestId] = code
      pushes.add(Push(token, mapOf("requestId" to requestId, "gcmCode" to code)))
      mapOf("requestId" to requestId)
    }
    "/login/device/v1" -> {
      val deviceId = allowedDevice(json)
      // A code is good for one try.
      val code = codes.remove(json.text("requestId")) ?: throw Failure(400, "Unknown login request")
      if (code != json.text("gcmCode")) throw Failure(401, "Wrong login code")
      login("device:$deviceId")
    }
    "/login/device" -> login("device:${allowedDevice(json)}")
    "/login/google" -> login("google:${required(json, "payload")}")
    "/login/truecaller" -> login("truecaller:${required(json, "payload")}")
    else -> throw Failure(404, "Unknown call $path")
  }

  private fun allowedDevice(json: JsonObject): String {
    val deviceId = required(json, "deviceId")
    if (deviceId in blocked) throw Failure(403, "Device blocked")
    return deviceId
  }

  private fun login(key: String): Map<String, Any> {
    var newUser = false
    val id = users.getOrPut(key) { newUser = true; nextUserId.getAndIncrement() }
    // No call here fills a profile, so every profile is empty.
    return mapOf(
      "id" to id, "authToken" to UUID.randomUUID().toString(), "streamer" to false,
      "isEmpty" to true, "newUser" to newUser
    )
  }
}
