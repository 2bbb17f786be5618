/*
 * Turns a request object into a JSON body for Retrofit. The Gson type adapter writes it through a
 * UTF-8 writer into an in-memory buffer, and those bytes become the body with a JSON media type.
 */
package cn.weldabex.wcsf.net

import cn.weldabex.wcsf.constants.Constants

import com.google.gson.Gson
import com.google.gson.TypeAdapter

import java.io.OutputStreamWriter

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer

import retrofit2.Converter

class GsonRequestBodyConverter<T>(private val gson: Gson, private val typeAdapter: TypeAdapter<T>) : Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), Constants.CHARSET)
        val jsonWriter = gson.newJsonWriter(writer)
        typeAdapter.write(jsonWriter, value)
        // Closing the JSON writer flushes the OutputStreamWriter into the buffer, so the bytes
        // must be read only after this line.
        jsonWriter.close()
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), buffer.readByteString())
    }
}
