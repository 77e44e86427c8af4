// Stand-in for the shop's server (not available): an in-memory shop seeded from stubs/shop-data.json,
// served on loopback by okhttp's MockWebServer. It answers only the calls that ApiInterface declares.
package shop

import com.google.gson.*
import java.io.File
import java.util.Locale
import okhttp3.mockwebserver.*

class ShopServer(data: File = File("stubs/shop-data.json")) : Dispatcher() {
    private val shop = JsonParser.parseString(data.readText()).asJsonObject
    private val users = shop.list("users").toMutableList()
    private val bookmarks = HashMap<String, MutableSet<Long>>()
    private val orders = ArrayList<Pair<String, Map<String, Any>>>()
    private val reviews = ArrayList<Map<String, Any>>()
    private val server = MockWebServer().also { it.dispatcher = this }
    var lastRequest: RecordedRequest? = null

    fun start(): String = server.run { start(); url("/").toString() }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        lastRequest = request
        val url = request.requestUrl!!
        val path = url.pathSegments
        val token = request.getHeader("Authorization").orEmpty()
        val user = users.firstOrNull { it["token"].asString == token }
        val body = request.body.readUtf8().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        val product = shop.list("products").firstOrNull { it["id"].asString == path.getOrNull(1) }
        val anonymous = fail(401, "Not logged in")
        return when ("${request.method} ${path[0]}") {
            "GET default-data" -> ok(shop["default_data"])
            "GET dashboard" -> ok(listOf("products", "posts", "pages").associateWith { shop.list(it).size })
            "POST login" -> users.firstOrNull { it["email"] == body["email"] && it["password"] == body["password"] }
                ?.let { ok(mapOf("token" to it["token"].asString)) } ?: fail(401, "Wrong email or password")
            "GET profile" -> user?.let { ok(it["profile"]) } ?: anonymous
            "DELETE profile" -> user?.let { users.remove(it); ok(mapOf("deleted" to true)) } ?: anonymous
            "POST products" -> ok(shop["products"])
            "GET products" -> product?.let { ok(if (path.size > 2) it["variations"] ?: JsonArray() else it) } ?: fail(404, "No such product")
            "POST reviews" -> {
                val productId = body["product_id"].asLong
                if (body.has("review")) reviews += mapOf("product_id" to productId, "rating" to body["rating"].asInt, "review" to body["review"].asString,
                    "reviewer" to (user?.get("profile")?.asJsonObject?.get("first_name")?.asString ?: "Guest"))
                ok(reviews.filter { it["product_id"] == productId })
            }
            "POST bookmarks" -> {
                val ids = bookmarks.getOrPut(token) { sortedSetOf() }
                val postIds = body["post_ids"].asJsonArray.map { it.asLong }
                if (path.getOrNull(1) == "remove") ids.removeAll(postIds.toSet()) else ids.addAll(postIds)
                ok(ids)
            }
            "GET posts" -> ok(shop["posts"])
            "GET pages" -> {
                val perPage = url.queryParameter("per_page")!!.toInt()
                ok(shop.list("pages").drop((url.queryParameter("page")!!.toInt() - 1) * perPage).take(perPage))
            }
            "GET coupons" -> shop.list("coupons").firstOrNull { it["code"].asString.equals(path[1], true) }?.let { ok(it) } ?: fail(404, "Unknown coupon")
            "POST orders" -> if (user == null) anonymous else order(body, token)
            "GET orders" -> ok(orders.filter { it.first == token }.map { it.second })
            else -> fail(404, "Not found")
        }
    }

    private fun order(body: JsonObject, token: String): MockResponse {
        val shipping = shop["default_data"].asJsonObject.list("shipping_methods").firstOrNull { it["code"] == body["shipping_method"] }
            ?: return fail(400, "Unknown shipping method")
        val coupons = body["coupons"]?.asJsonArray?.map { it.asString }.orEmpty()
        val discount = shop.list("coupons").filter { it["code"].asString in coupons }.sumOf { it["amount"].asDouble }
        val products = body["products"].asJsonArray
        val total = products.sumOf { it.asJsonObject.let { p -> p["price"].asDouble * p["quantity"].asInt } } + shipping["cost"].asDouble - discount
        val order = mapOf("id" to 1001 + orders.size, "total" to "%.2f".format(Locale.ROOT, maxOf(total, 0.0)), "status" to "processing", "products" to products)
        orders += token to order
        return ok(order)
    }

    private fun JsonObject.list(key: String) = this[key].asJsonArray.map { it.asJsonObject }

    private fun ok(body: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))

    private fun fail(code: Int, message: String) = ok(mapOf("message" to message)).setResponseCode(code)
}
