/*
 * Retrofit converter factory built on a single Gson instance. Request bodies are written with the
 * Gson adapter for the declared parameter type, and response bodies go to
 * GsonResponseBodyConverter with the target type. The constructor is private, so create(), with a
 * default Gson, is the only way in.
 */
package cn.weldabex.wcsf.net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return GsonResponseBodyConverter<Any>(gson, type)
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        return GsonRequestBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))
    }

    companion object {

        fun create(): GsonConverterFactory {
            return GsonConverterFactory(Gson())
        }
    }
}
