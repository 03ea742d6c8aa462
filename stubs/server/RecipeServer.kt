/*
 * Stand-in for the app's recipe server, which can't be had here (its address is hidden in the
 * native library). A small HTTP server on loopback, on the JDK's com.sun.net.httpserver, that
 * answers the calls of ApiInterface from recipes.json beside this file, the ads config
 * (ApiClient.QC_NGUON_ABI, any path ending in .txt) from ads.json, and the pictures under images/.
 * Every answer is computed from those files and the request.
 */
package recipeserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class RecipeServer(val dir: File = File("stubs/server")) {
    private val data: JsonObject = JsonParser.parseString(File(dir, "recipes.json").readText()).asJsonObject
    private val categories: List<JsonObject> = data.getAsJsonArray("categories").map { it.asJsonObject }
    private val recipes: List<JsonObject> = data.getAsJsonArray("recipes").map { it.asJsonObject }
    private var server: HttpServer? = null

    /** The paths of the requests answered so far, with their query. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /**
     * Listens on 127.0.0.1 at port (0: any free one) and returns the base address,
     * http://127.0.0.1:PORT/.
     */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(exchange.requestURI.toString())
        val query = parseQuery(exchange.requestURI.rawQuery)
        when {
            path.endsWith(".txt") -> send(exchange, 200, "text/plain", File(dir, "ads.json").readBytes())
            path.startsWith("/images/") -> {
                val file = File(dir, path.removePrefix("/"))
                if (file.isFile && file.canonicalPath.startsWith(File(dir, "images").canonicalPath)) {
                    send(exchange, 200, "image/png", file.readBytes())
                } else {
                    send(exchange, 404, "text/plain", "not found".toByteArray())
                }
            }
            else -> {
                val body = try {
                    envelope(1, "OK", answer(path.substringAfterLast('/'), query))
                } catch (e: IllegalArgumentException) {
                    envelope(0, e.message ?: "bad request", null)
                }
                // serializeNulls keeps "result": null, which the app reads before msgCode decides
                send(exchange, 200, "application/json", GsonBuilder().serializeNulls().create().toJson(body).toByteArray())
            }
        }
    }

    private fun answer(route: String, query: Map<String, String>): JsonElement {
        return when (route) {
            "home_page" -> JsonObject().apply {
                add("tags", array(categories.map { brief(it) }))
                add("recipe_tags", array(recipes.filter { it.get("recommended")?.asBoolean == true }.map { brief(it) }))
                add("most_popular", array(recipes.sortedByDescending { it.get("rate").asInt }.map { brief(it) }))
            }
            "get_list_category" -> array(categories.map { category ->
                brief(category).apply { add("children", array(children(category).map { brief(it) })) }
            })
            "get_recipe_category" -> {
                val id = required(query, "id")
                val category = findCategory(id) ?: throw IllegalArgumentException("Category $id not found")
                val ids = setOf(id) + children(category).map { it.get("id").asString }
                page(recipes.filter { it.get("category").asString in ids }, query).apply {
                    add("fillter", array(children(category).map { brief(it) }))
                }
            }
            "search_name" -> {
                val key = required(query, "key").lowercase()
                page(recipes.filter { it.get("name").asString.lowercase().contains(key) }, query)
            }
            "recipe_detail" -> {
                val id = required(query, "id")
                required(query, "app_id")
                detail(recipes.firstOrNull { it.get("id").asString == id } ?: throw IllegalArgumentException("Recipe $id not found"))
            }
            else -> throw IllegalArgumentException("Unknown request $route")
        }
    }

    private fun required(query: Map<String, String>, name: String): String {
        return query[name] ?: throw IllegalArgumentException("Missing parameter $name")
    }

    private fun number(query: Map<String, String>, name: String): Int {
        return required(query, name).toIntOrNull() ?: throw IllegalArgumentException("Parameter $name is not a number")
    }

    private fun page(matches: List<JsonObject>, query: Map<String, String>): JsonObject {
        val limit = number(query, "limit")
        val offset = number(query, "offset")
        return JsonObject().apply {
            addProperty("toTal", matches.size)
            add("list", array(matches.drop(offset).take(limit).map { brief(it) }))
        }
    }

    private fun findCategory(id: String): JsonObject? {
        return (categories + categories.flatMap { children(it) }).firstOrNull { it.get("id").asString == id }
    }

    private fun children(category: JsonObject): List<JsonObject> {
        return category.getAsJsonArray("children")?.map { it.asJsonObject } ?: emptyList()
    }

    // The {id, name, image} of a list row; categories have no image.
    private fun brief(item: JsonObject): JsonObject {
        return JsonObject().apply {
            for (key in listOf("id", "name", "image")) {
                item.get(key)?.let { add(key, it) }
            }
        }
    }

    private fun detail(recipe: JsonObject): JsonObject {
        return JsonObject().apply {
            for (key in listOf("id", "name", "image", "description", "prepTime", "cookTime", "totalTime", "recipeYield", "nutrition")) {
                addProperty(key, recipe.get(key)?.asString ?: "")
            }
            addProperty("rate", recipe.get("rate").asInt)
            addProperty("count_exit_comment", recipe.get("count_exit_comment")?.asInt ?: 0)
            add("recipeIngredient", recipe.get("recipeIngredient") ?: JsonArray())
            add("recipeInstructions", recipe.get("recipeInstructions") ?: JsonArray())
        }
    }

    private fun envelope(code: Int, message: String, result: JsonElement?): JsonObject {
        return JsonObject().apply {
            addProperty("msgCode", code)
            addProperty("msgContent", message)
            add("result", result)
        }
    }

    private fun array(items: List<JsonElement>): JsonArray {
        return JsonArray().apply { items.forEach { add(it) } }
    }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
