/*
 * Unwraps a response envelope. The body is read as text, parsed as ResponseData, and any code
 * other than 200 becomes an ApiException carrying that code. Otherwise the data field is turned
 * back into JSON and parsed as the target type.
 */
package cn.weldabex.wcsf.net

import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter

class GsonResponseBodyConverter<T>(private val gson: Gson, private val type: Type) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        try {
            val string = value.string()
            Log.e("Response", string)
            val responseData = gson.fromJson<ResponseData>(string, object : TypeToken<ResponseData>() {

            }.type)
            val code = responseData.code
            val message = responseData.message

            if (code != 200) {
                throw ApiException(code, message ?: "")
            }

            val json = gson.toJson(responseData.data)
            // A null result, as when data is absent, also becomes an ApiException with the
            // envelope's code.
            return gson.fromJson<T>(json, type) ?: throw ApiException(code, message ?: "")

        } catch (e: ApiException) {
            throw e
        } catch (e: Exception) {
            // Other failures, such as malformed JSON, become code -1 with the exception's message
            // or text.
            throw ApiException(-1, e.message ?: e.toString())
        } finally {
            // The body is closed on every path, including rethrows.
            value.close()
        }
    }
}
